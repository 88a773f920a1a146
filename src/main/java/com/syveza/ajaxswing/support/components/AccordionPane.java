package com.syveza.ajaxswing.support.components;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A set of titled panes shown in the browser as an accordion: each tab is a section that opens
 * under its title, and on the server the selected tab is the one shown. A tab that is an
 * AccordionPane.Tree is shown as a nested menu whose items are the buttons held by its nodes; any
 * other tab shows its component.
 */
public class AccordionPane extends JPanel
{
    private List titles = new ArrayList();
    private int selectedIndex = -1;

    public AccordionPane()
    {
        super(new CardLayout());
    }

    /**
     * Adds a tab; the first one added is selected
     */
    public void addTab(String title, Component component)
    {
        add(component, String.valueOf(titles.size()));
        titles.add(title);
        if (selectedIndex == -1)
            selectedIndex = 0;
    }

    public int getTabCount()
    {
        return titles.size();
    }

    public String getTitleAt(int index)
    {
        return (String) titles.get(index);
    }

    public Component getComponentAt(int index)
    {
        return getComponent(index);
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
        ((CardLayout) getLayout()).show(this, String.valueOf(index));
    }

    /**
     * Clicks the button held by a node of one of the tree tabs, found by the button's hash code as
     * the browser sends it
     * 
     * @param hashCode the button's hashCode() as a decimal string
     */
    public void doClick(String hashCode)
    {
        for (int i = 0; i < getTabCount(); i++)
        {
            if (getComponentAt(i) instanceof Tree)
            {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((Tree) getComponentAt(i)).getModel().getRoot();
                for (Enumeration nodes = root.preorderEnumeration(); nodes.hasMoreElements();)
                {
                    Object item = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
                    if (item instanceof AbstractButton && String.valueOf(item.hashCode()).equals(hashCode))
                    {
                        ((AbstractButton) item).doClick(0);
                        return;
                    }
                }
            }
        }
    }

    /**
     * A tab shown as a menu. Its nodes are AccordionPane.TreeNode; those holding an AbstractButton
     * are the menu's actionable items.
     */
    public static class Tree extends JTree
    {
        public Tree(TreeNode root)
        {
            super(root);
        }
    }

    /**
     * A menu node holding a label or an AbstractButton as its user object
     */
    public static class TreeNode extends DefaultMutableTreeNode
    {
        public TreeNode(Object userObject)
        {
            super(userObject);
        }

        /**
         * A button node shows the button's text
         */
        public String toString()
        {
            if (getUserObject() instanceof AbstractButton)
                return ((AbstractButton) getUserObject()).getText();
            return super.toString();
        }
    }
}
