package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.core.AppProperties;

/**
 * License start-up shared by the agent and the router: reads the license file of the
 * installation through AjaxSwingSecurityManager.
 */
public class ClientAgentBase
{
	public static AppProperties initLicense(boolean trace)
	{
		return AjaxSwingSecurityManager.initLicense(trace);
	}
}
