/*
 * Runs the panes application through posts and client script and checks the Swing panes on the
 * event thread. The first test posts tab, divider and internal frame values, then an ajax scroll,
 * an accordion click and a frame close. The second builds its post by running the page's own
 * script and sends it with a button click. The third renders the application under a structured
 * renderer setting. Each test opens its own session and closes it in a finally block.
 */
package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.awt.Container;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.Test;

/** The panes of PanesApp in the browser: tabs, divider, scrolling, internal frame, accordion. */
public class PanesTest {

    @Test
    public void panesTakeTheBrowsersTabDividerScrollFrameAndAccordionChoices() throws Exception {
        AgentSession session = new AgentSession("panes");
        try {
            // The grid panel's children keep the application's order: 0 tabs, 1 split, 2 scroll, 3
            // desktop, 4 accordion.
            final Container panes = (Container) ((JFrame) session.agent.getUIManager().getTopWindows().get(0)).getContentPane().getComponent(0);
            // Each id is read from the script call or handler that the page writes for that pane.
            String tabs = session.find("tabbedPaneInit\\('(JTabbedPane_\\d+)'");
            String split = session.find("new AjaxSwingSplitter\\('(JSplitPane_\\d+)'");
            String inner = session.find("new AjaxSwingWindow\\('(inner_\\d+)'");
            String scroll = session.find("onScroll=\"scrollPaneScroll\\('(JScrollPane_\\d+)'\\)");
            String accordionItem = session.find("doSubmit\\('(/event/AccordionPane_\\d+/1/\\d+)'\\)");
            // The tab path and the posted value both name tab 1.
            session.submit("/tab/" + tabs + "/1", tabs, "1");
            // The divider goes to 137 and the frame gets bounds 10,10,154,94 with its trailing
            // flags; the assert expects the frame maximized after this post.
            session.submit("update", "__HasClientChanges", "true", split, "137", inner + "Value", "10,10,154,94,10001,true,true");
            session.onEventThread(() -> {
                assertEquals(1, ((JTabbedPane) panes.getComponent(0)).getSelectedIndex());
                assertEquals(137, ((JSplitPane) panes.getComponent(1)).getDividerLocation());
                assertTrue(((JInternalFrame) ((Container) panes.getComponent(3)).getComponent(0)).isMaximum());
            });

            // H15 at 1500,1500 is not in the first page, so the scroll post must bring it.
            assertFalse(session.page.contains(">H15<"));
            // Scrolling to 1450,1500 puts H15 inside the view, and the fast answer contains it.
            String answer = session.submit("ajaxScroll", "__FastSubmit", "true", "scrollPaneId", scroll,
                "scrollLeft", "1450", "scrollTop", "1500");
            assertTrue(answer, answer.contains(">H15<") && answer.contains("\"action\":2"));

            // The accordion item's path fires its button, and the page shows the log text.
            String page = session.submit(accordionItem);
            assertTrue(page, page.contains(">item A<"));
            // Closing the window path removes the internal frame from the desktop, leaving it with
            // no children.
            session.submit("/window/" + inner + "/close");
            session.onEventThread(() -> assertEquals(0, ((Container) panes.getComponent(3)).getComponentCount()));
        } finally {
            session.close();
        }
    }

    @Test
    public void internalFrameDraggedInTheBrowserIsMovedThereThoughAButtonBeforeItFires() throws Exception {
        AgentSession session = new AgentSession("panes");
        try {
            // The returned string is split on the one space between the change flag and the
            // frame's value, so the frame's value may not contain a space.
            String inner = session.find("new AjaxSwingWindow\\('(inner_\\d+)'");
            // the client script's post, on the page in the browser, after the frame's title bar was dragged to 60,70
            String[] posted = ClientScriptTest.run("panes", session.page, "var win = document.getElementById('" + inner + "'),"
                + " form = document.getElementById('AjaxSwingForm');"
                + "win.style.left = '60px'; win.style.top = '70px'; ajaxSwingWindowChanged(win);"
                + "ajaxSwingBeforeSubmit(form, '', 'true');"
                + "return form.elements.__HasClientChanges.value + ' ' + form.elements." + inner + "Value.value;").split(" ");
            // the first button (H0 of the scroll pane) comes before the desktop
            session.submit(session.find("doSubmit\\('(/button/JButton_\\d+)'\\)"), "__HasClientChanges", posted[0], inner + "Value", posted[1]);
            // The frame stands where the script left it, 60,70, even though the post was a button
            // click.
            session.onEventThread(() -> assertEquals(new Point(60, 70), session.agent.getUIManager().getComponentByName(inner).getLocation()));
        } finally {
            session.close();
        }
    }

    @Test
    public void splitAndScrollPanesRenderUnderTheStructuredRenderer() throws Exception {
        // The structuredpanes setting renders the same application with the structured renderer.
        AgentSession session = new AgentSession("structuredpanes");
        try {
            assertTrue(session.page, session.page.contains("<title>Panes</title>"));
            // Content under the split pane and the scroll pane both reaches the page.
            assertTrue(session.page.contains(">left<") && session.page.contains(">H0<"));
            // as many spans closed as opened: the children of a null layout stand in none
            assertEquals(session.page.split("<span\\b", -1).length, session.page.split("</span>", -1).length);
        } finally {
            session.close();
        }
    }
}
