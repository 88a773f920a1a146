package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * <p>An InternalFrameListener that sets the updateBrowser flag of the client agent, when no request is active,
 * after an internal frame is opened, closed, activated, deactivated, iconified or deiconified.
 */
public class AjaxSwingInternalFrameListener implements InternalFrameListener {

	/**
	 * Every event except closing dereferences the agent, so it must not be null.
	 */
	protected ClientAgent	agent;

	public AjaxSwingInternalFrameListener(ClientAgent agent) {
		this.agent = agent;
	}

	public void internalFrameActivated(InternalFrameEvent e) {
		checkUpdateBrowser( );
	}

	public void internalFrameClosed(InternalFrameEvent e) {
		checkUpdateBrowser( );
	}

	/**
	 * Closing triggers no update; the closed event does, if the frame actually closes.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
		checkUpdateBrowser( );
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
		checkUpdateBrowser( );
	}

	public void internalFrameIconified(InternalFrameEvent e) {
		checkUpdateBrowser( );
	}

	public void internalFrameOpened(InternalFrameEvent e) {
		checkUpdateBrowser( );
	}

	/**
	 * The flag is only ever set here, never cleared, and only while no request is active.
	 */
	protected void checkUpdateBrowser() {
		System.out.println("*** CALLED");
		if(!agent.isRequestActive( )) {
			agent.setUpdateBrowser(true);
		}
	}
}
