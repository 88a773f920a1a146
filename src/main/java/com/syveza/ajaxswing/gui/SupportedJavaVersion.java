package com.syveza.ajaxswing.gui;

/**
 * JDK version that this build of the AjaxSwing libraries targets.
 */
public interface SupportedJavaVersion {
	/**
	 * VersionHelper.checkJdkVersion matches this as a prefix, so "17" accepts "17.0.19".
	 */
	String VERSION = VersionHelper.JDK_170;
}
