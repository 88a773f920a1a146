package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.support.components.AccordionPane;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JViewport;

/**
 * Component state is used to represent the state of a component to the browser client (after render to html)
 */
public class ComponentState {

    /**
     * Unmodified component actions
     */
    public static final int UNCHANGED = 0;
    /**
     * Component must be removed at the browser client
     */
    public static final int DELETE = 1;
    /**
     * Component must be added at the browser client
     */
    public static final int INSERT = 2;
    /**
     * Component must be replaced on the browser client
     */
    public static final int UPDATE = 3;

    /**
     * The component ID of the this state
     */
    private String componentId;
    /**
     * The component ID of the parent of this state
     */
    private String parentId;
    /**
     * The action to take on the browser client for this component state
     */
    private int action;
    /**
     * The html to insert or update at the browser client
     */
    private String html;
    /**
     * additional JavaScript for the component if any
     */
    private String javaScript;
    
    /**
     * Maps an action code to its constant name. Any value outside 0 to 3 gives "UNKNOWN".
     */
    public static String getActionDescription(int action) {
        switch (action) {
            case UNCHANGED : return "UNCHANGED";
            case DELETE : return "DELETE";
            case INSERT : return "INSERT";
            case UPDATE : return "UPDATE";
            default : return "UNKNOWN";
        }
        
    }

    /**
     * Creates a component state for the component id
     * @param componentId the component id
     */
    public ComponentState(String componentId) {
        // The parent id stays null here, so set it before passing this state to
        // AjaxResponse.optimizeStates.
        this.componentId = componentId;
    }

    /**
     * Creates a ComponentState with this component id and parent id if not null
     * @param component the component or the component id of the component this object represents
     * @param page the page (used to get the window container)
     */
    public ComponentState(Object component, HTMLPage page) {
        // A String is used as the component id only and leaves the parent unset. A Component also
        // gets the name of its rendering parent.
        if (component instanceof String) {
            setComponentId((String) component);
        } else if (component instanceof Component) {
            setComponentId(NameUtils.getComponentName(component));
            Component comp = (Component) component;
            // Windows won't have a parent
            if (comp instanceof Window) {
                // Windows have no container parent, so they attach to the fixed "rootContainer"
                // id.
                setParentId("rootContainer");
            } else {
                Component parent = comp.getParent();
                // A popup or tooltip with no parent, and a JMenu inside a popup, are attached to
                // the page's window container instead of their Swing parent.
                if (comp instanceof JPopupMenu && parent == null) {
                    parent = page.getRenderContext().getWindowContainer();
                } else if (comp instanceof JMenu && parent instanceof JPopupMenu) {
                    parent = page.getRenderContext().getWindowContainer();
                } else if (comp instanceof JToolTip && parent == null) {
                    parent = page.getRenderContext().getWindowContainer();
                }
                // If the parent is a viewport, use the viewport's parent instead
                if (parent instanceof JViewport) {
                    parent = parent.getParent();
                } else if ((parent != null) && (parent.getParent() instanceof AccordionPane)) {
                    parent = parent.getParent();
                }
                // When no parent is found, the parent id stays null and the state is only traced.
                if (parent != null) {
                    setParentId(NameUtils.getComponentName(parent));
                } else if (TraceMgr.getCutoffLevel() >= 4) {
                    TraceMgr.trace(this, "*** Warning, parent is null for component " + comp, 4);
                }

            }
        } else {
            // A null component fails here with NullPointerException from getClass() before the
            // AjaxSwingException is built.
            throw new AjaxSwingException("Unexpected component type " + component.getClass() + ", component = " + component);
        }
    }

    /**
     * Gets the ID for the component this ComponentState represents/holds state information for
     * @return the ID for the component this ComponentState represents
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * Sets the component ID for the component this ComponentState represents
     * @param id the component ID for the component this ComponentState represents
     */
    public void setComponentId(String id) {
        componentId = id;
    }

    /**
     * Gets the component ID of the parent of the component this ComponentState represents
     * @return the component ID of the parent of the component this ComponentState represents
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * Sets the parent ID of the component this ComponentState represents
     * @param parentId the parentId
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Gets the action to take for the browser client for this component
     * @return the action to take for the browser client for this component
     */
    public int getAction() {
        return action;
    }

    /**
     * Sets the action to take for the browser client for this component
     * @param action the action to take for the browser client for this component
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Returns the html that represents the component for this ComponentState
     * @return the html that represents the component for this ComponentState
     */
    public String getHtml() {
        return html;
    }

    /**
     * Sets the html that represents the component for this ComponentState
     * @param html
     */
    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Gets additional JavaScript related to this component state if any
     * @return additional JavaScript related to this component state if any
     */
    public String getJavaScript() {
        return javaScript;
    }

    /**
     * Sets additional JavaScript related to this component state if any
     * @param javaScript additional JavaScript related to this component state if any
     */
    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }

}
