/*
 * Renders an AWT MenuBar as an HTML table of top-level menu links plus a generated JavaScript
 * function that builds nested client-side Menu objects, and maps submitted item paths back to
 * MenuItems. generateMenuScript walks the menu tree through appendMenuScript and appendMenuItem,
 * and renderComponent adds that function to the header and calls load<name>() from the trailer
 * once the page is loaded. Top-level links and submenu objects both derive their names from
 * getElementLabel, so they refer to the same window.<name>Menu objects. Item actions carry a
 * slash-separated label path that findMenuItem walks back using the same labels.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.core.FormattedStringBuffer;

import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.util.Stack;

public class DefaultMenuBarRenderer extends AbstractHTMLComponentRenderer {

    // Rendering

    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        if (!(component instanceof MenuBar))
            throw new AjaxSwingException("DefaultMenuBarRenderer error: given component is not MenuBar");
        MenuBar menuBar = (MenuBar) component;
        if (menuBar.getName() == null || menuBar.getName().length() == 0) {
            HTMLPage.getComponentName(menuBar);
        }
        // Only clients other than IE get the hidden MenuStyle layer written between header and
        // body.
        if (!page.getClientAgent().isBrowserIE())
            insertLayer(page);
        FormattedStringBuffer script = new FormattedStringBuffer();
        generateMenuScript(script, menuBar);
        page.appendHeaderScript(script.toString()); // Generate menu initialization script
        page.appendHeaderScript(JavaScript.getShowSubMenu(page));
        // The called name must match the function generateMenuScript declares, "load" followed by
        // the menu bar name.
        page.appendTrailerScript("load" + menuBar.getName() + "();\n"); // Build the menus once the page is loaded

        // A nowrap cell holds the buttons and a 100%-width filler cell takes the remaining width,
        // so the button cell shrinks to its content at the left.
        page.beginTable(0, 3, " width=\"100%\" class=\"menu\"", component);
        page.beginTableRow();
        page.append("<td nowrap>"); // we don't want the word wrap in the menu!
        appendMenuBar(page, menuBar);
        page.appendln("</td>");
        page.appendln("<td width=\"100%\" class=\"menuEnd\">&nbsp;</td>");
        page.endTableRow();
        page.endTable();

        // Appending line at the bottom of the menu
        page.append("<img src=\"");
        page.append(page.getThemeDocsURL() + "/images/ajaxswing/border.gif\"");
        page.append(" style=\"display:block; width:100%; height:1px\" border=\"0\"/>");
    }

    /**
     * Writes one anchor per top-level menu; its mouse-over handler targets label + "Menu", the
     * window variable appendMenuScript gives a top-level menu, because its submenu name is just
     * its label when the parent name is null.
     */
    void appendMenuBar(HTMLPage page, MenuBar menuBar) {
        page.newLine();
        page.appendln("<div>");
        page.increaseIndent();
        // No-break mode is held while the buttons are appended and switched off again before the
        // div closes.
        page.setNoBreak(true);
        page.append("&nbsp;");

        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            String name = getElementLabel(menuBar.getMenu(i));
            page.append("&nbsp;");
            page.append("<a href=\"#\" onMouseOver=\"");
            page.append(JavaScript.getMenuOnMouseOver(page, HTMLPage.nameToHTML(name) + "Menu", -4));
            page.append("\" class=menuButton>");
            page.append(escapeHTML(name));
            page.appendln("</a>");
        }
        page.setNoBreak(false);
        page.decreaseIndent();
        page.appendln("</div>");
    }

    // Menu Script
    void generateMenuScript(FormattedStringBuffer script, MenuBar menuBar) {
        // Produces function load<name>() { instantiations, wiring, writeMenus(); }; the wiring is
        // written first, and the instantiations are inserted afterwards at the position marked
        // before it, so they still precede it.
        script.append("function load");
        script.append(menuBar.getName());
        script.appendln("() { ");
        script.increaseIndent();

        FormattedStringBuffer buffer = new FormattedStringBuffer(script);
        script.markPosition();

        // The action prefix is "/menu/" + bar name + "/", for example /menu/mb/; each written menu
        // then appends its label and a slash.
        String action = "/menu/";
        action += menuBar.getName();
        action += "/";

        // Instantiations are pushed while descending, so popping reverses them: for a bar with
        // File then Edit, Edit's Menu line is emitted before File's.
        Stack instantiationStack = new Stack();
        appendMenuScript(script, instantiationStack, null, menuBar, action);
        // Menu instantiations are inserted before the item script at the marked position
        while (instantiationStack.size() != 0)
            buffer.appendln((String) instantiationStack.pop());

        script.insertMarked(buffer.toString());
        script.appendln("writeMenus();");

        script.decreaseIndent();
        script.appendln("}");
        script.appendln("");
    }

    /**
     * Recursively writes script for one menu component. A written Menu pushes its
     * window.<name>Menu instantiation, recurses into its children with its own name as their
     * parent and, when nested, then links itself into its parent with addMenuItem. Plain items go
     * to appendMenuItem.
     */
    void appendMenuScript(FormattedStringBuffer buffer, Stack instantiationStack, String parentName, MenuComponent item, String action) {
        boolean writeThis = true;

        // Menu bars and popup menus are containers only, their own entries are not written
        if (item instanceof MenuBar || item instanceof PopupMenu)
            writeThis = false;

        // For a bar or popup menu the name stays null, so children receive the unchanged parent
        // name and action; top-level menus of a bar therefore get a null parent and are never
        // added to another Menu.
        if (item instanceof java.awt.Menu || item instanceof MenuBar) {
            String name = null;
            String newAction = action;
            if (writeThis) {
                // Only nested submenus are indented, and the matching decreaseIndent comes after
                // their children, so child lines sit one level deeper than the addMenuItem line
                // that links the submenu.
                if (parentName != null)
                    buffer.increaseIndent();
                // A nested name concatenates the parent name and the label: parent File with label
                // Recent gives FileRecent, hence window.FileRecentMenu.
                name = getSubmenuName(parentName, item);
                String label = getElementLabel(item);

                StringBuffer buf = new StringBuffer(100);
                buf.append("window.");
                buf.append(HTMLPage.nameToHTML(name) + "Menu");
                buf.append("=new Menu(\"");
                buf.append(toJSString(label));
                buf.append("\");");
                instantiationStack.push(buf.toString());
                // The child action extends the parent's: /menu/mb/ plus File gives /menu/mb/File/.
                newAction += label;
                newAction += '/';
            }
            if (item instanceof java.awt.Menu) {
                java.awt.Menu menu = (java.awt.Menu) item;
                for (int i = 0; i < menu.getItemCount(); i++)
                    appendMenuScript(buffer, instantiationStack, name != null ? name : parentName, menu.getItem(i), newAction);
            } else if (item instanceof MenuBar) {
                MenuBar menu = (MenuBar) item;
                for (int i = 0; i < menu.getMenuCount(); i++)
                    appendMenuScript(buffer, instantiationStack, name != null ? name : parentName, menu.getMenu(i), newAction);
            }
            if (writeThis && parentName != null) {
                buffer.decreaseIndent();
                buffer.append(HTMLPage.nameToHTML(parentName));
                buffer.append("Menu.addMenuItem(");
                buffer.append(HTMLPage.nameToHTML(name));
                buffer.appendln("Menu);");
            }
        } else if (item instanceof MenuItem) {
            if (writeThis)
                appendMenuItem(buffer, parentName, (MenuItem) item, action);
        } else {
            throw new Error("Internal error in insertMenuBarScript: unknown menu item class " + item.getClass().getName());
        }
    }


    /**
     * Appends JS code for the menu item to the buffer.
     */
    public static void appendMenuItem(FormattedStringBuffer buffer, String parentName, MenuItem item, String action) {
        // A null parent means the item sits directly in a bar or popup with no written menu around
        // it, and this is rejected with an Error.
        if (parentName == null)
            throw new Error("Internal error, parentName is null");
        String itemName = getElementLabel(item);
        buffer.append(HTMLPage.nameToHTML(parentName));
        buffer.append("Menu.addMenuItem(\"");
        buffer.append(toJSString(itemName));
        // Disabled items and separators (labelled "-", as Menu.addSeparator adds them) get an empty
        // action and the "gray" style.
        if (item.isEnabled() && !"-".equals(itemName)) {
            buffer.append("\", \"");
            buffer.append(toJSString("doSubmit('" + toJSString(action + itemName) + "')"));
            buffer.append("\"");
        } else
            buffer.append("\", \"\", \"gray\"");
        buffer.appendln(");");
    }

    private static String toJSString(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Converts &, <, >, double and single quotes to entities for the visible button labels; null
     * yields an empty string.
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

    /**
     * Uses the MenuItem label, or the component name for a bar; a label starting with a digit gets
     * a leading space, so "1 File" becomes " 1 File". Script generation and findMenuItem both go
     * through this method, so generated paths and lookups use identical labels. A null label or
     * name raises NullPointerException at the length check.
     */
    public static String getElementLabel(MenuComponent item) {
        String label = null;

        if (item instanceof MenuItem)
            label = ((MenuItem) item).getLabel();
        else
            label = item.getName();

        if (label.length() > 0 && Character.isDigit(label.charAt(0)))
            return " " + label;
        return label;
    }

    /**
     * Concatenates parent name and label with no separator; a null parent gives just the label, as
     * for top-level menus.
     */
    public static String getSubmenuName(String parentName, MenuComponent item) {
        String name = "";
        if (parentName != null)
            name += parentName;
        name += getElementLabel(item);
        return name;
    }

    /**
     * This method analyzes the given item path and finds corresponding menu item.
     */
    public static MenuItem findMenuItem(Object menu, String itemPath) throws Exception {
        // Splits at the first slash, resolves that segment in the current container and recurses
        // with the rest: File/Open finds File in the bar, then Open in File. A segment that
        // resolves to a plain item while more path remains throws.
        int end = itemPath.indexOf('/');
        if (end == -1)
            return _findMenuChild(menu, itemPath);
        MenuItem nextItem = _findMenuChild(menu, itemPath.substring(0, end));
        if (!(nextItem instanceof java.awt.Menu))
            throw new Exception("findMenuItem: Item path is not synchronized with the menu");
        return findMenuItem((java.awt.Menu) nextItem, itemPath.substring(end + 1));
    }

    /**
     * Returns the first child whose getElementLabel equals the label exactly, so among duplicate
     * labels the earlier child wins; no match, or a container that is neither a bar nor a menu,
     * throws.
     */
    private static MenuItem _findMenuChild(Object menuObject, String label) throws Exception {
        if (menuObject instanceof MenuBar) {
            MenuBar menu = (MenuBar) menuObject;
            for (int i = 0; i < menu.getMenuCount(); i++) {
                java.awt.Menu child = menu.getMenu(i);
                if (getElementLabel(child).equals(label))
                    return child;
            }
        } else if (menuObject instanceof java.awt.Menu) {
            java.awt.Menu menu = (java.awt.Menu) menuObject;
            for (int i = 0; i < menu.getItemCount(); i++) {
                MenuItem child = menu.getItem(i);
                if (getElementLabel(child).equals(label))
                    return child;
            }
        } else throw new Exception("Unknown menu container " + menuObject);
        throw new Exception("_findMenuChild, item not found: " + label);
    }

    /**
     * IE gets the CSS property font-size, while other browsers get the script-style name fontSize;
     * both are set to 16.
     */
    public String getMenuStyle(HTMLPage page) {
        String style = "position:relative; font-family:arial,helvetica,espy,sans-serif; font-weight:plain;";
        if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE)
            style += " font-size:16;";
        else
            style += " fontSize:16;";
        return style;
    }

    public void insertLayer(HTMLPage page) {
        // The layer is written between the page header and the body
        page.outputHeader();
        page.append("<layer id=\"MenuStyle\" visibility=hide style=\"");
        page.append(getMenuStyle(page));
        page.appendln("\">");
        page.increaseIndent();
        page.appendln("MenuStyle");
        page.decreaseIndent();
        page.appendln("</layer>");
        page.outputBody();
    }
}
