package com.syveza.ajaxswing.support;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * 
 * This interface lets a JTree subclass configure
 * per-node context menus and node images
 */

public interface TreeSupport
{
    /**
     * Node images relative to the theme folder, by image index: 0 blank, 1 vertical line,
     * 2 leaf, 3 last leaf, 4 expanded folder, 5 collapsed folder, 6 last expanded folder,
     * 7 last collapsed folder, 8 to 11 the same four for the root folder
     */
    public static final String[] DEFAULT_NODE_IMAGE_NAMES = {
        "/images/ajaxswing/tree/blank.gif",
        "/images/ajaxswing/tree/line.gif",
        "/images/ajaxswing/tree/join.gif",
        "/images/ajaxswing/tree/joinbottom.gif",
        "/images/ajaxswing/tree/minus.gif",
        "/images/ajaxswing/tree/plus.gif",
        "/images/ajaxswing/tree/minusbottom.gif",
        "/images/ajaxswing/tree/plusbottom.gif",
        "/images/ajaxswing/tree/rootminus.gif",
        "/images/ajaxswing/tree/rootplus.gif",
        "/images/ajaxswing/tree/rootminusbottom.gif",
        "/images/ajaxswing/tree/rootplusbottom.gif"
    };

    /**
     * Returns the context menu for a tree node
     * 
     * @param node the node
     * @return context menu to be shown, null for the tree's own popup menu
     */
    JPopupMenu getNodeContextMenu(TreeNode node);

    /**
     * Returns the name of the image bundle the client uses for the node
     * 
     * @param node the node
     * @return bundle name, null for the default images
     */
    String getNodeImageBundleName(TreeNode node);

    /**
     * Returns the path of a node image relative to the theme folder
     * 
     * @param node the node
     * @param imageIndex index into DEFAULT_NODE_IMAGE_NAMES
     * @return image path, null for the default image
     */
    String getNodeImagePath(TreeNode node, int imageIndex);
}
