/*
 * Turns a list of AWT and Swing windows into one HTML page. renderDocument takes the agent's
 * HTMLPage, sets its title, then writes the header, body and trailer in that order. The header
 * adds scripts for auto-submit, auto-refresh, session timers and any pending error message. The
 * body puts every non-popup window inside a single POST form and a full-size root container, and
 * the trailer marks the active window. Frames, dialogs and other windows go to their own component
 * renderers, plain containers go to the subclass's abstract renderContainer, and shared helpers
 * append per-component HTML attributes.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.GUIUtilities;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingHelper;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Subclasses supply renderContainer for ordinary containers; window-level containers are
 * dispatched to the three renderers created in the constructor.
 */
public abstract class HTMLPageRenderer extends AbstractDocumentRenderer
{

    /**
     * The inflate sizes are read from the current agent's properties and default to 0;
     * ClientAgent.getCurrentInstance must return an agent at construction time or the property
     * lookup throws.
     */
    public HTMLPageRenderer()
    {
        frameRenderer = new DefaultJFrameRenderer();
        dialogRenderer = new DefaultJDialogRenderer();
        windowRenderer = new DefaultJWindowRenderer();
        ClientAgent clientAgent = ClientAgent.getCurrentInstance();
        inflateWidth = clientAgent.getProps().getIntProperty("html.inflate.width", 0);
        inflateHeight = clientAgent.getProps().getIntProperty("html.inflate.height", 0);
    }

    /**
     * The html.pageTitle property overrides the title; otherwise the first window's title is used,
     * so the list must not be empty when the property is absent. The title is set before
     * appendHeader because the header steps look up window properties by page.getTitle().
     */
    public Document renderDocument(ClientAgent agent, List windows) throws Exception
    {
        HTMLPage page = (HTMLPage)agent.getHTMLPage();
        page.setDocumentRenderer(this);
        String title = agent.getProps().getProperty("html.pageTitle");
        if(title == null)
            title = AbstractDocumentRenderer.getTitleForComponent((Window)windows.get(0));
        page.setTitle(title);
        appendHeader(page, windows);
        appendBody(page, windows);
        appendTrailer(page, windows);
        return page;
    }

    /**
     * All steps run after outputHeader; the autoSubmit, autoRefresh and session settings are
     * window properties keyed by the page title set in renderDocument.
     */
    public void appendHeader(HTMLPage page, List windows)
    {
        page.outputHeader();
        if(page.getClientAgent().getRequestData().isDisableAjax())
            page.appendHeaderScript("var ajaxswingDisableAjax = true;\n");
        // router.autoSubmit is in minutes and setTimeout needs milliseconds, so 5 becomes
        // 5*1000*60 = 300000 ms, after which doNonAjaxSubmit is called with the name
        // router.autoSubmit; 0 writes nothing.
        int routerAutoSubmit = page.getClientAgent().getProps().getIntProperty("router.autoSubmit", 0);
        if(routerAutoSubmit != 0)
        {
            FormattedStringBuffer timeoutString = new FormattedStringBuffer();
            timeoutString.append("setTimeout('doNonAjaxSubmit(\"");
            timeoutString.append("router.autoSubmit");
            timeoutString.append("\");',");
            timeoutString.append(routerAutoSubmit * 1000 * 60);
            timeoutString.append(");\n");
            page.appendOnLoadScriptBody(timeoutString.toString());
        }
        // The per-window autoSubmit value is copied as text and multiplied in the browser, so a
        // value of 2 writes setTimeout with 2*1000*60, a 120000 ms delay before submitting update.
        String submitTag = page.getClientAgent().getWindowProperty(page.getTitle(), "autoSubmit");
        if(submitTag != null)
        {
            StringBuffer timeoutString = new StringBuffer();
            timeoutString.append("setTimeout('doSubmit(\"update\");',");
            timeoutString.append(submitTag);
            timeoutString.append("*1000*60);\n");
            page.appendOnLoadScriptBody(timeoutString.toString());
        }
        // autoRefresh becomes a meta Refresh tag whose content is the property value as given, so
        // the browser reloads the page on its own.
        String refreshTag = page.getClientAgent().getWindowProperty(page.getTitle(), "autoRefresh");
        if(refreshTag != null)
        {
            page.append("<meta http-equiv=\"Refresh\" content=\"");
            page.append(refreshTag);
            page.appendln("\">");
        }
        appendTimers(page);
        // Only when the render context carries an error message, a script run on document ready
        // builds a data object with the auto-refresh text and refresh time and passes it, with the
        // message and title, to showErrorMessageUI.
        if(page.getRenderContext().errorMessage != null)
        {
            FormattedStringBuffer script = new FormattedStringBuffer();
            script.appendln("$(function() {");
            script.increaseIndent();
            script.append((new StringBuilder()).append("data = new Object();").append("data.errorMessageAutoRefreshText = '").append(page.getRenderContext().errorMessageAutoRefreshText).append("';data.errorRefreshTime = ").append(page.getRenderContext().errorRefreshTime).append(";showErrorMessageUI('").toString());
            script.append(page.getRenderContext().errorMessage);
            script.append("',0,null,'");
            script.append(page.getRenderContext().errorMessageTitle);
            script.append("',data");
            script.appendln(");");
            script.decreaseIndent();
            script.appendln("});");
            page.appendHeaderScript(script.toString());
        }
    }

