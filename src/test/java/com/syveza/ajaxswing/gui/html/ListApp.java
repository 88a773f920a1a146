/*
 * Builds a frame holding a list named "colors" with three strings and a popup menu with a single
 * "Mix" item. Under the list is a label that a selection listener rewrites with the selected
 * values, for example "selected [red, blue]" for rows 0 and 2.
 */
package com.syveza.ajaxswing.gui.html;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;

/** Test application (src/test/conf/list.properties): a named list with a menu, whose selection a label shows. */
public class ListApp {

    public static void main(String[] args) {
        final JList list = new JList(new String[] {"red", "green", "blue"});
        // This name appears in the list's rendered field name, which the test finds by the prefix
        // _List_colors_.
        list.setName("colors");
        list.setComponentPopupMenu(new JPopupMenu("Colors"));
        list.getComponentPopupMenu().add("Mix");
        final JLabel selection = new JLabel("none");
        list.addListSelectionListener(e -> selection.setText("selected " + list.getSelectedValuesList()));
        JFrame frame = new JFrame("List");
        frame.getContentPane().add(list, BorderLayout.CENTER);
        frame.getContentPane().add(selection, BorderLayout.SOUTH);
        frame.setSize(200, 150);
        frame.setVisible(true);
    }
}
