/*
 * Renders an AWT List as an HTML select element whose option values are item indices. It marks the
 * selected items, enforces a minimum visible row count from client properties, and attaches an
 * onChange handler when dynamic events are enabled for the component.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;

import java.awt.List;

public class DefaultListRenderer extends AbstractHTMLComponentRenderer {

    // Rendering

    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        if (!(component instanceof java.awt.List))
            throw new AjaxSwingException("Internal error in DefaultListRenderer.renderComponent - incorrect component type " + component.getClass().getName());
        List comp = (List) component;
        page.append("<select name=\"");
        page.append(page.getComponentName(comp));
        // determining visible row count
        int minRowCount = page.getClientAgent().getProps().getIntProperty("html.minListVisibleRowCount", 4);
        // The size never drops below the configured minimum, default 4: a list with getRows() of 2
        // renders size=4, and one with 10 renders size=10.
        int rowCount = Math.max(comp.getRows(), minRowCount);
        page.append("\" size=" + rowCount);
        renderComponentId(page, comp);
        if (comp.isMultipleMode())
            page.append(" multiple");
        // Client events
        if (AjaxSwingUIManager.dynamicEventsEnabled(page, comp))
            page.appendEventHandler("onChange", comp);
        page.getPageRenderer().appendComponentStyle(page, comp, false);
        page.appendln(" class=list>");
        // pre-save selected item indices
        int[] sel = null;
        if (comp.isMultipleMode())
            sel = comp.getSelectedIndexes();
        // Add options
        page.increaseIndent();
        for (int i = 0; i < comp.getItemCount(); i++) {
            page.append("<option");
            if (comp.isMultipleMode()) {
                for (int c = 0; c < sel.length; c++)
                    if (i == sel[c]) {
                        page.append(" selected");
                        break;
                    }
            } else {
                if (i == comp.getSelectedIndex()) page.append(" selected");
            }
            // The value is the item's position, not its label, so a submitted value identifies the
            // item by index while the label is only displayed.
            page.append(" value=");
            page.append(i);
            page.append('>');
            page.append(escapeHTML(comp.getItem(i)));
            page.appendln("</option>");
        }
        page.decreaseIndent();
        page.appendln("</select>");
    }

    /**
     * Converts &, <, >, double and single quotes to entities; null yields an empty string, so a
     * null item renders as an empty option.
     */
    private static String escapeHTML(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
