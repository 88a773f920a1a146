/*
 * Container peer with fixed zero insets and empty validation, layout, paint and restack hooks;
 * everything else comes from the component peer.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Container;
import java.awt.Insets;
import java.awt.peer.ContainerPeer;

public class AjaxSwingContainerPeer
	extends AjaxSwingComponentPeer
	implements ContainerPeer
{

	public AjaxSwingContainerPeer(Container c)
	{
		super(c);
	}

	public Insets getInsets()
	{return insets;}

	public void beginValidate()
	{}

	public void endValidate()
	{}

	public Insets insets()
	{
		return getInsets();
	}

	public void beginLayout()
	{

	}

	public void endLayout()
	{
		
		 
	}

	

	public boolean isPaintPending()
	{
		return false;
	}

	/**
	 * A single Insets object returned by both getInsets and insets; a caller that mutates it
	 * changes what later calls return.
	 */
	protected Insets insets = new Insets(0, 0, 0, 0);

	public void restack()
	{}

	public boolean isRestackSupported()
	{
		return false;
	}

	public void cancelPendingPaint(int x, int y, int width, int height){}

}
