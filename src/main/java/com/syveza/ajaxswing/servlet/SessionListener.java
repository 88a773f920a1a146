package com.syveza.ajaxswing.servlet;

/**
 * Told by the SessionManager when a session has been idle longer than its timeout.
 */
public interface SessionListener {

	/**
		@param session - the session object the agent was registered under
	*/
	public void sessionExpired(Object session);
}
