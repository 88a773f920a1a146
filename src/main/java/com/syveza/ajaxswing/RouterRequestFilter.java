package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.servlet.AppDesc;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hook around the router's request handling, named by router.requestFilterClass in
 * default.properties. Each method returns false when the filter has written the response itself,
 * which stops the router's own processing of the request.
 */
public interface RouterRequestFilter {

    /**
     * Called first, before the request is parsed or the content type is set.
     */
    public boolean preProcessRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException;

    /**
     * Called once the request data is parsed, before the request goes to the agent. The agent is
     * null when the session has none yet.
     */
    public boolean postProcessRequest(HttpServletRequest req, HttpServletResponse resp, AppDesc appDesc,
                                      ClientAgentRemote agent, HttpRequestData requestData) throws Exception;

    /**
     * Called with the agent's response, before it is written to the browser.
     */
    public boolean processResponse(HttpServletRequest req, HttpServletResponse resp, AppDesc appDesc,
                                   ClientAgentRemote agent, HttpRequestData requestData,
                                   HttpResponseData responseData) throws Exception;
}
