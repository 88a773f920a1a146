/*
 * Presents a VolatileImage backed by an ordinary BufferedImage from the graphics config, so its
 * contents are never lost: contentsLost is always false and validate always returns 0. Size,
 * properties, graphics and the snapshot all come from the backing image. Each constructor also
 * gives this image the backing image's SurfaceManager.
 */
package com.syveza.ajaxswing.gui;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;

import sun.awt.image.SurfaceManager;

public class AjaxSwingVolatileImage
	extends VolatileImage
{

	protected AjaxSwingGraphicsConfig graphicsConfig;

	protected BufferedImage image;

	protected ImageCapabilities imageCapabilities;

	public AjaxSwingVolatileImage(AjaxSwingGraphicsConfig g, int w, int h)
	{
		graphicsConfig = g;

		image = graphicsConfig.createCompatibleImage(w, h);
		// Registers the backing image's manager for this image as well, so surface lookups on
		// either image find the same manager.
		SurfaceManager.setManager(this, SurfaceManager.getManager(image));

	}

	public AjaxSwingVolatileImage(
		AjaxSwingGraphicsConfig g,
		int w,
		int h,
		int transparency)
	{
		graphicsConfig = g;
		image = graphicsConfig.createCompatibleImage(w, h, transparency);
		SurfaceManager.setManager(this, SurfaceManager.getManager(image));

	}

	public boolean contentsLost()
	{return false;}

	public Graphics2D createGraphics()
	{return image.createGraphics();}

	public int getHeight()
	{return image.getHeight();}

	public int getHeight(ImageObserver observer)
	{return image.getHeight(observer);}

	public Object getProperty(String name, ImageObserver observer)
	{return image.getProperty(name, observer);}

	/**
	 * Returns the backing image itself, not a copy, so drawing on the result changes this image.
	 */
	public BufferedImage getSnapshot()
	{return image;}

	public int getWidth()
	{return image.getWidth();}

	public int getWidth(ImageObserver observer)
	{return image.getWidth(observer);}

	/**
	 * 0 is VolatileImage.IMAGE_OK, so callers never see a need to restore or recreate the image.
	 */
	public int validate(GraphicsConfiguration gc)
	{return 0;}

	public ImageCapabilities getCapabilities()
	{
		// Made on the first call and reused after that; false marks the image as not accelerated.
		if (imageCapabilities == null)
		{imageCapabilities = new ImageCapabilities(false);} // not accelerated
		return imageCapabilities;

	}

	public SurfaceManager getSurfaceManager()
	{
		return SurfaceManager.getManager(image);
	}

}
