/*
 * Checks on the "list" configuration that the list's popup menu is rendered after the table of
 * rows rather than inside a row. Posting the list's field as "0,0,2" with the "TABLEBASED" marker
 * selects red and blue, which the application's label then reports.
 */
package com.syveza.ajaxswing.gui.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import org.junit.Test;

/** The browser's list selection, sent as anchor row then selected rows, applied to a JList. */
public class DefaultJListTableUpdaterTest {

    @Test
    public void submittedRowsBecomeTheListSelection() throws Exception {
        AgentSession session = new AgentSession("list");
        try {
            assertFalse("the rows' menu stands after them", session.page.matches("(?s).*<tr [^>]*<div.*"));
            assertTrue(session.page.matches("(?s).*</table>.*class=\"wcPulldownMenu\" >\\s*<a [^>]*>Mix</a>.*"));
            String list = session.find("name=\"(_List_colors_[^\"]*)\"");
            // The same field name is posted twice: first anchor row 0 followed by selected rows 0
            // and 2, then the TABLEBASED value.
            String page = session.submit("", "__HasClientChanges", "true", list, "0,0,2", list, "TABLEBASED");
            assertTrue(page, page.contains(">selected [red, blue]<"));
        } finally {
            session.close();
        }
    }
}
