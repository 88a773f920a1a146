package com.syveza.ajaxswing.rendering.html;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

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
			encodeJPEG(image, out, 1);
		} finally {
			// Close the stream:
			if (out != null)
				out.close();
		}
	}

	/**
	 * Writes the image as JPEG with the given quality (0 to 1). The JPEG writer takes only plain
	 * RGB pixels, so other images are first drawn into an RGB copy.
	 */
	public static void encodeJPEG(BufferedImage image, OutputStream out, float quality) throws Exception {
		if (image.getType() != BufferedImage.TYPE_INT_RGB) {
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = rgb;
		}
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
			stream.close();
		}
	}

}
