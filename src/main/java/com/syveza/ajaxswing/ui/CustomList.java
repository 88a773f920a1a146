/*
 * Provides a JList that keeps its autoscroll, colorize and copy flags as client properties under
 * the ListSupport keys. It builds one popup menu whose items read and update those flags, copy the
 * selection to the system clipboard, select all rows and remove the selected rows. The constructor
 * must set the properties before building the menu, because the check box items take their initial
 * state from them. getContextMenu returns the same menu for every row.
 */
package com.syveza.ajaxswing.ui;

import com.syveza.ajaxswing.support.ListSupport;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Custom control implemented to demonstrate
 * ListSupport ability of Ajax Swing framework
 * 
 * @see ListSupport
 */
public class CustomList extends JList implements ListSupport
{
    private JPopupMenu menu;

    public CustomList()
    {
        // The placeholder model reports zero rows, so the list shows nothing and getElementAt is
        // not reached through normal display.
        this(new AbstractListModel(){

            public int getSize()
            {
                return 0;
            }

            public Object getElementAt(int i)
            {
                return "No Data Model";
            }
            
        });
    }

    public CustomList(ListModel component)
    {
        super(component);
        // initProperties must run before initMenu, because initMenu unboxes these properties and a
        // missing one would throw a NullPointerException.
        initProperties();
        initMenu();
    }

    protected void initProperties()
    {
        putClientProperty(ACTION_AUTOSCROLL, Boolean.TRUE);
        putClientProperty(ACTION_COLORIZE, Boolean.TRUE);
        putClientProperty(ACTION_COPY, Boolean.FALSE);
    }

    protected void initMenu()
    {
        menu = new JPopupMenu();

        final JCheckBoxMenuItem item1 = new JCheckBoxMenuItem("Autoscroll");
        final JMenuItem item2 = new JMenuItem("Copy"); 
        final JMenuItem item3 = new JMenuItem("Select All");
        final JCheckBoxMenuItem item4 = new JCheckBoxMenuItem("Show color"); 
        final JMenuItem item5 = new JMenuItem("Remove");

        // The check box starts from the stored flag, which is true after initProperties.
        item1.setSelected((Boolean)getClientProperty(ACTION_AUTOSCROLL));
        
        item1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The check box state is autoboxed and written back, so the stored flag follows
                // each toggle.
                putClientProperty(ACTION_AUTOSCROLL, item1.isSelected()); 
            }
        });

        item2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedValue returns the first selected item; with nothing selected the
                // action returns early, leaving the clipboard and the copy flag unchanged.
                Object selected = getSelectedValue();
                if (selected == null)
                {
                    return;
                }
                String selection = selected.toString();
                StringSelection data = new StringSelection(selection);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(data, data);
                // The copy flag is set to true after a successful copy and is not reset by this
                // class.
                putClientProperty(ACTION_COPY, Boolean.TRUE); 
            }
        });

        item3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Select All works only in multiple-interval mode. In any other mode the user gets
                // a message dialog and the selection stays as it is.
                if(getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION )
                {
                    int size = getModel().getSize();
                    // For a model of 5 rows this selects indices 0 through 4.
                    setSelectionInterval(0, size-1);
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "Selection mode for the selected JList component is not MULTIPLE_INTERVAL_SELECTION");
                }
            }
        });

        item4.setSelected((Boolean)getClientProperty(ACTION_COLORIZE));
        
        item4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                putClientProperty(ACTION_COLORIZE, item4.isSelected());
            }
        });
        
        item5.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ListModel model = getModel();
                // Only a DefaultListModel can remove rows. With any other model, including the
                // placeholder from the no-argument constructor, Remove does nothing.
                if(model instanceof DefaultListModel)
                {
                    DefaultListModel data = (DefaultListModel)model;

                    int selected[] = getSelectedIndices();

                    // remove from the end so earlier indices stay valid
                    for(int i=selected.length-1; i>=0; i--)
                    {
                        data.remove(selected[i]);
                    }
                }
                
            }
        });
        menu.add(item1);
        menu.add(item2);
        menu.add(item3);
        menu.add(item4);
        menu.add(item5);
    }

    /**
     * The row index is ignored, and the one menu built in initMenu is shared by all rows.
     */
    public JPopupMenu getContextMenu(int row)
    {
        return menu;
    }
}
