/*
 * Builds a frame with a name field, a "Polite" checkbox, a language combo, a Greet button, a
 * greeting label and a clock label, then shows it. The anonymous listeners capture these final
 * locals and hold no other state. Greet reads the three inputs at click time and writes the
 * greeting label. A one-second Swing timer rewrites the clock. The File menu opens a
 * SplitPaneDialog or ends the JVM.
 */
package com.syveza.ajaxswing.examples;

import com.syveza.ajaxswing.ui.SplitPaneDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * The README's example application (conf/example.properties): a frame with a few common
 * components, a clock that a Swing timer updates, and a menu that opens a demo dialog.
 */
public class ExampleApp {

    public static void main(String[] args) {
        final JFrame frame = new JFrame("Example");
        final JTextField name = new JTextField("World", 15);
        final JCheckBox polite = new JCheckBox("Polite", true);
        final JComboBox language = new JComboBox(new String[] {"English", "French"});
        // A single space gives the labels a line of text height before their first update.
        final JLabel greeting = new JLabel(" ");
        final JLabel clock = new JLabel(" ");
        JButton greet = new JButton("Greet");
        greet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 is "English"; the only other entry, "French", gives "Bonjour". Example:
                // "World", Polite checked and English give "Hello, dear World!".
                String hello = language.getSelectedIndex() == 0 ? "Hello" : "Bonjour";
                greeting.setText(hello + ", " + (polite.isSelected() ? "dear " : "") + name.getText() + "!");
            }
        });
        JMenuItem dialog = new JMenuItem("Split pane dialog");
        dialog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SplitPaneDialog().setVisible(true);
            }
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        JMenu menu = new JMenu("File");
        menu.add(dialog);
        menu.add(exit);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        frame.setJMenuBar(menuBar);

        // Zero rows and two columns let the rows grow as needed, so the six components form three
        // label/field rows with 5 pixel gaps.
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(new JLabel("Name:"));
        form.add(name);
        form.add(polite);
        form.add(language);
        form.add(greet);
        form.add(greeting);
        frame.getContentPane().add(form, BorderLayout.CENTER);
        frame.getContentPane().add(clock, BorderLayout.SOUTH);
        // The timer fires on the event dispatch thread every 1000 ms, starting one delay after
        // start(), so the clock shows a space for the first second.
        new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clock.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            }
        }).start();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(420, 200);
        frame.setVisible(true);
    }
}
