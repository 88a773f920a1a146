package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.peer.ChoicePeer;

/**
 * The item calls keep no list. The delegate stays the base class's JPanel.
 */
public class AjaxSwingChoicePeer
	extends AjaxSwingComponentPeer
	implements ChoicePeer
{

	public AjaxSwingChoicePeer(Component target)
	{
		super(target);
		
	}

	public void add(String item, int index)
	{}
	
	public void remove(int index)
	{}	

	@Override
	public boolean isFocusable()
	{return true;}	

	public void select(int index)
	{}

	public void addItem(String item, int index)
	{}

	public void removeAll()
	{}

}
