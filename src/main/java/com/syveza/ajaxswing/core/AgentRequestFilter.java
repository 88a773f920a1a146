package com.syveza.ajaxswing.core;

import java.util.List;

/**
 * Hook an application can configure (agent.requestFilterClass) to watch or take over the requests
 * of its agent.
 */
public interface AgentRequestFilter
{
    /** A non-null response is sent as it is, and the request is not processed further. */
    HttpResponseData preProcessRequest(ClientAgent agent);

    void postProcessRequest(ClientAgent agent, HttpResponseData responseData);

    /** Returning false skips the emulation of the action (for "init", the start of the application). */
    boolean preEmulateAction(ClientAgent agent, ActionData actionData);

    void postEmulateAction(ClientAgent agent, ActionData actionData);

    void preRenderWindows(ClientAgent agent, List windows);

    /** Returns the HTML to send in place of the rendered html. */
    String postRenderWindows(ClientAgent agent, List windows, String html);
}