    /**
     * Writes up to two script blocks: one declaring keep-alive and starting the update interval,
     * and one defining resetSessionExpirationInterval, which is defined in both branches and is
     * empty when keep-alive is on.
     */
    private void appendTimers(HTMLPage page)
    {
        // Keep-alive is on only when the window property is exactly the string true; null or any
        // other value means off.
        boolean keepAlive = "true".equals(page.getClientAgent().getWindowProperty(page.getTitle(), "session.keepAlive"));
        int updateInterval = page.getClientAgent().getUpdateBrowserInterval();
        // With keep-alive off and an update interval of 0, this first block is skipped entirely.
        if(keepAlive || updateInterval != 0)
        {
            StringBuffer jsString = new StringBuffer();
            jsString.append("ajaxSwingKeepSessionAlive = ");
            jsString.append(keepAlive ? "true" : "false");
            jsString.append(";\n");
            jsString.append("$(function(){setUpdateInterval(");
            jsString.append(updateInterval);
            jsString.append(")});\n");
            page.appendHeaderScript(jsString.toString());
        }
        // Without keep-alive the function is emitted and called at once. When
        // notifyBeforeExpiration is true, it clears any earlier interval and schedules
        // notifyBeforeSessionExpiration every session-ping period; for example, 60 ping seconds
        // gives 60000 ms.
        if(!keepAlive)
        {
            StringBuffer jsString = new StringBuffer();
            jsString.append("function resetSessionExpirationInterval() {\n");
            if("true".equals(page.getClientAgent().getWindowProperty(page.getTitle(), "session.notifyBeforeExpiration")))
            {
                jsString.append("  if (ajaxSwingSessionExpirationInterval != null) {\n");
                jsString.append("      clearInterval(ajaxSwingSessionExpirationInterval);\n");
                jsString.append("  }\n");
                jsString.append("  ajaxSwingSessionExpirationInterval = setInterval(\"notifyBeforeSessionExpiration('");
                jsString.append(page.getClientAgent().getWindowProperty(page.getTitle(), "session.notifyBeforeExpirationMessage"));
                jsString.append("')\",");
                jsString.append(page.getClientAgent().getProps().getSessionPingSeconds() * 1000);
                jsString.append(");\n");
            }
            jsString.append("}\n");
            jsString.append("resetSessionExpirationInterval();\n");
            jsString.append("\n");
            page.appendHeaderScript(jsString.toString());
        } else
        {
            // With keep-alive the function still exists, so script that calls it works, but it
            // does nothing.
            page.appendHeaderScript("function resetSessionExpirationInterval() {}\n");
        }
    }

