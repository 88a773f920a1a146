/*
 * Renders a JScrollPane as an outer div holding a scrollable inner div, and serves partial updates
 * when the browser scrolls. When the content is large compared with the pane, only part of the
 * viewport is rendered, an onScroll hook is emitted, and AjaxScrollHandler answers each
 * "ajaxScroll" fast submit by re-rendering the viewport into a fresh page and returning JSON
 * insert states for newly reached components. The pane's client properties
 * "ajaxswing.disableAjaxScrolling" and "ajaxswing.scrollConext" carry the scrolling decision and
 * the ScrollPaneContext between calls. renderInner must run before renderHeaders, because
 * renderHeaders reuses the context that renderInner stored.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.FastSubmitHandler;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.ContainerRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxComponentState;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxResponse;
import com.syveza.ajaxswing.rendering.html.positioned.ComponentState;
import com.syveza.ajaxswing.rendering.html.positioned.PositionedPageRenderer;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class DefaultJScrollPaneRenderer extends AbstractHTMLComponentRenderer implements ContainerRenderer {
    
    /**
     * The shared handler is removed and then added again, so repeated document initialization
     * should leave one registration under the "ajaxScroll" action name.
     */
    public void initializeDocument(Document doc) {
        super.initializeDocument(doc);
        ClientAgent agent = ClientAgent.getCurrentInstance();
        agent.removeFastSubmitHandler(AjaxScrollHandler.getInstance(), "ajaxScroll");
        agent.addFastSubmitHandler(AjaxScrollHandler.getInstance(), "ajaxScroll");
    }
    
    public void renderComponent(final HTMLPage page, Object component) throws Exception {
        boolean insertDiv = false;
        if (!(component instanceof JScrollPane)) {
            throw new AjaxSwingException("DefaultJScrollPaneRenderer error: given component is not JScrollPane");
        }
        JScrollPane comp = (JScrollPane)component;
        // Offsets are saved here because the inner div resets them to zero, and they are restored
        // after the headers are rendered.
        int oldOffsetX = page.getRenderContext().offsetX;
        int oldOffsetY = page.getRenderContext().offsetY;
        if (page.getRenderContext().positionComponents) {
            insertDiv = true;
        }
        final String compName = page.getComponentName(comp);
        // A clone is taken because the width and height are multiplied below. scrollRect is
        // fetched again unscaled before it is used for headers.
        Rectangle scrollRect = (Rectangle)page.getPageRenderer().getComponentRect(page, comp).clone();
        // The union starts at the origin, so the result always reaches from (0,0). For example,
        // one child at (10,20,500,2000) gives (0,0,510,2020).
        Rectangle innerRect = new Rectangle(0,0,0,0); 
        if (comp.getViewport() != null)
            for (int i=0; i < comp.getViewport().getComponentCount(); i++) {
                innerRect = innerRect.union(page.getPageRenderer().getComponentRect(page, comp.getViewport().getComponent(i)));
            }
        // "minimumPages" defaults to 3 and is parsed with Float.parseFloat. A non-numeric value
        // throws NumberFormatException. A 400x300 pane with the default gives a 1200x900
        // threshold.
        Object minPagesObj = page.getClientAgent().getComponentProperty(comp, "minimumPages");
        float minPages = 3;
        if (minPagesObj != null) 
            minPages = Float.parseFloat(minPagesObj.toString());
        scrollRect.width *= minPages;
        scrollRect.height *= minPages;
        boolean disableAjaxScrolling = false;
        // Small content, or content that fits into a few visible pages, is rendered whole
        if ((1000 >= innerRect.width) && 
            (1000 >= innerRect.height)) {
            // renderInner reads this property, and so does a later ajax scroll through
            // renderInner. Setting it to null in the last branch turns ajax scrolling back on when
            // the content grows.
            comp.putClientProperty("ajaxswing.disableAjaxScrolling", Boolean.TRUE);
            disableAjaxScrolling = true;
        } else if (scrollRect.width >= innerRect.width && scrollRect.height >= innerRect.height) {
            comp.putClientProperty("ajaxswing.disableAjaxScrolling", Boolean.TRUE);
            disableAjaxScrolling = true;
        } else {
          comp.putClientProperty("ajaxswing.disableAjaxScrolling", null);
        }
        // This is the unscaled pane rectangle. Its size becomes the visible area when the headers
        // are rendered.
        scrollRect = page.getPageRenderer().getComponentRect(page, comp);
        // The wrapper divs, the scroll hooks and the hidden position input are written only for
        // positioned rendering.
        if (insertDiv) {
            page.append("<div");
            page.append(" id=\"");
            page.append(compName);
            page.appendln("\">");
            page.append("<div style=\"");
            page.getPageRenderer().appendComponentStyle(page, comp, true);
            page.append(";"+getOverflowStyle(comp)+"\" ");
            boolean attachOnScroll = false;
            // The header element names let the client-side scrollPaneSyncronize keep the row and
            // column headers aligned with the scrolled body.
            if (comp.getRowHeader() != null) {
                attachOnScroll = true;
                page.append(" ");
                page.append("scrollRowElement");
                page.append("=\"");
                page.append(getCornerName(comp.getRowHeader()));
                page.append("\"");
            }
            if (comp.getColumnHeader() != null) {
                attachOnScroll = true;
                page.append(" ");
                page.append("scrollColumnElement");
                page.append("=\"");
                page.append(getCornerName(comp.getColumnHeader()));
                page.append("\"");
            }
            // With ajax scrolling on, onScroll calls scrollPaneScroll, plus scrollPaneSyncronize
            // when there are headers. With it off, only the sync call is attached, and only if
            // there are headers.
            if (!disableAjaxScrolling) {
                page.append(" onScroll=\"");
                page.append("scrollPaneScroll");
                page.append("('");
                page.append(compName);
                page.append("')");
                if (attachOnScroll) {
                    page.append(";");
                    page.append("scrollPaneSyncronize");
                    page.append("('");
                    page.append(compName);
                    page.append("')\"");
                } else {
                    page.append("\"");
                }
            }
            else if (attachOnScroll) {
                page.append(" onScroll=\"");
                page.append("scrollPaneSyncronize");
                page.append("('");
                page.append(compName);
                page.append("')\"");
            }
                        
            page.append(" class=\"");
            page.append(" ");
            page.append("scrollPane");
            Border border = comp.getBorder();
            // A non-empty border adds the "border" CSS class. An EmptyBorder is treated the same
            // as no border.
            if (border != null && !(border instanceof EmptyBorder)) 
                page.append(" border");
            page.append("\"");
            page.append(" id=\"");
            page.append(compName);
            page.appendln("Inner\">");
            page.increaseIndent();
            // Viewport children are positioned relative to the inner div, so the accumulated page
            // offsets are cleared while they render.
            page.getRenderContext().offsetX = 0;
            page.getRenderContext().offsetY = 0;
     
            // The hidden field is named after the pane and holds "x,y". getScrollPosition reads
            // this value back from the request parameters on the next submit.
            if (comp.getViewport() != null) {
              page.append("<input type=\"hidden\" id=\"");
              page.append(compName);
              page.append("Value\"");
              page.append(" name=\"");
              page.append(compName);
              Point pos = getScrollPosition(page, comp, compName);
              page.append("\" value=\"");
              page.append(pos.x);
              page.append(",");
              page.append(pos.y);
              page.append("\">");
            }
        }
        
        // Clearing the stored context makes renderInner build a fresh ScrollPaneContext for a full
        // render instead of reusing one from an earlier ajax scroll.
        comp.putClientProperty("ajaxswing.scrollConext", null);
        renderInner(page, comp, compName);
        if (!disableAjaxScrolling) {
          // An empty spacer div covers the whole content area behind everything (z-index -999).
          // The browser's scroll range then matches the full content even though only part of it
          // is rendered.
          if (!innerRect.isEmpty()) {
            page.append("<div style=\"display:block;position:absolute;z-index:-999;top:");
            page.append(innerRect.y);
            page.append("px;left:");
            page.append(innerRect.x);
            page.append("px;width:");
            page.append(innerRect.width);
            page.append("px;height:");
            page.append(innerRect.height);
            page.append("px;\"></div>");
          }
          
          // Preloading is on unless the component property is exactly the string "false".
          if (!"false".equals(page.getClientAgent().getComponentProperty(comp, "preloadEnabled"))) {
            FormattedStringBuffer script = new FormattedStringBuffer();
            script.append("scrollPaneStartPreCache");
            script.append("('");
            script.append(compName);
            script.append("');");
            page.appendScript(script.toString());
          }
        }
        // The headers are rendered after the inner div is closed but inside the outer div, so they
        // stay outside the scrolled region.
        if (insertDiv) {
            page.decreaseIndent();
            page.appendln("</div>");
            renderHeaders(page, comp, oldOffsetX, oldOffsetY, disableAjaxScrolling, scrollRect);
            page.appendln("</div>");
            page.getRenderContext().offsetX = oldOffsetX;
            page.getRenderContext().offsetY = oldOffsetY;
            appendJavaScript(page, comp, compName);
        }
    }
    
    /**
     * Nothing is rendered when the view is a JTable. With ajax scrolling on, the method requires
     * the ScrollPaneContext that renderInner stored on the pane. It reuses that context with
     * preload off, and restores both the base component and the previous context at the end.
     * Integer.MIN_VALUE for oldOffsetX means the render-context offsets are left untouched;
     * AjaxScrollHandler passes it that way.
     */
    private static void renderHeaders(HTMLPage page, JScrollPane comp, int oldOffsetX, int oldOffsetY, boolean disableAjaxScrolling, Rectangle scrollRect) throws Exception{
      if (!(comp.getViewport().getView() instanceof JTable)) {
        ScrollPaneContext oldContext = page.getRenderContext().scrollPaneContext;
        Rectangle visibleRect = null;
        JComponent oldBase = null;
        if (!disableAjaxScrolling) {
          Point pos = getScrollPosition(page, comp, page.getComponentName(comp));
          visibleRect = new Rectangle(pos, scrollRect.getSize());
          page.getRenderContext().scrollPaneContext = (ScrollPaneContext)comp.getClientProperty("ajaxswing.scrollConext");
          page.getRenderContext().scrollPaneContext.setVisibleRect(visibleRect);
          page.getRenderContext().scrollPaneContext.setPreload(false);
          oldBase = page.getRenderContext().scrollPaneContext.getBaseComp();
        }
        renderCorner(page, comp.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER));
        renderCorner(page, comp.getCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER));
        //row header
        Component ul = comp.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER);
        Rectangle empty = new Rectangle(0,0,0,0);
        // The row header starts below the upper-left corner and the column header starts to its
        // right. A missing corner counts as zero size.
        Rectangle ulr = (ul == null)?empty:page.getPageRenderer().getComponentRect(page, ul);
        if (oldOffsetX != Integer.MIN_VALUE) {
          page.getRenderContext().offsetX = oldOffsetX;
          page.getRenderContext().offsetY = ulr.height + oldOffsetY;
        }
        if (!disableAjaxScrolling) {
          // The row header gets full width from x=0 and extra height. For example, visible
          // (200,300,400,250) gives a row rect of (0,300,MAX,265) and a column rect of
          // (200,0,415,MAX).
          Rectangle rowRect = (Rectangle)visibleRect.clone();
          rowRect.x = 0;
          rowRect.width = Integer.MAX_VALUE;
          rowRect.height += 15;
          page.getRenderContext().scrollPaneContext.setBaseComp(comp.getRowHeader());
          page.getRenderContext().scrollPaneContext.setVisibleRect(rowRect);
        }
        renderCorner(page, comp.getRowHeader());
        //column header
        if (oldOffsetX != Integer.MIN_VALUE) {
          page.getRenderContext().offsetX = ulr.width + oldOffsetX;
          page.getRenderContext().offsetY = oldOffsetY;
        } 
        if (!disableAjaxScrolling) {
          Rectangle columnRect = (Rectangle)visibleRect.clone();
          columnRect.y = 0;
          columnRect.height = Integer.MAX_VALUE;
          columnRect.width += 15;
          page.getRenderContext().scrollPaneContext.setBaseComp(comp.getColumnHeader());
          page.getRenderContext().scrollPaneContext.setVisibleRect(columnRect);
        }
        renderCorner(page, comp.getColumnHeader());
        if (oldOffsetX != Integer.MIN_VALUE) {
          page.getRenderContext().offsetX = oldOffsetX;
          page.getRenderContext().offsetY = oldOffsetY;
        } 
        
        //rest
        renderCorner(page, comp.getCorner(ScrollPaneConstants.LOWER_LEFT_CORNER));
        renderCorner(page, comp.getCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER));
        if (!disableAjaxScrolling) {
          // The base component is restored before the context is swapped back, because oldBase was
          // read from this same context.
          page.getRenderContext().scrollPaneContext.setBaseComp(oldBase);
          page.getRenderContext().scrollPaneContext = oldContext;
        }
      }
    }
    
    /**
     * Builds or reuses the ScrollPaneContext for the viewport, sets its visible rectangle from the
     * scroll position and the pane size, and records the last-page rectangles. It then renders the
     * viewport and stores the context on the pane for renderHeaders and AjaxScrollHandler. The
     * render context's previous scrollPaneContext is put back afterwards.
     */
    private static void renderInner(HTMLPage page, JScrollPane comp, String compName, boolean preload) throws Exception{
      if (comp.getViewport() != null) {
        boolean disableAjaxScrolling = comp.getClientProperty("ajaxswing.disableAjaxScrolling") != null;
        ScrollPaneContext oldContext = page.getRenderContext().scrollPaneContext;
        if (!disableAjaxScrolling) {
          Point pos = getScrollPosition(page, comp, compName);
          Rectangle	scrollRect = page.getPageRenderer().getComponentRect(page, comp);
          Rectangle visibleRect = new Rectangle(pos, scrollRect.getSize());
          page.getRenderContext().scrollPaneContext = (ScrollPaneContext)comp.getClientProperty("ajaxswing.scrollConext");
          if (page.getRenderContext().scrollPaneContext == null) {
            page.getRenderContext().scrollPaneContext = new ScrollPaneContext(visibleRect, comp.getViewport(), comp, page);
          } else {
            page.getRenderContext().scrollPaneContext.setVisibleRect(visibleRect);
          }
          // These rectangles describe the bottom and right edges of the scroll range. For example,
          // a vertical maximum of 2020 with a visible height of 250 gives bottom.y = 1770.
          Rectangle bottom = (Rectangle)visibleRect.clone();
          Rectangle right = (Rectangle)visibleRect.clone();
          
          bottom.y = comp.getVerticalScrollBar().getMaximum() - visibleRect.height;
          right.x = comp.getHorizontalScrollBar().getMaximum() - visibleRect.width;
          page.getRenderContext().scrollPaneContext.setLastRect(bottom, right);
          page.getRenderContext().scrollPaneContext.setPreload(preload);
          // Items are reset before the viewport renders, so the context only tracks what this
          // render produces.
          page.getRenderContext().scrollPaneContext.resetItems();
          
          comp.putClientProperty("ajaxswing.scrollConext", page.getRenderContext().scrollPaneContext);
        }
        page.getPageRenderer().renderComponent(page, comp.getViewport());
        if (!disableAjaxScrolling)
          page.getRenderContext().scrollPaneContext = oldContext;
      }
    }
    
    /**
     * A full page render never preloads.
     */
    private static void renderInner(HTMLPage page, JScrollPane comp, String compName) throws Exception{
       renderInner(page, comp, compName, false);
    }
    
    /**
     * For a viewport header, the name of its first child is used. An empty viewport yields null.
     */
    private String getCornerName(JComponent comp) {
        if (!(comp instanceof JViewport)) 
            return NameUtils.getComponentName(comp);
        else
            if (comp.getComponentCount() > 0)
                return NameUtils.getComponentName(comp.getComponent(0));
        return null;
    } 

    private static void renderCorner(HTMLPage page, Component corner) throws Exception {
        if (corner != null) 
            page.getPageRenderer().renderComponent(page, corner);
    }

    /**
     * Unknown policies keep the "auto" defaults, and AS_NEEDED leaves the CSS default. For
     * example, horizontal NEVER with vertical ALWAYS gives "overflow-x:hidden;
     * overflow-y:scroll;".
     */
    private String getOverflowStyle(JScrollPane comp) {
        String flowx = "overflow-x:auto;";
        String flowy = "overflow-y:auto;";
        switch (comp.getHorizontalScrollBarPolicy()) {
            case JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED: flowx=""; break;
            case JScrollPane.HORIZONTAL_SCROLLBAR_NEVER: flowx="overflow-x:hidden;"; break;
            case JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS: flowx="overflow-x:scroll;"; break;
        }
        switch (comp.getVerticalScrollBarPolicy()) {
            case JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED: flowy=""; break;
            case JScrollPane.VERTICAL_SCROLLBAR_NEVER: flowy="overflow-y:hidden;"; break; 
            case JScrollPane.VERTICAL_SCROLLBAR_ALWAYS: flowy="overflow-y:scroll;"; break;
        }
        return flowx+" "+flowy;
        
    }
    
    /**
     * The submitted "x,y" value takes priority. A non-empty value without a comma makes
     * substring(0,-1) throw, and non-numeric parts throw NumberFormatException.
     */
    private static Point getScrollPosition(HTMLPage page, JScrollPane comp, String compName) {
        Point pos = null;
        String submittedValue =	(String)page.getClientAgent().getRequestData().getParams().get(compName);
        if (submittedValue != null && submittedValue.length() > 0) {
          int commaIndex = submittedValue.indexOf(',');
          pos = new Point();
          pos.x = Integer.parseInt(submittedValue.substring(0, commaIndex));
          pos.y = Integer.parseInt(submittedValue.substring(commaIndex + 1));
        } else {
          // Falls back to the viewport position scaled by the renderer's inflation.
          pos = comp.getViewport().getViewPosition();
          
          HTMLPageRenderer renderer = page.getPageRenderer();
          pos.x = renderer.getInflatedWidth(pos.x);
          pos.y = renderer.getInflatedHeight(pos.y);
        }
        return pos;
    }

    /**
     * Process-wide lazily created singleton, shared by every document that registers it.
     */
    public static class AjaxScrollHandler implements FastSubmitHandler {
        
        private static AjaxScrollHandler instance = null;
        public static int ActiveCount = 0;
        
        public static AjaxScrollHandler getInstance() {
            if (instance == null)
                instance = new AjaxScrollHandler();
            return instance;
        }
        
        /**
         * Writes "scrollLeft,scrollTop" into the request under the pane's name so
         * getScrollPosition picks it up. It then swaps in a fresh AjaxPage that shares a copy of
         * the previous component hashes and borrows the saved page's dirty states while rendering.
         * The body and headers are rendered, and the saved page is restored. An unknown pane id
         * produces no response. Any exception, including a non-JScrollPane component, is traced
         * and the saved page is put back.
         */
        public void handle(ClientAgent agent, HttpRequestData requestData, String actionString) {
            AjaxPage savedPage = null;
            try {
                String scollId = (String)requestData.getParams().get("scrollPaneId");
                Component comp = agent.getUIManager().getComponentByName(scollId);
                if (comp != null) {
                    String x = (String)requestData.getParams().get("scrollLeft");
                    String y = (String)requestData.getParams().get("scrollTop");
                    requestData.getParams().put(scollId, x + "," + y);
                    savedPage = (AjaxPage)agent.getHTMLPage();
                    // A separate page collects only this scroll's output, so the saved page's
                    // document is not disturbed.
                    AjaxPage page = (AjaxPage)agent.getPageRenderer().createDocument();
                    page.setPreviousComponentHashes((HashMap)savedPage.getPreviousComponentHashes().clone());
                    agent.setHTMLPage(page);
                    AjaxResponse ajaxResponse = new AjaxResponse();
                    ajaxResponse.setRequestId(agent.getRequestId());
                    ajaxResponse.setClientHeigth(savedPage.getDocumentRenderer().getInflatedHeight(agent.getInitData().clientHeight));
                    ajaxResponse.setClientWidth(savedPage.getDocumentRenderer().getInflatedWidth(agent.getInitData().clientWidth));
                    ajaxResponse.setUpdateInterval(agent.getUpdateBrowserInterval());
                    ajaxResponse.setIgnoreClientErrors(agent.getProps().isIgnoreClientErrors());
                    
                    agent.getHTMLPage().beforeRender();
                    HashMap oldDirtyStates = page.getComponentDirtyStates();
                    // The saved page's dirty states are borrowed during rendering and swapped back
                    // after the insert states are built.
                    page.setComponentDirtyStates(savedPage.getComponentDirtyStates());
                    if (agent.getPageRenderer() instanceof PositionedPageRenderer)
                        page.getRenderContext().positionComponents = true;
                    page.getRenderContext().setWindowContainer(agent.getUIManager().getWindowInFocus());
                    final String compName = page.getComponentName(comp);
                    // Only the presence of "scrollPanePreload" matters, not its value.
                    boolean preload = requestData.getParams().get("scrollPanePreload") != null;
                    int oldOffsetX = page.getRenderContext().offsetX;
                    int oldOffsetY = page.getRenderContext().offsetY;
                    // Offsets are zeroed because the viewport children are positioned relative to
                    // the inner div on the client.
                    page.getRenderContext().offsetX = 0;
                    page.getRenderContext().offsetY = 0;
                    DefaultJScrollPaneRenderer.renderInner(page, (JScrollPane)comp, compName, preload);
                    DefaultJScrollPaneRenderer.getScrollPosition(page, (JScrollPane)comp, compName);
                    Rectangle scrollRect = page.getPageRenderer().getComponentRect(page, comp);
                    // Integer.MIN_VALUE keeps renderHeaders from moving the offsets. Passing false
                    // forces it to reuse the context that renderInner just stored.
                    renderHeaders(page, (JScrollPane)comp, Integer.MIN_VALUE, oldOffsetY, false, scrollRect);
                    
                    ScrollPaneContext context = (ScrollPaneContext)((JScrollPane)comp).getClientProperty("ajaxswing.scrollConext");
                    
                    page.getRenderContext().offsetX = oldOffsetX;
                    page.getRenderContext().offsetY = oldOffsetY;
                    // Components that became visible through this scroll get INSERT and are
                    // marked clean on the saved page.
                    ComponentState[] ajaxStates = new ComponentState[context.newComponents.size()];
                    for (int i=0; i < context.newComponents.size(); i++) {
                        ComponentState state = new ComponentState(context.newComponents.get(i), page);
                        state.setAction(ComponentState.INSERT);
                        // An existing state from this page's render is preferred over the fresh
                        // one, and either way its action is forced to INSERT.
                        AjaxComponentState ajaxState = (AjaxComponentState)page.getComponentStates().get(state.getComponentId());
                        if (ajaxState != null) 
                            ajaxState.getState().setAction(ComponentState.INSERT);
                        savedPage.setComponentDirty((Component)context.newComponents.get(i), false);
                        ajaxStates[i] = (ajaxState != null) ? ajaxState.getState() : state;
                    }
                    page.setComponentDirtyStates(oldDirtyStates);
                    ajaxResponse.appendScript(page.getHeaderScript().toString());
                    
                    agent.getHTMLPage().afterRender();
                    agent.setHTMLPage(savedPage);
                    // With no new components the client receives "{skipUpdate:true}" instead of a
                    // JSON state list.
                    if (ajaxStates.length > 0) {
                        ComponentState[] newStates = ajaxResponse.optimizeStates(ajaxStates);
                        ajaxResponse.setActionableComponentStates(newStates);
                        String jsonResponse = page.getJsonSerializer().toJSON(ajaxResponse);
                        agent.getResponseData().setHtmlPage(jsonResponse.toString());
                    } else {
                        agent.getResponseData().setHtmlPage("{skipUpdate:true}");
                    }
                }
            } catch (Exception ex) {
                TraceMgr.trace("Exception during ajax scroll", ex);
                try {
                    if (savedPage != null)
                        agent.setHTMLPage(savedPage);
                } catch (Exception x) {
                    TraceMgr.trace("Failed to restore the page after the ajax scroll", x);
                }
            }
        }
    }
    
    /**
     * The script variable and element lookup both use the pane name, which is the id of the outer
     * div. The element's AJS_onSubmit hook is set to scrollPaneOnSubmit.
     */
    protected void appendJavaScript(HTMLPage page, JScrollPane comp, String compName) {
        FormattedStringBuffer buffer = new FormattedStringBuffer(100);
        buffer.append("var "); 
        buffer.append(compName); 
        buffer.append(" = document.getElementById('"); 
        buffer.append(compName); 
        buffer.appendln("');");
        buffer.append(compName); 
        buffer.appendln(".AJS_onSubmit=scrollPaneOnSubmit;");
        page.appendScript(buffer.toString());
    }
    
    /**
     * Shrinks the given rectangle in place, and returns it, by the corner sizes. The left side
     * moves by the wider of the upper-left and lower-left corners, and the top by the taller of
     * the upper-left and upper-right corners. For example, ul 20x25, ur 15x30 and ll 18x0 give
     * x+=20, width-=20, y+=30 and height-=30.
     */
    public static Rectangle adjustRectForCorners(PositionedPageRenderer page, HTMLPage htmpage, Component comp, Rectangle rect) {
      if (comp instanceof JScrollPane) {
        JScrollPane pane = (JScrollPane)comp;
        Component ul = pane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER);
        Component ur = pane.getCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER);
        Component ll = pane.getCorner(ScrollPaneConstants.LOWER_LEFT_CORNER);
        Component lr = pane.getCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER);
        Rectangle empty = new Rectangle(0,0,0,0);
        Rectangle ulr = (ul == null)?empty:page.getComponentRect(htmpage, ul);
        Rectangle urr = (ur == null)?empty:page.getComponentRect(htmpage, ur);
        Rectangle llr = (ll == null)?empty:page.getComponentRect(htmpage, ll);
        Rectangle lrr = (lr == null)?empty:page.getComponentRect(htmpage, lr);
        rect.x += Math.max(ulr.width, llr.width);
        rect.width -= Math.max(ulr.width, llr.width);
        rect.y += Math.max(ulr.height, urr.height);
        rect.height -= Math.max(ulr.height, urr.height);
      }
      return rect;
    }
    
}
