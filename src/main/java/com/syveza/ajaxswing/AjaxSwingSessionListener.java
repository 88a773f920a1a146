package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgentRemote;

/**
 * Receives the creation and destruction of client sessions in the router, see
 * {@link AjaxSwingManager#setAjaxSwingSessionListener}. The client id is the one the router keeps
 * in the HTTP session.
 */
public interface AjaxSwingSessionListener {

    public void beforeCreate();

    public void afterCreate(int clientId, ClientAgentRemote agent);

    public void beforeDestroy(int clientId, ClientAgentRemote agent);

    public void afterDestroy(int clientId, ClientAgentRemote agent);
}
