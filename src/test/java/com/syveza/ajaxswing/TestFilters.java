/*
 * Two request filters record what they see in a shared list and answer a request themselves when
 * its stop parameter names them. The router filter records each request path. For stop=router it
 * writes its text and returns false; otherwise it returns true, and its later hooks always return
 * true. The agent filter records each request action and each emulated action. It returns a
 * response page for stop=agent and null otherwise, and leaves the rendered HTML unchanged.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AgentRequestFilter;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.servlet.AppDesc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test request filters as router.requestFilterClass and agent.requestFilterClass name them: they
 * note the requests they see and answer themselves the requests whose parameter "stop" names them.
 */
public class TestFilters {

    /**
     * The list is synchronized because the filters may run on threads other than the test's. It is
     * static, so each test clears it before counting.
     */
    public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    public static class Router implements RouterRequestFilter {
        public boolean preProcessRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            seen.add("router " + req.getPathInfo());
            // Putting the literal first makes a missing stop parameter, which is null, mean "go
            // on".
            if (!"router".equals(req.getParameter("stop"))) {
                return true;
            }
            // Writing the text and returning false is how this filter answers a request itself;
            // RequestFiltersTest expects exactly this text as the response body.
            resp.getWriter().print("stopped by the router filter");
            return false;
        }

        public boolean postProcessRequest(HttpServletRequest req, HttpServletResponse resp, AppDesc appDesc,
                                          ClientAgentRemote agent, HttpRequestData requestData) {
            return true;
        }

        public boolean processResponse(HttpServletRequest req, HttpServletResponse resp, AppDesc appDesc,
                                       ClientAgentRemote agent, HttpRequestData requestData, HttpResponseData responseData) {
            return true;
        }
    }

    public static class Agent implements AgentRequestFilter {
        public HttpResponseData preProcessRequest(ClientAgent agent) {
            seen.add("agent " + agent.getRequestData().getAction());
            // A stop value other than "agent", or no value at all, returns null and leaves the
            // request to the agent.
            if (!"agent".equals(agent.getRequestData().getParams().get("stop"))) {
                return null;
            }
            HttpResponseData response = new HttpResponseData();
            response.setHtmlPage("stopped by the agent filter");
            return response;
        }

        public void postProcessRequest(ClientAgent agent, HttpResponseData responseData) {
        }

        public boolean preEmulateAction(ClientAgent agent, ActionData actionData) {
            // Returning true lets every emulated action go ahead; the entry is what
            // RequestFiltersTest sees as "emulate init".
            seen.add("emulate " + actionData.getActionString());
            return true;
        }

        public void postEmulateAction(ClientAgent agent, ActionData actionData) {
        }

        public void preRenderWindows(ClientAgent agent, List windows) {
        }

        /**
         * Returning the HTML it was given leaves the rendered page unchanged.
         */
        public String postRenderWindows(ClientAgent agent, List windows, String html) {
            return html;
        }
    }
}
