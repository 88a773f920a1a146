package com.syveza.ajaxswing.support;

import javax.swing.JPopupMenu;

/**
 * 
 * This interface describes following features for a
 * JList object:
 *  * copy to clipboard
 *  * auto scrolling
 *  * colorize list items 
 */

public interface ListSupport
{
    /**
     * Auto scroll to latest entry
     * 
     */        
    public static final String ACTION_AUTOSCROLL = "ajaxswing.action.autoscroll"; 

    /**
     * Whether items should be colorized
     * 
     */        
    public static final String ACTION_COLORIZE = "ajaxswing.action.colorize"; 

    /**
     * Copy selected item to clipboard 
     * 
     */        
    public static final String ACTION_COPY = "ajaxswing.action.copy";

    /**
     * Returns the context menu for a list row, the way the user reaches these actions
     * 
     * @param row index of associated row
     * @return context menu to be shown, null for the list's own popup menu
     */
    JPopupMenu getContextMenu(int row);
}
