/*
 * Describes the one fixed screen. Its bounds are 0,0 to 1024x768, its transforms are identity, and
 * volatile images are AjaxSwingVolatileImages of the requested size.
 */
package com.syveza.ajaxswing.gui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.ImageCapabilities;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.VolatileImage;

/**
 * The only configuration of the program's screen: a 24 bit RGB raster of a fixed size, whose
 * volatile images are plain AjaxSwingVolatileImages.
 */
public class AjaxSwingGraphicsConfig extends GraphicsConfiguration
{
	public static final int SCREEN_WIDTH = 1024;
	public static final int SCREEN_HEIGHT = 768;

	protected GraphicsDevice device;

	/**
	 * Packed 24 bit RGB without alpha: pixel 0x336699 reads as red 0x33, green 0x66, blue 0x99.
	 */
	protected ColorModel colorModel = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);

	public AjaxSwingGraphicsConfig(GraphicsDevice device)
	{
		this.device = device;
	}

	public GraphicsDevice getDevice()
	{
		return device;
	}

	public ColorModel getColorModel()
	{
		return colorModel;
	}

	public ColorModel getColorModel(int transparency)
	{
		// Only OPAQUE gets the 24 bit model; BITMASK and TRANSLUCENT need alpha and get the
		// default 32 bit ARGB model.
		return transparency == Transparency.OPAQUE ? colorModel : ColorModel.getRGBdefault();
	}

	public AffineTransform getDefaultTransform()
	{
		// Each call returns a new identity transform, one user unit per pixel, so callers may
		// change it freely.
		return new AffineTransform();
	}

	public AffineTransform getNormalizingTransform()
	{
		return new AffineTransform();
	}

	public Rectangle getBounds()
	{
		return new Rectangle(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	public VolatileImage createCompatibleVolatileImage(int width, int height, ImageCapabilities caps, int transparency)
	{
		return new AjaxSwingVolatileImage(this, width, height, transparency);
	}
}
