/*
 * Dialog peer that adjusts JDialog decoration styles at creation. For modal dialogs, show blocks
 * the session's scheduling event queue and its AjaxSwing thread, and hide releases them. show ends
 * two agent operations and may switch on browser updates. It then picks the peer's thread, falling
 * back to the group's prime thread and registering it. Next it blocks the queue, unless the dialog
 * is a save file chooser without server-side browsing, blocks the thread, and checks for a trapped
 * invocation event. show and hide compute the save-chooser test the same way; if they disagreed, a
 * queue blocked by show would never be released.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ThreadManager;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.SchedulingEventQueue;
import com.syveza.ajaxswing.v4.AjaxSwingV4Handler;
import com.syveza.core.TraceMgr;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.AwtEventHelper;
import java.awt.event.InvocationEvent;
import java.awt.peer.DialogPeer;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class AjaxSwingDialogPeer
	extends AjaxSwingWindowPeer
	implements DialogPeer
 	 
{

	/**
	 * For JDialogs with the look and feel installed, the chooser and message styles become FRAME.
	 * Undecorated dialogs get NONE, and any other style except PLAIN_DIALOG becomes FRAME, where
	 * the v4 path paints the window (an HTML page writes its own title bar).
	 */
	public AjaxSwingDialogPeer(Dialog target)
	{
		super(target);

		// Only JDialogs have a root pane whose style is adjusted; other dialogs keep theirs.
		if (target instanceof JDialog)
		{
			 
			JDialog jDialog = (JDialog) target;
			JRootPane rootPane = jDialog.getRootPane();
			ClientAgent agent = ClientAgent.getCurrentInstance();
			// painted is true only when a current agent exists and its window updater is the v4
			// handler. Without that, only the undecorated rule below can apply.
			boolean painted = agent != null && agent.getWindowUpdater() instanceof AjaxSwingV4Handler;

			// Get decoration style.
			if 
			(	AjaxSwingUIManager.LFInstalled && painted && (
				rootPane.getWindowDecorationStyle() == JRootPane.INFORMATION_DIALOG
				|| rootPane.getWindowDecorationStyle() == JRootPane.WARNING_DIALOG
				|| rootPane.getWindowDecorationStyle() == JRootPane.ERROR_DIALOG
				|| rootPane.getWindowDecorationStyle() == JRootPane.QUESTION_DIALOG
				|| rootPane.getWindowDecorationStyle() == JRootPane.COLOR_CHOOSER_DIALOG
				|| rootPane.getWindowDecorationStyle() == JRootPane.FILE_CHOOSER_DIALOG))

			{rootPane.setWindowDecorationStyle(JRootPane.FRAME);}

			// undecorated dialog
			else if (jDialog.isUndecorated() && AjaxSwingUIManager.LFInstalled)
			{rootPane.setWindowDecorationStyle(JRootPane.NONE);}

			else if 
			(	rootPane != null
				&& AjaxSwingUIManager.LFInstalled && painted
				&& rootPane.getWindowDecorationStyle() != JRootPane.PLAIN_DIALOG)
			{rootPane.setWindowDecorationStyle(JRootPane.FRAME);							 }

		}

	}

	/**
	 * The peer ignores title changes, and resizable changes are ignored in the same way.
	 */
	public void setTitle(String title)
	{}

	public void setResizable(boolean resizeable)
	{}
	
	@Override
	public void show()
	{
		TraceMgr.trace(this, "show, t = " + Thread.currentThread());

		super.show();
		// Everything below runs only for modal dialogs.
		if (((Dialog) target).isModal())
		{
			ClientAgent clientAgent = ClientAgent.getCurrentInstance();
			clientAgent.endOperation();
						
			clientAgent.endOperation();

			// Defaults to 0, so browser updates are switched on only when this property is set to
			// a positive value.
			int duration =
				clientAgent.getProps().getIntProperty(
				"agent.monitorAsynchronousUpdates.duration",
					0);
			if (duration > 0)
			{
				clientAgent.setUpdateBrowser(true);
			}

			

			AjaxSwingThread myThread = getMyThread();
			
			// With no thread registered for this peer, the session's prime thread is used and
			// registered through ThreadManager.
			if (myThread == null)
			{
				// fall back to the prime thread of the session
				myThread = clientAgent.getAjaxSwingThreadGroup().getPrimeThread();
				ThreadManager.setMyThread(this, myThread);
			}

			SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();
			// A save file chooser without server-side browsing leaves the event queue unblocked;
			// hide applies the same test.
			boolean isSaveFileChooser = 
				isSaveFileChooser((Dialog) target) && 
					!AjaxSwingUIManager.isServerSideBrowsingEnabled(clientAgent, (Dialog) target);
			
			if (eventQueue != null && ! isSaveFileChooser )
			{
				eventQueue.setBlocked(true);
			}

			if (myThread != null)
			{
				myThread.setBlocked(true);
			}
			// Runs after both blocks are set.
			preventDeadlockOnRendering(clientAgent);
		}
	}

	/**
	 * True only for a JDialog whose first content-pane component is a JFileChooser in SAVE_DIALOG
	 * mode; components at other positions are not checked.
	 */
	private boolean isSaveFileChooser(Dialog target)
	{
		JDialog dialog=null;
		if ( target instanceof JDialog)
		{
			dialog = (JDialog) target; 
		}
		else
		{
			return false;
		}
		
		if(	dialog.getContentPane().getComponentCount()>0 && 
			dialog.getContentPane().getComponent(0) instanceof JFileChooser)
		{
			JFileChooser fileChooser = (JFileChooser) dialog.getContentPane().getComponent(0);
			if( fileChooser.getDialogType() == JFileChooser.SAVE_DIALOG)
			return true;
		};
		return false;
	}

	/**
	 * If the agent holds a trapped invocation event with a notifier, and no main invocation is
	 * marked in the session, records an AjaxSwingException on the agent. It then wakes every
	 * thread waiting on that notifier, as invokeAndWait callers do.
	 */
	protected void preventDeadlockOnRendering(ClientAgent clientAgent)
	{
		InvocationEvent trappedEvent = clientAgent.getEventQueue().getTrappedInvocationEvent();

		// A Boolean.TRUE under this session key means nothing is released.
		Object simulationMode = clientAgent.getSession().get("clientAgent.mainInvoke");
		
		if (Boolean.TRUE.equals(simulationMode))
		{
			// main invocation in progress, nothing to release
			return;
		}
		
		if (trappedEvent != null)
		{
			InvocationEvent event = trappedEvent;
			if (AwtEventHelper.getInvocationEventNotifier(event) != null)
			{
				Object notifier = AwtEventHelper.getInvocationEventNotifier(event);
				if (notifier != null)
				{
					TraceMgr.trace(
						this,
						"WARNING: Illegal state: application can NOT display modal dialogs during rendering phase",
						2);
					Thread.dumpStack();
					clientAgent.setException(
						new AjaxSwingException(
							"Illegal state: application can NOT display modal dialogs during rendering phase"));
					// notifyAll needs the notifier's monitor, so it is held here.
					synchronized (notifier)
					{
						notifier.notifyAll();
					};
				}
			}
		}
	}

	public void hide()
	{
		TraceMgr.trace(this, "hide, t = " + Thread.currentThread());
		// Read before super.hide, so the thread unblocked here is the one registered while the
		// dialog was shown.
		AjaxSwingThread thread = getMyThread();
		super.hide();
		if (((Dialog) target).isModal())
		{
			if (thread != null)
			{
				thread.setBlocked(false);
			}
			final SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();
			boolean isSaveFileChooser = isSaveFileChooser((Dialog) target) &&
				!AjaxSwingUIManager.isServerSideBrowsingEnabled(ClientAgent.getCurrentInstance(), (Dialog) target);
			
			if (eventQueue != null && ! isSaveFileChooser)
			{
				// Unblocking is posted as an event, so it takes effect only when the event queue
				// reaches it, after hide returns.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						eventQueue.setBlocked(false);

					}
				});

			}
		}
		TraceMgr.trace(this,"hide() return...");
	}
	


	/**
	 * The window list is ignored; modal blocking is done by the queue and thread flags set in
	 * show.
	 */
	public void blockWindows(List<Window> toFront)
	{
		
	}

}