    /**
     * The active window comes from GUIUtilities, not from the windows list, and its component name
     * is used as the element id passed to setAjaxSwingActiveWindow.
     */
    protected void appendTrailer(HTMLPage page, List windows)
    {
        Container activeWindow = GUIUtilities.getActiveWindow();
        if(activeWindow != null)
        {
            page.appendTrailerScript("setAjaxSwingActiveWindow(document.getElementById('");
            page.appendTrailerScript(NameUtils.getComponentName(activeWindow));
            page.appendTrailerScript("'));\n");
            // The trace message is built only at cutoff level 9 or higher, so the string work is
            // skipped otherwise.
            if(TraceMgr.getCutoffLevel() >= 9)
                TraceMgr.trace(this, (new StringBuilder()).append("Active window id = ").append(NameUtils.getComponentName(activeWindow)).toString());
        }
        // Runs last, after the active-window script has been queued with appendTrailerScript.
        page.writeTrailer();
    }

    /**
     * All windows share one multipart POST form that posts to the agent's submit URL. The hidden
     * fields are written before any window, so they are present whichever windows render.
     */
    protected void appendBody(HTMLPage page, List windows)
        throws Exception
    {
        page.outputBody();
        page.appendln("");
        page.append("<form id=\"AjaxSwingForm\" name=\"AjaxSwingForm\" method=\"POST\" action=\"");
        page.append(page.getClientAgent().getInitData().submitURL);
        page.append("\" onSubmit=\"doSubmit\" enctype=\"multipart/form-data\"");
        page.appendln(">");
        // __RequestId carries the agent's current request id as a decimal string; __Action,
        // __HasClientChanges and __Ajax start empty.
        page.append("<input type=\"hidden\" name=\"__RequestId\" id=\"__RequestId\" value=\"");
        page.append(String.valueOf(page.getClientAgent().getRequestId()));
        page.appendln("\">");
        page.appendln("<input type=\"hidden\" name=\"__Action\" value=\"\">");
        page.append("<input type=\"hidden\" name=\"");
        page.append("__HasClientChanges");
        page.appendln("\" value=\"\">");
        page.append("<input type=\"hidden\" name=\"");
        page.append("__Ajax");
        page.appendln("\" value=\"\">");
        // rootContainer covers the whole viewport at z-index 1 with overflow hidden, and each
        // window is rendered inside it.
        page.appendln("<div id=\"rootContainer\" style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;z-index:1;overflow:hidden\" class=\"desktop\">");
        for(int i = 0; i < windows.size(); i++)
        {
            Window window = (Window)windows.get(i);
            // Windows that SwingHelper reports as heavyweight popups are skipped; every other
            // window is rendered in list order.
            if(!SwingHelper.isAPopupHeavyWeightWindow(window))
                renderWindow(page, window);
        }

        // The modal pane is the last child of rootContainer, at z-index 0, with a white
        // background, a wait cursor and its clicks cancelled by returning false.
        page.appendln("<div id=\"AjaxSwingModalPane\" style=\"position:absolute;left:0px;right:0px;width:100%;height:100%;z-index:0;background-color:#fff;cursor:wait\" onclick=\"return false\"></div>");
        page.appendln("</div>");
        page.appendln("</form>");
        page.appendln("");
    }

    /**
     * Frames get the class frame; anything else is cast to Dialog, so cont must be a Frame or a
     * Dialog. For example, a decorated modal dialog yields class dialog dialogBorder with modal
     * true.
     */
    protected String getWindowStyle(HTMLPage page, Container cont)
    {
        StringBuffer buffer = new StringBuffer();
        if(cont instanceof Frame)
        {
            buffer.append(" class=\"frame");
            buffer.append("\"");
        } else
        {
            buffer.append(" class=\"dialog");
            if(!AjaxSwingToolkit.isWindowUndecorated(cont))
                buffer.append(" dialogBorder");
            buffer.append("\"");
            if(((Dialog)cont).isModal())
                buffer.append(" modal=\"true\"");
            else
                buffer.append(" modal=\"false\"");
        }
        return buffer.toString();
    }

