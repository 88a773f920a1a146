/*
 * Integration tests of the ready components, each run against a fresh agent session for the "ui"
 * configuration. A test reads element ids or action paths from the rendered page with regular
 * expressions, submits them with posted field values and checks the HTML or script returned.
 * Posting client values goes with the "__HasClientChanges" flag set to "true". One test changes
 * the Swing tree directly on the event thread and then asks for a refresh.
 */
package com.syveza.ajaxswing.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ready components in UiApp, with CustomControlProcessor registered as renderer, updater and
 * emulator (src/test/conf/ui.properties) and the CustomTextField template of custom-component.
 */
public class UiApiTest {

    /**
     * Created before and closed after every test, so no test sees changes another test made.
     */
    AgentSession session;

    @Before
    public void start() throws Exception {
        session = new AgentSession("ui");
    }

    @After
    public void stop() {
        session.close();
    }

    @Test
    public void customControlIsRenderedAndUpdatedByItsProcessor() throws Exception {
        // (?s) lets .*? cross line breaks; the lazy match ends at the first "</div>" that is
        // followed by a second "</div>".
        String control = session.find("(?s)(<div id=\"control_\\d+\".*?</div>\\s*</div>)");
        // The captured markup is the failure message, so a mismatch shows the rendered control.
        assertTrue(control, control.contains("left:51px;top:6px;white-space:nowrap;color:#d0d0d0\">Custom text</span>"));
        assertTrue(control.contains("document.title = 'Custom Control is 3D enabled';"));
        String box = session.name("JCheckBox");
        // Empty action with the check box's "Enabled" value posted as "3"; afterwards the title
        // reports 3D disabled and the grey text colour is gone.
        String page = session.submit("", "__HasClientChanges", "true", box + "Enabled", "3");
        assertTrue(page, page.contains("document.title = 'Custom Control is 3D disabled';"));
        assertFalse(page.contains("color:#d0d0d0"));
    }

    @Test
    public void emulatorKeepsTheFixedDialogOpenUntilItsButton() throws Exception {
        assertTrue(session.submit(session.find("'(/button/fixed_\\d+)'")).contains(">Fixed Dialog</div>"));
        // The dialog's window close action comes back with the intercepted-close message instead
        // of closing the dialog.
        String page = session.submit(session.find("doSubmit\\('(/window/dialog\\d+_\\d+/close)'\\)"));
        assertTrue(page, page.contains(">Intercepted Close action</div>"));
        // Once the dialog's own JButton is submitted, the intercepted message no longer appears.
        assertFalse(session.submit(session.find("'(/button/JButton_\\d+)'")).contains("Intercepted"));
    }

    @Test
    public void customTemplateRendersTheCustomTextField() throws Exception {
        // The whole input tag must match exactly, including the template's class and its 246 by 33
        // size; only the id is captured.
        String field = session.find("<input type=\"text\" id=\"(field_\\d+)\" name=\"field_\\d+\" class=\"text customTextField\""
            + " style=\"position:absolute;left:0px;top:0px;width:246px;height:33px;z-index:1000\"  value=\"custom field\">");
        // Text with angle brackets is posted with the Show button, so the status span and the
        // field's value must both come back escaped.
        String page = session.submit(session.find("'(/button/show_\\d+)'"), "__HasClientChanges", "true", field, "typed <here>");
        assertTrue(page, page.contains(">field typed &lt;here&gt;</span>"));
        assertTrue(page.contains("value=\"typed &lt;here&gt;\""));
    }

    @Test
    public void spinnerSubclassRenderedFirstUsesTheSpinnerTemplate() throws Exception {
        JFrame frame = (JFrame) session.agent.getUIManager().getTopWindows().get(0);
        // The trailing {} makes an anonymous JSpinner subclass; it is added on the event thread,
        // then "refresh" re-renders the frame.
        session.onEventThread(() -> frame.getContentPane().add(new JSpinner(new SpinnerNumberModel(4, 0, 9, 1)) {}, BorderLayout.SOUTH));
        String page = session.submit("refresh");
        // The model's value 4, minimum 0 and maximum 9 must come through as input attributes.
        assertTrue(page, page.matches("(?s).*class=\"spinner\".*<input type=\"number\" class=\"text\" [^>]*value=\"4\" min=\"0\" max=\"9\".*"));
    }

    @Test
    public void accordionSwitchesPanesAndClicksItsMenuButton() throws Exception {
        // The first page opens the accordion on pane 0.
        assertTrue(session.page.contains("change:accordionOnChange,active:0});"));
        String accordion = session.name("accordion");
        // The event for pane 1 is posted with the accordion's own field set to "1"; the page then
        // reports the menu button's text and active pane 1.
        String page = session.submit(session.find("'(/event/accordion_\\d+/1/\\d+)'"), accordion, "1");
        assertTrue(page, page.contains(">hello from the accordion</span>"));
        assertTrue(page.contains("change:accordionOnChange,active:1});"));
    }

    @Test
    public void awtPanelChangesUserThroughItsLoginDialog() throws Exception {
        String page = session.submit(session.find("'(/button/awt_\\d+)'"));
        assertTrue(page, page.contains(">Status: not logged in</span>"));
        page = session.submit(session.find("'(/button/button0_\\d+_\\d+)'"));
        assertTrue(page, page.contains(">Dialog1</div>"));
        // Fills the dialog's text field with "Bob", selects "2" in the list and in the choice,
        // then presses the dialog's button.
        session.submit(session.find("'(/button/button1_\\d+_\\d+)'"), "__HasClientChanges", "true",
            session.find("name=\"(textfield1_\\d+_\\d+)\""), "Bob", session.name("_List_list0"), "2",
            session.name("choice0"), "2");
        // The result is checked on a separate refresh, not on the page the submit returned.
        page = session.submit("refresh");
        assertTrue(page, page.contains(">Bob logged in!</span>"));
        assertTrue(page.matches("(?s).*<textarea [^>]*>\\s*Linux - Mars</textarea>.*"));
        assertFalse(page.contains(">Dialog1</div>"));
    }
}
