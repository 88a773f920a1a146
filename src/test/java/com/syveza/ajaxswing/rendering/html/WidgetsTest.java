/*
 * Drives the widgets application through one AgentSession per test. Each test reads ids from the
 * rendered page with regular expressions, posts the requests a browser would send, and checks the
 * page the agent returns. Input values are read back through Apply's pipe-separated status line,
 * so the expected strings follow the order in which WidgetsApp's Apply listener joins them. A
 * fresh session opens before each test and closes after it, so no state carries between tests.
 */
package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each kind of component of the widgets test application renders and takes the browser's values;
 * menus, popup menus and windows run the application's actions.
 */
public class WidgetsTest {

    AgentSession session;

    @Before
    public void start() throws Exception {
        session = new AgentSession("widgets");
    }

    @After
    public void stop() {
        session.close();
    }

    /**
     * Posts the Apply button with the browser's change flag first and params after it as name,
     * value pairs, then returns the status text that starts with "values". For example, apply("a",
     * "1") posts __HasClientChanges, true, a, 1.
     */
    String apply(String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "__HasClientChanges";
        all[1] = "true";
        System.arraycopy(params, 0, all, 2, params.length);
        session.submit("/button/" + session.find("id=\"(JButton_\\d+)\""), all);
        return session.find(">(values [^<]*)<");
    }

    @Test
    public void buttonsFieldsAndAdjustablesRenderAndTakeTheirValues() throws Exception {
        String page = session.page;
        assertTrue(page.contains("title=\"Shows the values\""));
        assertTrue(page.matches("(?s).*<img src=\"http://localhost/ajaxswing/temp/iwidgets_\\d+_\\d+\\.png\\?a=\\d+\"[^>]*><span[^>]*>Icon label.*"));
        assertTrue(page.contains("<b>bold</b> and <i>italic</i>"));
        assertTrue(page.contains("make_wyzz('WidgetsApp_RichArea_"));
        assertTrue(page.contains("class=\"indeterminate-bar\"><div style=\"width:60%\"></div></div>"));
        assertTrue(page.contains("<input type=\"number\" class=\"text\" id=\"JSpinner_"));
        assertTrue(page.contains(".slider({min:0,max:100,startValue:30,axis:'horizontal',change:onSliderChange});"));
        String group = session.name("ButtonGroup");
        String large = session.find("value=\"(JRadioButton_\\d+)\"[^>]*>(?:<[^>]*>)*Large<");
        String lonely = session.find("value=\"(JRadioButton_\\d+)\"[^>]*singleRadio=\"true\"");
        assertTrue(page.contains("name=\"" + lonely + "Enabled\" value=\"2\""));
        // Clicking the toggle button before Apply makes bold read true.
        session.submit("/button/" + session.find("id=\"(JToggleButton_\\d+)\""));
        // The CRLF posted from the browser ends as one newline, which Apply shows as '/'. The
        // group takes the large radio's id as its value, and lonely is posted under its own id as
        // checked.
        String values = apply(session.name("JTextField"), "Bob", session.name("JPasswordField"), "pw",
            session.name("JFormattedTextField"), "77", session.name("JTextArea"), "one\r\ntwo", session.name("JCheckBox"), "on",
            session.name("JCheckBox") + "Enabled", "2", group, large, lonely, lonely, lonely + "Enabled", "2",
            session.name("JSlider"), "64", session.name("WidgetsApp_RichArea"), "<i>rich</i>");
        // The 5 is the spinner's start value, since no spinner value is posted; the 64 comes from
        // the slider.
        assertTrue(values, values.startsWith("values Bob|pw|77|one/two|true|true|large|true|5|64|"));
        // The rich area keeps the posted markup, which comes back HTML-escaped inside the status
        // label.
        assertTrue(values, values.endsWith("|&lt;i&gt;rich&lt;/i&gt;."));
    }

    @Test
    public void aClickedRadioButtonFiresItsActionOnce() throws Exception {
        String group = session.name("ButtonGroup");
        String large = session.find("value=\"(JRadioButton_\\d+)\"[^>]*>(?:<[^>]*>)*Large<");
        String lonely = session.find("value=\"(JRadioButton_\\d+)\"[^>]*singleRadio=\"true\"");
        List<String> fired = new ArrayList<>();
        // On the event thread, adds a listener to each of the two radios that records the radio's
        // id and selected state every time it fires.
        session.onEventThread(() -> {
            for (String radio : new String[] {large, lonely}) {
                AbstractButton button = (AbstractButton) session.agent.getUIManager().getComponentByName(radio);
                button.addActionListener(e -> fired.add(radio + " " + button.isSelected()));
            }
        });
        // what a click on a radio or its label posts when the radio has listeners; the last one on a selected radio
        session.submit("/event/" + large + "/click", "__HasClientChanges", "true", group, large, lonely + "Enabled", "2");
        session.submit("/event/" + lonely + "/click", "__HasClientChanges", "true", group, large, lonely, lonely, lonely + "Enabled", "2");
        session.submit("/event/" + large + "/click", "__HasClientChanges", "true", group, large, lonely, lonely, lonely + "Enabled", "3");
        // Each of the three clicks fires only its own radio's listener, once, with that radio
        // selected.
        assertEquals(Arrays.asList(large + " true", lonely + " true", large + " true"), fired);
    }

