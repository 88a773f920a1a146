/*
 * Renders two test applications with the structured renderer. It checks that layout comes from
 * table rows rather than absolute positions, and that template components still take posted input.
 * Each test opens its own AgentSession and closes it in finally, even when an assertion fails.
 */
package com.syveza.ajaxswing.rendering.html.structured;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.rendering.html.ColorFontMap;

import java.lang.reflect.Field;

import org.junit.Test;

/** The example's window under the structured renderer that src/test/conf/structured.properties selects. */
public class StructuredPageRendererTest {

    @Test
    public void rendersTheWindowWithLayoutTables() throws Exception {
        AgentSession session = new AgentSession("structured");
        try {
            String page = session.page;
            assertTrue(page, page.contains("<title>Example</title>"));
            // The label and the field share one table row, each in a top-aligned cell.
            assertTrue(page.matches("(?s).*<tr>\\s*<td valign=top><span [^>]*>Name:</span></td>\\s*"
                + "<td valign=top><input type=\"text\" [^>]*value=\"World\" [^>]*></td>\\s*</tr>.*"));
            assertTrue(page.matches("(?s).*<td valign=top><div id=\"JCheckBox_\\d+\" [^>]*><input type=\"checkbox\" [^>]*checked>.*"));
            assertTrue(page.contains("<nobr>Greet</nobr>"));
            // The page has no absolutely positioned element at that offset and no style text
            // ending in a null value.
            assertFalse(page.contains("position:absolute;left:0px;top:56px"));
            assertFalse(page.contains(";null"));
        } finally {
            session.close();
        }
    }

    @Test
    public void rendersTemplateComponentsAndTakesTheirInputThoughNoPositionedPageCameBefore() throws Exception {
        AgentSession session = new AgentSession("structuredwidgets");
        try {
            // as in a fresh router JVM, where no positioned page has filled the colour map: the window starts with a button
            Field classMap = ColorFontMap.class.getDeclaredField("classMap");
            classMap.setAccessible(true);
            classMap.set(null, null);
            // Renders the page again with the emptied map.
            session.submit("");
            String spinner = session.find("<span id=\"(JSpinner_\\d+)\" class=\"spinner\" style=\"[^\"]*\"");
            String list = session.find("id=\"(_List__\\d+)\" dynamicEventsEnabled=\"false\" singleSelection=\"true\"");
            // The spinner takes its value through its TextBox field. The list value "1" with
            // TABLEBASED selects the second row.
            session.submit("/button/" + session.find("id=\"(JButton_\\d+)\""), "__HasClientChanges", "true",
                spinner + "TextBox", "8", list, "1", list, "TABLEBASED");
            // The posted 8 and the list's row b both appear in the status line.
            assertTrue(session.page, session.find(">(values [^<]*)<").contains("|8|30|red|one|[b]|"));
        } finally {
            session.close();
        }
    }
}
