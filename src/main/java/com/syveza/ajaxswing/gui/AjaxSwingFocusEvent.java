package com.syveza.ajaxswing.gui;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * Focus event that the program itself sends to a component, e.g. the focus loss of the previous
 * focus owner when the browser moved the focus.
 */
public class AjaxSwingFocusEvent extends FocusEvent
{
	public AjaxSwingFocusEvent(Component source, int id)
	{
		super(source, id);
	}
}
