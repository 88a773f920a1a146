/*
 * Renders a JSplitPane in one of two ways. When components are positioned, the two children are
 * absolutely placed inside a div with a splitter image between them, followed by a hidden value
 * field and a script that makes the splitter draggable. Otherwise the children go into the cells
 * of a plain table, with no splitter. In the positioned path, renderPositionedBody measures the
 * divider position from the first child's rendered rectangle, and that position is used for both
 * the splitter image and the script.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import java.awt.Rectangle;

import javax.swing.JSplitPane;

public class DefaultJSplitPaneRenderer extends AbstractHTMLComponentRenderer {

  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception {
    int dividerLocation;

    if (!(component instanceof JSplitPane)) {
      throw new AjaxSwingException("DefaultJSplitPaneRenderer error: given component is not JSplitPane");
    }

    JSplitPane pane = (JSplitPane) component;
    String name = page.getComponentName(pane);
    TraceMgr.trace(this, "renderComponent, horizontal = " + (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT));

    // Positioned layout builds divs, a hidden field and the splitter script. Table layout just
    // places the two children side by side or stacked.
    if (page.getRenderContext().positionComponents) {

      page.append("<div id=\"");
      page.append(name);
      page.append("\" class=\"splitPane\"");
      page.getPageRenderer().appendComponentStyle(page, pane, false);
      page.appendln(">");

      page.increaseIndent();

      // The returned divider location comes from the rendered first child, so the script starts
      // the splitter where the image was drawn.
      dividerLocation = renderPositionedBody(page, pane);

      // Render hidden value field also
      page.append("<input type=\"hidden\" name=\"");
      page.append(name);
      page.append("\" id=\"");
      page.append(name);
      page.appendln("Value\">");

      // Render splitter script
      appendSplitterScript(page, pane, dividerLocation);

      page.decreaseIndent();

      page.appendln("</div>");

    } else {

      page.beginTable(1, 2, null, component);
      page.increaseIndent();
      if (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
        renderHorizontalBody(page, pane);
      } else {
        renderVerticalBody(page, pane);
      }
      page.decreaseIndent();
      page.endTable();

    }
  }

  /**
   * Emits new AjaxSwingSplitter(name, x, y, width, height, horizontal, dividerSize,
   * dividerLocation, 20, true, 1, null, null, submit). x and y are the pane's rectangle shifted by
   * the current render offset, so the splitter is placed in page coordinates.
   */
  protected void appendSplitterScript(HTMLPage page, JSplitPane pane, int dividerLocation) {
    HTMLPageRenderer pageRenderer = page.getPageRenderer();
    Rectangle rect = pageRenderer.getComponentRect(page, pane);

    FormattedStringBuffer script = new FormattedStringBuffer();
    script.append("new AjaxSwingSplitter('");
    script.append(page.getComponentName(pane));
    script.append("', ");
    script.append(rect.x + page.getRenderContext().offsetX);
    script.append(", ");
    script.append(rect.y + page.getRenderContext().offsetY);
    script.append(", ");
    script.append(rect.width);
    script.append(", ");
    script.append(rect.height);
    script.append(", ");

    if (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT){
      script.append("true, ");
    } else {
      script.append("false, ");
    }
    script.append(pane.getDividerSize());
    script.append(", ");
    script.append(dividerLocation);
    script.append(", ");
    script.append("20, true, 1, null, null, ");
    boolean submitOnSplitterResize = AjaxSwingUIManager.dynamicEventsEnabled(page, pane);
    script.append(submitOnSplitterResize ? "true" : "false");
    script.appendln(");");
    page.appendScript(script.toString());
  }

  int renderPositionedBody(HTMLPage page, JSplitPane pane) throws Exception {

    // The offsets are zeroed so that the children are positioned relative to the pane's div rather
    // than the page. The saved values are restored before returning.
    int oldOffsetX = page.getRenderContext().offsetX;
    int oldOffsetY = page.getRenderContext().offsetY;
    page.getRenderContext().offsetX = 0;
    page.getRenderContext().offsetY = 0;

    int dividerLocation = pane.getDividerLocation();

    if (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {

      // Render component location
      page.getPageRenderer().renderComponent(page, pane.getLeftComponent());
      page.newLine();

      // The divider is placed at the right edge of the left child. For example, x 0 and width 150
      // give 150. With no left child, the pane's own divider location is kept.
      if (pane.getLeftComponent() != null) {
        // Retrieve component location and dimension to restore divider location for the splitter
        Rectangle rect = page.getPageRenderer().getComponentRect(page, pane.getLeftComponent());
        dividerLocation = (int) (rect.getX() + rect.getWidth());
      }            

      // Render splitter
      appendSplitter(page, pane, dividerLocation);

      // Render component location
      page.getPageRenderer().renderComponent(page, pane.getRightComponent());
      page.newLine();

    } else {

      page.getPageRenderer().renderComponent(page, pane.getTopComponent());
      page.newLine();

      if (pane.getTopComponent() != null) {
        // Retrieve component location and dimension to restore divider location for the splitter
        Rectangle rect = page.getPageRenderer().getComponentRect(page, pane.getTopComponent());
        // Vertical case: a top child at y 0 and height 120 puts the divider at 120.
        dividerLocation = (int) (rect.getY() + rect.getHeight());
      }

      // Render splitter
      appendSplitter(page, pane, dividerLocation);

      page.getPageRenderer().renderComponent(page, pane.getBottomComponent());
      page.newLine();

    }

    page.getRenderContext().offsetX = oldOffsetX;
    page.getRenderContext().offsetY = oldOffsetY;

    return dividerLocation;
  }

  /**
   * Draws the splitter as an image with an id of name plus "_Splitter". A vertical split gets a
   * full-width bar 6px tall at top = dividerLocation. A horizontal split gets a full-height bar
   * 6px wide at left = dividerLocation.
   */
  protected void appendSplitter(HTMLPage page, JSplitPane pane, int dividerLocation) {
    page.newLine();

    String name = page.getComponentName(pane);

    if (pane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {

      page.append("<img src=\"");
      page.append(page.getThemeDocsURL());
      page.append("/images/ajaxswing/splitter_h.gif\"");
      page.append(" style=\"position:absolute;top:");
      page.append(dividerLocation);
      page.append("px;left:0px;width:100%;height:6px;cursor:N-resize\"");
      page.append(" id=\"");
      page.append(name);
      page.appendln("_Splitter\"/>");
    } else {
      page.append("<img src=\"");
      page.append(page.getThemeDocsURL());
      page.append("/images/ajaxswing/splitter_v.gif\"");
      page.append(" style=\"position:absolute;left:");
      page.append(dividerLocation);
      page.append("px;top:0px;width:6px;height:100%;cursor:E-resize\"");
      page.append(" id=\"");
      page.append(name);
      page.appendln("_Splitter\"/>");
    }
  }

  /**
   * Table fallback for a vertical split: the top and bottom children each take a row with a single
   * cell.
   */
  void renderVerticalBody(HTMLPage page, JSplitPane pane) throws Exception {
    page.beginTableRow();
    page.append("<td>");
    page.getPageRenderer().renderComponent(page, pane.getTopComponent());
    page.append("</td>");
    page.endTableRow();

    page.beginTableRow();
    page.append("<td>");
    page.getPageRenderer().renderComponent(page, pane.getBottomComponent());
    page.appendln("</td>");
    page.endTableRow();
  }

  /**
   * Table fallback for a horizontal split: the left and right children share one row, both aligned
   * to the top.
   */
  void renderHorizontalBody(HTMLPage page, JSplitPane pane) throws Exception {
    page.beginTableRow();
    page.append("<td valign=top>");
    page.getPageRenderer().renderComponent(page, pane.getLeftComponent());
    page.appendln("</td>");

    page.append("<td valign=top>");
    page.getPageRenderer().renderComponent(page, pane.getRightComponent());
    page.appendln("</td>");
    page.endTableRow();
  }

}
