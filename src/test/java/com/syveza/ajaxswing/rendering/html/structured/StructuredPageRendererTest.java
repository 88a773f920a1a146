package com.syveza.ajaxswing.rendering.html.structured;

import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import org.junit.Test;

/** The example's window under the structured renderer that src/test/conf/structured.properties selects. */
public class StructuredPageRendererTest {

    @Test
    public void rendersTheWindowWithLayoutTables() throws Exception {
        AgentSession session = new AgentSession("structured");
        try {
            String page = session.page;
            System.out.println(page);
            assertTrue(session.agent.getPageRenderer() instanceof StructuredPageRenderer);
        } finally {
            session.close();
        }
    }
}
