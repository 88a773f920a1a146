/*
 * Runs the support test application in a fresh AgentSession for each test. It checks that support
 * calls shape the page and the agent's handling of requests: validation attributes, server-side
 * integer parsing, HTML attributes, tree and table helpers, row menus on paged tables, file
 * opening and dirty listeners. Tests read ids with session.find and session.name, post requests as
 * name, value pairs, and match the page or answer that comes back.
 */
package com.syveza.ajaxswing.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.core.GUIUtilities;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The support API in SupportApp: each call changes what the page shows or what the agent does with a request. */
public class SupportApiTest {

    AgentSession session;

    @Before
    public void start() throws Exception {
        session = new AgentSession("support");
    }

    @After
    public void stop() {
        session.close();
    }

    @Test
    public void validationSpecsBecomeTheFieldsClientChecks() {
        // Count carries integer, range and required checks, all run on blur.
        String count = session.find("(<input [^>]*name=\"count_[^>]*>)");
        assertTrue(count, count.matches(".*regexp=\"JSVAL_RX_INT\" +intminvalue=\"1\" +required=\"1\" +intmaxvalue=\"10\" +realname=\"Count\""
            + " onBlur=\"_validateElement\\(this,'validationFailed', false\\);\".*"));
        // Count has no length limits and no custom error text.
        assertFalse(count.contains("minlength") || count.contains("maxlength") || count.contains(" err="));
        String email = session.find("(<input [^>]*name=\"email_[^>]*>)");
        assertTrue(email, email.matches(".*required=\"1\" +regexp=\"JSVAL_RX_EMAIL\" +maxlength=\"20\" +realname=\"E-mail\".*err=\"Enter an e-mail address\".*"));
        assertTrue(session.find("(<input [^>]*name=\"age_[^>]*>)").matches(".*intminvalue=\"0\" +required=\"1\" +intmaxvalue=\"120\".*"));
        String date = session.find("(<input [^>]*name=\"date_[^>]*>)");
        // The date field has a lower bound only, and an empty real name.
        assertTrue(date, date.matches(".*regexp=\"JSVAL_RX_DATE\" +dateminvalue=\"01/01/2000\" +required=\"1\" +realname=\"\".*"));
        assertFalse(date.contains("datemaxvalue"));
        // Hint has no validation, so it has no blur check.
        assertFalse(session.find("(<input [^>]*name=\"hint_[^>]*>)").contains("_validateElement"));
    }

    @Test
    public void intFieldsTakeOnlyNumbersOnTheServer() throws Exception {
        String count = session.name("count"), age = session.name("age"), hint = session.name("hint");
        String page = session.submit("", "__HasClientChanges", "true", count, "many", age, "3 0", hint, "x1");
        // The server drops "many" because it is not a number, while "3 0" comes back as 30. The
        // hint field is free text and keeps "x1".
        assertFalse(page, page.contains("value=\"many\"") || page.contains("value=\"3 0\""));
        assertTrue(page.contains("value=\"30\"") && page.contains("value=\"x1\""));
        // Plain integers pass through as sent.
        page = session.submit("", "__HasClientChanges", "true", count, "7", age, "44");
        assertTrue(page, page.contains("value=\"7\"") && page.contains("value=\"44\""));
    }

    @Test
    public void htmlAttributesAndPlainTextArea() {
        assertTrue(session.page.contains("placeholder=\"type here\""));
        // The area shows its text escaped in a plain textarea, and the page loads no WYSIWYG
        // editor.
        assertTrue(session.page.matches("(?s).*<textarea [^>]*name=\"area_\\d+\"[^>]*>\\s*plain &lt;text&gt;</textarea>.*"));
        assertFalse(session.page.contains("make_wyzz"));
    }

    @Test
    public void treeSupportGivesNodeImagesBundlesAndMenus() throws Exception {
        // The leaf row's markup has no join image.
        String leafRow = session.find("(<div id=\"tree_\\d+_N1\".*)");
        assertFalse(leafRow, leafRow.contains("join.gif"));
        assertTrue(session.page.contains("N_0=new Folder(true,'bundle2')"));
        assertTrue(session.page.contains("N_0.add(new Item('bundle0'))"));
        String tree = session.name("tree");
        // An event on the tree with the posted value "0,0,2" makes the application write "loaded".
        String page = session.submit("/event/" + tree + "/", "__HasClientChanges", "true", tree, "0,0,2");
        assertTrue(page, page.contains(">loaded</span>"));
        // Item 0 of the menu for node 2 writes that node's name, "Node lazy".
        page = session.submit("/event/" + tree + "/2/menu/0/0", tree, "2,0,2");
        assertTrue(page, page.contains(">Node lazy</span>"));
    }