    /**
     * Returns no extra attributes here; a subclass can return attribute text, which appendMenu
     * adds to the menu row.
     */
    protected String getWindowRowProps(HTMLPage page, Container cont)
    {
        return "";
    }

    protected void appendTitle(HTMLPage page, Container cont, String widnowRowProps)
        throws Exception
    {
        // Branding link shown only in limited mode
        if(LIMIT_MODE)
        {
            page.append("<a href=\"http://www.vendor.example\" style=\"position:absolute;left:92%;top:5px;z-index:9000000;\">");
            page.append("<span style=\"font-size:smaller;\" class=titleText><i>Vendor&nbsp;</i></span>");
            page.appendln("</a>");
        }
    }

    /**
     * Only a Frame with an AWT MenuBar gets a row. The row is MENU_BAR_HEIGHT (24) px high plus
     * the given row properties, and it has one cell spanning two columns. A blank line is written
     * in every case.
     */
    protected void appendMenu(HTMLPage page, Container cont, String widnowRowProps)
        throws Exception
    {
        if(cont instanceof Frame)
        {
            TraceMgr.trace(this, "Checking for menubar");
            Frame frame = (Frame)cont;
            if(frame.getMenuBar() != null)
            {
                // A menu bar with a null or empty name is named MainMenu before rendering; an
                // existing name is kept.
                if(frame.getMenuBar().getName() == null || frame.getMenuBar().getName().length() == 0)
                    frame.getMenuBar().setName("MainMenu");
                page.beginTableRow(" style=\"height:" + MENU_BAR_HEIGHT + "px\"" + widnowRowProps);
                page.beginTableCell(" colspan=2");
                // a MenuBar is no Component: its renderer writes it as part of the frame
                getComponentRenderer(frame.getMenuBar()).renderComponent(page, frame.getMenuBar());
                page.endTableCell();
                page.endTableRow();
            }
        }
        page.appendln("");
    }

    /**
     * Searches depth-first through nested CompoundBorders, checking the inside border before the
     * outside one, and returns the first TitledBorder found or null. For example, Compound(outside
     * Titled A, inside Compound(outside Titled B, inside Empty)) returns B, because the inside
     * branch is searched first.
     */
    public TitledBorder findTitledBorder(Border border)
    {
        if(border == null)
            return null;
        if(border instanceof TitledBorder)
            return (TitledBorder)border;
        if(border instanceof CompoundBorder)
        {
            CompoundBorder compBorder = (CompoundBorder)border;
            TitledBorder insideBorder = findTitledBorder(compBorder.getInsideBorder());
            if(insideBorder != null)
                return insideBorder;
            TitledBorder outsideBorder = findTitledBorder(compBorder.getOutsideBorder());
            if(outsideBorder != null)
                return outsideBorder;
        }
        return null;
    }

    /**
     * Null or invisible containers produce nothing. Indentation is raised around the whole
     * dispatch, so nested output sits one level deeper. Frame and Dialog are tested before Window
     * because both are Window subclasses, and any other container goes to the HTMLPage overload.
     */
    public void renderContainer(Document document, Container container)
        throws Exception
    {
        if(container != null && container.isVisible())
        {
            HTMLPage page = (HTMLPage)document;
            page.increaseIndent();
            if(container instanceof Frame)
                frameRenderer.renderComponent(page, container);
            else
            if(container instanceof Dialog)
                dialogRenderer.renderComponent(page, container);
            else
            if(container instanceof Window)
                windowRenderer.renderComponent(page, container);
            else
                renderContainer(page, container);
            page.decreaseIndent();
        }
    }

    /**
     * Implemented by subclasses for non-window containers, and called from the Document overload
     * with indentation already raised.
     */
    public abstract void renderContainer(HTMLPage htmlpage, Container container)
        throws Exception;

