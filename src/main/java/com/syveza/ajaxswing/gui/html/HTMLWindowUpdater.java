/*
 * Turns client actions into operations on the server-side Swing and AWT components and appends
 * client-side script to the page. findActionObject reads the first segment of an action string:
 * menu actions resolve to a menu element, and other categories become the action object with the
 * rest of the string kept as the action parameter. defaultEmulateAction then branches on the type
 * of the resolved object, after first resolving a popup-menu item through emulateContextMenu when
 * needed, and passes handled objects to checkActionOperation. emulateMouseClick,
 * emulateDragAndDrop and emulateMouseMove build synthetic MouseEvents;
 * getMousePosAndApplySelection decodes the client's coordinates and first updates table, list or
 * tree selection. Request parameters, agent properties and the UI manager come from the client
 * agent, reached through the page or ClientAgent.getCurrentInstance().
 */
package com.syveza.ajaxswing.gui.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.html.AbstractJListRenderer;
import com.syveza.ajaxswing.rendering.html.AbstractMenuRenderer;
import com.syveza.ajaxswing.rendering.html.DefaultJMenuBarRenderer;
import com.syveza.ajaxswing.rendering.html.DefaultJTableRenderer;
import com.syveza.ajaxswing.rendering.html.DefaultJTreeLegacyRenderer;
import com.syveza.ajaxswing.rendering.html.DefaultMenuBarRenderer;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.FileOpener;
import com.syveza.core.GUIUtilities;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.AjaxSwingDndSupport;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * WindowUpdater is responsible for outputing one or more windows to the client
 * agent, i.e. converting the Swing structures of those windows into output
 * towards the client agent and receiving messages from client agent to update
 * the original Swing containers.
 * </p>
 * <p>
 * Messages form the client agent are received in the form of action data,
 * containing the destintation widget and the string describing the operation
 * that needs to be performed.
 * </p>
 */
public class HTMLWindowUpdater extends WindowUpdater {
    /**
     * Updater used by emulateMouseClick to apply a JTree's selection from the request before the
     * click point is computed; it is protected, so subclasses can replace it, and
     * getDefaultComponentUpdater exposes it.
     */
    protected ComponentUpdater defaultComponentUpdater = new DefaultJComponentUpdater();

    public ComponentUpdater getDefaultComponentUpdater() {
        return defaultComponentUpdater;
    }

    /**
     * Emulates opening a new HTML page from a URL
     * 
     * @param page
     * @param url
     */
    protected void emulateOpenNewURL(AbstractDocument page, String url) throws Exception {
        // The document must be an HTMLPage or the cast throws ClassCastException. The URL is
        // placed between double quotes to form a single statement, open("url");, which is appended
        // to the page's onload script so the client opens the URL when the page loads.
        HTMLPage pg = (HTMLPage) page;
        StringBuffer onloadScript = new StringBuffer(100);
        onloadScript.append("open(\"");
        onloadScript.append(url);
        onloadScript.append("\");\n");
        pg.appendOnLoadScriptBody(onloadScript.toString());

    }

