/*
 * Exposes one constant naming the supported Java version, taken from VersionHelper.JDK_15.
 */
package com.syveza.ajaxswing.gui;

public interface SupportedJavaVersion
{

	public static final String VERSION = VersionHelper.JDK_15;

}
