/*
 * Renders a popup window as nested divs that start hidden with display:none, one div for each
 * container in the window's tree. renderComponent finds the popup menu in the window and takes the
 * menu's grandparent as its layered pane. The recursive walk skips children that are not
 * containers. When it reaches the pane, it renders the pane through the page renderer and marks it
 * dirty instead of descending into it.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingHelper;

public class DefaultJPopupMenuWindowRenderer extends AbstractHTMLComponentRenderer
{
    public void renderComponent(HTMLPage page, Object component)
        throws Exception
    {
        Window popupWindow = (Window)component;
        Component popupMenuComponent = SwingHelper.findPopupMenuInWindow((Component)component);
        // With no menu found the pane stays null, so no child matches it and the walk emits only
        // nested empty divs. A found menu must have a parent and a grandparent, or
        // getParent().getParent() throws.
        Container layeredPane = (popupMenuComponent == null) ? null : popupMenuComponent.getParent().getParent();
        renderPoupWindowElements(page, popupWindow, layeredPane);
    }

    private void renderPoupWindowElements(HTMLPage page, Container component, Container layeredPane)
        throws Exception
    {
        page.append("<div class=\"popup-window-element\"");
        page.append(" id=\"");
        page.append(page.getComponentName(component));
        page.appendln("\"");
        page.append(" style=\"");
        page.getPageRenderer().appendComponentStyle(page, component, true);
        page.append(";display:none;");
        page.append("\"");
        page.append(">");
        for (int i = 0; i < component.getComponentCount(); i++)
        {
            Component childComponent = component.getComponent(i);
            if (!childComponent.equals(layeredPane))
            {
                if (childComponent instanceof Container)
                    renderPoupWindowElements(page, (Container)childComponent, layeredPane);
            }
            else
            {
                page.getPageRenderer().renderComponent(page, layeredPane);
                page.setComponentDirty(layeredPane, true);
            }
        }

        page.append("</div>");
    }
}
