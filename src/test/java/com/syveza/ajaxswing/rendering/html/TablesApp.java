/*
 * Builds a 40-row, three-column table model whose column classes drive sorting and cell rendering,
 * names the table so the page can address it, and adds a one-item popup menu whose action writes
 * into a status label under the table.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** Test application (src/test/conf/tables.properties): a sortable, paged table with a row menu. */
public class TablesApp {

    public static void main(String[] args) {
        Object[][] rows = new Object[40][];
        for (int i = 0; i < rows.length; i++) {
            // Count is i * 7 mod 13, so the rows are not in count order: row 3 holds 21 % 13 = 8,
            // and row 4 holds 28 % 13 = 2.
            rows[i] = new Object[] {"row" + i, i * 7 % 13, i % 2 == 0};
        }
        DefaultTableModel model = new DefaultTableModel(rows, new String[] {"Name", "Count", "Flag"}) {
            public Class getColumnClass(int column) {
                return column == 1 ? Integer.class : column == 2 ? Boolean.class : String.class;
            }
        };
        final JTable table = new JTable(model);
        table.setName("people");
        table.setAutoCreateRowSorter(true);
        final JLabel log = new JLabel("none");
        JPopupMenu menu = new JPopupMenu();
        JMenuItem delete = new JMenuItem("Delete");
        // getSelectedRow gives a view index, so after sorting the label names the row's place on
        // screen, not its place in the model.
        delete.addActionListener(e -> log.setText("delete " + table.getSelectedRow()));
        menu.add(delete);
        table.setComponentPopupMenu(menu);
        JFrame frame = new JFrame("Tables");
        frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        frame.getContentPane().add(log, BorderLayout.SOUTH);
        frame.setSize(300, 360);
        frame.setVisible(true);
    }
}
