/*
 * Builds one frame whose grid holds a component of each input kind, with a status label that every
 * action writes into. The Apply button reads every input and writes them as one pipe-separated
 * line. The name field's popup, the grid's popup and the File menu's items each write their own
 * status text. The Windows submenu opens a dialog through dialog, a message box, a second frame,
 * or the grid's popup, and item wraps each menu action.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Test application (src/test/conf/widgets.properties): one frame with a component of each input
 * kind, whose values a status label shows after Apply; menus, popup menus (of a field and of the
 * grid of components) and the windows they open (dialogs, a message, a second frame, the file chooser).
 */
public class WidgetsApp {

    /** A list that the test properties render in the select form. */
    public static class SelectList extends JList {
        SelectList(Object[] items) {
            super(items);
        }
    }

    /** A text area that the test properties render with the WYSIWYG editor. */
    public static class RichArea extends JTextArea {
        RichArea(String text) {
            super(text);
        }
    }

    public static void main(String[] args) {
        final JFrame frame = new JFrame("Widgets");
        // each session's own label: a static one would be shared by all agents that load this class
        final JLabel status = new JLabel("status");
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.BLUE);
        image.getGraphics().fillRect(2, 2, 8, 8);
        final JButton apply = new JButton("Apply", new ImageIcon(image));
        apply.setToolTipText("Shows the values");
        final JToggleButton bold = new JToggleButton("Bold");
        final JCheckBox agree = new JCheckBox("Agree");
        final JRadioButton small = new JRadioButton("Small", true);
        final JRadioButton large = new JRadioButton("Large");
        ButtonGroup size = new ButtonGroup();
        size.add(small);
        size.add(large);
        // This radio is not in the size group, so it stands alone beside the pair.
        final JRadioButton lonely = new JRadioButton("Lonely");
        JLabel iconLabel = new JLabel("Icon label", new ImageIcon(image), JLabel.LEFT);
        final JTextField name = new JTextField("Ann");
        final JPasswordField password = new JPasswordField("secret");
        final JFormattedTextField amount = new JFormattedTextField(NumberFormat.getIntegerInstance());
        amount.setValue(42);
        final JTextArea notes = new JTextArea("first line\nsecond line");
        final JEditorPane html = new JEditorPane("text/html", "<b>bold</b> and <i>italic</i>");
        html.setEditable(false);
        final JTextArea rich = new RichArea("<b>rich</b> text");
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
        final JSlider slider = new JSlider(0, 100, 30);
        final JProgressBar progress = new JProgressBar(0, 100);
        progress.setValue(60);
        final JComboBox fixed = new JComboBox(new String[] {"red", "green", "blue"});
        final JComboBox editable = new JComboBox(new String[] {"one", "two"});
        editable.setEditable(true);
        final JList single = new JList(new String[] {"a", "b", "c"});
        single.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JList multiple = new JList(new String[] {"x", "y", "z"});
        final JList select = new SelectList(new String[] {"p", "q", "r"});

        // Tests match this field order: name, password, amount, notes with each newline turned
        // into '/', bold, agree, which size radio is chosen, lonely, spinner, slider, both combos,
        // the three lists' selections, and the rich area, closed by a period. With the starting
        // values the tail reads |5|30|red|one|[]|[]|[]|<b>rich</b> text.
        apply.addActionListener(e -> status.setText("values " + name.getText() + "|" + new String(password.getPassword())
            + "|" + amount.getValue() + "|" + notes.getText().replace('\n', '/') + "|" + bold.isSelected() + "|"
            + agree.isSelected() + "|" + (large.isSelected() ? "large" : "small") + "|" + lonely.isSelected() + "|"
            + spinner.getValue() + "|" + slider.getValue() + "|" + fixed.getSelectedItem() + "|"
            + editable.getSelectedItem() + "|" + single.getSelectedValuesList() + "|" + multiple.getSelectedValuesList()
            + "|" + select.getSelectedValuesList() + "|" + rich.getText() + "."));