    @Test
    public void comboBoxesAndListsTakeTheSelection() throws Exception {
        // The editable combo is rendered as a text input holding "one", and its choice "two" calls
        // setComboValue.
        String editable = session.find("name=\"(JComboBox_\\d+)\" value=\"one\" class=\"text\" id=\"JComboBox_\\d+Value\"");
        assertTrue(session.page.contains("onclick=\"setComboValue('" + editable + "', 'two');\""));
        assertTrue(session.page, session.page.contains("/images/ajaxswing/comboButton.gif\" alt=\"&darr;\""));
        String single = session.find("id=\"(_List__\\d+)\" dynamicEventsEnabled=\"false\" singleSelection=\"true\"");
        String multiple = session.find("id=\"(_List__\\d+)\" dynamicEventsEnabled=\"false\" singleSelection=\"false\"");
        String select = session.find("<select name=(_List__\\d+)[^>]* multiple");
        // The fixed combo takes index 2 (blue) and the editable one the typed text "three". List
        // values are row indexes: single "1" selects b, and multiple "2,0,2" selects x and z in
        // list order, with the repeat counted once. The select form takes one value per chosen
        // row, p and r.
        String values = apply(session.find("<select name=(JComboBox_\\d+)"), "2", editable, "three", editable + "Enabled", "1",
            single, "1", single, "TABLEBASED", multiple, "2,0,2", multiple, "TABLEBASED", select, "0", select, "2");
        assertTrue(values, values.contains("|blue|three|[b]|[x, z]|[p, r]|"));
    }

    @Test
    public void menusAndThePopupMenuRunTheirItems() throws Exception {
        String field = session.name("JTextField");
        String popup = session.find("oncontextmenu=\"return rightClick\\(this,'(JPopupMenu_\\d+)',event\\)\"");
        // The field's popup div is not written inside the input tag.
        assertFalse(session.page, session.page.matches("(?s).*<input [^>]*<div.*"));
        assertTrue(session.page.contains("<div id=\"" + popup + "\" class=\"wcPulldownMenu\" >"));
        // Picks item 0 of menu 0 on the field, which is Clear.
        session.submit("/event/" + field + "/menu/0/0");
        assertTrue(session.page, session.page.contains(">cleared JTextField<"));
        String windows = session.find("'(/menu/JMenuBar_\\d+/1)/0'");
        // Windows index 1 opens the modeless dialog, and closing it removes it from the page.
        session.submit(windows + "/1");
        String dialog = session.find("<div id=\"(dialog\\d+_\\d+)\"[^>]* modal=\"false\"");
        session.submit("/window/" + dialog + "/close");
        assertFalse(session.page.contains("id=\"" + dialog + "\""));
        // a container's menu, shown by the application, stands after the container's tag
        session.submit(windows + "/4");
        String grid = session.find("<div [^<]*oncontextmenu=\"return rightClick\\(this,'JPopupMenu_\\d+',event\\)\"[^<]*id=\"(JPanel_\\d+)\">");
        // Item 0 of the grid's popup is Clear all.
        session.submit("/event/" + grid + "/menu/0/0");
        assertTrue(session.page, session.page.contains(">cleared all<"));
    }

    @Test
    public void dialogsMessagesFramesAndTheFileChooserOpenAndClose() throws Exception {
        String menu = session.find("'(/menu/JMenuBar_\\d+/1)/0'");
        // Windows index 0 opens the modal dialog. OK with the answer "maybe" closes it, and the
        // text appended after setVisible then follows.
        session.submit(menu + "/0");
        String dialog = session.find("<div id=\"(dialog\\d+_\\d+)\"[^>]* modal=\"true\"");
        String answer = session.find("(?s)id=\"" + dialog + "\".*?name=\"(JTextField_\\d+)\"");
        session.submit("/button/" + session.find("(?s)id=\"" + dialog + "\".*?id=\"(JButton_\\d+)\""), "__HasClientChanges", "true", answer, "maybe");
        assertTrue(session.page, session.page.contains(">dialog said maybe after modal<"));

        session.submit(menu + "/2");
        assertTrue(session.page.contains(">Hello there<"));
        // Pressing the message box's button lets showMessageDialog return.
        session.submit(session.find("doSubmit\\('(/button/OptionPane_button_\\d+)'\\)"));
        assertTrue(session.page.contains(">message closed<"));

        session.submit(menu + "/3");
        String frame = session.find("id=\"(frame\\d+_\\d+)Bar\" class=\"windowBar\" title=\"Drag to Move\">Second<");
        // The maximized frame comes back placed at 0,0 and sized 1020 by 760 pixels.
        session.submit("/window/" + frame + "/maximize", frame + "Value", "0,0,0,0,,false,true");
        assertTrue(session.page, session.page.contains("<div id=\"" + frame + "\" style=\"position:absolute;left:0px;top:0px;width:1020px;height:760px;"));

        // File index 1 is Open, and the file chooser shows as an upload input.
        session.submit(session.find("'(/menu/JMenuBar_\\d+/0/1)'"));
        assertTrue(session.page.contains("<input type=\"file\" id=\"upload.file\""));
        // Cancelling the upload makes showOpenDialog return 1, which is CANCEL_OPTION.
        session.submit("/upload/cancel");
        assertTrue(session.page, session.page.contains(">chooser 1<"));
    }
}