    /**
     * Renders children in index order from 0, each followed by a new line; an empty container
     * writes nothing.
     */
    public void renderChildren(HTMLPage page, Container container)
        throws Exception
    {
        for(int i = 0; i < container.getComponentCount(); i++)
        {
            renderComponent(page, container.getComponent(i));
            page.newLine();
        }

    }

    /**
     * The HTML hook runs before the superclass hook, while afterRenderComponent runs the
     * superclass first, so the HTML hooks wrap the base processing. The Document must be an
     * HTMLPage.
     */
    public void beforeRenderComponent(Document page, Object obj)
    {
        beforeRenderComponent((HTMLPage)page, obj);
        super.beforeRenderComponent(page, obj);
    }

    public void afterRenderComponent(Document page, Object obj)
        throws Exception
    {
        super.afterRenderComponent(page, obj);
        afterRenderComponent((HTMLPage)page, obj);
    }

    /**
     * Disabled components are recorded in the render context's disabledComponents map, keyed and
     * valued by the component itself; enabled components and non-Component objects leave the map
     * unchanged.
     */
    public void beforeRenderComponent(HTMLPage page, Object obj)
    {
        if(obj instanceof Component)
        {
            Component comp = (Component)obj;
            if(!comp.isEnabled())
                page.getRenderContext().disabledComponents.put(comp, comp);
        }
    }

    public void afterRenderComponent(HTMLPage page, Object component)
        throws Exception
    {
    }

    public void appendComponentStyle(HTMLPage page, Object component, boolean renderingStyle, String customStyle)
    {
    }

    public void appendComponentStyle(HTMLPage page, Object component, boolean renderingStyle)
    {
    }

    /**
     * Attributes are written in this order: custom attributes, tooltip, mnemonic and rollover icon
     * for JComponents only, then event listeners for every component. Each helper writes a leading
     * space, so the output fits inside an open tag.
     */
    public void appendCommonAttributes(HTMLPage page, Component component)
    {
        if(component instanceof JComponent)
        {
            JComponent jComponent = (JComponent)component;
            checkAndAppendCustomAttributes(page, jComponent);
            checkAndAppendToolTip(page, jComponent);
            checkAndAppendMnemonic(page, jComponent);
            checkAndAppendRolloverIcon(page, jComponent);
        }
        checkAndAppendEventListeners(page, component);
    }

    protected void checkAndAppendRolloverIcon(HTMLPage page, JComponent component)
    {
        if(component instanceof AbstractButton)
        {
            AbstractButton button = (AbstractButton)component;
            // Rollover attributes are added only when rollover is enabled and a rollover icon is
            // set; showRollover is called with true on mouse over and false on mouse out.
            if(button.isRolloverEnabled() && button.getRolloverIcon() != null)
            {
                String imageUrl = page.getImageUrl(button.getRolloverIcon(), button);
                page.append(" rolloverSrc=\"");
                page.append(imageUrl);
                page.append("\"");
                page.append(" onMouseOver=\"showRollover(this,true)\"");
                page.append(" onMouseOut=\"showRollover(this,false)\"");
            }
        }
    }

