/*
 * Applies an incoming HTTP request to the live Swing windows of a client session, then emulates
 * the user action the request names. emulateRequest is the entry point. It handles uploads on
 * their own, pushes request parameters into every non-blocked top window through a
 * ComponentProcessor tree walk, and applies event, resize or other actions. For other actions it
 * finds a target and offers it to registered emulators, then configured overrides, then a subclass
 * default. Emulators and their title filters sit in two parallel lists that must stay
 * index-aligned, and custom updaters and emulators come from "update." and "emulate." agent
 * properties.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.core.GUIUtilities;
import com.syveza.core.TraceMgr;
import com.syveza.core.awt.ContainerIterator;

import java.awt.AWTHelper;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Base class that is itself an ActionEmulator: its emulateAction implements the interface by
 * dispatching to the emulators registered here, while subclasses supply the default updater and
 * fill in the empty hooks.
 */
public abstract class WindowUpdater implements ActionEmulator {

    /**
     * Registered emulators, consulted in registration order; entry i is paired with entry i of
     * emulatorFilters.
     */
    protected ArrayList emulators = new ArrayList();
    /**
     * Title patterns parallel to emulators: "*" matches every document, any other string matches
     * when it occurs inside the key form of the document title.
     */
    protected ArrayList emulatorFilters = new ArrayList();
    /**
     * Maps a fully qualified component class name (the text after "update." in a property key) to
     * its ComponentUpdater.
     */
    protected Hashtable componentUpdatersMap = new Hashtable();
    protected EditorPaneSizeSetter editorPaneSizeSetter = new EditorPaneSizeSetter();
    /**
     * Shared iterator used by validateWindows so every component of a window passes through
     * editorPaneSizeSetter before the tree is laid out again.
     */
    protected ContainerIterator containerIterator = new ContainerIterator(editorPaneSizeSetter);
    protected boolean isAIX = false;

    public WindowUpdater() {
        // Exact match on os.name; the flag decides which FocusEvent class
        // checkAndUpdateEventComponent dispatches.
        isAIX = "AIX".equals(System.getProperty("os.name"));
    }

    /**
     * Looks up the exact class name first, then recurses into the superclass; a null class
     * (reached past java.lang.Object) yields the default updater. Example: a JButton subclass with
     * no entry resolves to an updater for javax.swing.JButton if one exists, else AbstractButton,
     * and so on up the chain.
     */
    public ComponentUpdater getComponentUpdater(Class className) {
        if (className == null) {
            return getDefaultComponentUpdater();
        }
        ComponentUpdater cu = (ComponentUpdater) componentUpdatersMap.get(className.getName());
        if (cu != null) {
            componentUpdatersMap.put(className.getName(), cu);
            return cu;
        } else {
            if (className.equals("java.lang.Object")) {
                return getDefaultComponentUpdater();
            } else {
                return getComponentUpdater(className.getSuperclass());
            }
        }
    }

