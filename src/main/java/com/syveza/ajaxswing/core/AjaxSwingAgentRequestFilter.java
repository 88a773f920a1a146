/*
 * Forwards each agent request hook to an optional delegate filter set through setDelegate, and
 * uses a default when none is set. Without a delegate, preProcessRequest yields null so normal
 * processing goes on, and the void hooks do nothing. The delegate field is read on every call, so
 * a change takes effect on the next hook.
 */
package com.syveza.ajaxswing.core;

import java.util.List;

/**
 * The filter every agent has: passes each call on to the application's filter when one is set,
 * and otherwise lets the request go its normal way.
 */
public class AjaxSwingAgentRequestFilter implements AgentRequestFilter
{
    protected AgentRequestFilter delegate;

    public AjaxSwingAgentRequestFilter()
    {
    }

    /**
     * Passing null clears the delegate and brings back the defaults.
     */
    public void setDelegate(AgentRequestFilter delegate)
    {
        this.delegate = delegate;
    }

    public HttpResponseData preProcessRequest(ClientAgent agent)
    {
        return delegate == null ? null : delegate.preProcessRequest(agent);
    }

    public void postProcessRequest(ClientAgent agent, HttpResponseData responseData)
    {
        if (delegate != null)
        {
            delegate.postProcessRequest(agent, responseData);
        }
    }

    public boolean preEmulateAction(ClientAgent agent, ActionData actionData)
    {
        // With no delegate this yields true, so the action runs; otherwise the delegate's answer
        // decides.
        return delegate == null || delegate.preEmulateAction(agent, actionData);
    }

    public void postEmulateAction(ClientAgent agent, ActionData actionData)
    {
        if (delegate != null)
        {
            delegate.postEmulateAction(agent, actionData);
        }
    }

    public void preRenderWindows(ClientAgent agent, List windows)
    {
        if (delegate != null)
        {
            delegate.preRenderWindows(agent, windows);
        }
    }

    public String postRenderWindows(ClientAgent agent, List windows, String html)
    {
        // Without a delegate the rendered html is returned unchanged.
        return delegate == null ? html : delegate.postRenderWindows(agent, windows, html);
    }
}
