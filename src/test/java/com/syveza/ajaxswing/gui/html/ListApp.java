package com.syveza.ajaxswing.gui.html;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

/** Test application (src/test/conf/list.properties): a list whose selection a label shows. */
public class ListApp {

    public static void main(String[] args) {
        final JList list = new JList(new String[] {"red", "green", "blue"});
        list.setName("colors");
        final JLabel selection = new JLabel("none");
        list.addListSelectionListener(e -> selection.setText("selected " + list.getSelectedValuesList()));
        JFrame frame = new JFrame("List");
        frame.getContentPane().add(list, BorderLayout.CENTER);
        frame.getContentPane().add(selection, BorderLayout.SOUTH);
        frame.setSize(200, 150);
        frame.setVisible(true);
    }
}
