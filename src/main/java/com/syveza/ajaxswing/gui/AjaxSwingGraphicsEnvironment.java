package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.GraphicsDevice;
import java.awt.print.PrinterJob;

import sun.java2d.SunGraphicsEnvironment;

/**
 * A custom, server-side implementation of GraphicsEnvironment; it is somewhat similar to the default X11GraphicsEnvironment
 * implementations.
 */
public class AjaxSwingGraphicsEnvironment extends SunGraphicsEnvironment {

    /**
     * Nested helper whose class name is used to derive the name of the enclosing class.
     */
    static public class NameHelper {
    }

	public AjaxSwingGraphicsEnvironment() {
		TraceMgr.trace(this,"constructor");
		// fonts come from fontconfig, the X11 font manager needs an X server
		System.setProperty("sun.font.fontmanager", "sun.awt.FcFontManager");
	}

	public boolean isDisplayLocal() {
		return false;
	}

	/**
	 * Always reports one screen. Each call to makeScreenDevice returns a new
	 * AjaxSwingGraphicsDevice whatever the index.
	 */
	protected int getNumScreens() {
		TraceMgr.trace(this,"getNumScreens");
		return 1;
	}
	
	protected GraphicsDevice makeScreenDevice(int i) {
		TraceMgr.trace(this,"makeScreenDevice, i = " + i);
		return new AjaxSwingGraphicsDevice();
	}

	public PrinterJob getPrinterJob() {
		TraceMgr.trace(this,"getPrinterJob");
		return null;
	}

	/**
	 * Cuts the nested helper's name at the first '$'. For example,
	 * "com.syveza.ajaxswing.gui.AjaxSwingGraphicsEnvironment$NameHelper" gives
	 * "com.syveza.ajaxswing.gui.AjaxSwingGraphicsEnvironment".
	 */
	public static String getClassName() {
		String fullname= new NameHelper().getClass().getName();
		String clsname= fullname.substring(0,fullname.indexOf('$'));
		return clsname;
	}
	
}
