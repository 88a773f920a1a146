package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.core.TraceMgr;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * A custom RepaintManager that does not track dirty regions; invalidated components
 * only make the agent flag that the browser needs an update.
 */

public class AjaxSwingRepaintManager extends RepaintManager {

	public AjaxSwingRepaintManager(ClientAgent agent) {
		super();
		TraceMgr.trace(this,"constructor");
		this.agent=agent;
	}
	
	public ClientAgent getAgent(){
		return agent;
	}

	public void shutdown() {
		agent=null;
	}
	
	protected ClientAgent agent;

	/**
	 * getDirtyRegion returns this same instance to every caller, so a caller that modifies it
	 * changes the result for all later calls.
	 */
	private Rectangle emptyRectangle= new Rectangle(0,0,0,0);

	/**
	 * Dirty regions are dropped, so nothing is ever queued for painting.
	 */
	public void addDirtyRegion(JComponent c, int x, int y, int w, int h){
	}
	
	public synchronized void addInvalidComponent(JComponent invalidComponent){
		// The message is built only when level 9 tracing is on, which avoids string concatenation
		// on every invalidation.
		if (TraceMgr.getCutoffLevel()>=9) {
			TraceMgr.trace(this,"addInvalidComponent " + NameUtils.getComponentName(invalidComponent),9);
		}

		// outside of a request, mark that the browser needs a refresh
		if (!getAgent().isRequestActive()) {
			getAgent().setUpdateBrowser(true);
		}
	}
	public Rectangle getDirtyRegion(JComponent component) {
		// no dirty region is ever tracked
		return emptyRectangle;
	}
	
	public boolean isCompletelyDirty(JComponent component) {
		return false;
	}
	
	public boolean isDoubleBufferingEnabled() {
		return super.isDoubleBufferingEnabled();
	}
	
	public void markCompletelyClean(JComponent component) {
		TraceMgr.trace(this,"markCompletelyClean",10);
	}
	
	public void markCompletelyDirty(JComponent component) {
		TraceMgr.trace(this,"markCompletelyDirty",10);
	}
	
	/**
	 * Nothing is painted here. The calling thread is only bound to this agent.
	 */
	public void paintDirtyRegions() {
		TraceMgr.trace(this,"paintDirtyRegions",9);
		// bind the current thread to this agent
		ClientAgentManager.setMyAgent(Thread.currentThread(),agent);
	}
	
	public synchronized void removeInvalidComponent(JComponent component) {
		TraceMgr.trace(this,"removeInvalidComponent",9);
	}
	
	/**
	 * Does nothing, so components passed to addInvalidComponent are never validated by this
	 * manager.
	 */
	public void  validateInvalidComponents() {
		TraceMgr.trace(this,"validateInvalidComponents",9);
	}
	
}
