/*
 * Builds one frame whose center is a two-by-three grid holding, in order, a tabbed pane, a split
 * pane, a scroll pane, a desktop with one internal frame and an accordion pane, with a label along
 * the bottom that records actions. The tests reach these panes by grid index, so the order of the
 * adds fixes indexes 0 to 4.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.support.components.AccordionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Test application (src/test/conf/panes.properties): a tabbed pane, a split pane, a scroll pane
 * larger than ajax scrolling renders at once, an internal frame and an accordion pane.
 */
public class PanesApp {

    public static void main(String[] args) {
        // Shows "none" until the accordion's item fires.
        final JLabel log = new JLabel("none");
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("One", new JLabel("first"));
        tabs.addTab("Two", new JLabel("second"));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JLabel("left"), new JLabel("right"));
        // The tests move the divider from 100 to 137.
        split.setDividerLocation(100);
        JPanel huge = new JPanel(null);
        // A 3000 by 3000 null-layout panel with 30 buttons on the diagonal, each at i times 100:
        // H15 sits at 1500,1500, far outside the first view.
        huge.setPreferredSize(new Dimension(3000, 3000));
        for (int i = 0; i < 30; i++) {
            JButton button = new JButton("H" + i);
            button.setBounds(i * 100, i * 100, 80, 25);
            huge.add(button);
        }
        JDesktopPane desktop = new JDesktopPane();
        JInternalFrame inner = new JInternalFrame("Inner", true, true, true, true);
        // The name gives the frame's page id its inner_ prefix.
        inner.setName("inner");
        inner.setBounds(10, 10, 160, 100);
        desktop.add(inner);
        // The frame is shown only after it is added to the desktop.
        inner.setVisible(true);
        AccordionPane accordion = new AccordionPane();
        accordion.addTab("Plain", new JLabel("plain"));
        AccordionPane.TreeNode items = new AccordionPane.TreeNode("menu");
        JButton item = new JButton("Item A");
        // The item's action writes "item A" into the log label, which the tests read back from the
        // page.
        item.addActionListener(e -> log.setText("item A"));
        items.add(new AccordionPane.TreeNode(item));
        // The accordion's second tab is a tree whose one item wraps the button.
        accordion.addTab("Menu", new AccordionPane.Tree(items));
        JPanel panes = new JPanel(new GridLayout(2, 3));
        panes.add(tabs);
        panes.add(split);
        panes.add(new JScrollPane(huge));
        panes.add(desktop);
        panes.add(accordion);
        JFrame frame = new JFrame("Panes");
        frame.getContentPane().add(panes, BorderLayout.CENTER);
        frame.getContentPane().add(log, BorderLayout.SOUTH);
        // At 760 by 460 each grid cell is small, so the scroll pane shows only a corner of the
        // large panel.
        frame.setSize(760, 460);
        frame.setVisible(true);
    }
}
