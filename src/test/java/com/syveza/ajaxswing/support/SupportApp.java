/*
 * Builds one Swing frame with a component for each support-API feature, placed in a two-column
 * grid that grows by rows. All context menus, the file opener and the tree share one status label,
 * which each action overwrites. Validation rules are attached to plain text fields as spec objects
 * through ComponentUtils.setValidationSpecs, while the count field carries its limits itself. The
 * "lazy" tree folder starts with a placeholder child and swaps it for real content the first time
 * it expands.
 */
package com.syveza.ajaxswing.support;

import com.syveza.ajaxswing.support.validation.IntSpecs;
import com.syveza.ajaxswing.support.validation.StringSpecs;
import com.syveza.ajaxswing.support.validation.Validatable;
import com.syveza.ajaxswing.support.validation.ValidatableDate;
import com.syveza.ajaxswing.ui.CustomList;
import com.syveza.ajaxswing.ui.JTextFieldValidatableInt;

import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Test application (src/test/conf/support.properties): components shaped by the support API -
 * validated fields, a list, a table and a tree with their support interfaces, a plain text area,
 * a file opener button and a field with HTML attributes.
 */
public class SupportApp {

    /** A table whose rows each get their own context menu. */
    static class Table extends JTable implements TableSupport {
        /**
         * Label owned by main and shared with the tree; each menu item writes its own name here.
         */
        final JLabel status;

        Table(JLabel status) {
            // Three rows of two columns, so valid row indices are 0 to 2 and column 0 holds the
            // row's name.
            super(new Object[][] {{"a", "1"}, {"b", "2"}, {"c", "3"}}, new Object[] {"Name", "Value"});
            this.status = status;
        }

        public JPopupMenu getContextMenu(int row) {
            // The name is read when the menu is built, so each menu carries its own row's text,
            // e.g. row 1 gives "Row b".
            final String name = "Row " + getValueAt(row, 0);
            JPopupMenu menu = new JPopupMenu();
            // JPopupMenu.add(String) returns the new JMenuItem, so the listener is attached to
            // that single item.
            menu.add(name).addActionListener(e -> status.setText(name));
            return menu;
        }
    }

    /** A tree with its own leaf image; the "lazy" folder gets its children when it expands. */
    static class Tree extends JTree implements TreeSupport {
        final JLabel status;

        Tree(TreeNode root, JLabel status) {
            super(root);
            this.status = status;
        }

        public JPopupMenu getNodeContextMenu(TreeNode node) {
            // Concatenation uses the node's toString; for a DefaultMutableTreeNode that is its
            // user object, e.g. "Node lazy".
            final String name = "Node " + node;
            JPopupMenu menu = new JPopupMenu();
            menu.add(name).addActionListener(e -> status.setText(name));
            return menu;
        }

        public String getNodeImageBundleName(TreeNode node) {
            // The bundle depends only on the child count, so nodes with equal counts share it:
            // "leaf" gives "bundle0", "lazy" "bundle1" and "root" "bundle2".
            return "bundle" + node.getChildCount();
        }

        public String getNodeImagePath(TreeNode node, int imageIndex) {
            // Only image indices 2 and 3 get a path; every other index returns null.
            return imageIndex == 2 || imageIndex == 3 ? "/images/ajaxswing/tree/blank.gif" : null;
        }
    }

    /** Dates from the year 2000 on. */
    static class DateSpecs extends StringSpecs implements ValidatableDate {
        /**
         * The lower bound is kept as a string, as the StringSpecs base stores values.
         */
        public String getMinValue() {
            return "01/01/2000";
        }

        public String getMaxValue() {
            // The upper bound is the inherited constant DEFUALT_MAX_VALUE, so only the lower bound
            // is specific to this class.
            return DEFUALT_MAX_VALUE;
        }
    }

    /** A text area whose content is sent as it is. */
    static class PlainArea extends JTextArea implements TextAreaSupport {
        PlainArea() {
            // The angle brackets in the initial text show whether the content is sent unescaped;
            // the area has 3 rows and 20 columns.
            super("plain <text>", 3, 20);
        }

