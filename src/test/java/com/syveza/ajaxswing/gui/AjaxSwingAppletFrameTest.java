/*
 * Starts an agent for the "applet" configuration and checks four things: its first top window is
 * the applet frame with the expected title and size; the page shows the applet's greeting built
 * from its parameter and document base; pressing its button by an Ajax post returns a script; and
 * that script opens help.html in a new browser window.
 */
package com.syveza.ajaxswing.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.awt.Frame;

import org.junit.Test;

/** An application configured with agent.runAsApplet runs in the applet frame with its stub and context. */
public class AjaxSwingAppletFrameTest {

    @Test
    public void appletRunsInItsFrameWithItsParametersAndOpensDocuments() throws Exception {
        AgentSession session = new AgentSession("applet");
        try {
            Frame frame = (Frame) session.agent.getUIManager().getTopWindows().get(0);
            assertTrue(frame instanceof AjaxSwingAppletFrame);
            assertEquals("Applet", frame.getTitle());
            assertEquals(320, frame.getWidth());
            assertEquals(120, frame.getHeight());
            assertTrue(session.page, session.page.contains(">hello from http://localhost/docs/<"));
            // The button's id is read from the rendered page by its pattern, and the escaped
            // script in the Ajax answer is what the assertion below matches.
            String answer = session.submit("/button/" + session.find("id=\"(button\\d+_\\d+_\\d+)\""), "__Ajax", "true");
            assertTrue(answer, answer.contains("\"script\":\"open(\\\"http:\\/\\/localhost\\/help.html\\\",\\\"_blank\\\");"));
        } finally {
            session.close();
        }
    }
}
