/*
 * Drives the "widgets" configuration with posted form values and reads back the rendered page to
 * show how check boxes, radio buttons, editable combo boxes, sliders and text fields take browser
 * input. Each session test closes its agent in finally. The spinner test needs no agent: it calls
 * the renderer's updateComponent with a request and an action built by the two helpers at the end.
 */
package com.syveza.ajaxswing.gui.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.html.DefaultJSpinnerRenderer;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

/** How the updaters read the values the browser posts for buttons, combo boxes, sliders and spinners. */
public class DefaultJComponentUpdaterTest {

    /**
     * Looks for the check box input named box rendered with a bare checked attribute; (?s) lets .*
     * run across the page's line breaks.
     */
    static boolean checked(AgentSession session, String box) {
        return session.page.matches("(?s).*<input type=\"checkbox\" name=\"" + box + "\"[^>]* checked>.*");
    }

    @Test
    public void checkBoxIsSetByItsPresenceWithinTheModeItsEnabledFieldAllows() throws Exception {
        AgentSession session = new AgentSession("widgets");
        try {
            String box = session.name("JCheckBox");
            // The companion field box+"Enabled" carries a mode. By the assertions, 3 can only
            // unselect, 2 can only select, and 1 sets the state from whether the box's own field
            // was posted.
            String mode = box + "Enabled";
            session.submit("", "__HasClientChanges", "true", mode, "3", box, "on");
            // Even with the box posted as "on", mode 3 leaves it unselected.
            assertFalse("3 only unselects", checked(session, box));
            session.submit("", "__HasClientChanges", "true", mode, "2", box, "on");
            assertTrue("2 selects", checked(session, box));
            // Mode 2 with no box field keeps the selection made by the previous post.
            session.submit("", "__HasClientChanges", "true", mode, "2");
            assertTrue("2 never unselects", checked(session, box));
            // Under mode 1 the missing box field unselects it.
            session.submit("", "__HasClientChanges", "true", mode, "1");
            assertFalse("1 follows the presence", checked(session, box));

            // The radio button's input carries its own name as its value, so posting that name
            // under itself marks it as checked.
            String lonely = session.find("value=\"(JRadioButton_\\d+)\"[^>]*singleRadio=\"true\"");
            // Selecting under mode 2 makes the page render the Enabled field as 3, so the next
            // post may only unselect. Posting mode 3 without the field then unselects it, and the
            // page renders 2 again.
            session.submit("", "__HasClientChanges", "true", lonely, lonely, lonely + "Enabled", "2");
            assertTrue(session.page.contains("name=\"" + lonely + "Enabled\" value=\"3\""));
            session.submit("", "__HasClientChanges", "true", lonely + "Enabled", "3");
            assertTrue(session.page.contains("name=\"" + lonely + "Enabled\" value=\"2\""));
        } finally {
            session.close();
        }
    }

    @Test
    public void comboTextNeedsTheEnabledMarkerAndSliderValuesStayInRange() throws Exception {
        AgentSession session = new AgentSession("widgets");
        try {
            // The editable combo is found by its initial text "one".
            String editable = session.find("name=\"(JComboBox_\\d+)\" value=\"one\"");
            String slider = session.name("JSlider");
            // Without the Enabled marker the typed combo text is dropped. The slider's 250 lies
            // past its maximum of 100, so it is held at 100.
            session.submit("", "__HasClientChanges", "true", editable, "ignored", slider, "250");
            assertTrue(session.page.contains("name=\"" + editable + "\" value=\"one\""));
            assertTrue(session.page.contains(".slider({min:0,max:100,startValue:100,"));
            // With marker 1 the typed text is taken; the slider's -5 is held at its minimum, 0.
            session.submit("", "__HasClientChanges", "true", editable, "typed", editable + "Enabled", "1", slider, "-5");
            assertTrue(session.page.contains("name=\"" + editable + "\" value=\"typed\""));
            assertTrue(session.page.contains(".slider({min:0,max:100,startValue:0,"));
        } finally {
            session.close();
        }
    }

    @Test
    public void everyEnterInAFieldRunsItsActionOnceWithoutAnError() throws Exception {
        AgentSession session = new AgentSession("widgets");
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // The trace stream collects the agent's output only while this block runs.
        try (AutoCloseable traced = AgentSession.traceTo(trace)) {
            String field = session.name("JTextField");
            // Both posts send the same action for the field with the text "Bob". The status label
            // gains "entered Bob" once per post, so it reads twice after two posts.
            session.submit("/event/" + field + "/action", "__HasClientChanges", "true", field, "Bob");
            session.submit("/event/" + field + "/action", "__HasClientChanges", "true", field, "Bob");
            assertTrue(session.page, session.page.contains(">status entered Bob entered Bob<"));
            // Handling the field's action path must not log it as unsupported.
            assertFalse(trace.toString(), trace.toString().contains("Unsupported action"));
        } finally {
            session.close();
        }
    }

    @Test
    public void spinnerTakesAWholeNumberOrEpochMilliseconds() throws Exception {
        // The spinner renderer also acts as the updater here, fed by a hand-built request.
        DefaultJSpinnerRenderer updater = new DefaultJSpinnerRenderer();
        JSpinner number = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
        // A number spinner reads its name+"TextBox" parameter: "7" sets the value 7.
        updater.updateComponent(number, request(NameUtils.getComponentName(number) + "TextBox", "7"), action());
        assertEquals(7, number.getValue());
        // "7.5" is not a whole number, so the value stays 7.
        updater.updateComponent(number, request(NameUtils.getComponentName(number) + "TextBox", "7.5"), action());
        assertEquals(7, number.getValue());
        JSpinner date = new JSpinner(new SpinnerDateModel());
        // A date spinner reads name+"-dateSpinnerValue" as milliseconds since the epoch: 86400000
        // is one day past it.
        updater.updateComponent(date, request(NameUtils.getComponentName(date) + "-dateSpinnerValue", "86400000"), action());
        assertEquals(new Date(86400000), date.getValue());
    }

    /**
     * Wraps a single name and value as the request's parameter map.
     */
    static HttpRequestData request(String name, String value) {
        HashMap params = new HashMap();
        params.put(name, value);
        HttpRequestData data = new HttpRequestData();
        data.setParams(params);
        return data;
    }

    /**
     * An ActionData whose action string is "update".
     */
    static ActionData action() {
        ActionData action = new ActionData();
        action.setActionString("update");
        return action;
    }
}
