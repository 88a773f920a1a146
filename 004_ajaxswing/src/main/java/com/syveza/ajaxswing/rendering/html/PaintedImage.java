package com.syveza.ajaxswing.rendering.html;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Image filled with a given paint and cached as a file in the temp directory.
 * 
 */
public class PaintedImage {

	protected Paint paint;
	protected int width;
	protected int height;

	public PaintedImage(Paint paint, int width, int height) {
		this.paint = paint;
		this.width = width;
		this.height = height;
	}

	/** generates an image if not already generated and
	 * returns image file name
	 * @param page
	 * @return image file name
	 * @throws Exception
	 */
	public String paintImage(HTMLPage page) throws Exception {
		String name = generateImageName(page);
		// via ClientAgent
		String realName = page.getClientAgent().getInitData().getTempDirPath()
				+ name;
		File file = new File(realName);

		if (!file.exists()) {
			BufferedImage image = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) image.getGraphics();
			g.setPaint(paint);
			g.fillRect(0, 0, width, height);
			writeJPEGImage(page, realName, image);
		}
		return name;
	}

	/** generates file name
	 * @param page
	 * @return file name with extension
	 */
	protected String generateImageName(HTMLPage page) {
		return getImageName(page) + getImageExtension();
	}

	/** creates file name for an image
	 * @param page
	 * @return file name without extension
	 */
	protected String getImageName(HTMLPage page) {

		StringBuffer name = new StringBuffer(100);
		name.append(page.getClientAgent().getAppName());
		name.append('_');

		name.append(width);
		name.append('_');
		name.append(height);

		if (paint instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint) paint;
			name.append("_");
			name.append("gd");
			name.append("_");
			name.append(gp.getColor1().getRGB());
			name.append("_");
			name.append(gp.getPoint1().getX());
			name.append("_");
			name.append(gp.getPoint1().getY());
			name.append('_');
			name.append(gp.getColor2().getRGB());
			name.append("_");
			name.append(gp.getPoint2().getX());
			name.append("_");
			name.append(gp.getPoint2().getY());
		} else if (paint instanceof Color) {
			Color color = (Color) paint;
			name.append("_cl_");
			name.append(color.getRGB());
		} else { // by hash
			name.append("_un_");
			name.append(paint.hashCode());
		}
		return name.toString();
	}

	protected String getImageExtension() {
		return ".jpeg";
	}

	public static void writePNGImage(HTMLPage page, String fileName,
			BufferedImage image) throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			javax.imageio.ImageIO.write(image, "PNG", out);
		} finally {
			// Close the stream:
			if (out != null)
				out.close();
		}
	}

	public static void writeJPEGImage(HTMLPage page, String fileName,
			BufferedImage image) throws Exception {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(fileName);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam jp = encoder.getDefaultJPEGEncodeParam(image);
			jp.setQuality(1, false);
			encoder.encode(image, jp);
		} finally {
			// Close the stream:
			if (out != null)
				out.close();
		}
	}

}
