/*
 * Window peer that routes window lifecycle to the client agent's UI manager instead of a native
 * window. show() records the current agent's prime thread and the agent for this peer, then asks
 * the UI manager to show the window. hide() prefers the agent recorded by show, hides the window
 * through it and clears both records. toFront and toBack reach the UI manager through the recorded
 * thread's agent. setBounds posts resize and move events to the agent's event queue, and many
 * native window operations are empty.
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JWindow;

public class AjaxSwingWindowPeer extends AjaxSwingContainerPeer implements java.awt.peer.WindowPeer
{
    public AjaxSwingWindowPeer(Window w)
    {
        super(w);
        if(w instanceof JWindow)
        {
            JWindow jw = (JWindow)w;
            jw.getRootPane();
        }
    }

    public void toFront()
    {
        TraceMgr.trace(this, "toFront", 6);
        // The thread recorded by show(); null before show or after hide.
        AjaxSwingThread thr = getMyThread();
        if (thr != null)
        {
        	thr.getClientAgent().getUIManager().windowToFront((Window) target);
        }
        else if(target instanceof Window)
        {
            // Without a recorded thread, the agent recorded for this peer is used instead.
            ClientAgentManager.getMyAgent(this).getUIManager().windowToFront((Window) target);
        }
    }

    public void toBack()
    {
        TraceMgr.trace(this, "toBack", 6);
        AjaxSwingThread thr = getMyThread();
        // No fallback here: without a recorded thread, toBack does nothing.
        if (thr != null)
        {
        	thr.getClientAgent().getUIManager().windowToBack((Window) target);
        }
    }


    /**
     * Associates the current prime thread and client agent with this window
     * and shows it through the UI manager.
     */
    public void show()
    {
        TraceMgr.trace(this, "show");
        ClientAgent agent = ClientAgent.getCurrentInstance();
        // The prime thread of the current agent's thread group is recorded for this peer;
        // getMyThread, toFront and toBack read it.
        ThreadManager.setMyThread(this, agent.getAjaxSwingThreadGroup().getPrimeThread());
        TraceMgr.trace(this, "show, my thread = " + getMyThread() + ", agent = " + agent);
        // Any positive value turns on setUpdateBrowser before the window is shown; 0, the default,
        // leaves it unchanged.
        int ms=agent.getProps().getIntProperty("agent.monitorAsynchronousUpdates.duration", 0);
        if (ms > 0)
        {
        	agent.setUpdateBrowser(true);	
        }
        
        ClientAgentManager.setMyAgent(this, agent);
        agent.getUIManager().showWindow((Window)target);

    }

    public void hide()
    {
        TraceMgr.trace(this, "hide");
        // The agent recorded by show is preferred, so hide acts through the agent that showed the
        // window even if another agent is current.
        ClientAgent agent = ClientAgentManager.getMyAgent(this);
        TraceMgr.trace(this, "hide, my thread = " + ThreadManager.getMyThread(this) + ", agent = " + agent);
        if (agent == null)
        {
        	agent = ClientAgent.getCurrentInstance();
        }
        agent.getUIManager().hideWindow((Window) target);
        // Records are cleared after hideWindow, so later toFront and toBack calls find no thread.
        ClientAgentManager.clearMyAgent(this);
        ThreadManager.setMyThread(this, null);
    }

    public void setBounds(int x, int y,int width, int height, int op)
    {
    	// Flags are taken before super.setBounds, comparing the delegate's current bounds with the
    	// requested ones; old 0,0 100x50 and new 10,0 100x50 give moved only, so only
    	// COMPONENT_MOVED is posted.
    	boolean resized = getDelegate().getWidth() != width || getDelegate().getHeight() != height;
    	boolean moved = getDelegate().getX() != x || getDelegate().getY() != y;
    	super.setBounds(x, y, width, height, op);
    	
    	if (resized || moved)
    	{
    		EventQueue queue = null;
    		ClientAgent agent = ClientAgent.getCurrentInstance();
    		if (agent != null)
    		{
    			queue = agent.getEventQueue();
    		}
    		else
    		{
    			// Without a current agent the queue is looked up for the current thread; if none
    			// is found, no events are posted.
    			queue = AWTHelper.getEventQueue(Thread.currentThread());
    		}
    		if (resized && queue != null)
    		{
    			// Events are posted, not dispatched, so listeners run later on the queue; a resize
    			// is queued before a move.
    			ComponentEvent e = new ComponentEvent(getTarget(), ComponentEvent.COMPONENT_RESIZED);
    			queue.postEvent(e);
    		}
    		if (moved && queue != null)
    		{
    			ComponentEvent e = new ComponentEvent(getTarget(), ComponentEvent.COMPONENT_MOVED);
    			queue.postEvent(e);
    		}
    	}
    }

    public int handleFocusTraversalEvent(KeyEvent keyevent){
        TraceMgr.trace(this, "handleFocusTraversalEvent");
        // Returns 0 for any key but Tab and for Tab from an AWT TextArea; 1 for Tab release or
        // typed; 2 for a Tab press without Shift and 3 with Shift.
        if((keyevent.getKeyCode() != KeyEvent.VK_TAB) || (keyevent.getSource() instanceof TextArea))
        {
            return 0;
        }
        // The mask clears only the Shift bit: Shift+Tab gives 1 & ~1 = 0 and goes on, while
        // Ctrl+Tab leaves CTRL_MASK (2) and returns 0.
        if((keyevent.getModifiers() & ~InputEvent.SHIFT_MASK) > 0)
            return 0;
        int id = keyevent.getID();
        if(id == KeyEvent.KEY_RELEASED || id == KeyEvent.KEY_TYPED)
            return 1;
        else
            return !keyevent.isShiftDown() ? 2 : 3;
    }
    
    public boolean requestWindowFocus()
    {
    	// Always reports success without asking the UI manager.
    	return true;
    }
    
    public AjaxSwingThread getMyThread()
    {
    	return ThreadManager.getMyThread(this);
    }
   
	public void updateAlwaysOnTop() 
	{
	}
	public void updateFocusableWindowState() {
	}
	public void updateAlwaysOnTopState()
	{
		TraceMgr.trace(this, "updateAlwaysOnTopState");
		// Reads the target's current always-on-top setting and passes it to setAlwaysOnTop, whose
		// body is empty.
		setAlwaysOnTop(((Window)target).isAlwaysOnTop());
	}
	public void setAlwaysOnTop(boolean value) {
	}
	public void setModalBlocked(Dialog blocker, boolean blocked) {
	}
	public void updateIconImages() {
	}
	public void updateMinimumSize() {
	}
	public void setOpacity(float opacity) {
	}
	public void setOpaque(boolean isOpaque) {
	}
	public void updateWindow(BufferedImage backBuffer) {
	}
	public void repositionSecurityWarning() {
	}
	public void updateWindow() {
	}


}