    /**
     * Scans agent properties once, in Hashtable enumeration order, which is unspecified. A class
     * that fails to load, instantiate or implement the right interface is traced and skipped, so
     * no exception escapes. In LIMIT_MODE a flag clears only after a successful registration, so
     * the first working updater and the first working emulator are kept, and the loop ends once
     * both are found.
     */
    public void initCustomUpdatersAndEmulators(ClientAgent agent) {
        TraceMgr.trace(this, "Initializing custom updaters and emulators...", 6);
        if (agent != null) {
            Enumeration e = agent.getProps().keys();
            boolean moreUpdaters = true;
            boolean moreEmulators = true;
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                if (key.startsWith("update.") && moreUpdaters) {
                    String className = agent.getProps().getProperty(key);
                    TraceMgr.trace(this, "Loading custom updater " + className, 6);
                    // Trimmed because loadClass would not find a name carrying surrounding
                    // whitespace.
                    className = className.trim();
                    try {
                        Class updaterClass = agent.getClassLoader().loadClass(className);
                        // Needs an accessible no-argument constructor; any failure here, including
                        // the interface check thrown below, lands in the Throwable handler.
                        Object updater = updaterClass.newInstance();
                        if (!(updater instanceof ComponentUpdater)) {
                            throw new AjaxSwingException("Error: Custom updater " + className
                                    + " does not implement interface ComponentUpdater");
                        }
                        // substring(7) drops the 7-character "update." prefix, so
                        // "update.javax.swing.JTable" is stored under "javax.swing.JTable", the
                        // form getComponentUpdater looks up.
                        componentUpdatersMap.put(key.substring(7), updater);
                        TraceMgr.trace(this, "Sucessfully registered updater", 6);
                        if (AbstractDocumentRenderer.LIMIT_MODE) {
                            // in limit mode only one custom updater is allowed
                            moreUpdaters = false;
                        }
                    } catch (Throwable x) {
                        TraceMgr.trace(this, "Failed to load custom updater " + className, x);
                    }
                } else if (key.startsWith("emulate.") && moreEmulators) {
                    String className = agent.getProps().getProperty(key);
                    TraceMgr.trace(this, "Loading custom emulator " + className, 6);
                    className = className.trim();
                    try {
                        Class emulatorClass = agent.getClassLoader().loadClass(className);
                        Object emulator = emulatorClass.newInstance();
                        if (!(emulator instanceof ActionEmulator)) {
                            throw new AjaxSwingException("Error: Custom emulator " + className
                                    + " does not implement interface ActionEmulator");
                        }
                        // substring(8) drops "emulate.", leaving the title pattern; "emulate.*"
                        // therefore registers the emulator for every document.
                        registerActionEmulator((ActionEmulator) emulator, key.substring(8));
                        TraceMgr.trace(this, "Sucessfully registered emulator", 6);
                        if (AbstractDocumentRenderer.LIMIT_MODE) {
                            // in limit mode only one custom emulator is allowed
                            moreEmulators = false;
                        }
                    } catch (Throwable x) {
                        TraceMgr.trace(this, "Failed to load custom emulator " + className, x);
                    }
                }

                if (!moreUpdaters && !moreEmulators) {
                    break;
                }
            }
            TraceMgr.trace(this, "Custom updaters and emulators initialized", 6);
        } else {
            TraceMgr.trace(this, "*** Warning: failed to determine the agent to load custom updaters and emulators", 3);
        }
    }

    public abstract ComponentUpdater getDefaultComponentUpdater();

    /*
     * Register an action emulator for all windows
     */
    public void registerActionEmulator(ActionEmulator emulator) {
        registerActionEmulator(emulator, "*"); // by default set it for any window
    }

    /*
     * Register an action emulator: Pass in the title pattern
     * to restrict emulator to certain pages
     */
    public void registerActionEmulator(ActionEmulator emulator, String titlePattern) {
        // Both lists grow together so an emulator's index always matches its pattern; the same
        // emulator may be registered more than once.
        emulators.add(emulator);
        emulatorFilters.add(titlePattern);
    }

    /*
     * Unregister an action emulator
     */
    public void unregisterActionEmulator(ActionEmulator emulator) {
        // Only the first occurrence is removed, together with the pattern at the same index to
        // keep the lists aligned.
        int index = emulators.indexOf(emulator);
        if (index != -1) {
            emulators.remove(index);
            emulatorFilters.remove(index);
        }
    }

    /**
     * Order matters. Uploads return before anything else, and parameters are applied before action
     * lookup so the emulated action sees the new component values. Actions already processed as
     * events, "update" and "asyncUpdate" stop after the data update, and resize stops before
     * emulation. Windows are revalidated only on the emulation path.
     */
    public void emulateRequest(AbstractDocument document, HttpRequestData data) throws Exception {
        TraceMgr.trace(this, "emulateRequest", 4);
        ActionData actionData = new ActionData();
        actionData.setActionString(data.getAction());

        List windows = document.getClientAgent().getUIManager().getTopWindows();
        // Captured before any update so a "close" action can record which window had focus when
        // the request arrived.
        Container topContainer = document.getClientAgent().getUIManager().getWindowInFocus();

        // uploads are handled separately from other actions
        if (actionData.getActionString().startsWith("/upload/")) {
            emulateUpload(document, data, windows);
            return;
        }
        // update components with the request data
        if (data.getParams().size() != 0 || actionData.getActionString().length() != 0) {
            try {
                updateComponents(document, data, actionData, windows, topContainer);
            } catch (Exception e) {
                // With agent.productionMode unset the default is true, so failures are traced and
                // processing continues; only an explicit false rethrows.
                if (!ClientAgent.getCurrentInstance().getProps().getBooleanProperty("agent.productionMode", true)) {
                    throw e;
                } else {
                    TraceMgr.trace("Exception in emulateRequest", e);
                }
            }
        }

        // isProcessed is set by checkAndUpdateEventComponent for simple event actions, which need
        // nothing beyond the component update.
        if (actionData.isProcessed() || actionData.getActionString().equals("update") || actionData.getActionString().equals("asyncUpdate")) {
            return;
        }

        if (actionData.getActionString().startsWith("resize")) {
            // The action string carries the new client size, e.g. "resize:800,600"; all windows
            // are then resized by the UI manager.
            resizeDesktop(document.getClientAgent(), actionData.getActionString());
            // resized, refresh all windows
            document.getClientAgent().getUIManager().resizeWindows();
            return;
        }

        // find and emulate the requested action
        try {
            checkAndEmulateAction(document, actionData, windows);
        } catch (Exception e) {
            if (!ClientAgent.getCurrentInstance().getProps().getBooleanProperty("agent.productionMode", true)) {
                throw e;
            } else {
                TraceMgr.trace("Exception in emulateRequest", e);
            }
        }

        // in any case, revalidate all
        validateWindows(document, windows);
    }

    // revalidate all windows
    public void validateWindows(AbstractDocument document, List windows) throws Exception {
        // Windows the render context reports as blocked (keyed by hashCode) are skipped; with a
        // null document every window is validated.
        for (int i = 0; i < windows.size(); i++) {
            Window w = (Window) windows.get(i);
            if (document == null || !document.getRenderContext().wasWindowBlocked(new Integer(w.hashCode()))) {
                containerIterator.iterate(w); // to trigger the editor pane size setter
                // The whole tree is invalidated first so validate lays out every component, not
                // only those already marked invalid.
                AWTHelper.invalidateTree(w);
                w.validate();
            }
        }
    }

    /**
     * Parameters go to each non-blocked window first, then event handling runs on whatever action
     * object the tree walk recorded.
     */
    private void updateComponents(AbstractDocument document, HttpRequestData data, ActionData actionData, List windows, Container topContainer) throws Exception {
        // Update all windows with data coming from this HTTP request
        for (int i = 0; i < windows.size(); i++) {
            Window w = (Window) windows.get(i);
            if (!document.getRenderContext().wasWindowBlocked(new Integer(w.hashCode()))) {
                updateComponentTreeData(w, data, actionData);
            }
        }

        checkAndUpdateEventComponent(data, actionData);

        // For "close" the action object becomes the string "close" and the parameter the window
        // that had focus, which the later emulation step acts on.
        if (actionData.getActionString().equals("close")) {
            // signal that the currently focused window is being closed
            actionData.setActionObject(actionData.getActionString());
            actionData.setActionParam(topContainer);
        }
    }

    /**
     * Each top window the UI manager treats as a standard file-open dialog receives the upload;
     * partial updates are then disabled so the next render is complete.
     */
    private void emulateUpload(AbstractDocument document, HttpRequestData data, List windows) throws Exception {
        for (int i = 0; i < windows.size(); i++) {
            Window w = (Window) windows.get(i);
            if (AjaxSwingUIManager.shouldRenderStandardFileOpenDialog(document.getClientAgent(), w)) {
                processUpload(document, data, w);
            }
        }
        document.setPartialUpdateAllowed(false); // require a full update
    }

    /**
     * A missing "upload.localFile" parameter cancels the chooser. A present path is registered as
     * a temporary file, selected and approved, which fires the chooser's approve action as a user
     * click would. A window without a JFileChooser raises an exception.
     */
    protected void processUpload(AbstractDocument document, HttpRequestData data, Container w) throws Exception {
        String fn = (String) data.getParams().get("upload.localFile");
        TraceMgr.trace(this, "Processing file upload of " + fn, 6);
        if (fn != null) {
            document.getClientAgent().getTempFiles().add(fn); // register as a temporary file
        }
        JFileChooser fc = (JFileChooser) GUIUtilities.findChildOfClass(w, JFileChooser.class);
        if (fc == null) {
            throw new AjaxSwingException("Internal error, JFileChooser not found for uploaded file");
        }
        if (fn != null) {
            fc.setSelectedFile(new File(fn));
            fc.approveSelection();
        } else {
            fc.cancelSelection();
        }
    }

    /**
     * The target search stops at the first window whose findActionObject returns non-null; the
     * base hook returns null, so targets are found only by subclasses.
     */
    private void checkAndEmulateAction(AbstractDocument document, ActionData actionData, List windows) throws Exception {
        // no action object yet, but an action string - look for the action target in all windows
        if (actionData.getActionObject() == null && actionData.getActionString().length() != 0) {
            for (int i = 0; i < windows.size(); i++) {
                Window w = (Window) windows.get(i);
                Object o = findActionObject(w, actionData);
                if (o != null) {
                    actionData.setActionObject(o);
                    break;
                }
            }
        }

        // Actually, was an action specified? if so - emulate it now
        if (actionData.isInitialized()) {
            boolean emulateIt = true;
            // A request filter may veto emulation through preEmulateAction; postEmulateAction is
            // still called after a veto.
            if (document.getClientAgent().getRequestFilter() != null
                    && !document.getClientAgent().getRequestFilter().preEmulateAction(document.getClientAgent(), actionData)) {
                emulateIt = false;
            }
            if (emulateIt) {
                emulateAction(document, actionData); // perform action
            }

            if (document.getClientAgent().getRequestFilter() != null) {
                document.getClientAgent().getRequestFilter().postEmulateAction(document.getClientAgent(), actionData);
            }
        }
    }

    /* Iterate registered emulators */
    @Override
    public boolean emulateAction(Document document, ActionData actionData) throws Exception {
        // Expects the action object to be set; the trace call dereferences it.
        TraceMgr.trace(this, "emulateAction, object = " + actionData.getActionObject().getClass().getName());

        boolean actionProcessed = false;
        AbstractDocument ahtmlDocument = (AbstractDocument) document;

        // put the table into editing state for the target cell
        if (actionData.getTableObject() != null) {
            actionData.getTableObject().setEditingRow(actionData.getTableRow());
            actionData.getTableObject().setEditingColumn(actionData.getTableCol());

            TableUtils.getCellComponent(actionData.getTableObject(), actionData.getTableRow(), actionData.getTableCol());
        }

        // give the registered emulators a chance to process the action
        for (int i = 0; i < emulators.size(); i++) {
            ActionEmulator eml = (ActionEmulator) emulators.get(i);
            String patt = (String) emulatorFilters.get(i);
            String title = NameUtils.titleToKey(ahtmlDocument.getTitle());
            if (patt.equals("*") || (title.indexOf(patt) != -1)) {
                if (eml.emulateAction(ahtmlDocument, actionData)) {
                    actionProcessed = true;
                    break;
                }
            }
        }

        // check to see if this action was overridden in the configuration
        if (actionOverridden(ahtmlDocument, actionData)) {
            actionProcessed = true;
        }

        // The subclass default runs only when neither an emulator nor an override handled the
        // action.
        if (!actionProcessed) {
            actionProcessed = defaultEmulateAction(ahtmlDocument, actionData);
        }

        if (actionData.getTableObject() != null) {
            actionData.getTableObject().setEditingRow(-1);
            actionData.getTableObject().setEditingColumn(-1);
        }

        return actionProcessed;
    }

    /**
     * The base default handles nothing, so unless a subclass overrides it, unmatched actions
     * report false.
     */
    protected boolean defaultEmulateAction(AbstractDocument ahtmlDocument, ActionData actionData) throws Exception {
        return false;
    }

    /* See if the action was overridden */
    public boolean actionOverridden(AbstractDocument document, ActionData actionData) throws Exception {
        // Override keys are built only for "/menu/" actions (from the action string) and
        // "/button/" actions (from the action object), then looked up per window title with an
        // ".action" suffix.
        String managedKeyName = null;
        if (actionData.getActionString().startsWith("/menu/")) { // see if the menu action was overridden
            managedKeyName = NameUtils.getMenuItemKeyName(actionData.getActionString()) + ".action";
        } else if (actionData.getActionString().startsWith("/button/")) { // see if the button action was overridden
            managedKeyName = NameUtils.getButtonKeyName(actionData.getActionObject()) + ".action";
        }

        if (managedKeyName != null) {
            TraceMgr.trace(this, "action override key = " + managedKeyName, 6);
            String actionOvValue = document.getClientAgent().getWindowProperty(document.getTitle(), managedKeyName);
            if (actionOvValue != null) {
                TraceMgr.trace(this, "actionOverridden", 6);
                // Only http and https values are acted on; any other value is traced as a warning
                // and the method returns false.
                if (actionOvValue.startsWith("http://") || actionOvValue.startsWith("https://")) {
                    // Open URL
                    emulateOpenNewURL(document, actionOvValue);
                    return true;
                } else {
                    TraceMgr.trace(this, "*** WARNING, unknown override value for action = " + actionOvValue, 3);
                }
            }
        }

        return false;
    }

    // Nothing to do while an operation is already active
    public static void checkActionOperation(AbstractDocument ahtmlDocument, Object o) {
        // Does nothing while the current agent already has an operation running, so an active
        // operation's end condition is not overwritten.
        if (ClientAgent.getCurrentInstance().isOperationActive()) {
            return;
        }

        try {
            ahtmlDocument.getClientAgent().getUIManager().setEndOperationEvent(0);
            ahtmlDocument.getClientAgent().getUIManager().setEndOperationWindowTitle(null);

            // The component's ".action" property, compared case-insensitively, sets the end event:
            // "wc_next_window" gives 1, "wc_new_window" gives 2, and any other non-null value
            // gives 3 with that value as the window title to wait for. A null property leaves the
            // reset values 0 and null.
            String bwcString = ahtmlDocument.getClientAgent().getComponentProperty(o, ".action");
            if (bwcString != null) {
                if ("wc_next_window".equalsIgnoreCase(bwcString)) {
                    ahtmlDocument.getClientAgent().beginOperation();
                    ahtmlDocument.getClientAgent().getUIManager().setEndOperationEvent(1);
                } else if ("wc_new_window".equalsIgnoreCase(bwcString)) {
                    ahtmlDocument.getClientAgent().beginOperation();
                    ahtmlDocument.getClientAgent().getUIManager().setEndOperationEvent(2);
                } else { // wait for window
                    ahtmlDocument.getClientAgent().beginOperation();
                    ahtmlDocument.getClientAgent().getUIManager().setEndOperationEvent(3);
                    ahtmlDocument.getClientAgent().getUIManager().setEndOperationWindowTitle(bwcString); // set the title to wait for
                }
            }
        } catch (Exception x) {
            TraceMgr.trace("WindowUpdater failed to process the operation", x);
        }
    }

    /*
     * Update component data of a component tree
     */
    public void updateComponentTreeData(Component w, HttpRequestData data, ActionData actionData) throws Exception {
        // The level check avoids building the component name string when level 6 traces would be
        // discarded.
        if (TraceMgr.getCutoffLevel() >= 6) {
            TraceMgr.trace(this, "updateComponentTreeData for " + NameUtils.getComponentName(w));
        }

        // A fresh processor per call carries this request's data and action record, and this
        // updater for updater lookup, through the tree walk.
        ComponentProcessor compIterator = new ComponentProcessor(data, actionData, this);
        ContainerIterator iter = new ContainerIterator(compIterator, true);
        iter.iterate(w);
    }

    /*
     * Fires the event for an event component found in the received HTTP request,
     * i.e. a selection from a drop down
     */
    public void checkAndUpdateEventComponent(HttpRequestData data, ActionData actionData) throws Exception {
        if (actionData.isProcessed()) {
            return; // already processed previously
        }

        // Handles only "/event/" actions that have a target. The nearest Window ancestor is sent
        // WINDOW_ACTIVATED before the event is applied.
        if (actionData.getActionObject() != null && actionData.getActionString().startsWith("/event/")) {
            Component comp = (Component) actionData.getActionObject();

            // activate the window of the component
            Container parent = comp.getParent();
            while (parent != null) {
                if (parent instanceof Window) {
                    WindowEvent windowEvent = new WindowEvent((Window) parent, WindowEvent.WINDOW_ACTIVATED);
                    parent.dispatchEvent(windowEvent);
                    break;
                }
                parent = parent.getParent();
            }

            // mouse clicks and menus are emulated, other events update the component
            if (actionData.getActionString().endsWith("/mouseclick") || actionData.getActionString().indexOf("/mouseclick/") != -1 || actionData.getActionString().indexOf("/mousemenu/") != -1) {
                emulateMouseClick(data, actionData);
            } else {
                TraceMgr.trace(this, "Updating event component");
                ComponentUpdater updater = getComponentUpdater(actionData.getActionObject().getClass());
                updater.updateComponent(comp, data, actionData);
            }

            // only mark as processed when there is no second slash after the event prefix
            if (actionData.getActionString().substring("/event/".length()).indexOf("/") == -1) {
                actionData.setProcessed(true);
                ClientAgent agent = ClientAgent.getCurrentInstance();
                String value = agent.getComponentProperty(comp, "dirtyOnEvent");
                if (value != null) {
                    agent.getHTMLPage().setComponentDirty(comp, Boolean.valueOf(value));
                }
            }
        }

        // Drag-and-drop and mouse-move prefixes are checked independently of the event branch
        // above.
        if (actionData.getActionString().startsWith("/draganddrop/")) {
            emulateDragAndDrop(data, actionData);
        }

        if (actionData.getActionString().startsWith("/mousemove/")) {
            emulateMouseMove(data, actionData);
        }

        // The recorded focus owner receives FOCUS_LOST; on AIX the AjaxSwingFocusEvent class is
        // used instead of the plain event.
        if (actionData.getFocusOwner() != null) {
            // dispatch a focus event to the focus owner
            FocusEvent evt = null;
            if (isAIX) {
                evt = new AjaxSwingFocusEvent(actionData.getFocusOwner(), FocusEvent.FOCUS_LOST);
            } else {
                evt = new FocusEvent(actionData.getFocusOwner(), FocusEvent.FOCUS_LOST);
            }
            actionData.getFocusOwner().dispatchEvent(evt);
        }
    }

    /**
     * No-op hooks follow; subclasses supply mouse, drag-and-drop, target-lookup and URL-opening
     * behaviour.
     */
    protected void emulateMouseMove(HttpRequestData data, ActionData actionData) {
    }

    protected void emulateMouseClick(HttpRequestData data, ActionData actionData) {

    }

    /**
     * Returning null means no target was found, so checkAndEmulateAction leaves the action object
     * unset.
     */
    protected Object findActionObject(Container w, ActionData actionData) throws Exception {
        return null;
    }

    protected void emulateDragAndDrop(HttpRequestData data, ActionData actionData) {
    }

    protected void checkComponentDirtyConfig(Component comp) {
    }

    /**
     * Parses "prefix:width,height". Example "resize:1024,768": colon at 6, comma at 11, so width =
     * "1024" and height = "768". The comma is searched from the colon onward, and a missing
     * separator or a non-numeric part raises AjaxSwingException.
     */
    public void resizeDesktop(ClientAgent agent, String actionString) throws AjaxSwingException {
        int colonIndex = actionString.indexOf(':');
        int commaIndex = actionString.indexOf(',', colonIndex);
        if (colonIndex == -1 || commaIndex == -1) {
            throw new AjaxSwingException("Invalid resize string " + actionString);
        }

        try {
            int width = Integer.parseInt(actionString.substring(colonIndex + 1, commaIndex));
            int height = Integer.parseInt(actionString.substring(commaIndex + 1));
            agent.setClientSize(width, height);
        } catch (NumberFormatException x) {
            throw new AjaxSwingException("Invalid resize string " + actionString);
        }
    }

    /*
     * Get the display string of an item
     */
    public static String getItemString(Object o) {
        // Null yields an empty string, a FileFilter its description, and a File its name. A file
        // with an empty name, such as a filesystem root like "/", falls back to toString.
        if (o == null) {
            return "";
        } else if (o instanceof FileFilter) {
            return ((FileFilter) o).getDescription();
        } else if (o instanceof File) {
            String name = ((File) o).getName();
            if (name != null && name.length() > 0) {
                return name;
            } else {
                return o.toString();
            }
        } else {
            return o.toString();
        }
    }

    /**
     * Empty here, yet actionOverridden still reports the action as handled after calling it.
     */
    protected void emulateOpenNewURL(AbstractDocument ahtmlDocument, String actionOvValue) throws Exception {
    }

}
