/*
 * Renders a JPopupMenu together with all its nested submenus, and as a ComponentUpdater applies
 * incoming requests to it. renderComponent tags the menu with a client property that
 * updateComponent checks, so only menus rendered here are handled there. A menu already rendered
 * in this pass and not visible is skipped, and on an AjaxPage its pending component state is
 * marked to be ignored. On update, an action that names the menu is bound to it and other actions
 * go to its JPanel children; a visible menu is then hidden unless the action targets a table, list
 * or tree inside it.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.ComponentProcessor;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.core.TraceMgr;
import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * Renders a popup menu together with all of its submenus, flattened into
 * the page; the client side uses JavaScript for the dynamic behavior.
 */
public class DefaultJPopupMenuRenderer extends AbstractMenuRenderer implements ComponentUpdater {

    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        JPopupMenu menu = (JPopupMenu)component;
        
        //mark that update of this menu is updated through PopupMenuRenderer
        menu.putClientProperty("ajaxswing.popupRendererdUpdate", Boolean.TRUE);
        
        boolean visible = menu.isVisible() && (menu instanceof JPopupMenu);

        // The menu object is its own key in the render-context attributes, marking that it has
        // already been rendered in this pass.
        if (page.getRenderContext().getAttributes().containsKey(menu) && !visible) {
            //we don't do update of popup at all        
            if (page instanceof AjaxPage) {
                AjaxPage ajaxPage = (AjaxPage)page;
                ajaxPage.peekComponentState().setIgnoreThisState(true);
            }
        } else {
            page.getRenderContext().getAttributes().put(menu, menu);
            MenuRenderContext context = new MenuRenderContext();
            context.menuName = page.getComponentName(menu);
            // The action string comes from the ajaxswing.actionString client property. Without it,
            // a default is used that builds the event path in client script from the active
            // button's event source id.
            context.actionString = (String) menu.getClientProperty("ajaxswing.actionString");
            if (context.actionString == null)
                context.actionString = "/event/'+submenuGetEventSourceId(activeButton)+'/menu";
            ArrayList submenus = new ArrayList();
            // The popup itself is the first entry, followed by its submenus, so the loop below
            // renders all of them with one shared context.
            submenus.add(menu);

            findAllSubMenus(menu, submenus);
            context.submenus = submenus;
            
            // popupRendererd is set only when the menu is visible at render time.
            if (visible)
                menu.putClientProperty("ajaxswing.popupRendererd", Boolean.TRUE);
            
            boolean menuVisible = menu.isVisible();
            
            //if popup show on screen is configured in top menu
            if (menu.getParent() instanceof JMenuBar) {
                Object val = ((JMenuBar)menu.getParent()).getClientProperty("ajaxswing.popupRenderInBody");
                if (Boolean.TRUE.equals(val))
                    menuVisible = true;
            }
            
            // Every collected menu is rendered with the same visibility, taken from the popup
            // itself or forced on by the parent bar's property.
            for (Iterator i = submenus.iterator(); i.hasNext(); ) {
                renderJMenu(page, (JComponent) i.next(), context, menuVisible);
            }

        }
        
    }
    
    public void postUpdateComponent(Component comp, HttpRequestData requestData, ActionData actionData) {
    }

    @Override
    public boolean updateComponent(Component comp, HttpRequestData requestData, ActionData actionData) throws Exception {
        JPopupMenu menu = (JPopupMenu)comp;
        if (Boolean.TRUE.equals(menu.getClientProperty("ajaxswing.popupRendererdUpdate"))) {
            // Only requests with no action object yet are examined. An action string containing
            // "/<menu name>/" binds the action to this menu, and any other request lets the menu's
            // panels process it.
            if (actionData.getActionObject() == null) {
                if (actionData.getActionString().indexOf("/"+NameUtils.getComponentName(comp)+"/") != -1)
                    actionData.setActionObject(comp);
                else   //update custom components also
                    updatePopupComponents(menu, requestData, actionData);
            }
            
            // Any request not aimed at a table, list or tree inside the menu closes a visible
            // popup, and lightweight popups are disabled as it is hidden.
            if (menu.isVisible() && !isActionForChild(menu, actionData)) {
                menu.setVisible(false);
                menu.setLightWeightPopupEnabled(false);
            }
        }
        
        // Returns false in every case.
        return false;
    }

    /**
     * Popup menu may also contain non-MenuItem components (JPanel for example). In order to update properly we need to iterate everything.
     *  
     * @param comp
     * @param requestData
     * @param actionData
     */
    private void updatePopupComponents(JComponent comp, HttpRequestData requestData, ActionData actionData) {

        for (int i = 0; i < comp.getComponentCount(); i++) {
            // Only direct JPanel children are walked, each with a new ComponentProcessor bound to
            // the current window updater. A failure is traced, and the next child is still
            // processed.
            if (comp.getComponent(i) instanceof JPanel) {
                ComponentProcessor compIterator = new ComponentProcessor(requestData, actionData, ClientAgent.getCurrentInstance().getWindowUpdater());
                ContainerIterator iterator = new ContainerIterator(compIterator, true);
                try {
                    iterator.iterate(comp.getComponent(i));
                } catch (Exception ex) {
                    TraceMgr.trace("Failed to process custom popup menu components", ex);
                }
            }
        }
    }

    /**
     * A null component matches nothing. Otherwise a table, list or tree matches when the action
     * string contains "/<its name>"; this component is checked first, then each JComponent child
     * depth-first, and the first match returns true.
     */
    private boolean isActionForChild(JComponent comp, ActionData actionData) {
        if (comp == null)
            return false;
        // tables, lists and trees are matched by their name in the action string
        if ((comp instanceof JTable || comp instanceof JList || comp instanceof JTree) 
                && actionData.getActionString().indexOf("/"+NameUtils.getComponentName(comp)) != -1)
        {
            return true;
        }
        
        for (int i = 0; i < comp.getComponentCount(); i++) {
            if (comp.getComponent(i) instanceof JComponent) {
                if (isActionForChild((JComponent)comp.getComponent(i), actionData)) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
