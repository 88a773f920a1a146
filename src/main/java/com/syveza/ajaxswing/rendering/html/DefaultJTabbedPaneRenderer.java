/*
 * Renders a JTabbedPane as a wrapper div holding a list of tab links, one content div per tab, a
 * hidden value field and a tabbedPaneInit script call. A small holder object carries the pane, the
 * container id and the dynamic-events flag between the helper methods. The helpers run in a fixed
 * order, with the render offsets zeroed so that tab content is positioned inside the wrapper. When
 * dynamic events are on, only the selected tab's content is rendered; otherwise every tab is
 * rendered, so the browser can switch tabs by itself.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.FormattedStringBuffer;

import java.awt.Component;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Renders a JTabbedPane to wrapped tabs.
 */
public class DefaultJTabbedPaneRenderer extends AbstractHTMLComponentRenderer {

  /**
   * Links each header anchor to its body div as containerId + "-tab-" + index, for example
   * "pane-tab-2".
   */
  public static final String TAB_SUFFIX = "-tab-";

  public static final int TAB_HEIGHT = 25;

  /**
   * Per-render state shared by the header, body, hidden-input and script helpers.
   */
  class TabbedPaneData {

    JTabbedPane pane;

    String containerId;

    boolean dynamicEventsEnabled;

  };


  /* (non-Javadoc)
   * @see com.syveza.ajaxswing.rendering.html.AbstractHTMLComponentRenderer#renderComponent(com.syveza.ajaxswing.rendering.html.HTMLPage, java.lang.Object)
   */
  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception {

    if (!(component instanceof JTabbedPane)) {
      throw new AjaxSwingException("DefaultJTabbedPaneRenderer error: given component is not JTabbedPane");
    }

    TabbedPaneData data = new TabbedPaneData();
    data.pane = (JTabbedPane) component;
    data.dynamicEventsEnabled = AjaxSwingUIManager.dynamicEventsEnabled(page, data.pane);
    data.containerId = page.getComponentName(data.pane);

    // Add tabs class to the div
    page.append("<div class=\"tabbed-pane-wrapper\" id=\"");
    page.append(data.containerId);
    page.append("\"");
    page.getPageRenderer().appendComponentStyle(page, component, false);
    page.appendln(" tabbedPane=\"true\">");

    // The offsets are zeroed so that tab content is placed relative to the wrapper, and they are
    // restored once the script is queued.
    int oldOffsetX = page.getRenderContext().offsetX;
    int oldOffsetY = page.getRenderContext().offsetY;
    page.getRenderContext().offsetX = 0;
    page.getRenderContext().offsetY = 0;

    // The order matters: the header list, then the body divs, then the hidden field, and finally
    // the init script that binds them.
    appendJTabbedPaneHeader(page, data);
    appendJTabbedPaneBody(page, data);
    appendHiddenInput(page, data);
    appendjQueryTabInitScript(page, data);

    page.appendln("</div>");

    page.getRenderContext().offsetX = oldOffsetX;
    page.getRenderContext().offsetY = oldOffsetY;
  }

  /**
   * The selected index is never listed as disabled. For example, with three tabs, tab 1 selected
   * and tab 2 disabled, the list is [2]. If the whole pane is disabled, it becomes [0,2].
   */
  private void appendjQueryTabInitScript(HTMLPage page, TabbedPaneData data) {
    int index = data.pane.getSelectedIndex();
    StringBuffer disabledTabs = new StringBuffer();
    disabledTabs.append("[");

    for (int i = 0; i < data.pane.getTabCount(); i++) {
      if (i == data.pane.getSelectedIndex()) continue;
      if (!data.pane.isEnabled() || !data.pane.isEnabledAt(i)) {
        if (disabledTabs.length() > 1) {
          disabledTabs.append(",");
        }
        disabledTabs.append(i);
      }
    }

    disabledTabs.append("]");

    FormattedStringBuffer script = new FormattedStringBuffer();
    script.append("tabbedPaneInit('");
    script.append(data.containerId);
    script.append("',");
    script.append(index);
    script.append(",");
    script.append(disabledTabs.toString());
    script.append(",");
    script.append(data.dynamicEventsEnabled ? "true" : "false");
    script.appendln(");");
    page.appendScript(script.toString());
  }

  private void appendHiddenInput(HTMLPage page, TabbedPaneData data) {
    page.append("<input type=\"hidden\" id=\"");
    page.append(data.containerId);
    page.append("Value\"");
    page.append(" name=\"");
    page.append(data.containerId);
    page.append("\">");
  }

  private void appendJTabbedPaneHeader(HTMLPage page, TabbedPaneData data) throws Exception {
    page.appendln("<ul class=\"ui-tabs-nav\">");
    for (int i = 0; i < data.pane.getTabCount(); i++) {
      Component tab = data.pane.getComponentAt(i);
      // Tabs with a null component are skipped in both the header and the body. The kept tabs
      // still use their original index, so anchors and divs match.
      if (tab == null) continue;

      page.append("<li>");

      // Render the header
      page.append("<a href=\"#");
      page.append(data.containerId);
      page.append(TAB_SUFFIX);
      page.append(i);
      page.append("\">");

      page.append("<span>");

      Icon icon = data.pane.getIconAt(i);
      if (icon != null) {
        page.append("<img src=\"");
        page.append(page.getImageUrl(icon, data.pane));
        page.appendln("\" align=\"absmiddle\"/>");
      }

      // The tab title is appended as given, after any icon.
      page.append(data.pane.getTitleAt(i));
      page.append("</span>");

      page.append("</a>");


      page.appendln("</li>");
    }

    page.appendln("</ul>");
  }

  private void appendJTabbedPaneBody(HTMLPage page, TabbedPaneData data) throws Exception {

    for (int i = 0; i < data.pane.getTabCount(); i++) {
      Component tab = data.pane.getComponentAt(i);

      if (tab == null) {
        continue;
      }

      // Make enabled tabs visible so their content gets rendered
      if (tab.isEnabled() && !data.dynamicEventsEnabled) {
        tab.setVisible(true);
      }

      page.append("<div id=\"");
      page.append(data.containerId);
      page.append(TAB_SUFFIX);
      page.append(i);
      page.append("\">");

      // The content is rendered only for the selected tab or when dynamic events are off.
      // Otherwise the div stays empty until the server renders it.
      if (i == data.pane.getSelectedIndex() || !data.dynamicEventsEnabled) {

        page.increaseIndent();

        // Shift the tab content relative to the tab pane
        Point offset = new Point(-2, -tab.getY());

        page.getRenderContext().componentOffsets.put(tab, offset);

        // Render the tab
        page.getPageRenderer().renderComponent(page, tab);

        page.getRenderContext().componentOffsets.remove(tab);

        page.decreaseIndent();
      }
      page.appendln("</div>");
    }
  }
}
