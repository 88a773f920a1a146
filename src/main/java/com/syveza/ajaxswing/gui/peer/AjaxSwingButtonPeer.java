/*
 * Backs an AWT Button with a JButton delegate that carries the button's label.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Button;
import java.awt.Component;
import java.awt.peer.ButtonPeer;

import javax.swing.JButton;
import javax.swing.JComponent;

public class AjaxSwingButtonPeer
	extends AjaxSwingComponentPeer
	implements ButtonPeer
{

	/**
	 * Assigned by createDelegate while the super constructor runs. It must have no initializer, or
	 * that initializer would reset it to null after super returns.
	 */
	JButton button;

	public AjaxSwingButtonPeer(Component target)
	{
		super(target);
		// Only Button targets have a label to copy; for any other target the text stays empty.
		if (target instanceof Button)
		{button.setText(((Button) target).getLabel());}
	}

	@Override public JComponent createDelegate()
	{
		button = new JButton();
		return button;
	}

	public void setLabel(String label)
	{button.setText(label);}

	@Override
	public boolean isFocusable()
	{return true;}

}
