/*
 * Walks a window's components as a ContainerIterator listener, looking for the event source named
 * in a "/event/<name>/..." action string and otherwise passing each component to the
 * ComponentUpdater that the WindowUpdater picks for its class. When the source is found, it is
 * stored as the action object and iteration stops. Once the request has no client changes and the
 * action is found or processed, updates are skipped for every component except popup menus.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.core.TraceMgr;
import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;

import javax.swing.JPopupMenu;

public class ComponentProcessor implements ContainerIterator.Listener{

	/**
	 * Stays null unless the action string starts with "/event/", so then no component matches by
	 * name.
	 */
	protected String eventSourceName;
	protected HttpRequestData data;
	protected ActionData actionData;
	protected WindowUpdater windowUpdater;

	public ComponentProcessor(HttpRequestData data, ActionData actionData,WindowUpdater windowUpdater){
		this.data=data;
		this.actionData=actionData;
		this.windowUpdater=windowUpdater;		
		// Keeps only the segment after "/event/": "/event/okButton/click" and "/event/okButton"
		// both give "okButton".
		if (actionData.getActionString().startsWith("/event/")){
			eventSourceName = actionData.getActionString().substring("/event/".length());
			int nextSlashIndex = eventSourceName.indexOf('/');
			if (nextSlashIndex != -1)
				eventSourceName = eventSourceName.substring(0, nextSlashIndex);
			if ( TraceMgr.getCutoffLevel()>=6 )
				TraceMgr.trace(this, "Event source name determined as "+eventSourceName, 6);
		}
	}
	
	@Override
	public boolean processComponent(Component c) throws Exception{
		boolean continueIteration=true;
		// Matching is by NameUtils name, so the first component with that name becomes the action
		// object.
		if (c!=null && eventSourceName!=null && eventSourceName.equals(NameUtils.getComponentName(c))){
			if ( TraceMgr.getCutoffLevel()>=6 )
				TraceMgr.trace(this, "Found event source component "+NameUtils.getComponentName(c), 6);
			actionData.setActionObject(c);
			return false; // event source component found, stop iterating
		} else {
			// Popup menus are still updated after the stop condition holds.
			if ( !shouldStopUpdates() || c instanceof JPopupMenu ){
				ComponentUpdater updater=windowUpdater.getComponentUpdater(c.getClass());
				continueIteration=updater.updateComponent(c, data, actionData);
				// Rechecked after the update because the updater may mark the action processed, as
				// SnapshotUpdater does.
				if (shouldStopUpdates()){
					TraceMgr.trace(this, "Stopping component processing because there are no client changes and action component is found");
					continueIteration=false;					
				}
			}
		}
		return continueIteration;
	}
	

	/**
	 * True only when the request has no client changes and the action is either processed or has a
	 * target component.
	 */
	protected boolean shouldStopUpdates(){
		// if no client changes and action component found or action already processed -- stop
		return !data.hasClientChanges() && (actionData.isProcessed() || actionData.getActionObject()!=null);
	}

	@Override
	public void postProcessComponent(Component c) {
		// Looks up the updater by runtime class, the same way processComponent does.
		ComponentUpdater updater=windowUpdater.getComponentUpdater(c.getClass());
		updater.postUpdateComponent(c,data,actionData);
	}
}
