/*
 * Backs an AWT Checkbox with a JToggleButton that mirrors its label and checked state. Group
 * changes are not passed on to the delegate.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.peer.CheckboxPeer;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class AjaxSwingCheckboxPeer
	extends AjaxSwingComponentPeer
	implements CheckboxPeer{

	/**
	 * Assigned by createDelegate during the super constructor, so it has no initializer that could
	 * clear it afterwards.
	 */
	JToggleButton button;
	public AjaxSwingCheckboxPeer(Component target)
	{
		super(target);
		// Label and state are copied only for Checkbox targets.
		if (target instanceof Checkbox)
		{button.setText(((Checkbox) target).getLabel());
		button.setSelected(((Checkbox) target).getState());}
	}
	
	@Override public JComponent createDelegate()
	{
		 button = new JToggleButton();
		return button;
	}

	public void setLabel(String label)
	{button.setText(label);}
	
	public void setState(boolean state)
	{button.setSelected(state);}	

	/**
	 * Changes to the CheckboxGroup are not passed on to the delegate.
	 */
	public void setCheckboxGroup(CheckboxGroup g)
	{}	

	@Override
	public boolean isFocusable()
	{return true;}	

}
