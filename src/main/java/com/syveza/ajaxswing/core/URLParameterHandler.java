package com.syveza.ajaxswing.core;

/**
 * Called for each request that carries the parameter it is registered under with
 * ClientAgent.addURLParamHandler.
 */
public interface URLParameterHandler
{
    void handle(ClientAgent agent, HttpRequestData requestData, String paramKey, Object value);
}
