/*
 * Starts the example application for each test and checks the first page, how posted values reach
 * Swing before a button's action, the ajax answer, stale posts, window placement, the modal dialog
 * and the exit. Each test works on session.page or on the answer of one submit. Component ids such
 * as JButton_ plus a number are read from the page with patterns instead of being written out, and
 * each session is closed after its test.
 */
package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The README's example application in an in-process agent, driven as the router drives it. */
public class HTMLClientAgentTest {

    AgentSession session;

    @Before
    public void start() throws Exception {
        session = new AgentSession("example");
    }

    @After
    public void stop() {
        session.close();
    }

    @Test
    public void firstRequestRendersTheStartWindowThroughThePageTemplate() {
        String page = session.page;
        // The full first page comes through the page template, with the doctype first and the
        // template's title, script and generator tag.
        assertTrue(page, page.startsWith("<!DOCTYPE html>"));
        assertTrue(page.contains("<title>Example</title>"));
        assertTrue(page.contains("Blue_docs/scripts/ajaxswing.js"));
        assertTrue(page.contains("<meta name=\"generator\" content=\"AjaxSwing\">"));
        assertTrue(page.contains(">Name:</span>"));
        // The text field starts with "World", the check box starts checked and the combo box
        // starts on its first option, English.
        assertTrue(page.matches("(?s).*<input type=\"text\" id=\"JTextField_\\d+\" [^>]*value=\"World\".*"));
        assertTrue(page.matches("(?s).*<input type=\"checkbox\" [^>]*checked>.*<label [^>]*>Polite</label>.*"));
        assertTrue(page.contains("<option selected value=0>English</option>"));
        assertTrue(page.contains("<nobr>Greet</nobr>"));
        assertTrue(page.contains(">Split pane dialog</a>"));
        // The button's box, left 0 and top 112 with width 205, is written as absolute style from
        // its Swing bounds.
        assertTrue(page.matches("(?s).*id=\"JButton_\\d+\" style=\"position:absolute;left:0px;top:112px;width:205px;height:49px;.*"));
    }

    @Test
    public void submittedValuesAreAppliedBeforeTheButtonFires() throws Exception {
        String field = session.name("JTextField");
        String box = session.name("JCheckBox");
        String combo = session.find("<select name=(JComboBox_\\d+)");
        // The name, check box and language are posted together with the button; the greeting uses
        // Bob and French and the box ends unchecked, so all three values were set before the
        // action ran.
        String page = session.submit("/button/" + session.find("id=\"(JButton_\\d+)\""), "__HasClientChanges", "true",
            field, "Bob", box + "Enabled", "3", combo, "1");
        assertTrue(page, page.contains(">Bonjour, Bob!</span>"));
        assertTrue(page.contains("<option selected value=1>French</option>"));
        assertFalse(page.matches("(?s).*<input type=\"checkbox\" [^>]*checked>.*"));
    }

    @Test
    public void ajaxRequestAnswersWithTheChangedComponentsOnly() throws Exception {
        String field = session.name("JTextField");
        // The label is found by its position at left 212 and top 112, just right of the button,
        // which spans 0 to 205.
        String label = session.find("id=\"(JLabel_\\d+)\" style=\"[^\"]*left:212px;top:112px");
        String button = session.find("id=\"(JButton_\\d+)\"");
        String[] unchanged = {button, session.name("JCheckBox"), session.find("<select name=(JComboBox_\\d+)")};
        // __Ajax turns the answer into JSON listing only the label and field that changed, with no
        // html page.
        String answer = session.submit("/button/" + button, "__HasClientChanges", "true", "__Ajax", "true", field, "Ann");
        assertTrue(answer, answer.startsWith("{\"actionableComponentStates\":["));
        assertTrue(answer.contains("\"componentId\":\"" + label + "\""));
        assertTrue(answer.contains("\"componentId\":\"" + field + "\""));
        assertTrue(answer.contains("Hello, dear Ann!"));
        // The button, check box and combo box did not change, so none of them may appear in the
        // answer.
        for (String id : unchanged) {
            assertFalse(id, answer.contains("\"componentId\":\"" + id + "\""));
        }
        assertFalse(answer.contains("<html"));
    }

    @Test
    public void stalePageIsAnsweredWithTheCurrentPageAndItsValuesAreDropped() throws Exception {
        String field = session.name("JTextField");
        // A __RequestId of 0 marks the post as stale; the answer is the current page with "World",
        // and Bob is never applied.
        String page = session.submit("/button/" + session.find("id=\"(JButton_\\d+)\""), "__RequestId", "0",
            "__HasClientChanges", "true", field, "Bob");
        assertTrue(page, page.contains("value=\"World\""));
        assertFalse(page.contains("Bob"));
    }

    @Test
    public void movedAndResizedWindowIsPlacedWhereTheBrowserLeftIt() throws Exception {
        String frame = session.find("id=\"(frame\\d+_\\d+)\"");
        // The first four numbers are left, top, width and height, and the page places the frame at
        // 30, 40 with size 500 by 300.
        String page = session.submit("", frame + "Value", "30,40,500,300,,false,true");
        assertTrue(page, page.contains("<div id=\"" + frame + "\" style=\"position:absolute;left:30px;top:40px;width:500px;height:300px;"));
    }

    @Test
    public void menuOpensTheModalDialogAndWindowCloseClosesIt() throws Exception {
        // The first item of the first menu in the menu bar opens the split pane dialog on top of
        // the frame.
        String page = session.submit(session.find("'(/menu/JMenuBar_\\d+/0/0)'"));
        assertTrue(page, page.contains("Split Pane Test"));
        assertTrue(page.contains("LEFT BUTTON"));
        // The dialog's close path removes it and returns the main page.
        page = session.submit(session.find("doSubmit\\('(/window/dialog\\d+_\\d+/close)'\\)"));
        assertFalse(page, page.contains("Split Pane Test"));
        assertTrue(page.contains("<title>Example</title>"));
    }

    @Test
    public void closingTheFrameExitsToTheExitPage() throws Exception {
        session.submit(session.find("doSubmit\\('(/window/frame\\d+_\\d+/close)'\\)"));
        // After the frame closes, the session's page is the exit address instead of markup.
        assertEquals("http://localhost/ajaxswing/Blue_docs/exit.jsp", session.page);
    }
}
