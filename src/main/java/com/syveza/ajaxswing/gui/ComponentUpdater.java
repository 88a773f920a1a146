/*
 * Per-class strategy that ComponentProcessor calls for each visited component: updateComponent
 * decides whether iteration continues, and postUpdateComponent makes a follow-up call.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;

import java.awt.Component;

public interface ComponentUpdater{
	
	/**
	 * Returns true if iteration should continue
	 */	
	public boolean updateComponent(Component c, HttpRequestData data, ActionData actionData) throws Exception;

	public void postUpdateComponent(Component c, HttpRequestData data,	ActionData actionData);
	
}
