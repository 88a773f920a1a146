package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;

/**
 * This class is to centralize executable version-specific decisions that AjaxSwing
 * takes depending on the environment (JDK type and version).
 */
public class VersionHelper {
	
	public static Class fontPropertiesClass;
	
	/**
	 * Current JDK version abstracted from current JVM
	 */
	public static String CURRENT_JDK_VERSION;
	
	/**
	 * Supported JDK version is what com.syveza.ajaxswing.gui.SupportedJavaVersion class prescribed. 
	 */
	public static String SUPPORTED_JDK_VERSION;
	
	public static String JDK_14="1.4";
	public static String JDK_15="1.5";
	public static String JDK_16="1.6";
	public static String JDK_17="1.7";
	public static String JDK_170="17";
	
	/**
	 * Class name of the AjaxSwing toolkit.
	 */
	public static String TOOLKIT_CLASS_NAME;
	
	private static boolean initialized=false;
	
	public static final String AJAXSWING_VERSION="3.0.4";
	
	public static final int AJAXSWING_VERSION_ID=30;

	public static String getAjaxSwingVersion(){
		return AJAXSWING_VERSION;
	}
	
	/**
	 * After an earlier init(false), init returns at once, so TOOLKIT_CLASS_NAME stays null.
	 */
	public static String getToolkitClassName(){
		init(true);
		return TOOLKIT_CLASS_NAME;
	}
	
	/**
	 * This method fulfills a dual role -- it initializes version-specific parameters and checks the environment for 
	 * unrecoverable error conditions. For the latter, the error is thrown such that it cannot be possible to continue. 
	 */
	public static void init(boolean initGUI){
		// initialized is set only after the version check passes, so a failed check throws again
		// on every call.
		if (initialized) return;
		if (initGUI){
			TOOLKIT_CLASS_NAME=AjaxSwingToolkit130.getClassName();
			// Creating the helper has to happen in the GUI branch of init, before the version
			// check.
			new AWTHelper();
		}
		SUPPORTED_JDK_VERSION=SupportedJavaVersion.VERSION;
		checkJdkVersion();		
		initialized=true;
	}
	
	public static void checkJdkVersion(){
		CURRENT_JDK_VERSION=getCurrentJdkVersion();
		// A prefix match: a running "1.6.0_20" passes when the supported version is "1.6". The
		// message carries HTML line breaks.
		if (!CURRENT_JDK_VERSION.startsWith(SUPPORTED_JDK_VERSION)){
			throw new RuntimeException(
					"AjaxSwing initialization error.<br>"+
					" This version of AjaxSwing libraries is built for JDK "+SUPPORTED_JDK_VERSION+" while you are running JVM "+CURRENT_JDK_VERSION+". <br><br>"+
					"If this version of JDK is supported you need to run the appropriate enableJdkXX <br>"+
					" script from AjaxSwing's bin/setup directory.<br>"+
					" If this version of JDK is not supported by AjaxSwing, you will have to install a version <br>"+
					" that is supported and set JAVA_HOME environment variables to point to the correct JDK");
		}		
	}
	
	public static String getCurrentJdkVersion(){
		String javaVersion=System.getProperty("java.version");
		int i=0;
		// Skips any leading non-digits, so "x1.6.0" becomes "1.6.0". If the string has no digit, a
		// warning is traced.
		for (; i<javaVersion.length() && !Character.isDigit(javaVersion.charAt(i)); i++){}
		if (i==javaVersion.length()){
			TraceMgr.trace("WARNING: failed to parse java version string for version number",1);
		}
		javaVersion=javaVersion.substring(i);
		return javaVersion;
	}	
}
