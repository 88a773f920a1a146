package com.syveza.ajaxswing.support;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.support.validation.Validatable;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Set of utilites for various Swing components
 * 
 */

public class ComponentUtils
{

    /**
     * Parameter types used to look up setComponentPopupMenu(JPopupMenu) by reflection; one array
     * is shared by every call.
     */
    private static Class[] setComponentPopupMenuArgTypes = new Class[]
    {   JPopupMenu.class};

    /**
     * Get html attributes that corresponds to a Swing component   
     * Store/retrieve html attributes into client properties
     * 
     * @param component JComponent
     * @return collection of HTML attributes
     */
    public static Map getHtmlAttributes(JComponent component)
    {
        // Client property key under which the attribute map is kept on the component.
        Map map = (Map) component.getClientProperty("ajaxswing.html.attributes");
        // The map is created on first request and stored, so every later call returns the same map
        // and changes the caller makes to it persist.
        if (map == null)
        {
            map = new HashMap();
            component.putClientProperty("ajaxswing.html.attributes", map);
        }
        
        return map;
    }

    /**
     * Returns the JPopupMenu set for the component.
     * Uses getComponentPopupMenu when the component has it,
     * otherwise falls back to the client property
     *  
     * @param component - Swing component
     * @return - associated popup menu if any
     */
    public static JPopupMenu getPopupMenu(Component component)
    {
        // Reflection is used so this works with any component class, whether or not it has a
        // public getComponentPopupMenu.
        try
        {
            Method method = component.getClass().getMethod("getComponentPopupMenu", null);
            return (JPopupMenu) method.invoke(component, null);
        }
        catch (Exception ex)
        {
            if (component instanceof JComponent)
            {
                return (JPopupMenu) ((JComponent) component).getClientProperty("ajaxswing.component.popupMenu");
            }
        }
        
        return null;
    }

    /**
     * Sets popup menu to particular Swing compoent.
     * Uses setComponentPopupMenu when the component has it,
     * otherwise stores the menu in a client property, see getPopupMenu
     * 
     * @param component 
     * @param menu
     */
    public static void setPopupMenu(Component component, JPopupMenu menu)
    {
        // Must match getPopupMenu: the menu goes through setComponentPopupMenu when present,
        // otherwise into the same client property key.
        try
        {
            Method method = component.getClass().getMethod("setComponentPopupMenu", setComponentPopupMenuArgTypes);
            method.invoke(component, menu);
        }
        catch (Exception ex)
        {
            if (component instanceof JComponent)
            {
                ((JComponent) component).putClientProperty("ajaxswing.component.popupMenu", menu);
            }
        }
    }

    /**
     * To allow file open for particular GUI component
     * use this method to attach your implementation
     * with FileOpener interface
     * 
     * @param component - the certain GUI component
     * @param fileOpener - an instance of FileOpener interface
     */
    public static void setFileOpener(JComponent component, FileOpener fileOpener)
    {
        component.putClientProperty("ajaxswing.fileOpener", fileOpener);
    }

    /**
     * Returns the file opener attached to the component,
     * unless the component has browseClient=false
     * 
     * @param component - Swing component
     * @return fileOpener if any
     */
    public static FileOpener getFileOpener(Component component)
    {
        FileOpener fileOpener = null;

        if (component instanceof JComponent)
        {
            fileOpener = (FileOpener) ((JComponent) component).getClientProperty("ajaxswing.fileOpener");
        }
        
        // ClientAgent is only consulted when an opener is attached.
        if ( fileOpener != null)
        {
            String bClient = ClientAgent.getCurrentInstance().getComponentProperty( component, "browseClient");
            
            // Only the value "false", in any letter case, suppresses the opener. An absent or
            // other value keeps it.
            if ( bClient != null && "false".equalsIgnoreCase(bClient))
            {
                TraceMgr.trace(ComponentUtils.class, "FileOpener ignored because browseClient=false", 4);
                fileOpener = null;
            }
        }
        
        return fileOpener;
    }

    /**
     * Returns null for non-JComponent objects and when no specs were stored.
     */
    public static Validatable getValidationSpecs(Object component)
    {
        if (component instanceof JComponent)
            return (Validatable) ((JComponent) component).getClientProperty("ajaxswing.validationSpecs");
        else
            return null;
    }
    
    public static void setValidationSpecs(JComponent component, Validatable validationSpecs)
    {
        component.putClientProperty("ajaxswing.validationSpecs", validationSpecs);
    }
}
