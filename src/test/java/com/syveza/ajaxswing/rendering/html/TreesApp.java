/*
 * Shows three trees side by side in one frame above a shared log label. Two are built by single
 * over the same node hierarchy, one plain and one as LegacyTree. The third is built from a bare
 * array of items and drawn with a green leaf icon. Only the first two carry a popup menu, and its
 * item writes the renamed tree's name into the label.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Test application (src/test/conf/trees.properties): a tree with a node menu, the same tree in
 * the legacy form, and a check box tree with its own leaf icon.
 */
public class TreesApp {

    /** Drawn by DefaultJTreeLegacyRenderer, as trees.properties maps it. */
    public static class LegacyTree extends JTree {
        LegacyTree(TreeNode root) {
            super(root);
        }
    }

    /**
     * Names the tree so the page can address it, limits it to one selected node, and gives it a
     * Rename popup item that writes "rename" and that name into the log label. Returns the same
     * tree so the call can sit inside add.
     */
    static JTree single(JTree tree, String name, final JLabel log) {
        tree.setName(name);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        JPopupMenu menu = new JPopupMenu();
        JMenuItem rename = new JMenuItem("Rename");
        rename.addActionListener(e -> log.setText("rename " + name));
        menu.add(rename);
        tree.setComponentPopupMenu(menu);
        return tree;
    }

    public static void main(String[] args) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
        for (int i = 0; i < 3; i++) {
            DefaultMutableTreeNode folder = new DefaultMutableTreeNode("Folder" + i);
            for (int j = 0; j < 3; j++) {
                // This is string concatenation, not addition: i = 1 and j = 2 give Leaf12.
                folder.add(new DefaultMutableTreeNode("Leaf" + i + j));
            }
            root.add(folder);
        }
        JLabel log = new JLabel("none");
        // A tree built from an array gets a hidden root of its own, so its two items show as
        // top-level leaves.
        JTree checks = new JTree(new DefaultMutableTreeNode[] {new DefaultMutableTreeNode("Item0"), new DefaultMutableTreeNode("Item1")});
        checks.setName("checks");
        BufferedImage green = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics g = green.getGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 12, 12);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(new ImageIcon(green));
        checks.setCellRenderer(renderer);
        JPanel trees = new JPanel(new GridLayout(1, 3));
        // Both trees take the same root node, so they show the same nodes even though each builds
        // its own model.
        trees.add(single(new JTree(root), "tree", log));
        trees.add(single(new LegacyTree(root), "legacy", log));
        trees.add(checks);
        JFrame frame = new JFrame("Trees");
        frame.getContentPane().add(trees, BorderLayout.CENTER);
        frame.getContentPane().add(log, BorderLayout.SOUTH);
        frame.setSize(600, 400);
        frame.setVisible(true);
    }
}