        JPopupMenu popup = new JPopupMenu();
        JMenuItem clear = new JMenuItem("Clear");
        // getInvoker is the component the popup was shown on. Only the name field carries this
        // popup, so the text reads "cleared JTextField".
        clear.addActionListener(e -> status.setText("cleared " + ((JComponent) popup.getInvoker()).getClass().getSimpleName()));
        popup.add(clear);
        name.setComponentPopupMenu(popup);
        // Enter in the name field appends rather than replaces: from the initial label it gives
        // "status entered Ann".
        name.addActionListener(e -> status.setText(status.getText() + " entered " + ((JTextField) e.getSource()).getText()));

        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenu windows = new JMenu("Windows");
        // The order of the Windows items sets their menu indexes: 0 modal dialog, 1 modeless
        // dialog, 2 message, 3 second frame, and 4 the grid menu item added further down.
        windows.add(item("Modal dialog", e -> dialog(frame, true, status)));
        windows.add(item("Modeless dialog", e -> dialog(frame, false, status)));
        windows.add(item("Message", e -> {
            // showMessageDialog returns only once the message is closed, so the label changes
            // after that.
            JOptionPane.showMessageDialog(frame, "Hello there");
            status.setText("message closed");
        }));
        windows.add(item("Second frame", e -> {
            JFrame second = new JFrame("Second");
            second.getContentPane().add(new JLabel("second frame"));
            second.setBounds(300, 200, 250, 120);
            second.setVisible(true);
        }));
        // File holds Windows first and Open second, then a separator and Exit.
        file.add(windows);
        // showOpenDialog blocks until the chooser closes, and its int result is shown: a cancel
        // gives "chooser 1", JFileChooser.CANCEL_OPTION.
        file.add(item("Open", e -> status.setText("chooser " + new JFileChooser().showOpenDialog(frame))));
        file.addSeparator();
        file.add(item("Exit", e -> System.exit(0)));
        bar.add(file);
        frame.setJMenuBar(bar);

        // Zero rows means as many rows as four columns need. The 22 components below fill six
        // rows, the last one half full.
        JPanel grid = new JPanel(new GridLayout(0, 4, 4, 4));
        JPopupMenu gridMenu = new JPopupMenu();
        gridMenu.add(item("Clear all", e -> status.setText("cleared all")));
        grid.setComponentPopupMenu(gridMenu);
        // Shows the grid's popup at a fixed point inside the grid, as a right click there would.
        windows.add(item("Grid menu", e -> gridMenu.show(grid, 20, 20)));
        for (JComponent c : new JComponent[] {apply, bold, agree, iconLabel, small, large, lonely, new JSeparator(),
                name, password, amount, progress, notes, html, spinner, slider, fixed, editable, single, multiple, select, rich}) {
            grid.add(c);
        }
        frame.getContentPane().add(grid, BorderLayout.CENTER);
        frame.getContentPane().add(status, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(640, 420);
        frame.setVisible(true);
    }

    /**
     * Creates a menu item that runs action when chosen, so each menu entry's listener can be
     * written inline.
     */
    static JMenuItem item(String text, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        return item;
    }

    /**
     * Opens a dialog titled by its modality over owner, holding an answer field and an OK button.
     * OK writes "dialog said" plus the answer, then disposes the dialog.
     */
    static void dialog(JFrame owner, boolean modal, JLabel status) {
        final JDialog dialog = new JDialog(owner, modal ? "Modal" : "Modeless", modal);
        final JTextField answer = new JTextField("yes");
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            status.setText("dialog said " + answer.getText());
            dialog.dispose();
        });
        dialog.getContentPane().add(answer, BorderLayout.CENTER);
        dialog.getContentPane().add(ok, BorderLayout.SOUTH);
        // Enter in the answer field presses OK.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setBounds(150, 100, 220, 110);
        dialog.setVisible(true);
        // For a modal dialog setVisible returns only after OK has disposed it, so this appends to
        // the text OK set, giving "dialog said yes after modal". A modeless dialog returns at
        // once, so this step is skipped.
        if (modal) {
            status.setText(status.getText() + " after modal");
        }
    }
}
