/*
 * A raster screen with the ID "AjaxSwing" and one configuration. That configuration is created
 * with the device and is both the default and the only array entry.
 */
package com.syveza.ajaxswing.gui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

/**
 * The screen of the program's graphics environment, with its single configuration.
 */
public class AjaxSwingGraphicsDevice extends GraphicsDevice
{
	protected AjaxSwingGraphicsConfig config = new AjaxSwingGraphicsConfig(this);

	public int getType()
	{
		return TYPE_RASTER_SCREEN;
	}

	public String getIDstring()
	{
		return "AjaxSwing";
	}

	public GraphicsConfiguration[] getConfigurations()
	{
		// A new array on each call keeps callers from replacing the stored configuration.
		return new GraphicsConfiguration[] { config };
	}

	public GraphicsConfiguration getDefaultConfiguration()
	{
		return config;
	}
}
