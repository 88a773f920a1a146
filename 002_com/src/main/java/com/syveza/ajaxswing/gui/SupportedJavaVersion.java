package com.syveza.ajaxswing.gui;

/**
 * JDK version that this build of the AjaxSwing libraries targets.
 */
public interface SupportedJavaVersion {
	/**
	 * VersionHelper.checkJdkVersion matches this as a prefix, so "1.6" accepts "1.6.0_45".
	 */
	String VERSION = VersionHelper.JDK_16;
}
