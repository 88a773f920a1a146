package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.awt.Container;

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
            final Container panes = (Container) ((JFrame) session.agent.getUIManager().getTopWindows().get(0)).getContentPane().getComponent(0);
            String tabs = session.find("tabbedPaneInit\\('(JTabbedPane_\\d+)'");
            String split = session.find("new AjaxSwingSplitter\\('(JSplitPane_\\d+)'");
            String inner = session.find("new AjaxSwingWindow\\('(inner_\\d+)'");
            String scroll = session.find("onScroll=\"scrollPaneScroll\\('(JScrollPane_\\d+)'\\)");
            String accordionItem = session.find("doSubmit\\('(/event/AccordionPane_\\d+/1/\\d+)'\\)");
            session.submit("/tab/" + tabs + "/1", tabs, "1");
            session.submit("update", "__HasClientChanges", "true", split, "137", inner + "Value", "10,10,154,94,10001,true,true");
            session.onEventThread(() -> {
                assertEquals(1, ((JTabbedPane) panes.getComponent(0)).getSelectedIndex());
                assertEquals(137, ((JSplitPane) panes.getComponent(1)).getDividerLocation());
                assertTrue(((JInternalFrame) ((Container) panes.getComponent(3)).getComponent(0)).isMaximum());
            });

            assertFalse(session.page.contains(">H15<"));
            String answer = session.submit("ajaxScroll", "__FastSubmit", "true", "scrollPaneId", scroll,
                "scrollLeft", "1450", "scrollTop", "1500");
            assertTrue(answer, answer.contains(">H15<") && answer.contains("\"action\":2"));

            String page = session.submit(accordionItem);
            assertTrue(page, page.contains(">item A<"));
            session.submit("/window/" + inner + "/close");
            session.onEventThread(() -> assertEquals(0, ((Container) panes.getComponent(3)).getComponentCount()));
        } finally {
            session.close();
        }
    }

    @Test
    public void splitAndScrollPanesRenderUnderTheStructuredRenderer() throws Exception {
        AgentSession session = new AgentSession("structuredpanes");
        try {
            assertTrue(session.page, session.page.contains("<title>Panes</title>"));
            assertTrue(session.page.contains(">left<") && session.page.contains(">H0<"));
        } finally {
            session.close();
        }
    }
}
