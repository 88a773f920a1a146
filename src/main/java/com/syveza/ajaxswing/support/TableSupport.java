package com.syveza.ajaxswing.support;

import javax.swing.JPopupMenu;

/**
 * 
 * This interface provides API to 
 * configure JTable's context menu feature
 */

public interface TableSupport
{
    /**
     * Returns the context menu for a table row
     * 
     * @param row index of associated row
     * @return context menu to be shown
     */
    JPopupMenu getContextMenu(int row);
}
