package com.syveza.ajaxswing.gui;

import java.awt.EventQueue;

/**
 * Event queue that knows whether a modal dialog of its agent holds the dispatching: the dialog
 * peer blocks the queue while the dialog is shown.
 */
public class SchedulingEventQueue extends EventQueue
{
	protected volatile boolean blocked;

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public boolean isBlocked()
	{
		return blocked;
	}
}