    /**
     * Emulates a user action on a widget
     * 
     * @param page
     * @param actionData
     */
    public boolean defaultEmulateAction(AbstractDocument page, ActionData actionData) throws Exception {
        // Starts as the object already resolved for this action; for popup-menu actions it is
        // replaced by the menu element found by emulateContextMenu, so every branch below works on
        // that final target.
        Object actionObject = actionData.getActionObject();
        boolean handled = false;
        // String.matches must match the whole string, so the action must begin with "/event/" and
        // contain "/menu/" later, e.g. "/event/t/7/menu/Edit/Copy".
        if (actionData.getActionString().matches("/event/.*/menu/.*")) {
            // this is a command to emulate a click on a popup menu item
            actionObject = emulateContextMenu(page.getClientAgent(), actionData, actionObject);

        }

        // A component with a FileOpener is treated as an upload target. The uploaded file's name
        // is read from the request parameter keyed by the component name, recorded among the
        // agent's temp files and passed to openFile. handled becomes true even when no filename
        // was sent, so no click or other branch runs for such a component.
        if (actionObject instanceof Component) {
            FileOpener fopener = ComponentUtils.getFileOpener((Component) actionObject);
            if (fopener != null) {
                TraceMgr.trace("Updating component with FileOpener", 6);
                String name = NameUtils.getComponentName(actionObject);

                String filename = (String) page.getClientAgent().getRequestData().getParams().
                        get(name);
                if (!StringUtilities.isEmpty(filename)) {
                    TraceMgr.trace(this, "Processing file upload of " + filename, 6);
                    if (filename != null) {
                        page.getClientAgent().getTempFiles().add(filename);
                    }
                    // Set before openFile runs, so the action counts as processed even if openFile
                    // throws.
                    actionData.setProcessed(true);
                    fopener.openFile(new File(filename));
                }

                handled = true;

            }
        }

        if (!handled) {

            // An AbstractButton, which includes JMenu and JMenuItem, is matched first; a disabled
            // one leaves handled false but skips the unsupported-action branch, since the else-if
            // chain has already matched.
            if (actionObject instanceof AbstractButton) {
                // handle regular buttons
                if (((AbstractButton) actionObject).isEnabled()) {
                    if (isSafeToClick(actionObject)) {
                        // doClick works through the button model and produces no MouseEvents, so
                        // custom MouseListeners get one synthetic MOUSE_CLICKED first, at (1,1)
                        // with the left button and one click.
                        if (AjaxSwingUIManager.hasCustomClasses(((AbstractButton) actionObject).getMouseListeners())) {

                            // call the MouseListener methods from the widget
                            // before raising the actual action event

                            // execute the handlers of custom MouseListener
                            // instances only

                            MouseListener[] customListeners = ((AbstractButton) actionObject).getMouseListeners();

                            MouseEvent eventObject = new MouseEvent((AbstractButton) actionObject, MouseEvent.MOUSE_CLICKED, System
                                    .currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1);

                            for (int i = 0; i < customListeners.length; i++) {
                                // Listeners that isCustomClass rejects are skipped and never see
                                // the synthetic event.
                                if (AjaxSwingUIManager.isCustomClass(customListeners[i].getClass().getName()))
                                    customListeners[i].mouseClicked(eventObject);
                            }                        
                        }

                        // doClick(0) presses and releases the button with no pressed delay and
                        // fires its action listeners in this thread.
                        try {
                            (
                                    (
                                    AbstractButton) actionObject).
                                    doClick(0);
                        } catch (Throwable clickException) {
                            // Any Throwable from application listeners is swallowed when
                            // agent.ignoreSwingExceptions is true, which is also the value used
                            // when the property is missing; otherwise it is rethrown wrapped in a
                            // RuntimeException.
                            if (ClientAgent.getCurrentInstance().getProps().getBooleanProperty("agent.ignoreSwingExceptions", true)) {
                                // ignore
                            } else {
                                // exception thrown by application do-listener
                                throw new RuntimeException("Error in event handler", clickException);
                            }
                        }
                    }
                    // Set for every enabled AbstractButton, including one that isSafeToClick
                    // refused and that was therefore not clicked.
                    handled = true;
                }
            } else if (actionObject instanceof Button) {
                Button button = (Button) actionObject;
                if (button.isEnabled()) {
                    // AWT buttons receive an ACTION_PERFORMED event with their own action command
                    // and no modifiers, dispatched through the component's own event handling.
                    ActionEvent actionEvent = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand(), 0);
                    button.dispatchEvent(actionEvent);
                    handled = true;
                }
            } else if (actionObject instanceof MenuItem) {
                // handle AWT menu items
                MenuItem menuItem = (MenuItem) actionObject;
                if (menuItem.isEnabled()) {
                    // An AWT menu item gets the same kind of event; a disabled item leaves handled
                    // false.
                    AWTEvent e = new ActionEvent(actionObject, ActionEvent.ACTION_PERFORMED, menuItem.getActionCommand());
                    menuItem.dispatchEvent(e);
                    handled = true;
                }
            } else if (actionObject instanceof JInternalFrame) {

                // handle JInternalFrame
                JInternalFrame iframe = (JInternalFrame) actionObject;
                // Only the parameter "close" triggers the frame's default close action; any other
                // value is traced at level 1 but still counts as handled.
                String param = (String) actionData.getActionParam();
                if (param.equals("close")) {

                    iframe.doDefaultCloseAction();
                } else {
                    TraceMgr.trace(this, "Unexpected action parameter " + param, 1);
                }
                handled = true;

            } else if (actionObject instanceof Window) {

                // handle window close
                Window window = (Window) actionObject;
                String param = (String) actionData.getActionParam();
                if (param.equals("close")) {
                    // Closing a top-level window goes through the UI manager's closeWindow, not
                    // through the window itself.
                    page.getClientAgent().getUIManager().closeWindow(window);
                } else {
                    TraceMgr.trace(this, "Unexpected action parameter " + param, 1);
                }
                handled = true;

            }

            else if (actionObject instanceof JTabbedPane) {
                // handle JTabbedPane
                JTabbedPane pane = (JTabbedPane) actionObject;
                // The parameter is a decimal tab index, e.g. "2" selects the third tab. A disabled
                // tab leaves handled false, and a non-numeric value throws NumberFormatException.
                int newTab = Integer.parseInt((String) actionData.getActionParam());
                if (pane.isEnabledAt(newTab)) {
                    pane.setSelectedIndex(newTab);
                    handled = true;
                }
            }

            else if (actionObject instanceof JTable) {
                // handle JTable
                JTable table = (JTable) actionObject;

                // column resize actions are ignored
                if (actionData.getActionString().indexOf("/resizeColumn/") == -1)

                {// scroll to the given row, or click on the given column header
                    // An Integer parameter scrolls the table. The visible rectangle keeps its x
                    // and size, and only its y moves to the top of the row; e.g. row 10 with
                    // 16-pixel rows gives y=160, asking the viewport to show that row at the top.
                    if (actionData.getActionParam() instanceof Integer) {
                        int newRow = (Integer) actionData.getActionParam();
                        Rectangle visrect = table.getVisibleRect();
                        visrect.y = table.getCellRect(newRow, -1, true).y;

                        table.scrollRectToVisible(visrect);
                    } else {
                        // A string parameter is a column index. x is the sum of the widths of the
                        // earlier columns plus half of this column's width; e.g. widths 80 and 60
                        // with index 1 give 80+30=110. y is half the header height, so the click
                        // lands in the centre of that header cell and goes to the JTableHeader's
                        // own listeners.
                        int columnIndex = Integer.parseInt((String) actionData.getActionParam());
                        int x = 0;
                        for (int i = 0; i < columnIndex; i++) {
                            x += table.getColumnModel().getColumn(i).getWidth();
                        }
                        x = x + table.getColumnModel().getColumn(columnIndex).getWidth() / 2;
                        MouseEvent mouseEvent = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, System
                                .currentTimeMillis(), 0, x, (
                                        table.getTableHeader().getHeight()/2), 1, false, MouseEvent.BUTTON1);
                        table.getTableHeader().dispatchEvent(mouseEvent);

                    }

                }

                // Column-resize actions also count as handled, so they are dropped without an
                // error.
                handled = true;
            }

