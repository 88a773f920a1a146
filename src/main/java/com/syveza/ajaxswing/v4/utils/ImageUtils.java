package com.syveza.ajaxswing.v4.utils;

import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.ajaxswing.rendering.html.DefaultJComponentRenderer;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.PaintedImage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.Arrays;

import javax.swing.ImageIcon;

/**
 * The images a v4 graphics draws: parts of images, and the addresses the page loads them from.
 */
public class ImageUtils {

	private final HTMLPage page;

	public ImageUtils(HTMLPage page) {
		this.page = page;
	}

	/**
	 * The rectangle (sx1, sy1)-(sx2, sy2) of the image as an image of its own.
	 */
	public Image getImagePart(Image img, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		BufferedImage part = new BufferedImage(Math.max(1, Math.abs(sx2 - sx1)), Math.max(1, Math.abs(sy2 - sy1)),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(loaded(img), 0, 0, part.getWidth(), part.getHeight(), sx1, sy1, sx2, sy2, observer);
		g.dispose();
		return part;
	}

	/**
	 * An image loaded from a file or address is taken from there, as the HTML pages take it. Any
	 * other image is written to the temp folder as PNG: under a name made of its pixels when it is
	 * to be kept until the restart, so that the same pixels keep one address; else under a new
	 * name, deleted with the page. Null when the image has no pixels.
	 */
	public String getImageUrl(Image image, boolean keepUntilRestart) {
		if (AjaxSwingToolkit.getImageUrl(image) != null || AjaxSwingToolkit.getImageFileName(image) != null) {
			return page.getImageUrl(image);
		}
		image = loaded(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0) {
			return null;
		}
		BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		String name;
		if (keepUntilRestart) {
			int[] pixels = buffered.getRGB(0, 0, width, height, null, 0, width);
			name = "v4_" + width + "x" + height + "_" + Integer.toHexString(Arrays.hashCode(pixels)) + ".png";
			String fileName = page.getClientAgent().getInitData().getTempDirPath() + name;
			try {
				if (!new File(fileName).exists()) {
					PaintedImage.writePNGImage(page, fileName, buffered);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			name = ((DefaultJComponentRenderer) page.getPageRenderer().getDefaultJComponentRenderer())
					.getSnapshotRenderer().generateIconImageFile(page, buffered);
		}
		return page.getDocsURL() + "/temp/" + name;
	}

	/**
	 * Waits for an image that is still loading.
	 */
	private static Image loaded(Image image) {
		return image.getWidth(null) < 0 ? new ImageIcon(image).getImage() : image;
	}

}
