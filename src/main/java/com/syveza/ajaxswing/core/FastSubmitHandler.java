package com.syveza.ajaxswing.core;

/**
 * Answers a fast submit (a request with __FastSubmit) for the action it is registered under with
 * ClientAgent.addFastSubmitHandler, writing its answer into the agent's response data.
 */
public interface FastSubmitHandler
{
    void handle(ClientAgent agent, HttpRequestData requestData, String actionKey);
}
