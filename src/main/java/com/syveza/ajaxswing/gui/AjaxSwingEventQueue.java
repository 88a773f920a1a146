/*
 * Captures one invocation event per trap: setTrapInvocationEvent resets the slot, dispatchEvent
 * fills it only while empty, and clearTrappedInvocationEvent re-arms it without toggling the flag;
 * every event is still dispatched normally.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.AWTEvent;
import java.awt.AWTHelper;
import java.awt.EventQueue;
import java.awt.event.InvocationEvent;

/**
 * The custom event queue for our agent.
 * <p>
 * When trapping is enabled it remembers the first InvocationEvent dispatched after trapping
 * was switched on.
 */

public class AjaxSwingEventQueue extends SchedulingEventQueue {
	
	public AjaxSwingEventQueue(ClientAgent agent) {
		clientAgent=agent;
	}
	
	public ClientAgent getClientAgent(){
		return clientAgent;
	}
	ClientAgent clientAgent;
	
	public InvocationEvent getTrappedInvocationEvent(){
		return trappedInvocationEvent;
	}
	
	public void clearTrappedInvocationEvent(){
		trappedInvocationEvent=null;
	}
	InvocationEvent trappedInvocationEvent;
	
	public boolean isTrapInvocationEvent() {
		return trapInvocationEvent;
	}
	public void setTrapInvocationEvent(boolean b) {
		trapInvocationEvent=b;
		// Switching trapping either way discards any earlier capture, so a stale event is never
		// returned.
		trappedInvocationEvent=null;
	}
	boolean trapInvocationEvent;
	
	public void shutdown() {
		AWTHelper.stopDispatching(this);
		clientAgent=null;
	}
	
	 protected void dispatchEvent(AWTEvent event) {
        if ( isTrapInvocationEvent() &&
	        event instanceof InvocationEvent &&
	        trappedInvocationEvent==null) {
	        	trappedInvocationEvent=(InvocationEvent)event; 
	    }
	   super.dispatchEvent(event);
	 }
}