    /**
     * Mouse handlers are written only when the config does not ignore mouse listeners and the
     * component has custom mouse listener classes. The left handler name defaults to onDblClick
     * and the right one to ignore. For JComponents, the mouseEventListener and
     * mouseRightEventListener properties replace these names, which become the attribute names.
     */
    protected void checkAndAppendEventListeners(HTMLPage page, Component component)
    {
        if(!page.getClientAgent().getProps().isIgnoreMouseListeners() && AjaxSwingUIManager.hasCustomClasses(component.getMouseListeners()))
        {
            String eventHandlerName = "onDblClick";
            String eventRightHandlerName = "ignore";
            if(component instanceof JComponent)
            {
                String listener = ClientAgent.getCurrentInstance().getComponentProperty(component, "mouseEventListener");
                if(listener != null)
                    eventHandlerName = listener;
                String listenerRight = ClientAgent.getCurrentInstance().getComponentProperty(component, "mouseRightEventListener");
                if(listenerRight != null)
                    eventRightHandlerName = listenerRight;
            }
            boolean dynamicEventsEnabled = AjaxSwingUIManager.dynamicEventsEnabled(page, component);
            // Tables with dynamic events also get an onClick that calls tableOuterClick with the
            // component name and the event, whatever handler name was chosen above.
            if((component instanceof JTable) && dynamicEventsEnabled)
            {
                page.append(" ");
                page.append("onClick");
                page.append("=\"return tableOuterClick('");
                page.append(NameUtils.getComponentName(component));
                page.append("',event)\"");
            }
            if(!"ignore".equals(eventHandlerName))
            {
                page.append(" ");
                // The value onclick,ondblclick, matched without regard to case, writes an
                // ondblclick attribute here and a separate onclick attribute further down.
                if("onclick,ondblclick".equalsIgnoreCase(eventHandlerName))
                    page.append("ondblclick");
                else
                    page.append(eventHandlerName);
                // Trees are handled in the browser by treeMouseClick; other components submit a
                // path made of /event/, the component name, then /mouseclick.
                if(component instanceof JTree)
                {
                    page.append("=\"treeMouseClick(this, event)\"");
                } else
                {
                    page.append("=\"doSubmit('/event/");
                    page.append(NameUtils.getComponentName(component));
                    page.append("/mouseclick");
                    // For table and list-table renderers, the path gains a cell part built in the
                    // browser from lastClickedColumn and lastClickedRow; for example, column 2 and
                    // row 5 give /c2_r5.
                    if((page.getPageRenderer().getComponentRenderer(component) instanceof DefaultJTableRenderer) || (page.getPageRenderer().getComponentRenderer(component) instanceof DefaultJListTableRenderer))
                        page.append("/c' + this.lastClickedColumn + '_r' + this.lastClickedRow + '");
                    if("onclick,ondblclick".equalsIgnoreCase(eventHandlerName))
                    {
                        // Double click submits click2; a single click is submitted after a delay as click1
                        page.append("/click2");
                        page.append("')\" ");
                        page.append("onclick");
                        page.append("=\"setTimeout('doSubmit(\\'/event/");
                        page.append(NameUtils.getComponentName(component));
                        page.append("/mouseclick/click1\\')");
                        // The 300 is the setTimeout delay in ms; the escaped quotes keep the inner
                        // doSubmit string valid inside the single-quoted timeout code.
                        page.append("', 300)\"");
                    } else
                    {
                        page.append("')\"");
                    }
                }
            }
            // The right-button attribute returns submitMouseMenu's result from the handler, so the
            // script decides whether the browser's own handling goes ahead.
            if(!"ignore".equals(eventRightHandlerName))
            {
                page.append(" ");
                page.append(eventRightHandlerName);
                page.append("=\"return submitMouseMenu('");
                page.append(NameUtils.getComponentName(component));
                page.append("', event);\"");
            }
        }
        // Drag attributes need the component property to be exactly "true", with or without mouse listeners.
        if("true".equals(page.getClientAgent().getComponentProperty(component, "dragSource")))
            page.append(" onmousedown=\"return initDragSource(this, event)\" ");
        if("true".equals(page.getClientAgent().getComponentProperty(component, "dragTarget")))
            page.append(" dragTarget=\"true\" ");
    }

    /**
     * A mnemonic of 0 means none. Otherwise the key code is cast to a char for accesskey; for
     * example, KeyEvent.VK_S (83) gives S.
     */
    protected void checkAndAppendMnemonic(HTMLPage page, JComponent jComponent)
    {
        if(jComponent instanceof AbstractButton)
        {
            AbstractButton button = (AbstractButton)jComponent;
            if(button.getMnemonic() != 0)
            {
                page.append(" accesskey=\"");
                page.append((char)button.getMnemonic());
                page.append("\"");
            }
        }
    }

