/*
 * Drives the tables application's table by posting selection, editor, pagination and menu values
 * as the browser would, then checks the Swing table on the event thread and the markup or answer
 * that comes back. Each test opens its own session before it runs and closes it after. Each test
 * takes the JTable from the first top window and the table's page id from its wrapper tag, and
 * every posted parameter is named from that id. Posts that change values carry __HasClientChanges,
 * and asserts on Swing state run inside onEventThread.
 */
package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.core.GUIUtilities;

import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The table of TablesApp in the browser: rows and their menu, selection, editing, sorting, paging. */
public class DefaultJTableRendererTest {

    AgentSession session;
    JTable table;
    String name;

    @Before
    public void start() throws Exception {
        session = new AgentSession("tables");
        // The assertions read this component directly, so the first top window must hold the
        // table.
        table = (JTable) GUIUtilities.findChildOfClass((Container) session.agent.getUIManager().getTopWindows().get(0), JTable.class);
        // The id is the table's base name plus a number; the selection value, the SelectionReset
        // flag, each _Table_editor_row_col field and _pagination are all named by appending to it.
        name = session.find("class=\"table-wrapper\" id=\"(people_\\d+)\"");
    }

    @After
    public void stop() {
        session.close();
    }

    @Test
    public void rowsAreSelectedAndEditedAndTheirMenuActsOnTheClickedRow() throws Exception {
        // A div opening inside a row's start tag would put the popup menu within the rows.
        assertFalse("the menu stands after the rows, not in a row tag", session.page.matches("(?s).*<tr [^>]*<div.*"));
        assertTrue(session.page.matches("(?s).*</table>.*<div id=\"JPopupMenu_\\d+\" class=\"wcPulldownMenu\" >\\s*<a [^>]*>Delete</a>.*"));
        String editor = session.find("name=\"(" + name + "_Table_editor_2_0)\"");
        // With the reset flag set, "3,3" leaves row 3 as the only selected row, and the editor for
        // row 2, column 0 sets that cell in the same post; pagination "0,19" names rows 0 to 19 as
        // the page.
        session.submit("/event/" + name, "__HasClientChanges", "true", name, "3,3", name + "SelectionReset", "true",
            editor, "edited", name + "_pagination", "0,19");
        session.onEventThread(() -> {
            assertEquals(3, table.getSelectedRow());
            assertEquals("edited", table.getModel().getValueAt(2, 0));
        });
        // Without a reset, "5,3,5" ends with rows 3 and 5 selected, so the listed rows replace the
        // page's selection rather than adding to it.
        session.submit("", "__HasClientChanges", "true", name, "5,3,5", name + "SelectionReset", "false", name + "_pagination", "0,19");
        session.onEventThread(() -> assertArrayEquals(new int[] {3, 5}, table.getSelectedRows()));
        // no rows selected on the page unselects all of its rows, its last one too
        int[] last = new int[1];
        // A one-element array carries the page's last row out of the lambda, since a lambda cannot
        // assign a local.
        session.onEventThread(() -> last[0] = DefaultJTableRenderer.getJTablePaginationData(table).lastRow);
        // No pagination value is posted here; rows 3 and the last row of the page end up selected.
        session.submit("", "__HasClientChanges", "true", name, last[0] + ",3," + last[0], name + "SelectionReset", "false");
        session.onEventThread(() -> assertArrayEquals(new int[] {3, last[0]}, table.getSelectedRows()));
        // A "-1" for the last row clears every selected row of the page, row 3 as well.
        session.submit("", "__HasClientChanges", "true", name, last[0] + ",-1", name + "SelectionReset", "false");
        session.onEventThread(() -> assertEquals(0, table.getSelectedRowCount()));
        // The menu's first item, posted together with a selection of row 20, answers "delete 20",
        // so it acts on the clicked row.
        String page = session.submit("/event/" + name + "/menu/0/0", "__HasClientChanges", "true", name, "20,20",
            name + "SelectionReset", "true");
        assertTrue(page, page.contains(">delete 20<"));
        // The path names column 0 and a width of 115 after the underscore.
        session.submit("/event/" + name + "/resizeColumn/0_115");
        session.onEventThread(() -> assertEquals(115, table.getColumnModel().getColumn(0).getWidth()));
    }

    @Test
    public void onlyTheEditedCellOfAnObjectColumnIsSet() throws Exception {
        // DefaultTableModel reports Object for every column, so the Count column holds Integers 30
        // and 40 until a cell is edited.
        final DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", 30}, {"b", 40}}, new String[] {"Name", "Count"});
        session.onEventThread(() -> table.setModel(model));
        // All four editors are posted but only row 1, column 1 differs from its value.
        session.submit("", "__HasClientChanges", "true", name, "0,0", name + "_pagination", "0,19", name + "_Table_editor_0_0", "a",
            name + "_Table_editor_0_1", "30", name + "_Table_editor_1_0", "b", name + "_Table_editor_1_1", "41");
        session.onEventThread(() -> {
            // The unchanged cell keeps the Integer 30 instead of becoming the string "30", while
            // the edited one holds the posted string "41".
            assertEquals(30, model.getValueAt(0, 1));
            assertEquals("41", model.getValueAt(1, 1));
        });
    }

    @Test
    public void headerClickSortsAndPageClickAnswersWithTheTableAlone() throws Exception {
        // A click on header column 1 makes column 1 the first sort key.
        session.submit("/tableHeaderClick/" + name + "/1");
        session.onEventThread(() -> assertEquals(1, table.getRowSorter().getSortKeys().get(0).getColumn()));
        // The page click starts the page at row 20; the answer is JSON naming this table, with the
        // row ids escaped inside its strings, and row 0 is no longer among them.
        String answer = session.submit("/tablePageClick/" + name + "/20");
        assertTrue(answer, answer.startsWith("{\"actionableComponentStates\":[{\"componentId\":\"" + name + "\""));
        assertTrue(answer.contains("id=\\\"" + name + "_20\\\""));
        assertFalse(answer.contains("id=\\\"" + name + "_0\\\""));
    }

    @Test
    public void sortAndFilterStateOfTheBrowserIsKept() throws Exception {
        // Values of the hidden sort and filter fields are stored unchanged under their own names
        // in the agent's session.
        session.submit("", "srtIdx_" + name + "_hidden", "1", "flt0_" + name + "_hidden", "row1");
        assertEquals("1", session.agent.getSession().get("srtIdx_" + name + "_hidden"));
        assertEquals("row1", session.agent.getSession().get("flt0_" + name + "_hidden"));
    }
}
