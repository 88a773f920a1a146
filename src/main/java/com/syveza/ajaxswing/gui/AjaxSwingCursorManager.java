package com.syveza.ajaxswing.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

import sun.awt.GlobalCursorManager;

/**
 * Cursor manager of a toolkit without a screen: the browser shows the cursors, so setting one does
 * nothing and the mouse rests at the origin over no component.
 */
public class AjaxSwingCursorManager extends GlobalCursorManager
{
	protected void setCursor(Component comp, Cursor cursor, boolean useCache)
	{
	}

	protected void getCursorPos(Point p)
	{
		p.setLocation(0, 0);
	}

	protected Point getLocationOnScreen(Component comp)
	{
		return new Point(0, 0);
	}

	protected Component findHeavyweightUnderCursor(boolean useCache)
	{
		return null;
	}
}
