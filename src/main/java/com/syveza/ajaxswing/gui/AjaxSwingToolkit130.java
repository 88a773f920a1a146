/*
 * Toolkit subclass that stands in for native AWT services. Most peer factories return null, and
 * every capability query returns false, so AWT treats desktop, tray, robot, input-method and
 * window opacity, shaping and translucency features as unavailable. grab and ungrab do nothing,
 * and both encoding getters trace and return null. Keyboard focus peers come from
 * AjaxSwingKeyboardFocusManagerPeerImpl. Each toolkit hands out one cursor manager for its whole
 * life. getClassName derives the enclosing class name from the nested Dummy marker class.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Window;
import java.awt.im.InputMethodHighlight;
import java.awt.im.spi.InputMethodDescriptor;
import java.awt.Desktop;
import java.awt.peer.DesktopPeer;
import java.awt.peer.KeyboardFocusManagerPeer;
import java.awt.peer.RobotPeer;
import java.awt.SystemTray;
import java.awt.peer.SystemTrayPeer;
import java.awt.TrayIcon;
import java.awt.peer.TrayIconPeer;
import java.util.Map;

import sun.awt.AjaxSwingKeyboardFocusManagerPeerImpl;
import sun.awt.GlobalCursorManager;

public class AjaxSwingToolkit130
	extends AjaxSwingToolkit
{
	/**
	 * Created once per toolkit instance; getGlobalCursorManager returns this same object on every
	 * call.
	 */
	protected GlobalCursorManager cursorManager = new AjaxSwingCursorManager();

	public DesktopPeer createDesktopPeer(Desktop target)
		throws HeadlessException
	{
		return null;
	}

	/**
	 * Wraps the focus manager passed in, whereas getKeyboardFocusManagerPeer builds a peer without
	 * one.
	 */
	public KeyboardFocusManagerPeer createKeyboardFocusManagerPeer(
		KeyboardFocusManager focusManager)
		throws HeadlessException
	{
		TraceMgr.trace(this, "createKeyboardFocusManagerPeer", 8);
		return new AjaxSwingKeyboardFocusManagerPeerImpl(focusManager);
	}

	@Override public Map mapInputMethodHighlight(InputMethodHighlight highlight)
	{
		return null;
	}

	public SystemTrayPeer createSystemTray(SystemTray tray)
	{
		return null;
	}

	public TrayIconPeer createTrayIcon(TrayIcon trayIcon)
		throws HeadlessException, AWTException
	{
		return null;
	}

	public String getDefaultCharacterEncoding()
	{
		TraceMgr.trace(this, "getDefaultCharacterEncoding");
		return null;
	}

	public String getDefaultUnicodeEncoding()
	{
		TraceMgr.trace(this, "getDefaultUnicodeEncoding");
		return null;
	}

	public GlobalCursorManager getGlobalCursorManager()
	{
		TraceMgr.trace(this, "getGlobalCursorManager");
		return cursorManager;
	}

	@Override public InputMethodDescriptor getInputMethodAdapterDescriptor()
		throws AWTException
	{
		return null;
	}

	/**
	 * Takes the nested Dummy class name and cuts it at '$'.
	 * "com.syveza.ajaxswing.gui.AjaxSwingToolkit130$Dummy" gives
	 * "com.syveza.ajaxswing.gui.AjaxSwingToolkit130". If Dummy stops being nested, indexOf
	 * returns -1 and substring throws.
	 */
	public static String getClassName()
	{
		Dummy d = new Dummy();
		String name = d.getClass().getName();
		return name.substring(0, name.indexOf('$'));
	}

	public void grab(Window window)
	{}

	public boolean isDesktopSupported()
	{
		return false;
	}

	public boolean isTraySupported()
	{
		return false;
	}

	public void ungrab(Window window)
	{}

	public boolean isWindowOpacityControlSupported()
	{
		return false;
	}

	public boolean isWindowShapingSupported()
	{
		return false;
	}

	public boolean isWindowTranslucencySupported()
	{
		return false;
	}

	public RobotPeer createRobot(Robot robot, GraphicsDevice screen)
		throws AWTException
	{

		return null;
	}

	public KeyboardFocusManagerPeer getKeyboardFocusManagerPeer()
		throws HeadlessException
	{
		// A new peer is built on each call, with no focus manager given.
		return new AjaxSwingKeyboardFocusManagerPeerImpl();
	}

	/**
	 * Has no members; getClassName only reads its nested class name.
	 */
	static class Dummy
	{}

	protected boolean syncNativeQueue()
	{
		return false;
	}

	/**
	 * Reports that nothing was synced, and the timeout is not used.
	 */
	protected boolean syncNativeQueue(long timeout)
	{
		return false;
	}

}
