/*
 * Installs the TestFilters filters through application properties and checks what each one sees
 * and how it answers. The router filter is set on the default properties before the router starts.
 * It sees both page requests and answers the one with stop=router itself. The agent filter is set
 * on the files application only while its session starts. It sees the start, the first request and
 * the Download click, which it answers itself, so no download file is made.
 */
package com.syveza.ajaxswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AjaxSwingRouterTest.Browser;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;

import java.util.List;

import org.junit.Test;

/** router.requestFilterClass and agent.requestFilterClass naming the test filters (TestFilters). */
public class RequestFiltersTest {

    @Test
    public void theRouterFilterSeesEachRequestAndCanAnswerItItself() throws Exception {
        AgentSession.reloadConf();
        AjaxSwingProperties defaults = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
        defaults.setProperty("router.requestFilterClass", TestFilters.Router.class.getName());
        // the router reads the setting when it makes its servlet helper, at its start
        AjaxSwingRouterTest.startRouter();
        try {
            // The shared list is cleared after the router starts, so only the two page requests
            // below are counted.
            TestFilters.seen.clear();
            Browser browser = new Browser();
            assertTrue(browser.request("/apps/files", null).contains("AjaxSwingInitData"));
            assertEquals("stopped by the router filter", browser.request("/apps/files?stop=router", null));
            // Both entries show the same path because the stop parameter travels in the query
            // string, not the path.
            assertEquals(List.of("router /files", "router /files"), TestFilters.seen);
        } finally {
            AjaxSwingRouterTest.stopRouter();
        }
    }

    @Test
    public void theAgentFilterSeesTheStartAndEachRequestAndCanAnswerItItself() throws Exception {
        AgentSession.loadConf();
        AjaxSwingProperties files = AjaxSwingPropertiesManager.getInstance().getAppProperties("files");
        files.setProperty("agent.requestFilterClass", TestFilters.Agent.class.getName());
        TestFilters.seen.clear();
        AgentSession session;
        try {
            session = new AgentSession("files");
        } finally {
            // The setting is removed as soon as the session exists, so later files sessions get no
            // filter. The agent made here still calls the filter it already has, as the Download
            // entry below shows.
            files.remove("agent.requestFilterClass");
        }
        try {
            String download = FilesAndSessionsTest.button(session.page, "Download");
            assertEquals("stopped by the agent filter", session.submit(download, "stop", "agent"));
            // The first entry comes from preEmulateAction for the init action. Then
            // preProcessRequest records the start request's empty action and the button's action.
            assertEquals(List.of("emulate init", "agent ", "agent " + download), TestFilters.seen);
            // Answering the click in the filter keeps the Download listener from running, so no
            // temp file gets registered.
            assertTrue(session.agent.getTempFiles().isEmpty());
        } finally {
            session.close();
        }
    }
}
