/*
 * Renders an accordion component as a div with a hidden value input and a list with one entry per
 * tab, then attaches a jQuery accordion script. Each tab has a header div. Tree tabs become nested
 * link lists that post an event path, and other tabs are rendered as ordinary components placed
 * inside their list entry.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.support.components.AccordionPane;
import com.syveza.core.FormattedStringBuffer;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTree;

public class AccordionPaneRenderer extends AbstractHTMLComponentRenderer {

    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception{
        AccordionPane accordion = (AccordionPane)component;

        page.append("<div class=\"accordion-pane\"");
        renderComponentId(page, accordion);
        page.getPageRenderer().appendComponentStyle(page, accordion, false);
        page.appendln(">");
        page.increaseIndent();

        // The hidden input's id and name are the component name plus "Value", for example
        // "acc1Value".
        String name = page.getComponentName(accordion);
        page.append("<input type=\"hidden\" id=\"");
        page.append(name);
        page.append("Value\" name=\"");
        page.append(name);
        page.appendln("\">");

        page.append("<ul class=\"ui-accordion-container\">");

        for (int i = 0; i < accordion.getTabCount(); i++) {
            renderTab(page, accordion, i);
        }

        page.decreaseIndent();
        page.appendln("</ul>");
        page.appendln("</div>");

        appendScript(page, accordion);
    }

    protected void appendScript(HTMLPage page, AccordionPane accordion) {
        FormattedStringBuffer buffer = new FormattedStringBuffer();
        //jQuerify the ul menu container
        buffer.append("$('#");
        buffer.append( page.getComponentName( accordion));
        // Panels open on mouseover and call accordionOnChange on change. active opens the
        // currently selected tab when the page loads.
        buffer.append("').accordion({autoheight:true,event:'mouseover',navigation:true,header:'.ui-accordion-header',selectedClass:'selected',change:accordionOnChange");
        buffer.append(",active:");
        buffer.append(accordion.getSelectedIndex());

        buffer.append("});");

        page.appendScript(buffer.toString());
    }

    protected void renderTab(HTMLPage page, AccordionPane accordion, int i) throws Exception {
        Component tab = accordion.getComponentAt(i);

        page.append("<li class=\"");
        // Rows alternate by index, so tab 0 is row-even and tab 1 is row-odd.
        if(i % 2 == 0)
           page.append("row-even");
        else
           page.append("row-odd");
        page.appendln("\">");

        page.append("<div class=\"ui-accordion-header");
        page.append("\" index=\"");
        page.append(i);
        page.append("\">");
        page.append(accordion.getTitleAt(i));
        page.appendln("</div>");
        page.increaseIndent();

        if (tab instanceof AccordionPane.Tree){
            renderTabAsMenu(page, accordion, i, (AccordionPane.Tree)tab);
        } else {
            // The tab is forced visible and marked positionRelative so that it renders inside the
            // list entry rather than at its absolute location.
            tab.setVisible(true);
            if(tab instanceof JComponent) {
                ((JComponent)tab).putClientProperty("positionRelative", Boolean.TRUE);
            }
            // Subtracting the tab's y offset before rendering and adding it back afterwards keeps
            // the shared offset unchanged for later components.
            page.getRenderContext().offsetY -= tab.getY();
            page.getPageRenderer().renderComponent(page, tab);
            page.getRenderContext().offsetY += tab.getY();
        }
        page.decreaseIndent();
        page.appendln("</li>");
    }

    /**
     * With the root shown, the root is itself a menu item; with it hidden, its children form the
     * top list. Either way the first list gets class ui-accordion-menu-1.
     */
    protected void renderTabAsMenu(final HTMLPage page, final AccordionPane accordion, final int tabIndex, final JTree tree) {
        AccordionPane.TreeNode node = (AccordionPane.TreeNode)tree.getModel().getRoot();
        int level = 1;
        //we will attempt to render the root as a menu item except if root is invisible
        if (tree.isRootVisible()) {
            renderMenuItem(page, accordion, node, tabIndex, level);
        } else {
            renderMenuChildren(page, accordion, node, tabIndex, level);
        }
    }

    protected void renderMenuItem(final HTMLPage page, final AccordionPane accordion, final AccordionPane.TreeNode node, final int tabIndex, final int level) {
        page.append("<li>");
        // Only nodes whose user object is a button become links. Container nodes print their text
        // without a link.
        boolean isActionable = node.getUserObject() instanceof AbstractButton;
        if (isActionable) {
        // The event path is "/event/<accordion name>/<tab index>/<hash code of the user object>",
        // for example "/event/acc1/0/12345".
        page.append("<a href=\"#\" onclick=\"return doSubmit('/event/");
        page.append( page.getComponentName( accordion));
        page.append("/");
        page.append(tabIndex);
        page.append("/");
        page.append(node.getUserObject().hashCode());
        page.append("')\">");
        } // No anchor for a container or non-actionable view
        page.append(node.toString());
        if (isActionable)
        page.appendln("</a>");
        page.appendln("</li>");
        renderMenuChildren(page, accordion, node, tabIndex, level);
    }

    /**
     * Leaf nodes emit no list. Each nested list's class carries its depth, and its children are
     * rendered one level deeper.
     */
    private void renderMenuChildren( final HTMLPage page, final AccordionPane accordion, final AccordionPane.TreeNode node, final int tabIndex, final int level){
        if (node.getChildCount() > 0){
            page.increaseIndent();
            page.append("<ul class=\"ui-accordion-menu-");
            page.append(level);
            page.appendln("\">");

            for (int i = 0; i < node.getChildCount(); i++) {
                renderMenuItem(page, accordion, (AccordionPane.TreeNode)node.getChildAt(i), tabIndex, level + 1);
            }
            page.decreaseIndent();
            page.appendln("</ul>");
        }
    }
}