    @Test
    public void tableAndListSupportGiveRowMenus() throws Exception {
        String table = session.name("table");
        assertTrue(session.page.contains(">Row c</a>"));
        // every menu a row opens is on the page
        Matcher opened = Pattern.compile("tableRClick\\(this, [\"'](\\w+)").matcher(session.page);
        assertTrue(opened.find());
        // This is a do-while because the first match was already found above and must be checked
        // too.
        do {
            assertTrue(opened.group(1), session.page.contains("id=\"" + opened.group(1) + "\""));
        } while (opened.find());
        // After row 1 is selected, item 0 of the row menu shows "Row b".
        String page = session.submit("/event/" + table + "/menu/0/0", "__HasClientChanges", "true", table, "1,1");
        assertTrue(page, page.contains(">Row b</span>"));
        String list = session.name("_List_");
        assertTrue(page.contains(">Remove</a>"));
        // Item 4 of the list's row menu, with row 1 selected, leaves "one" and removes "two".
        page = session.submit("/event/" + list + "/menu/0/4", "__HasClientChanges", "true", list, "1,1", list, "TABLEBASED");
        assertTrue(page, page.contains(">one</td>"));
        assertFalse(page.contains(">two</td>"));
    }

    @Test
    public void anotherPageOfAPagedTableBringsItsRowMenusAndNoCellEditor() throws Exception {
        String table = session.name("table");
        // paged, one row a page
        session.onEventThread(() -> {
            JTable rows = (JTable) session.agent.getUIManager().getComponentByName(table);
            rows.putClientProperty("pagable", "true");
            rows.setRowHeight(40);
        });
        // Renders the table again so it is drawn paged.
        session.submit("update");
        // Clicks a page other than the first. The answer is text returned by the request rather
        // than session.page, so the menu id is found in it directly.
        String answer = session.submit(session.find("tableSubmitPageClick\\('(/tablePageClick/" + table + "/[1-9]\\d*)'\\)"));
        String menu = AgentSession.find("tableRClick\\(this, '(JPopupMenu_\\d+)'", answer);
        // The id appears inside escaped quotes, as it stands in a quoted string of the answer.
        assertTrue(answer, answer.contains("id=\\\"" + menu + "\\\""));
        answer = session.submit("ping");
        // A later ping carries no table cell editor.
        assertFalse(answer, answer.contains("Table_editor"));
    }

    @Test
    public void fileOpenerOpensTheUploadedFile() throws Exception {
        // The temp file sits under target, and that path is what gets posted.
        File file = File.createTempFile("upload", ".txt", new File("target"));
        Files.write(file.toPath(), "hello file".getBytes("UTF-8"));
        String open = session.find("<input type=\"file\" class=\"file hidden\" name=\"(open_\\d+)\" onChange=\"doNonAjaxSubmit\\('/event/open_\\d+'\\)\">");
        // Posts the file's path as the file input's value, and the application writes "opened"
        // followed by the file's text.
        String page = session.submit("/event/" + open, open, file.getPath());
        assertTrue(page, page.contains(">opened hello file</span>"));
    }

    @Test
    public void dirtyListenersSendTheApplicationsChangesWithThePing() throws Exception {
        String hint = session.name("hint"), check = session.name("check");
        // The first top window is the application's frame.
        Container frame = (JFrame) session.agent.getUIManager().getTopWindows().get(0);
        // Makes the changes on the event thread, as the application itself would.
        session.onEventThread(() -> {
            ((JCheckBox) GUIUtilities.findChildOfClass(frame, JCheckBox.class)).setSelected(true);
            ((JTextField) session.agent.getUIManager().getComponentByName(hint)).setText("set by the application");
        });
        // The ping answer lists each changed component by its componentId.
        String answer = session.submit("ping");
        assertTrue(answer, answer.contains("\"componentId\":\"" + hint + "\""));
        assertTrue(answer.contains("set by the application"));
        assertTrue(answer.contains("\"componentId\":\"" + check + "\""));
        // A second ping no longer carries the hint, so each change is sent once.
        assertFalse(session.submit("ping").contains(hint));
    }
}