    /**
     * The RenderUtils tooltip handler takes precedence. A title attribute is written only when
     * that handler renders nothing and the tooltip text is non-null, and the text goes through
     * appendText.
     */
    protected void checkAndAppendToolTip(HTMLPage page, JComponent jComponent)
    {
        if(!RenderUtils.renderTooltipHandler(page, jComponent) && jComponent.getToolTipText() != null)
        {
            page.append(" title=\"");
            page.appendText(jComponent.getToolTipText(), false, true);
            page.append("\"");
        }
    }

    /**
     * The client property only serves as a presence check; the attributes themselves come from
     * ComponentUtils.getHtmlAttributes.
     */
    protected void checkAndAppendCustomAttributes(HTMLPage page, JComponent jComponent)
    {
        if(jComponent.getClientProperty("ajaxswing.html.attributes") != null)
        {
            Map attributes = ComponentUtils.getHtmlAttributes(jComponent);
            String name;
            String value;
            // The closing quote is appended in the loop's update clause, so each pair is closed
            // after its value is written, giving output such as a space, name, =, then the quoted
            // value.
            for(Iterator keys = attributes.keySet().iterator(); keys.hasNext(); page.append("\""))
            {
                name = (String)keys.next();
                value = (String)attributes.get(name);
                page.append(" ");
                page.append(name);
                page.append("=\"");
                page.append(value);
            }

        }
    }

    /**
     * Picks at most one base class by type, testing desktop pane, editor pane, scroll pane and
     * toolbar in that order, then appends the cssClass property after a space. It returns null
     * when both are absent. For example, a JScrollPane with cssClass grid gives scrollPane grid,
     * while a JButton with it gives grid with a leading space.
     */
    public String getCssClassName(Component comp, HTMLPage page)
    {
        StringBuffer className = new StringBuffer();
        if(comp instanceof JDesktopPane)
            className.append("desktop");
        else
        if(comp instanceof JEditorPane)
            className.append("editorPane");
        else
        if(comp instanceof JScrollPane)
            className.append("scrollPane");
        else
        if(comp instanceof JToolBar)
            className.append("toolBar");
        String customClassName = page.getClientAgent().getComponentProperty(comp, "cssClass");
        if(customClassName != null)
        {
            className.append(" ");
            className.append(customClassName);
        }
        if(className.length() == 0)
            return null;
        else
            return className.toString();
    }

    public String getWindowTitle(Frame frame)
    {
        return getTitleForComponent(frame);
    }

    /**
     * Returns the component's own AWT bounds, which are relative to its parent.
     */
    public Rectangle getComponentRect(HTMLPage page, Component comp)
    {
        return comp.getBounds();
    }

    public void appendClippingClause(HTMLPage page, Component comp, java.awt.Rectangle rect, boolean hasBorder)
    {
    }

    /**
     * Each call returns a new HTMLPage, whereas renderDocument reuses the agent's page.
     */
    public Document createDocument()
        throws Exception
    {
        return new HTMLPage();
    }

    /**
     * Used by renderContainer for Frame, Dialog and other Window containers; they are set in the
     * constructor and are protected, so subclasses can replace them.
     */
    protected HTMLComponentRenderer frameRenderer;
    protected HTMLComponentRenderer dialogRenderer;
    protected HTMLComponentRenderer windowRenderer;

    /** Height of the row appendMenu writes above a frame's content, outside the frame's size like the title bar. */
    public static final int MENU_BAR_HEIGHT = 24;

    /** The height of the row of the window's AWT menu bar, 0 when it has none. */
    public static int getMenuBarHeight(Window window) {
        // For example, a Frame with a MenuBar gives 24, and a Dialog or a Frame without one gives
        // 0.
        return window instanceof Frame && ((Frame) window).getMenuBar() != null ? MENU_BAR_HEIGHT : 0;
    }

    /** The height of the rows the page adds above a window's content: the title bar's (20), unless undecorated, and the AWT menu bar's. */
    public static int getWindowRowsHeight(Window window) {
        // For example, a decorated Frame with a menu bar gives 20 + 24 = 44, and an undecorated
        // window without one gives 0.
        return (AjaxSwingToolkit.isWindowUndecorated(window) ? 0 : 20) + getMenuBarHeight(window);
    }
}
