package com.syveza.ajaxswing.v4.utils;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.Component;
import java.awt.Window;

/**
 * Component tests of the v4 graphics.
 */
public class ComponentUtils {

	/**
	 * "v4", "v4-" and the lower-case name of the nearest AWT or Swing class (e.g. "v4-jbutton"),
	 * and the component's cssClass property, if set.
	 */
	public static String getCssClasses(Component comp) {
		Class c = comp.getClass();
		while (!c.getName().startsWith("java.awt.") && !c.getName().startsWith("javax.swing.")) {
			c = c.getSuperclass();
		}
		String classes = "v4 v4-" + c.getName().substring(c.getName().lastIndexOf('.') + 1).replace('$', '_').toLowerCase();
		String custom = ClientAgent.getCurrentInstance().getComponentProperty(comp, "cssClass");
		return custom == null ? classes : classes + " " + custom;
	}

	/**
	 * The title bar of an internal frame or of a decorated window.
	 */
	public static boolean isTitledPane(Component comp) {
		return comp.getClass().getName().endsWith("TitlePane");
	}

	public static boolean isWindow(Component comp) {
		return comp instanceof Window;
	}

}
