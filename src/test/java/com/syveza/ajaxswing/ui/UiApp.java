/*
 * Builds the frame that the ready-component tests drive: a top column holding a custom control, a
 * custom panel with a text field and a Show button, a row of buttons and a status label, with an
 * accordion pane filling the centre. Button and menu actions either write into the shared status
 * label or open a new dialog or AWT frame on every click.
 */
package com.syveza.ajaxswing.ui;

import com.syveza.ajaxswing.support.components.AccordionPane;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Test application (src/test/conf/ui.properties): the ready components - a custom control drawn
 * by its processor, a custom text field drawn by its template, an accordion pane, the fixed and
 * split pane dialogs and the AWT panel with its login dialog.
 */
public class UiApp {

    public static void main(String[] args) {
        JFrame frame = new JFrame("Ready components");
        final JLabel status = new JLabel("status");
        status.setName("status");

        CustomControl control = new CustomControl();
        control.setName("control");
        control.setText("Custom text");

        CustomPanel panel = new CustomPanel();
        // One row with as many columns as it has children, here the field and the Show button.
        panel.setLayout(new GridLayout(1, 0, 4, 4));
        CustomTextField field = new CustomTextField();
        field.setName("field");
        field.setText("custom field");
        panel.add(field);
        JButton show = new JButton("Show");
        show.setName("show");
        // The field's text is read at click time, so typed text appears, e.g. "field typed
        // <here>".
        show.addActionListener(e -> status.setText("field " + field.getText()));
        panel.add(show);

        AccordionPane accordion = new AccordionPane();
        accordion.setName("accordion");
        accordion.addTab("Text", new JLabel("first pane"));
        // The "Actions" root holds a node wrapping the button; hiding the root leaves only the
        // button visible in the pane.
        AccordionPane.TreeNode root = new AccordionPane.TreeNode("Actions");
        JButton hello = new JButton("Say hello");
        hello.addActionListener(e -> status.setText("hello from the accordion"));
        root.add(new AccordionPane.TreeNode(hello));
        AccordionPane.Tree menu = new AccordionPane.Tree(root);
        menu.setRootVisible(false);
        accordion.addTab("Menu", menu);

        JButton fixed = new JButton("Fixed dialog");
        fixed.setName("fixed");
        // Each click builds a new dialog; earlier ones are not reused.
        fixed.addActionListener(e -> new FixedDialog().setVisible(true));
        JButton split = new JButton("Split pane dialog");
        split.setName("split");
        split.addActionListener(e -> new SplitPaneDialog().setVisible(true));
        JButton awt = new JButton("AWT panel");
        awt.setName("awt");
        // Each click opens a new 400 by 300 AWT frame holding an awtPanel.
        awt.addActionListener(e -> {
            Frame awtFrame = new Frame("AWT panel");
            awtFrame.add(new awtPanel());
            awtFrame.setSize(400, 300);
            awtFrame.setVisible(true);
        });

        JPanel buttons = new JPanel();
        buttons.add(fixed);
        buttons.add(split);
        buttons.add(awt);
        // A single column of four rows: control, custom panel, buttons and status.
        JPanel top = new JPanel(new GridLayout(0, 1, 4, 4));
        top.add(control);
        top.add(panel);
        top.add(buttons);
        top.add(status);
        frame.getContentPane().add(top, BorderLayout.NORTH);
        frame.getContentPane().add(accordion, BorderLayout.CENTER);
        frame.setSize(500, 400);
        frame.setVisible(true);
    }
}
