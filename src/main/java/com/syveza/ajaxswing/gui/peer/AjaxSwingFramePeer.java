/*
 * Frame peer that mirrors a Frame's state into the client agent's UI manager instead of a native
 * window. The constructor pushes the frame's extended state through setState, which dispatches a
 * WINDOW_STATE_CHANGED event and asks the UI manager to maximize or restore. With
 * undecorateFirstFrame on, it may also undecorate and maximize the frame, and it matches the
 * JFrame root pane decoration to the installed look and feel. show() re-applies maximization
 * before the window peer's show() runs. Title, icon, menu bar, resizability and maximized bounds
 * are accepted and ignored.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.v4.AjaxSwingV4Handler;
import com.syveza.core.TraceMgr;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class AjaxSwingFramePeer extends AjaxSwingWindowPeer implements java.awt.peer.FramePeer
{
    /**
     * Last value passed to setState; getState returns this value and not the frame's own state.
     */
    private int state;
    /**
     * Set only when the constructor undecorated this frame, so every show() forces MAXIMIZED_BOTH
     * again.
     */
    private boolean undecorate=false;
    
    /**
     * Copies the frame's properties to the peer. When enabled, the first frame is
     * undecorated and maximized unless another undecorated frame already exists.
     * The root pane decoration is then matched to the installed look and feel.
     */
    public AjaxSwingFramePeer(Frame frm)
    {
        super(frm);

        if(frm.getTitle() != null)
        {
            setTitle(frm.getTitle());
        }

        setResizable(frm.isResizable());
        // Called during construction, so listeners already receive a state-change event and, with
        // a current agent, the UI manager maximizes or restores the frame before it is shown.
        setState(frm.getExtendedState());

        Image ico = frm.getIconImage();

        if(ico != null)
        {
            setIconImage(ico);
        }
        
        ClientAgent agent = ClientAgent.getCurrentInstance();
        if (agent != null && AjaxSwingUIManager.undecorateFirstFrame)
        {
        	List wl = agent.getUIManager().getWindows();  
        	// A null window list is treated as empty, so the frame is undecorated.
        	wl = wl == null ? new ArrayList() : wl;
        	boolean skip = false;
        	// Any undecorated Frame other than this one in the agent's window list suppresses the
        	// change, whether this peer or the application undecorated it.
        	for (int i=0; i < wl.size(); i++)
        	{
        		if (wl.get(i) instanceof Frame)
        			if (((Frame)wl.get(i)).isUndecorated() && wl.get(i) != frm)
        			{
        				skip = true;
        				break;
        			}
        	}
        	if (!skip)
        	{
            	JRootPane rp = SwingUtilities.getRootPane(frm);
            	if (rp != null)
            	{
            		// The look-and-feel title bar painted by the root pane is removed as well as
            		// the frame decoration.
            		rp.setWindowDecorationStyle(JRootPane.NONE);
            	}
        		frm.setUndecorated(true);
        		frm.setExtendedState(Frame.MAXIMIZED_BOTH);
        		// The UI manager is told directly, besides setting the extended state on the
        		// frame.
        		agent.getUIManager().maximizeFrame(frm);
        		undecorate=true;
        	}
        }
        // Only while the look and feel is installed: undecorated JFrames get no root pane
        // decoration, the rest get FRAME decoration where the v4 path paints the window (an HTML
        // page writes its own title bar).
        if (target instanceof JFrame)
        {
        	JFrame frame = (JFrame)target;
        	JRootPane rp = frame.getRootPane();
        	if (frame.isUndecorated() && AjaxSwingUIManager.LFInstalled)
        	{
        		rp.setWindowDecorationStyle(JRootPane.NONE);
        	}
        	else if (rp != null && AjaxSwingUIManager.LFInstalled && rp.getWindowDecorationStyle() != JRootPane.FRAME
        		&& agent != null && agent.getWindowUpdater() instanceof AjaxSwingV4Handler)
        	{
        		rp.setWindowDecorationStyle(JRootPane.FRAME);
        	}
        }
       
    }

    public void show()
    {
        Frame frm = (Frame)getTarget();

        // Re-applied on each show, so an undecorated frame is shown maximized even if its state
        // was changed after construction.
        if(undecorate)
        {
        	frm.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        
        // Both maximize bits must be set: MAXIMIZED_BOTH is MAXIMIZED_HORIZ | MAXIMIZED_VERT (6),
        // so MAXIMIZED_HORIZ alone gives 2 & 6 = 2 and is not treated as maximized.
        if((frm.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
        {
            TraceMgr.trace(this,"Maximizing frame");
            ClientAgent agent = ClientAgent.getCurrentInstance();
            if (agent != null)
            {
            	agent.getUIManager().maximizeFrame(frm);
            }
        }

        // The UI manager maximizes the frame before the window peer's show() passes it to
        // showWindow.
        super.show();
    }

    public void setTitle(String string)
    {
    }

    public void setIconImage(Image im)
    {
    }

    public void setMenuBar(MenuBar menubar)
    {
    }

    public void setResizable(boolean resizeable)
    {
    }

    public void setState(int state)
    {
        Frame f = (Frame) target;
        // Frame.getState() reports only NORMAL or ICONIFIED, so a maximized frame gives NORMAL as
        // the old state in the event.
        int oldState = f.getState();
        this.state = state;
        WindowEvent stateChanged = new WindowEvent(f, WindowEvent.WINDOW_STATE_CHANGED, oldState , state);
        // Dispatched synchronously and before the agent check, so listeners see it even without a
        // current agent.
        target.dispatchEvent(stateChanged);
        ClientAgent agent = ClientAgent.getCurrentInstance();
        if (agent == null)
        {
            return;
        }
        // Only exactly MAXIMIZED_BOTH maximizes; any other value, such as ICONIFIED (1) or
        // MAXIMIZED_HORIZ (2), goes to restoreFrame.
        if (state == JFrame.MAXIMIZED_BOTH)
        {
            agent.getUIManager().maximizeFrame(f);
        }
        else
        {
            agent.getUIManager().restoreFrame(f);
        }
    }

    public int getState()
    {
        return state;
    }

    public void setMaximizedBounds(Rectangle rectangle)
    {
    }

    public void setBoundsPrivate(int x, int y, int width, int height)
    {
        // Private bounds are not kept apart; they go to the ordinary four-argument setBounds.
        setBounds(x,y,width,height);
    }

    public Rectangle getBoundsPrivate()
    {
        return getBounds();
    }
    public void emulateActivation(boolean activate){
    }

	
}
