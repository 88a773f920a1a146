/*
 * List peer that keeps an AWT List's items in a DefaultListModel shown by a JList delegate.
 * createDelegate builds the model and the list, and the constructor then fetches that JList, sets
 * its selection mode and copies the target's items in order. Item edits go to the model and
 * selection calls go to the JList. The row-count size methods set visibleRowCount before asking
 * the list for its size.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Dimension;
import java.awt.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class AjaxSwingListPeer extends AjaxSwingComponentPeer implements java.awt.peer.ListPeer
{
    /**
     *  List component. The delegate object is created by the super class
     * constructor so it is just retrieved here.
     */
    JList list;
    /**
     * Created in createDelegate and shared with the JList, which shows whatever this model holds.
     */
    DefaultListModel model;

    public AjaxSwingListPeer(List target)
    {
        super(target);
        list =  (JList)getDelegateComponent();
        setMultipleMode(target.isMultipleMode());
        String items[] = target.getItems();
        if(items != null)
        {
            for(int i=0;i < items.length;i++)
            {
                // Appended in order, so model indexes match the AWT list's item indexes.
                model.addElement(items[i]);
            }
        }
    }
    /**
     * Create the delegate
     */
    public JComponent createDelegate()
    {
        model = new DefaultListModel();
        return new JList(model);
    }

    public int[] getSelectedIndexes()
    {
        return list.getSelectedIndices();
    }

    public void add(String string, int value)
    {
        addItem(string, value);
    }

    public void delItems(int beg, int end)
    {
        // DefaultListModel.removeRange removes both ends inclusive, so delItems(1, 3) removes
        // three items; it throws if beg is greater than end or an index is out of range.
        model.removeRange(beg,end);
    }

    public void removeAll()
    {
        model.removeAllElements();
    }

    public void select(int value)
    {
        // A one-index interval; in multiple mode it joins the selection, in single mode it replaces it.
        list.addSelectionInterval(value, value);
    }

    public void deselect(int value)
    {
        // Deselecting an index that is not selected has no effect.
        list.removeSelectionInterval(value, value);
    }

    public void setMultipleMode(boolean mode)
    {
        if(mode)
        {
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else
        {
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        }
    }

    public void makeVisible(int value)
    {
    }

    public void addItem(String string, int value)
    {
        // -1 means append; any other value inserts at that index and shifts later items, so adding
        // "x" at 0 to [a, b] gives [x, a, b], and an index past the size throws.
        if(value == -1)
        {
            model.addElement(string);
        }
        else
        {
            model.add(value, string);
        }
    }

    public void clear()
    {
        removeAll();
    }

    public void setMultipleSelections(boolean mode)
    {
        setMultipleMode(mode);
    }

    /**
     * Older-style aliases of getPreferredSize() and getMinimumSize().
     */
    public Dimension preferredSize(int rows)
    {
        return getPreferredSize(rows);
    }

    public Dimension minimumSize(int rows)
    {
        return getMinimumSize(rows);
    }

    public Dimension getPreferredSize(int rows)
    {
        // The row count stays on the list after the call, so later size queries reflect the last
        // rows value passed.
        list.setVisibleRowCount(rows);
        return list.getPreferredSize();
    }

    public Dimension getMinimumSize(int rows)
    {
        list.setVisibleRowCount(rows);
        return list.getMinimumSize();
    }

    public void clearSelection()
    {
        list.clearSelection();
    }

    public boolean isFocusable()
    {
        return true;
    }
}