        public boolean isPlainText() {
            return true;
        }
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("Support");
        // Zero rows lets GridLayout add as many rows as needed for two columns, with 4-pixel gaps.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        final JLabel status = new JLabel("status");

        JTextFieldValidatableInt count = new JTextFieldValidatableInt();
        count.setName("count");
        // The field itself holds the range 1 to 10 and needs no separate spec object.
        count.setMinValue(1);
        count.setMaxValue(10);
        count.setDisplayName("Count");
        panel.add(count);

        JTextField email = new JTextField();
        email.setName("email");
        StringSpecs emailSpecs = new StringSpecs();
        // Required, e-mail mask and a 20-character limit, with the display name and message used
        // when the rules fail.
        emailSpecs.setRequired(true);
        emailSpecs.setMask(Validatable.MASK_EMAIL);
        emailSpecs.setMaxLength(20);
        emailSpecs.setDisplayName("E-mail");
        emailSpecs.setErrorMessage("Enter an e-mail address");
        ComponentUtils.setValidationSpecs(email, emailSpecs);
        panel.add(email);

        JTextField age = new JTextField("30");
        age.setName("age");
        // Only a maximum of 120 is set; the field starts with "30", which lies within it.
        IntSpecs ageSpecs = new IntSpecs();
        ageSpecs.setMaxValue(120);
        ComponentUtils.setValidationSpecs(age, ageSpecs);
        panel.add(age);

        JTextField date = new JTextField();
        date.setName("date");
        ComponentUtils.setValidationSpecs(date, new DateSpecs());
        panel.add(date);

        JTextField hint = new JTextField();
        hint.setName("hint");
        // The map returned by getHtmlAttributes is filled in place, so the placeholder needs no
        // setter.
        ComponentUtils.getHtmlAttributes(hint).put("placeholder", "type here");
        panel.add(hint);

        // Raw DefaultListModel; its elements are plain strings.
        DefaultListModel items = new DefaultListModel();
        items.addElement("one");
        items.addElement("two");
        CustomList list = new CustomList(items);
        panel.add(new JScrollPane(list));

        Table table = new Table(status);
        table.setName("table");
        panel.add(new JScrollPane(table));

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        root.add(new DefaultMutableTreeNode("leaf"));
        final DefaultMutableTreeNode lazy = new DefaultMutableTreeNode("lazy");
        // The placeholder child gives "lazy" a child, so the tree shows it as an expandable folder
        // before anything is loaded.
        lazy.add(new DefaultMutableTreeNode("loading"));
        root.add(lazy);
        Tree tree = new Tree(root, status);
        tree.setName("tree");
        // Stored as the string "true", not a Boolean.
        tree.putClientProperty("tree.submitOnExpand", "true");
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) {
                // Checks identity with the lazy node and the placeholder text, so the swap runs
                // only on the first expansion; afterwards the first child is "loaded". The node
                // always keeps one child, so getFirstChild does not throw here.
                if (e.getPath().getLastPathComponent() == lazy && "loading".equals(lazy.getFirstChild().toString())) {
                    // The listener runs before the expansion, so the expanded folder already shows
                    // the new child.
                    lazy.removeAllChildren();
                    lazy.add(new DefaultMutableTreeNode("loaded"));
                }
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        panel.add(tree);

        PlainArea area = new PlainArea();
        area.setName("area");
        panel.add(area);

        JButton open = new JButton("Open");
        open.setName("open");
        ComponentUtils.setFileOpener(open, new FileOpener() {
            public void openFile(File file) {
                try {
                    // Reads the whole file and decodes it as UTF-8, e.g. a file holding "hi" shows
                    // "opened hi".
                    status.setText("opened " + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                } catch (Exception x) {
                    // Any read or decode failure is shown in the status label in place of the
                    // content.
                    status.setText(x.toString());
                }
            }
        });
        panel.add(open);

        JCheckBox check = new JCheckBox("check");
        check.setName("check");
        panel.add(check);
        panel.add(status);

        frame.getContentPane().add(panel);
        // Fixed 600 by 500 frame; the grid spreads this space over its cells.
        frame.setSize(600, 500);
        frame.setVisible(true);
    }
}
