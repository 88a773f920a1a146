package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.core.TraceMgr;

import java.awt.GraphicsDevice;
import java.awt.print.PrinterJob;
import java.lang.reflect.Constructor;

import sun.awt.FontConfiguration;
import sun.awt.X11GraphicsEnvironment;
import sun.java2d.SunGraphicsEnvironment;

/**
 * A custom, server-side implementation of GraphicsEnvironment; it is somewhat similar to the default X11GraphicsEnvironment
 * implementations.
 */
public class AjaxSwingGraphicsEnvironment extends X11GraphicsEnvironment {

    /**
     * Nested helper whose class name is used to derive the name of the enclosing class.
     */
    static public class NameHelper {
    }

	public AjaxSwingGraphicsEnvironment() {
		TraceMgr.trace(this,"constructor");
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
	 * The XLFD name is ignored, so every font name maps to the default font file.
	 */
	public String getFileNameFromXLFD(String s) {
		return getDefaultFontFile();
	}
	
	/**
	 * Tries the Windows font configuration first, then Motif. Both are located and built by
	 * reflection, so neither class has to exist at runtime. A missing constructor or one that
	 * throws is logged, and this falls back to AjaxSwingFontConfiguration.
	 * agent.usePlatformFontConfiguration defaults to true.
	 */
	protected FontConfiguration createFontConfiguration() {
		try {
			// first see whether configuration wants us to never support platform
			boolean usePlatformFontConfiguration = AjaxSwingPropertiesManager.getInstance().getAppProperties("default")
					.getBooleanProperty("agent.usePlatformFontConfiguration",true);
			if (usePlatformFontConfiguration) {
				Class fontConfigurationClass=loadClassIfExists("sun.awt.windows.WFontConfiguration");
				if (fontConfigurationClass==null) { // try Motif
					fontConfigurationClass=loadClassIfExists("sun.awt.motif.MFontConfiguration");
				}
				if (fontConfigurationClass!=null) { // we found it so we use it
					Constructor ctor=fontConfigurationClass.getConstructor(new Class [] { SunGraphicsEnvironment.class });
					FontConfiguration fontConfiguration = (FontConfiguration)ctor.newInstance(new Object [] { this });
					return fontConfiguration;
				}
			}
		} catch (Exception x) {
			TraceMgr.trace(this,"Warning: failed to load platform form configuration",x);
		}
		// fall back to our own font configuration
		TraceMgr.trace(this,"createFontConfiguration(), returning AjaxSwingFontConfiguration()");
		return new AjaxSwingFontConfiguration(this);
	}

	/**
	 * Same lookup order and fallback as the no-argument variant. The platform class must have a
	 * (SunGraphicsEnvironment, boolean, boolean) constructor, and the flags are boxed for the
	 * reflective call.
	 */
	public FontConfiguration createFontConfiguration(boolean preferLocale, boolean preferProportional) {
		try {
			// first see whether configuration wants us to never support platform
			boolean usePlatformFontConfiguration = AjaxSwingPropertiesManager.getInstance().getAppProperties("default")
					.getBooleanProperty("agent.usePlatformFontConfiguration",true);
			if (usePlatformFontConfiguration) {
				Class fontConfigurationClass=loadClassIfExists("sun.awt.windows.WFontConfiguration");
				if (fontConfigurationClass==null) { // try Motif
					fontConfigurationClass=loadClassIfExists("sun.awt.motif.MFontConfiguration");
				}
				if (fontConfigurationClass!=null) { // we found it so we use it
					Constructor ctor=fontConfigurationClass.getConstructor( new Class [] { SunGraphicsEnvironment.class,Boolean.TYPE,Boolean.TYPE });
					FontConfiguration fontConfiguration = (FontConfiguration)ctor.newInstance( new Object [] { this, new Boolean(preferLocale), new Boolean(preferProportional) });
					return fontConfiguration;
				}
			}
		} catch (Exception x) {
			TraceMgr.trace(this,"Warning: failed to load platform form configuration",x);
		}
		// fall back to our own font configuration
		TraceMgr.trace(this,"createFontConfiguration(), returning AjaxSwingFontConfiguration(...)");
		return new AjaxSwingFontConfiguration(this, preferLocale,	preferProportional);
	}

	/**
	 * Returns null only for ClassNotFoundException. Linkage or initializer errors are Errors, so
	 * the callers' catch of Exception does not stop them.
	 */
	protected Class loadClassIfExists(String name) {
		Class mClass=null;
		try {
			mClass=Class.forName(name);
			TraceMgr.trace(this,"Loaded font configuration class " + name);
		} catch (ClassNotFoundException x) {
			// class not available, return null
		}		
		return mClass;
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
