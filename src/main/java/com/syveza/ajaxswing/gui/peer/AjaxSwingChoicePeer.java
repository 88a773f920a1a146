package com.syveza.ajaxswing.gui.peer;

import java.awt.Choice;
import java.awt.Component;
import java.awt.peer.ChoicePeer;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The delegate is a combo box holding the Choice's items, so that the Choice is laid out at the
 * size of its items.
 */
public class AjaxSwingChoicePeer
	extends AjaxSwingComponentPeer
	implements ChoicePeer
{

	/**
	 * Set by createDelegate while the super constructor runs, so it has no initializer.
	 */
	JComboBox combo;

	public AjaxSwingChoicePeer(Component target)
	{
		super(target);
		if (target instanceof Choice)
		{
			Choice choice = (Choice) target;
			for (int i = 0; i < choice.getItemCount(); i++)
			{combo.addItem(choice.getItem(i));}
		}
	}

	@Override public JComponent createDelegate()
	{
		combo = new JComboBox();
		return combo;
	}

	public void add(String item, int index)
	{combo.insertItemAt(item, index);}
	
	public void remove(int index)
	{combo.removeItemAt(index);}	

	@Override
	public boolean isFocusable()
	{return true;}	

	public void select(int index)
	{combo.setSelectedIndex(index);}

	public void addItem(String item, int index)
	{add(item, index);}

	public void removeAll()
	{combo.removeAllItems();}

}
