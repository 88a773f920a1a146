/*
 * Renders a JMenuBar as a one-row, full-width table: one cell holds link buttons for the top-level
 * menus and a filler cell follows, and then every menu popup is rendered beneath it. appendMenuBar
 * builds a single MenuRenderContext and collects the top-level elements together with their nested
 * submenus. It publishes the context in the render-context attributes while each popup renders,
 * and removes it afterwards.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.NameUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;

public class DefaultJMenuBarRenderer extends AbstractMenuRenderer {
    @Override
    public void renderComponent(HTMLPage page, Object component)
            throws Exception {
        // Any component other than a JMenuBar is rejected with an AjaxSwingException before
        // anything is written.
        if (!(component instanceof JMenuBar))
            throw new AjaxSwingException(
                    "DefaultJMenuBarRenderer error: given component is not JMenuBar");
        JMenuBar menuBar = (JMenuBar) component;

        // Make sure the menu bar has a component name.
        if (menuBar.getName() == null || menuBar.getName().length() == 0) {
            page.getComponentName(menuBar);
        }

        boolean oldPreserveWidth = page.getRenderContext().preserveWidth;
        // preserveWidth is forced on only for the beginTable call and restored right after, so it
        // does not carry into the menu contents.
        page.getRenderContext().preserveWidth = true;
        page.beginTable(0, 3, " width=\"100%\" class=\"menu\"", component);
        page.getRenderContext().preserveWidth = oldPreserveWidth;
        page.beginTableRow();

        page.append("<td nowrap class=\"menu-bar\">");
        appendMenuBar(page, menuBar);
        page.appendln("</td>");
        // The second cell has width 100% and fills the rest of the row.
        page.append("<td width=100% class=menuEnd>");

        String include = page.getClientAgent().getComponentProperty(menuBar,
                ".include");
        // The ".include" component property fills the filler cell. Without it, &nbsp; keeps the
        // cell rendered.
        if (include != null)
            page.append(include);
        else
            page.append("&nbsp;");
        page.appendln("</td>");
        page.endTableRow();
        page.endTable();
    }

    protected void appendMenuBar(HTMLPage page, JMenuBar menuBar)
            throws Exception {
        page.newLine();
        page.appendln("<div>");
        page.increaseIndent();
        // No-break mode stays on while the links and the non-menu components are written, and is
        // turned off before the div closes.
        page.setNoBreak(true);
        page.append("&nbsp;");

        MenuRenderContext context = new MenuRenderContext();
        context.menuName = NameUtils.getComponentName(menuBar);
        // Action strings for this bar start with /menu/ followed by the bar's component name.
        context.actionString = "/menu/" + context.menuName;

        // loop through submenus
        ArrayList submenus = new ArrayList();

        // 1. Render menu
        MenuElement[] children = renderSubmenuLinks(page, menuBar, context,
                submenus);

        // render non menu elements
        renderNonMenuComponents(page, menuBar);

        page.setNoBreak(false);
        page.decreaseIndent();
        page.appendln("</div>");

        // 2. Render submenus
        for (int i = 0; i < children.length; i++) {
            // Nested submenus are gathered only after the links are written; by this point the
            // list already holds every top-level element.
            findAllSubMenus(children[i], submenus);
        }

        //pass submenus list via context
        context.submenus = submenus;

        // The context is stored under the MenuRenderContext class key so the menu renderers called
        // below can read it. It is removed once all popups are done, so later renders do not find
        // a stale context.
        page.getRenderContext().getAttributes().put(MenuRenderContext.class,
                context);
        // 3. Render all popups
        for (Iterator i = submenus.iterator(); i.hasNext();) {
            page.getPageRenderer().renderComponent(page, i.next());
        }
        page.getRenderContext().getAttributes().remove(MenuRenderContext.class);
    }

    private void renderNonMenuComponents(HTMLPage page, JMenuBar menuBar)
            throws Exception {
        Component[] comps = menuBar.getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Every bar component that is not a JMenu is rendered through the page renderer inside
            // the link div.
            if (!(comps[i] instanceof JMenu)) {
                page.getPageRenderer().renderComponent(page, comps[i]);
            }
        }
    }

    private MenuElement[] renderSubmenuLinks(HTMLPage page, JMenuBar menuBar,
            MenuRenderContext context, ArrayList submenus) {
        MenuElement[] children = menuBar.getSubElements();

        for (int i = 0; i < children.length; i++) {
            // A disabled element still goes into the submenu list and gets a link, but with class
            // menuButtonDisabled and no click or mouseover handlers.
            if (!children[i].getComponent().isEnabled()) {
                submenus.add(children[i]);
                NameUtils.getComponentName(children[i]);
                page.append("&nbsp;");

                page.append("<a href=\"#\" ");
                page.append(" class=\"menuButtonDisabled\">");
                page.append(getElementLabel(children[i]));
                page.appendln("</a>");
            } else {
                submenus.add(children[i]);
                // Enabled links call buttonClick and buttonMouseover with the element's component
                // name as the id.
                String id = NameUtils.getComponentName(children[i]);

                page.append("&nbsp;");

                page.append("<a href=\"#\" ");
                page.append("onclick=\"return buttonClick(this, '" + id
                        + "');\"");
                page.append(" onmouseover=\"buttonMouseover(this, '" + id
                        + "');\"");
                page.append(" class=\"menuButton\">");
                page.append(getElementLabel(children[i]));
                page.appendln("</a>");
            }
        }
        return children;
    }

}
