/*
 * Renders Swing menus and popup menus as nested HTML div blocks of links and builds the path
 * strings that map a browser click back to a menu element. renderJMenu writes a submenu block and
 * calls renderJMenuItem for each child, which hands file-opener items to renderFileOpenerMenuItem.
 * A shared MenuRenderContext carries the growing action path and the current child index between
 * these calls. findJMenuElement reverses a path of the form "menuIndex/itemIndex" by listing menus
 * in the order built by findAllSubMenus. A visible popup also gets a script that reopens it in the
 * browser at its Swing position.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingHelper;

public abstract class AbstractMenuRenderer extends AbstractHTMLComponentRenderer {
    /**
     * Output goes to the page body when visibleMenu is true, otherwise to the window footer. A
     * menu's position in context.submenus becomes its path segment, and indexOf gives -1 when the
     * menu is not in that list.
     */
    protected void renderJMenu( HTMLPage page, JComponent menu, MenuRenderContext context, boolean visibleMenu) {
        if( menu instanceof JMenu || menu instanceof JPopupMenu) {
            // Only a showing JPopupMenu gets the show script; a JMenu never does, even when
            // visible.
            boolean visible = menu.isVisible() && (menu instanceof JPopupMenu);
            FormattedStringBuffer footer = visibleMenu? page.getBody(): page.getWindowFooter();

            int submenuId = context.submenus.indexOf(menu);
            String id = Integer.toString( submenuId);

            footer.newLine();
            footer.append("<div id=\"");
            // The div id is the component name, which is the same name a parent submenu link
            // passes to submenuMouseover.
            footer.append(NameUtils.getComponentName(menu));
            footer.appendln("\" class=\"wcPulldownMenu\" >");
            footer.increaseIndent();

            // The caller's path is saved so that it can be restored once the children are done,
            // leaving siblings of this menu with the parent's path rather than this menu's.
            String thisActionString = context.actionString;
            context.actionString = context.actionString + "/" + id;

            if( menu instanceof JMenu) {
                // A JMenu holds its items in its popup, so the loop below walks the popup's
                // children.
                menu = ( (JMenu)menu).getPopupMenu();
            }

            for( int i = 0; i < menu.getComponentCount(); ++i) {
                // renderJMenuItem reads siblingId to form the item's path, so it must be set
                // before each child is rendered.
                context.siblingId = i;
                Component component = menu.getComponent( i);
                // JPanel children are custom content and go through the normal component renderer.
                // A failure is traced and that child is skipped, so the rest of the menu still
                // renders.
                if( component instanceof JPanel) {
                    try {
                        page.getDocumentRenderer().renderComponent(page, component);
                    } catch( Exception e) {
                        TraceMgr.trace("Failed to render popup menu custom component", e);
                    }
                } else
                    renderJMenuItem( page, component, context, visibleMenu);
            }

            context.actionString = thisActionString;

            footer.decreaseIndent();
            footer.appendln("</div>");

            if( visible) {
                appendShowMenuScript(page,menu);
            }
        }
    }

    /**
     * Null entries and separators become a separator div. Disabled items become grayed text with
     * no link. Enabled JMenu and JMenuItem children become anchors that post their path, and any
     * other enabled component writes nothing.
     */
    protected void renderJMenuItem( HTMLPage page, java.awt.Component item, MenuRenderContext context, boolean visible) {
        FormattedStringBuffer footer = visible? page.getBody(): page.getWindowFooter();

        if( item == null || item instanceof JSeparator) {
            footer.appendln("<div class=menuTextSep></div>");
            return;
        }

        String label = getElementLabel( item);
        // Example: with actionString "/2" and siblingId 3, the item posts "/2/3".
        String actionString = context.actionString + "/" + Integer.toString( context.siblingId);

        if( item.isEnabled()) {
            if( item instanceof JMenu) {
                JMenu menu = ( (JMenu)item);
                menu.getIcon();

                // A submenu link posts its own path on click and on mouseover names the submenu's
                // div so that the browser can open it.
                footer.append( "<a href=\"#\" onclick=\"return submenuMouseclick(this, '" + actionString + "');\"");
                footer.append( " onmouseover=\"return submenuMouseover(this, '");
                footer.append( NameUtils.getComponentName(item));
                footer.append( "');\"");
                footer.append( " class=submenuText>");

                if( menu.getIcon() != null && page.shouldIgnoreImage( menu.getIcon(), menu) == false) {
                    footer.append( "<img src=\"");
                    footer.append( page.getImageUrl( menu.getIcon(), menu));
                    footer.append( "\" border=0");
                    footer.append( " style=\"vertical-align:middle\">");
                }
                footer.append( label);
                footer.appendln( "</a>");
            } else if( item instanceof JMenuItem) {
                JMenuItem menuItem = ( (JMenuItem)item);

                // Items with a file opener need a real file input, so they use the separate upload
                // markup instead of a plain link.
                if( ComponentUtils.getFileOpener( item) == null) {
                    footer.append( "<a href=\"#\" onclick=\"return submenuMouseclick(this, '" + actionString + "');\"");
                    footer.append( " onmouseover=\"submenuMouseover(this, null);\"");
                    footer.append( " class=menuText>");

                    // Checkbox items show a theme checked or unchecked image in place of the item
                    // icon.
                    if( item instanceof JCheckBoxMenuItem) {
                        footer.append( "<img src=");
                        footer.append( page.getThemeDocsURL());
                        if( ( (JCheckBoxMenuItem)item).isSelected())
                            footer.append( "/images/ajaxswing/chkbx_ch.gif");
                        else
                            footer.append( "/images/ajaxswing/chkbx_un.gif");
                        footer.append(">&nbsp;&nbsp;");
                    } else
                        if( page.shouldIgnoreImage( menuItem.getIcon(), menuItem) == false) {
                            footer.append( "<img src=\"");
                            footer.append( page.getImageUrl( menuItem.getIcon(), menuItem));
                            footer.append( "\" border=0");
                            footer.append( " style=\"vertical-align:middle\">");
                        }

                    footer.append( label);
                    footer.appendln( "</a>");
                } else
                    renderFileOpenerMenuItem( page, ( (JMenuItem)item), context, actionString, label, visible);
            }
        } else {
            footer.append( "<div class=menuTextGrayed>");
            footer.append( label);
            footer.appendln( "</div>");
        }
    }

    protected void renderFileOpenerMenuItem( HTMLPage page, JMenuItem item, MenuRenderContext context
            , String actionString, String label, boolean visible) {
        // A text div sits beneath an absolutely positioned, clipped file input, with z-index 2
        // over 0, so that clicking the label opens the browser's file chooser.
        FormattedStringBuffer footer = visible? page.getBody(): page.getWindowFooter();

        footer.appendln( "<div class=\"menuFileOpener\" style=\"position:relative\">");
        footer.increaseIndent();

        footer.append( "<div class=\"menuText\" style=\"position:relative;padding-top:4px;z-index:0\">");

        if( item instanceof JCheckBoxMenuItem) {
            footer.append( "<img src=");
            footer.append( page.getThemeDocsURL());
            if( ( (JCheckBoxMenuItem)item).isSelected())
                footer.append( "/images/ajaxswing/chkbx_ch.gif");
            else
                footer.append( "/images/ajaxswing/chkbx_un.gif");
            footer.append(">&nbsp;&nbsp;");
        }

        footer.append( label);
        footer.appendln( "</div>");

        // Size the upload overlay to the longest item text in the popup
        int longestChars = item.getText() == null ? 0 : item.getText().length();
        if( item.getParent() instanceof JPopupMenu) {
            JPopupMenu popupMenu = ( (JPopupMenu)item.getParent());
            for( int i = 0; i < popupMenu.getComponentCount(); ++i) {
                Component popupItem = popupMenu.getComponent( i);
                if( popupItem instanceof JMenuItem && ( ( JMenuItem)popupItem).getText() != null
                        && ( ( JMenuItem)popupItem).getText().length() > longestChars)
                    longestChars = ( ( JMenuItem)popupItem).getText().length();
            }
        }

        // Each character is counted as 7 pixels. Example: a longest text of 12 characters gives
        // 84px, so the clip is rect(0px 84px 18px 0px).
        int width = longestChars * 7;
        footer.append( "<div style=\"position:absolute;left:0px;top:0px;z-index:2;width:");
        footer.append( width);
        footer.append( "px;height:18px;clip:rect(0px ");
        footer.append( width);
        footer.append( "px 18px 0px)");

        footer.appendln( "\">");
        footer.increaseIndent();

        // Choosing a file submits the whole form outside Ajax with the item's action path, so that
        // the file is uploaded with it.
        footer.append( "<input type=\"file\" class=\"file hidden menuButton\" name=\"");
        footer.append( NameUtils.getComponentName(item));
        footer.append( "\""
                + " onmouseover=\"submenuUploadMouseover(this)\""
                + " onmouseout=\"submenuUploadMouseout(this)\""
                + " onChange=\"doNonAjaxSubmit('");
        footer.append( actionString);
        footer.appendln( "')\">");

        footer.decreaseIndent();
        footer.appendln( "</div>");

        footer.decreaseIndent();
        footer.appendln( "</div>");
    }

    /**
     * Walks depth first and appends each nested JMenu before its own submenus. The starting
     * element itself is never added, and non-menu elements contribute nothing.
     */
    protected static void findAllSubMenus( MenuElement item, java.util.ArrayList subs) {
        MenuElement children[] = null;
        if( item instanceof JPopupMenu)
            children = ( (JPopupMenu)item).getSubElements();
        else if( item instanceof JMenu) {
            JPopupMenu pop = ( (JMenu)item).getPopupMenu();
            children = pop.getSubElements();
        }

        if( children != null) {
            for( int i = 0; i < children.length; ++i)
                if( children[ i] instanceof JMenu) {
                    subs.add( children[ i]);
                    findAllSubMenus( children[ i], subs);
                }
        }
    }

    /**
     * AbstractButton text and popup labels are used as is, and a null label is returned as null.
     * Example: "1 Open" becomes " 1 Open".
     */
    public static String getElementLabel( Object item) {
        String label = null;
        if( item instanceof AbstractButton)
            label = ( ( AbstractButton)item).getText();
        else if( item instanceof JPopupMenu)
            label = ( ( JPopupMenu)item).getLabel();
        else // Unknown menu element class
            label = "Uknown menu item class " + item.getClass().getName();

        // Prefix menu item label with space when it starts with a digit
        if( label != null && label.length() > 0 && Character.isDigit(label.charAt(0)))
            return " " + label;

        return label;
    }

    public static MenuElement findJMenuElement( MenuElement topMenus[], String menuActionString) throws Exception{
        // Find menu or submenu that is being opened by item click
        if( menuActionString == null)
            throw new Exception( "findJMenuElement: menu action string is empty ");
        // A slash at index 0 or no slash at all is rejected, so the menu part is never empty.
        int delimeterPosition = menuActionString.indexOf( '/');
        if( delimeterPosition < 1)
            throw new AjaxSwingException( "Invalid menuActionString " + menuActionString);

        String menuName	= menuActionString.substring( 0, delimeterPosition);
        String itemName	= menuActionString.substring( delimeterPosition + 1);

        // Find all top level menu submenus to find out which submenu has been clicked
        ArrayList submenus = new ArrayList();
        for( int i = 0; i < topMenus.length; ++i) {
            if( topMenus[ i] instanceof JMenu || topMenus[ i] instanceof JPopupMenu)
                submenus.add( topMenus[ i]);
        }

        for( int i = 0; i < topMenus.length; ++i)
            findAllSubMenus( topMenus[ i], submenus);

        // A non-numeric part makes parseInt throw NumberFormatException, and an index out of range
        // makes get or getComponent throw.
        int actionMenuIndex = Integer.parseInt( menuName);
        MenuElement actionElement = ( MenuElement)submenus.get( actionMenuIndex);
        if( actionElement instanceof JMenu)
            actionElement = ( ( JMenu)actionElement).getPopupMenu();
        JPopupMenu actionMenu = ( JPopupMenu)actionElement;

        int actionItemIndex = Integer.parseInt( itemName);

        return (MenuElement)actionMenu.getComponent(actionItemIndex);
    }

    /**
     * Emits a script defining showVisiblePopup. It builds a synthetic click event (an IE event
     * object or a DOM MouseEvent), stores a page position in savedX and savedY, and passes the
     * event to rightClick on the menu's element.
     */
    private void appendShowMenuScript(HTMLPage page, JComponent menu) {
        StringBuffer script = new StringBuffer();
        script.append("<script type=\"text/javascript\">");
        script.append("function showVisiblePopup() {");
        script.append("var evObj = null;");
        script.append("if (document.createEventObject){");
        script.append("evObj = document.createEventObject();");
        script.append("evObj.srcElement = window;");
        script.append("} else {");
        script.append("evObj = document.createEvent('MouseEvents');");
        script.append("evObj.initMouseEvent( 'click', true, true, window, 1, 12, 345, 7, 220, false, false, true, false, 0, null );");
        script.append("}");

        Point position = SwingHelper.getPopupMenuLocation( menu);

        // When the popup is its parent's only child and that parent sits at (0,0), the position
        // comes from a heavyweight popup window further up the tree. Otherwise it comes from the
        // parent element alone, or from the parent plus the popup's own location.
        if( menu.getParent().getComponentCount() == 1) {
        	// get correct parent for the popup menu
        	Container parent = menu.getParent();
        	if(parent.getLocation().x == 0 && parent.getLocation().y == 0){
        		boolean found = false;
        		while(parent!=null){
        			// offset by heavyweight popup windows, needed for popup menus nested inside of
        			// other popup menus
	        		if (parent instanceof Window && SwingHelper.isAPopupHeavyWeightWindow((Window)parent)){
	        			found = true;
	                    script.append("evObj.savedX = " + parent.getLocation().x + " + xPageX(document.getElementById('"
	                            + NameUtils.getComponentName( menu.getParent()) + "'));");
	                    script.append("evObj.savedY = " + parent.getLocation().y + " + xPageY(document.getElementById('"
	                            + NameUtils.getComponentName( menu.getParent()) + "'));");
	        		}
        			// The climb goes up to the top of the hierarchy, appending offsets for each
        			// heavyweight popup window it passes.
        			parent = (Container)parent.getParent();
        		}
        		if (!found){
                    script.append("evObj.savedX = xPageX(document.getElementById('"
                                  + NameUtils.getComponentName(menu.getParent()) + "'));");
                    script.append("evObj.savedY = xPageY(document.getElementById('"
                                  + NameUtils.getComponentName(menu.getParent()) + "'));");
        		}
        	} else {
	            script.append("evObj.savedX = xPageX(document.getElementById('"
	                          + NameUtils.getComponentName(menu.getParent()) + "'));");
	            script.append("evObj.savedY = xPageY(document.getElementById('"
	                          + NameUtils.getComponentName(menu.getParent()) + "'));");
        	}
        } else { // offset by the popup menu location
            script.append("evObj.savedX = " + position.x + " + xPageX(document.getElementById('"
                          + NameUtils.getComponentName(menu.getParent()) + "'));");
            script.append("evObj.savedY = " + position.y + " + xPageY(document.getElementById('"
                          + NameUtils.getComponentName(menu.getParent()) + "'));");
        }

        script.append("eventSource = new Object();");
        script.append("var btn = document.getElementById('" + NameUtils.getComponentName(menu) + "');");
        script.append("rightClick(btn,'");
        script.append(NameUtils.getComponentName(menu));
        script.append("',evObj);");
        script.append("}");

        // A parent that holds only this popup is a bare carrier, so its element is hidden to keep
        // it from showing behind the menu.
        if( menu.getParent().getComponentCount() == 1) {
            script.append("document.getElementById('" + page.getComponentName( menu.getParent()) + "').style.visibility='hidden';");
        }

        Component parent = SwingHelper.getPopupMenuPanel( menu);
        // A separate popup panel with at most one child is hidden too, with a check in the script
        // in case the element is not on the page.
        if (parent != null && parent !=  menu.getParent()
            && parent instanceof Container && ((Container)parent).getComponentCount() <= 1){

            script.append("var popupPanel = document.getElementById('" + page.getComponentName( parent) + "'); if(popupPanel) popupPanel.style.visibility='hidden';");
        }

        // Random value so the script differs on every render
        Random rnd = new Random();
        script.append("var hash_invalidate = '");
        script.append(rnd.nextInt());
        script.append("';");

        script.append("showVisiblePopup();");
        script.append("</script>");

        page.append( script.toString());

        // Marks the menu dirty after the script is appended.
        page.setComponentDirty( menu, true);
    }
}