            else if (actionObject instanceof String && actionObject.equals("close")) {

                ((AjaxSwingUIManager) page.getClientAgent().getUIManager()).closeWindow((Window) actionData.getActionParam());
                // For the "close" category the action parameter must already hold the Window
                // object itself; it is closed through the AjaxSwingUIManager.
                handled = true;

            }

            else if (actionObject instanceof String && actionObject.equals("doubleClick")) {
                // The parameter is the name of an item in the current directory of the file
                // chooser shown in the focused window.
                TraceMgr.trace(this, "Double click, item = " + actionData.getActionParam());
                // find the file chooser in the focused window and open the clicked item
                Window window = page.getClientAgent().getUIManager().getWindowInFocus();
                // Only the JFileChooser returned by findChildOfClass is used; when there is none,
                // the action still counts as handled.
                JFileChooser chooser = (JFileChooser) GUIUtilities.findChildOfClass(window, JFileChooser.class);
                if (chooser != null) {
                    File currentDirectory = chooser.getCurrentDirectory();
                    File choosenFile = new File(currentDirectory, (String) actionData.getActionParam());
                    // Names that resolve outside the current directory or to the directory itself,
                    // such as "../x" or ".", are only traced. A directory is entered; a file is
                    // selected and approved unless the chooser accepts directories only.
                    if (!isWithinDirectory(currentDirectory, choosenFile)) {
                        TraceMgr.trace(this, "Ignoring item outside of the current directory " + actionData.getActionParam(), 1);
                    } else if ((choosenFile).isDirectory()) {
                        chooser.setCurrentDirectory(choosenFile);
                    } else if (chooser.getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY) {
                        chooser.setSelectedFile(choosenFile);
                        chooser.approveSelection();

                    }
                }
                handled = true;

            } else {
                // An unrecognised object is only traced when agent.ignoreUnsupportedActions is
                // true (default false); otherwise AjaxSwingException stops the action.
                if (page.getClientAgent().getProps().getBooleanProperty("agent.ignoreUnsupportedActions", false)) {
                    TraceMgr.trace("WARNING: Ignoring unsupported action " + actionObject);
                } else {
                    throw new AjaxSwingException("Unsupported action \"" + actionObject + "\"");
                }
            }
        }

        if (handled) {
            // Receives the final object, e.g. the menu item found through a context menu rather
            // than the component that was right-clicked.
            checkActionOperation(page, actionObject);
        }

        TraceMgr.trace(this, "defaultEmulateAction return");

        return handled;
    }

    /**
     * Both paths are made absolute and normalized so "." and ".." are resolved before comparing.
     * Path.startsWith compares whole name elements, so /data/a is not inside /data/ab. Example:
     * base /data and file /data/../etc normalize to /data and /etc, giving false. A null directory
     * gives false.
     */
    private static boolean isWithinDirectory(File directory, File file) {
        if (directory == null) {
            return false;
        }
        Path base = directory.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * Any non-JMenu object is clickable. A JMenu is accepted only if it has custom ActionListeners
     * and the chain popup, invoker, parent, and so on climbs through popups and menus to a
     * JMenuBar. Any other kind of component in that chain, an exception, or meeting again the
     * popup or menu just recorded returns false.
     */
    private boolean isSafeToClick(Object e) {
      
        try {
            if (e instanceof JMenu) {
                JMenu obj=(JMenu) e;
                if (!AjaxSwingUIManager.hasCustomClasses(obj.getActionListeners())) return false;
                Component comp = ((JMenu) e).getPopupMenu();
                JPopupMenu pop = null;
                JMenu menu = null;
                // pop and menu hold the last popup and menu visited; finding the same one again
                // ends the walk instead of looping forever.
                while (true) {
                    if (comp instanceof JPopupMenu) {
                        if (pop == comp)
                            return false; // loop

                        pop = (JPopupMenu) comp;
                        comp = pop.getInvoker();
                    } else if (comp instanceof JMenu) {
                        if (menu == comp)
                            return false; // loop

                        menu = (JMenu) comp;
                        comp = menu.getParent();
                    } else if (comp instanceof JMenuBar) {
                        // Reaching a JMenuBar is the only way out of the loop that accepts the
                        // menu.
                        break;
                    } else
                        return false;
                } // end while
            } // end if (instanceof JMenu)
        } catch (Exception e1) {
            // Any exception during the walk makes the menu count as not clickable.
            TraceMgr.trace("Exception during isSafeToClick", e1);
            return false;
        }

        return true;
    }

    /**
     * Emulates context menu item click
     * 
     * @param agent
     * @param actionData
     * @param target
     * @return the menu element addressed by the action string
     * @throws Exception
     */
    protected Object emulateContextMenu(ClientAgent agent, ActionData actionData, Object target)
            throws Exception {

        TraceMgr.trace(this, "Emulate context menu");
        // idx1 points at the slash right after "menu", so idx2 equals idx1 and the menu name is
        // everything after "/menu/"; e.g. "/event/t/7/menu/Edit/Copy" gives "Edit/Copy".
        int idx = actionData.getActionString().indexOf("/menu/");
        int idx1 = idx + "/menu".length();
        int idx2 = actionData.getActionString().indexOf('/', idx1);
        String menuName = actionData.getActionString().substring(idx2 + 1);
        JPopupMenu popup = null;

        if (target instanceof JTree) {

            // The greedy first group leaves the last segment before "/menu/" in group 1, e.g. "7"
            // for "/event/t/7/menu/Open"; it is parsed as a node index, and a non-numeric segment
            // throws NumberFormatException.
            String pattern = "/event/.*/(.*)/menu/.*";

            Matcher m = Pattern.compile(pattern).matcher(actionData.getActionString());

            if (m.matches()) {
                String numberInString = m.group(1);
                                    int nodeIndex = Integer.parseInt(numberInString);
                                    JTree tree = (JTree) target;
                                    TreeNode node = DefaultJTreeUpdater.getNodeForIndex(tree, nodeIndex);
                                    if (node != null) {
                                        // The node's own context menu is used when one is found;
                                        // otherwise popup stays null and the component's general
                                        // popup is used below.
                                        popup = DefaultJTreeLegacyRenderer.getNodeContextMenu(tree, node);
                                        }
                  
            }
        }
        
        // A JTree is none of the types tested below, so the node menu chosen above is kept.
        if (target instanceof JPopupMenu) {
            popup = (JPopupMenu) target;
        } else if (target instanceof JTable) {
            JTable table = (JTable) target;
            // The request parameter named after the table holds comma-separated selected rows, and
            // only the first is used. -1 falls back to the table's current selection; e.g. "5,6"
            // gives row 5, and "-1" with row 2 selected gives row 2. With no row, popup stays
            // null.
            Object rowObject = agent.getRequestData().getParams().get(
                    NameUtils.getComponentName(table));
            if (rowObject != null) {
                int rowSelectedIndex;
                String paramStr = (String) rowObject;
                int firstcommaindex;
                
                firstcommaindex = paramStr.indexOf(",");

                String firstRow = (String) paramStr;
                if (firstcommaindex != -1) {
                    firstRow = paramStr.substring(0, firstcommaindex);
                }
                rowSelectedIndex = Integer.parseInt(firstRow);
                if (rowSelectedIndex == -1) {
                    rowSelectedIndex = table.getSelectedRow();
                }
                if (rowSelectedIndex != -1)
                    popup = DefaultJTableRenderer.getRowContextMenu(table, rowSelectedIndex);
            }
        }
        
        else if (target instanceof JList) {
            JList list = (JList) target;
            // The same rule as for tables, except that the parameter may also arrive as a
            // String[], whose first element is read.
            Object rowObject = agent.getRequestData().getParams().get(
                    NameUtils.getComponentName(list));
            String paramStr = null;
            if (rowObject instanceof String) {
                paramStr = (String) rowObject;
            } else if (rowObject instanceof String[]) {
                paramStr = ((String[]) rowObject)[0];
            }
            if (paramStr != null) {
                int rowSelectedIndex;

                int firstcommaindex;
                
                firstcommaindex = paramStr.indexOf(",");

                String firstRow = (String) paramStr;
                if (firstcommaindex != -1) {
                    firstRow = paramStr.substring(0, firstcommaindex);
                }
                rowSelectedIndex = Integer.parseInt(firstRow);
                if (rowSelectedIndex == -1) {
                    rowSelectedIndex = list.getSelectedIndex();
                }
                if (rowSelectedIndex != -1)
                    popup = AbstractJListRenderer.getRowContextMenu(list, rowSelectedIndex);
            }
        }
        if (popup == null) {
            // Without a row or node menu, the component's general popup from ComponentUtils is
            // used, so the target must be a Component here.
            popup = ComponentUtils.getPopupMenu((Component) target);
        }
        // The target is made the invoker so the popup and its items refer to the component the
        // client clicked.
        popup.setInvoker((Component) target);

        // Wrapping the popup in a one-element array lets findJMenuElement search from the popup
        // itself using the same name path format as for menus.
        MenuElement[] tempElements = new MenuElement[] {
            popup };

        target = AbstractMenuRenderer.findJMenuElement(tempElements, menuName);

        return target;
    }

    /**
     * Determines the Swing component that is targeted by the action
     * 
     * @param currentWindow
     *                The current window (raw window, not the decorator)
     * @param actionData
     *                The parameters of the action to be performed
     * @return The Swing widget, or NULL if not found or if action is just a
     *         category that does not require a widget or specific object to apply
     *         the action to. If the search is successful, the returned widget
     *         must be non-null, and the action parameter field must be set to
     *         the string part after the second slash, which accordingly must be
     *         one-word, such as "click", "keypress", etc.
     * @throws Exception
     */
    protected Object findActionObject(Container currentWindow, ActionData actionData) throws Exception {
        TraceMgr.trace(this, "findActionObject");
        String as = actionData.getActionString();
        // Action strings have the form "/category/rest", with the leading slash optional; e.g.
        // "/click/OK" gives category "click" and parameter "OK".
        if (StringUtilities.isEmpty(as)) {
            throw new AjaxSwingException("No action is specified");
        }

        int st = 0;
        if (as.charAt(st) == '/')
            st++; // skip first char

        int nexts = as.indexOf('/', st);
        // A string with no second slash, such as "/click", has no category and is rejected.
        if (nexts == -1)
            throw new AjaxSwingException("Invalid action string, no category is specified");

        String actionCat = as.substring(st, nexts);

        // The rest of a menu action must start with the menu bar's component name. Everything up
        // to and including its first slash is removed, e.g. "bar/File/Open" becomes "File/Open",
        // and the remainder is looked up under the bar's elements.
        if (actionCat.equals("menu")) {
            String menuName = as.substring(nexts + 1);
            if (currentWindow instanceof JFrame) {
                JFrame frame = (JFrame) currentWindow;
                if (frame.getJMenuBar() != null) {
                    String menuPath = NameUtils.getComponentName(frame.getJMenuBar());
                    if (menuName.startsWith(menuPath)) {
                        int idx = menuName.indexOf('/');
                        menuName = menuName.substring(idx + 1);

                        TraceMgr.trace(this, "Finding menu item for action " + menuName);

                        return DefaultJMenuBarRenderer.findJMenuElement(((JFrame) currentWindow).getJMenuBar().
                                getSubElements(),
                                menuName);
                    }
                }
            } else if (currentWindow instanceof Frame) {
                Frame frame = (Frame) currentWindow;
                if (frame.getMenuBar() != null) {
                    // AWT frames use the MenuBar's own name as the prefix.
                    String menuPath = frame.getMenuBar().getName(); // as DefaultMenuBarRenderer writes the actions
                    if (menuName.startsWith(menuPath)) {
                        int idx = menuName.indexOf('/');
                        menuName = menuName.substring(idx + 1);

                        TraceMgr.trace(this, "Finding menu item for action " + menuName);

                        return DefaultMenuBarRenderer.findMenuItem(((Frame) currentWindow).getMenuBar(),
                                menuName);
                    }
                }
            }
            // Menu actions for other kinds of window, or with a prefix that does not match,
            // resolve to null.
            return null;
        } else if (actionCat.equals("ignore")) {
            return null;
        } else {
            // Other categories store the remainder as the action parameter and return the category
            // string itself, which is why defaultEmulateAction compares String objects such as
            // "close" and "doubleClick".
            actionData.setActionParam(as.substring(nexts + 1));
            return actionCat;
        }

    }

    /**
     * Emulates a mouse click on the component. Unless the action string asks
     * for a single click or a popup menu, a double click is emulated; only
     * custom MouseListener instances receive the events.
     * 
     * @param httpRequestData
     * @param actionData
     */
    protected void emulateMouseClick(HttpRequestData httpRequestData, ActionData actionData) {
        TraceMgr.trace(this, "Emulating mouse click");
        // The action object must be a Component. Its listeners are captured once here, so all
        // three events below go to the same set.
        Component component = (Component) actionData.getActionObject();

        MouseListener[] customListeners = component.getMouseListeners();

        // "/mousemenu/" marks a right-button popup-trigger click.
        boolean PopupMenuTrigger = actionData.getActionString().indexOf("/mousemenu/") != -1;

        int x = 1;
        int y = 1;
        // A JTree without "/mouseclick/" first gets its selection applied from the request. The
        // click point is the centre of the selected path's bounds; e.g. bounds (20,32,60,16) give
        // (50,40). If the path has no bounds, (1,1) is kept. Updater failures are rethrown
        // unchecked.
        if (actionData.getActionObject() instanceof JTree && actionData.getActionString().indexOf("/mouseclick/") == -1) {
            JTree tree = (JTree) actionData.getActionObject();
            // select proper node
            try {
                defaultComponentUpdater.updateComponent(tree, httpRequestData, actionData);
            } catch (Exception e) {
                TraceMgr.trace("Exception in emulating mouse click, trying to pass election to tree", e);
                throw new RuntimeException(e);
            }
            Rectangle rect = tree.getPathBounds(tree.getSelectionPath());
            if (rect != null) {
                x = rect.x + rect.width / 2;
                y = rect.y + rect.height / 2;
            }

        }
        // By default a double click with the left button is emulated.
        int clickCount = 2;
        int buttonCode = MouseEvent.BUTTON1;
        if (PopupMenuTrigger) {
            // A popup trigger takes its coordinates from the request, applies the selection, and
            // uses button 3 with a single click.
            Point point = getMousePosAndApplySelection(httpRequestData, actionData);
            x = point.x;
            y = point.y;
            buttonCode = MouseEvent.BUTTON3;
            clickCount = 1;
        }
        // "/mouseclick/click1" and "/mouseclick/click2" only set the click count and keep the
        // current coordinates. Any other "/mouseclick/" suffix is read as a position and keeps the
        // count.
        if (actionData.getActionString().indexOf("/mouseclick/") != -1) {
            if (actionData.getActionString().indexOf("/mouseclick/click1") != -1) {
                clickCount = 1;
            } else if (actionData.getActionString().indexOf("/mouseclick/click2") != -1) {
                clickCount = 2;
            } else {
                Point point = getMousePosAndApplySelection(httpRequestData, actionData);
                x = point.x;
                y = point.y;

            }
        }
        // Custom listeners receive pressed, released and clicked in that order. Press and release
        // always carry a count of 1; only the click carries the computed count.
        try {
            // execute the handlers of custom MouseListener instances only
            MouseEvent eventObject = new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1,
                    PopupMenuTrigger, buttonCode);
            for (int i = 0; i < customListeners.length; i++) {
                if (AjaxSwingUIManager.isCustomClass(customListeners[i].getClass().getName()))
                    customListeners[i].mousePressed(eventObject);
            }
            eventObject = new MouseEvent(component, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, PopupMenuTrigger, buttonCode);
            for (int i = 0; i < customListeners.length; i++) {
                if (AjaxSwingUIManager.isCustomClass(customListeners[i].getClass().getName()))
                    customListeners[i].mouseReleased(eventObject);
            }

            if (component instanceof JComponent) {
                /* support for "onclick" instead of "ondblclick" */
                String eventName = (
                        (
                        JComponent) component).
                        getClientProperty("mouseEventListener") != null
                        ?
                        (
                        (
                        String) (
                        (
                        JComponent) component).
                        getClientProperty("mouseEventListener")).
                        toString()
                        : "";
                // The client property "mouseEventListener" set to "onClick" forces a single click,
                // even where a double click was chosen above.
                if ("onClick".equals(eventName)) {
                    clickCount = 1;
                }
            }

            eventObject = new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, clickCount, PopupMenuTrigger, buttonCode);
            for (int i = 0; i < customListeners.length; i++) {
                if (AjaxSwingUIManager.isCustomClass(customListeners[i].getClass().getName()))
                    customListeners[i].mouseClicked(eventObject);
            }
        } catch (Exception ex) {
            // Negative coordinates come from the -100 marker that getMousePosAndApplySelection
            // returns for row or column -1. Failures at non-negative coordinates are always
            // rethrown; the others follow agent.ignoreSwingExceptions, which defaults to true.
            if (y >= 0 && x >= 0) {
                TraceMgr.trace("Exception in emulating mouse click", ex);
                throw new RuntimeException("Error in event handler", ex);
            } else {
                if (ClientAgent.getCurrentInstance().getProps().getBooleanProperty("agent.ignoreSwingExceptions", true)) {
                    // ignore
                } else {
                    throw new RuntimeException("Error in event handler", ex);
                }
            }
        }
        // Reached only when no exception escapes, so a rethrown failure leaves the action
        // unprocessed.
        actionData.setProcessed(true);

    }
    
    protected void emulateDragAndDrop(HttpRequestData httpRequestData, ActionData actionData) {
        // The source is the resolved action object or, failing that, the component whose name
        // starts at a fixed offset in the action string and runs up to the next slash.
        AjaxSwingUIManager uiManager = (AjaxSwingUIManager) ClientAgent.getCurrentInstance().getUIManager();
        Component source = null;
        if (actionData.getActionObject() instanceof Component)
            source = (Component) actionData.getActionObject();
        if (source == null) {
            String id = actionData.getActionString().substring(13);
            id = id.substring(0, id.indexOf('/'));
            source = uiManager.getComponentByName(id);
        }
        if (source != null) {
            actionData.setProcessed(true);
            Point startPoint = null;
            Point targetPoint = null;
            Component targetComponent = null;
            // After the 8-character "/to/pos/" marker, fields are split on '/' or '_'. Fields 0
            // and 1 are the drag offset; fields 2 and 3 are the start inside the source. E.g.
            // "30_40/5_6" gives start (5,6) and drop (35,46) in source coordinates, which are
            // converted to the root to find the deepest component there.
            if (actionData.getActionString().indexOf("/to/pos/") != -1) {
                String datarr = actionData.getActionString().substring(actionData.getActionString().indexOf("/to/pos/") + 8);
                String[] poss = datarr.split("/|_");
                startPoint = new Point(Integer.valueOf(poss[2]).intValue(), Integer.valueOf(poss[3]).intValue());
                targetPoint = new Point(Integer.valueOf(poss[0]).intValue(), Integer.valueOf(poss[1]).intValue());
                Component window = SwingUtilities.getRoot(source);
                Point drop = SwingUtilities.convertPoint(source, startPoint.x + targetPoint.x, startPoint.y + targetPoint.y, window);
                targetComponent = SwingUtilities.getDeepestComponentAt(window, drop.x, drop.y);
            } else {
                // Otherwise the last segment names the target. The offset is the target's (1,1)
                // converted to source coordinates, so start (1,1) plus the offset lands on the
                // target's (1,1).
                String targetId = actionData.getActionString().substring(actionData.getActionString().lastIndexOf('/') + 1);
                targetComponent = uiManager.getComponentByName(targetId);
                targetPoint = SwingUtilities.convertPoint(targetComponent, 1, 1, source);
                startPoint = new Point(1, 1);
            }
            // a drag source of java.awt.dnd drops through the drag and drop peers
            if (targetComponent != null && !AjaxSwingDndSupport.doDragAndDrop(source, targetComponent, startPoint,
                    SwingUtilities.convertPoint(source, startPoint.x + targetPoint.x, startPoint.y + targetPoint.y, targetComponent)))
                return;
            // Reached when no target was found or doDragAndDrop returned true. The source then
            // receives a press at the start point, five drags to start plus offset, and a release
            // there, all with the left button. These go through dispatchEvent, so every listener
            // sees them, not only custom ones.
            MouseEvent eventObject = new MouseEvent(source, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, startPoint.x, startPoint.y, 1,
                    false, MouseEvent.BUTTON1);

            source.dispatchEvent(eventObject);
            eventObject = new MouseEvent(source, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, targetPoint.x + startPoint.x, targetPoint.y + startPoint.y, 1,
                    false, MouseEvent.BUTTON1);

            for (int i = 0; i < 5; i++)
                source.dispatchEvent(eventObject);

            eventObject = new MouseEvent(source, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, targetPoint.x + startPoint.x, targetPoint.y + startPoint.y, 1,
                    false, MouseEvent.BUTTON1);
            source.dispatchEvent(eventObject);

        }

    }

    protected void emulateMouseMove(HttpRequestData httpRequestData, ActionData actionData) {
        Component source = null;
        if (actionData.getActionObject() instanceof Component)
            source = (Component) actionData.getActionObject();
        if (source == null) {
            // The source is found as in emulateDragAndDrop, but from a different fixed offset.
            String id = actionData.getActionString().substring(11);
            id = id.substring(0, id.indexOf('/'));
            source = ((AjaxSwingUIManager) ClientAgent.getCurrentInstance().getUIManager()).getComponentByName(id);
        }

        if (source != null) {
            int type = -1;
            // A string ending in "exit" sends MOUSE_EXITED and one ending in "enter" sends
            // MOUSE_ENTERED, both at (1,1) through normal dispatch.
            if (actionData.getActionString().endsWith("exit")) {
                type = MouseEvent.MOUSE_EXITED;
            } else if (actionData.getActionString().endsWith("enter")) {
                type = MouseEvent.MOUSE_ENTERED;
            }
            MouseEvent eventObject = new MouseEvent(source, type, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1);

            source.dispatchEvent(eventObject);

        }

    }

    /**
     * Gets the mouse coordinates from the other parameters, and sets
     * selections in the table accordingly
     * 
     * @return Point object containing the mouse coordinates
     */
    private Point getMousePosAndApplySelection(HttpRequestData httpRequestData, ActionData actionData) {
        String compAction = actionData.getActionString();
        // The last segment has the form "x_y". A "c" prefix on x marks a column index and an "r"
        // prefix on y marks a row index; e.g. "c2_r5" is column 2, row 5, and "120_45" is a pixel
        // position. Unparsable parts become -1.
        String pos = compAction.substring(compAction.lastIndexOf('/') + 1);

        int idx = pos.indexOf('_');
        String xstr = pos.substring(0, idx);
        String ystr = pos.substring(idx + 1);

        boolean columnMode = false;
        boolean rowMode = false;

        if (xstr.startsWith("c")) {
            xstr = xstr.substring(1);
            columnMode = true;
        }
        if (ystr.startsWith("r")) {
            ystr = ystr.substring(1);
            rowMode = true;
        }
        int x = -1;
        try {
            x = Integer.parseInt(xstr);
        } catch (NumberFormatException nfe) {
            x = -1;
        }
        int y = -1;
        try {
            y = Integer.parseInt(ystr);
        } catch (NumberFormatException nfe) {
            y = -1;
        }

        // The raw indices are kept before x and y are rescaled by the page renderer's deflated
        // width and height.
        int row = y;
        int column = x;
        
        AbstractDocumentRenderer docRenderer=ClientAgent.getCurrentInstance().getHTMLPage().getDocumentRenderer();
        if (docRenderer instanceof AbstractDocumentRenderer){
            AbstractDocumentRenderer dr=(AbstractDocumentRenderer)docRenderer;
            x=dr.getDeflatedWidth(x);
            y=dr.getDeflatedHeight(y);
        }
        

        // In column mode on a table, x becomes the centre of the column's cell in row 0 and only
        // that column is selected; column -1 gives the marker -100.
        if (columnMode && actionData.getActionObject() instanceof JTable) {
            if (column == -1) {
                x = -100;
            } else {
                JTable table = (JTable) actionData.getActionObject();
                Rectangle rect = table.getCellRect(0, column, true);
                x = rect.x + rect.width / 2;

                table.setColumnSelectionInterval(column, column);
            }
        }

        // In row mode, y is the row's centre. A multi-row selection that already contains the row
        // is kept; otherwise only the row is selected. E.g. with rows 3 to 5 selected, row 4 keeps
        // all three and row 8 selects just 8.
        if (rowMode && actionData.getActionObject() instanceof JTable) {
            if (row == -1) {
                y = -100;
            } else {
                JTable table = (JTable) actionData.getActionObject();
                Rectangle rect = table.getCellRect(row, 0, true);

                y = rect.y + rect.height / 2;

                if (table.getSelectedRowCount() > 1) {

                    boolean select = false;

                    int[] selections = table.getSelectedRows();
                selBlock: {
                    for (int i = 0; i < selections.length; i++) {
                        if (selections[i] == row) {
                            select = true;
                            break selBlock;
                        }
                    } // end for loop
                } // end selBlock:
                    if (!select) {
                        table.setRowSelectionInterval(row, row);
                    }
                } else {
                    if (table.getSelectedRow() != row)
                        table.setRowSelectionInterval(row, row);
                } // end if(table.getSelectedRowCount() > 1)
            } // end if(row == -1)
        } // end if(rowMode && ...)
       
        // For a list, both x and y become the centre of the row's cell, and the selection is
        // replaced only when isSingleRowSelection accepts the list.
        if (rowMode && actionData.getActionObject() instanceof JList) {
                JList table = (JList) actionData.getActionObject();
                Rectangle rect = table.getCellBounds(row, row);
                // no bounds for a row outside the list
                if (rect != null) {
                    y = rect.y + rect.height / 2;
                    x = rect.x + rect.width / 2;
                }
             
             if(AbstractJListRenderer.isSingleRowSelection(table))
                    table.getSelectionModel().setSelectionInterval(
                            row, row);  
                
        } // end if(rowMode && ...)
        // For a tree, the updater registered for the tree's class applies the request's selection.
        // The parent of the node's path is expanded so the path has bounds, and y is its centre.
        // Any failure falls back to row times row height, e.g. row 4 with 20-pixel rows gives 80.
        if (rowMode && actionData.getActionObject() instanceof JTree) {
            JTree tree = (JTree) actionData.getActionObject();
            if (row == -1) {
                y = -100;
            } else {

                try {
                    
                    ComponentUpdater updater =  ClientAgent.getCurrentInstance().getWindowUpdater().getComponentUpdater(tree.getClass());
                    
                    updater.updateComponent(tree, httpRequestData, actionData);
                    TreeNode node = DefaultJTreeTableUpdater.getNodeForIndex(tree, row);
                        TreePath path = DefaultJTreeTableUpdater.getPathForNode(tree, node);
                    tree.expandPath(path.getParentPath());
                    Rectangle rect = tree.getPathBounds(path);
                    y = rect.y + rect.height / 2;
                } catch (Exception e) {
                    y = row * tree.getRowHeight();
                }

            } // end if(row == -1)
        } // end if(rowMode && ...)

        // The point is in the component's coordinates; a coordinate of -100 marks a row or column
        // of -1.
        return new Point(x, y);
    }
}
