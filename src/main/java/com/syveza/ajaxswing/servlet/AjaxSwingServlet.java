package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.ClientAgent;

/**
 * What the client agent factory needs from the servlet side: creating an agent inside the servlet
 * container's JVM.
 */
public interface AjaxSwingServlet {

	public ClientAgent createClientAgent(String appName) throws Exception;
}
