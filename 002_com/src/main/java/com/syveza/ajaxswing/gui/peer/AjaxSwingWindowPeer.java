/*
 * Adapts an AWT window to a browser-rendered session by forwarding show, hide, front and back
 * requests to the UI manager of a client agent instead of a native window system. show() records
 * the calling agent and that agent's prime thread against this peer, and hide(), toFront(),
 * toBack() and getMyThread() read those records back, so show() has to run first for them to act.
 * setBounds() turns real changes of position or size into posted COMPONENT_MOVED and
 * COMPONENT_RESIZED events. Most other peer operations are empty because there is no native window
 * to update.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.ThreadManager;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.peer.WindowPeer;

public class AjaxSwingWindowPeer extends AjaxSwingContainerPeer implements WindowPeer {

    public AjaxSwingWindowPeer(Window target) {
        super(target);
    }

	@Override
	public void toFront() {
	    TraceMgr.trace(this, "toFront", 6);
		// The thread is null before show() or after hide(), and in that case the request is
		// silently ignored.
		AjaxSwingThread ct = getMyThread();
		if (ct == null)
			return;
		ClientAgent ca = ct.getClientAgent();
		ca.getUIManager().windowToFront((Window)target);
	}

	@Override
	public void toBack() {
	    TraceMgr.trace(this, "toBack", 6);
		// Like toFront(), this does nothing unless show() has bound a thread to this peer.
		AjaxSwingThread ct = getMyThread();
		if (ct == null)
			return;
		ClientAgent ca = ct.getClientAgent();
		ca.getUIManager().windowToBack((Window)target);
	}

	@Override
	public void show() {
	    TraceMgr.trace(this, "show");
        // Binding the current agent and its prime thread here is what later lets hide(), toFront()
        // and toBack() reach the same agent from any calling thread.
        ClientAgent myAgent = ClientAgent.getCurrentInstance();
        ThreadManager.setMyThread(this, myAgent.getAjaxSwingThreadGroup().getPrimeThread());
        TraceMgr.trace(this, "show, my thread = " + getMyThread() + ", agent = " + myAgent);
        ClientAgentManager.setMyAgent(this, myAgent);
        myAgent.getUIManager().showWindow((Window)target);
	}

	@Override
	public void hide() {
	    TraceMgr.trace(this, "hide");
        // The agent recorded by show() is used rather than the current instance, so the window is
        // hidden in the session that showed it.
        ClientAgent myAgent = ClientAgentManager.getMyAgent(this);
        TraceMgr.trace(this, "hide, my thread = " + ThreadManager.getMyThread(this) + ", agent = " + myAgent);
        myAgent.getUIManager().hideWindow((Window)target);
        ClientAgentManager.clearMyAgent(this);
        ThreadManager.setMyThread(this, null);
		// re-setting my Thread and agent must occur after hideWindow()
	}

	@Override
	public void updateMinimumSize() {
	}

	@Override
	public void updateIconImages() {
	}

	@Override
	public void setOpacity(float opacity) {
	}

	@Override
	public void setOpaque(boolean isOpaque) {
	}

	public void updateWindow(BufferedImage backBuffer) {
	}

	@Override
	public void repositionSecurityWarning() {
	}

	@Override
	public void updateWindow() {
	}

	@Override
	public void setBounds(int x, int y, int width, int height, int op) {
        // Both flags are computed before super.setBounds runs, so they compare against the bounds
        // in effect before this call; e.g. moving from (0,0,100,50) to (10,0,100,50) sets only
        // moved and posts one COMPONENT_MOVED event.
        boolean resized = getDelegate().getWidth() != width || getDelegate().getHeight() != height;
        boolean moved = getDelegate().getX() != x || getDelegate().getY() != y; 
		super.setBounds(x, y, width, height, op);
		if (moved || resized) {
		    EventQueue eventQueue = null;
		    // The agent's own queue is preferred; without an agent the queue tied to the calling
		    // thread is used, and if neither exists no events are posted.
		    ClientAgent ca = ClientAgent.getCurrentInstance();
		    if (ca != null)
		        eventQueue = ca.getEventQueue();
	        else
	            eventQueue = AWTHelper.getEventQueue(Thread.currentThread());
		    if (resized && eventQueue != null) {
		        ComponentEvent ce = new ComponentEvent(getTarget(), ComponentEvent.COMPONENT_RESIZED);
		        eventQueue.postEvent(ce);
		    }
		    if (moved && eventQueue != null) {
		        ComponentEvent ce = new ComponentEvent(getTarget(), ComponentEvent.COMPONENT_MOVED);
		        eventQueue.postEvent(ce);
		    }
		}
	}

	/**
	 * Returns 0 for anything other than a plain or shifted Tab (and always for a TextArea source),
	 * 1 for a Tab release or typed event, 2 for a pressed Tab and 3 for a pressed Shift+Tab.
	 */
	public int handleFocusTraversalEvent(KeyEvent e) {
	    TraceMgr.trace(this, "handleFocusTraversalEvent");
		if (e.getKeyCode() != KeyEvent.VK_TAB || (e.getSource() instanceof TextArea)) {
			return 0;
		}
		// Clearing the Shift bit leaves any other modifier, so Shift+Tab passes on with 0 while
		// Ctrl+Tab gives a nonzero value and returns 0.
		if (((e.getModifiers() & (~KeyEvent.SHIFT_MASK)) > 0)) {
			// Only forward or reverse tab is allowed.  No modifiers.
			return 0;
		}
		int id = e.getID();
		if (id == KeyEvent.KEY_RELEASED || id == KeyEvent.KEY_TYPED) {
			return 1;
		}
		if (!e.isShiftDown()) {
			return 2;
		} else {
			return 3;
		}
	}

	public void setAlwaysOnTop(boolean value) {
	    /* do nothing */
	}

	@Override
	public void updateFocusableWindowState() {
        /* do nothing */
	}

	@Override
	public void setModalBlocked(Dialog blocker, boolean blocked) {
	}

	public void updateAlwaysOnTop() {
	}

	/**
	 * Always reports success without moving focus anywhere.
	 */
	public boolean requestWindowFocus() {
		return true;
	}

	/**
	 * Returns the thread recorded by show(), or null when the peer has not been shown or has been
	 * hidden.
	 */
	public AjaxSwingThread getMyThread() {
	    return ThreadManager.getMyThread(this);
	}
}
