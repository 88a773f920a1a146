/*
 * Keeps the drawing state of a Graphics2D (colour, paint, background, font, stroke, composite,
 * hints, translation and a rectangular clip) and turns each drawing call into markup appended to
 * the page. Filled rectangles in a plain colour and axis-aligned lines go through appendBox, and
 * other shapes through appendShape. Text and images are written between beginClip and endClip,
 * which must be called as a pair with the same bounds. Any clip shape is reduced to its bounding
 * rectangle. cloneFrom copies the whole state, taking copies of the clip and hints so that a
 * copy's clip can narrow without touching its source.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.rendering.html.HTMLPage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics2D that writes what is painted as absolutely placed HTML elements: rectangles and
 * straight lines as div boxes, text as div text, images as img elements and other shapes as SVG
 * paths. It keeps the clip in user space and the translation of user space against the element
 * the output is placed in; what reaches over the clip is wrapped in a clipping div, what lies
 * outside it is left out. Rotation, scaling and shearing are not followed.
 */
public abstract class RenderingGraphics extends HtmlGraphics {

	/**
	 * In user space; null when nothing is clipped.
	 */
	protected Rectangle clip;

	/**
	 * Offset from user space to page coordinates: a user point (x, y) is written at (translateX +
	 * x, translateY + y).
	 */
	private int translateX;
	private int translateY;
	private Color color = Color.BLACK;
	/**
	 * setColor sets both color and paint. A non-Color paint changes only this field, which sends
	 * fills to appendShape, where they are still filled with color.
	 */
	private Paint paint = Color.BLACK;
	private Color background = Color.WHITE;
	private Font font = defaultFont;
	private Stroke stroke = defaultStroke;
	private Composite composite = defaultComposite;
	private RenderingHints hints = new RenderingHints(null);
	/**
	 * Translation saved by beginClip while output is inside a clipping div and restored by
	 * endClip. There is a single slot, so each beginClip has to be closed before the next one.
	 */
	private Point clipTranslate;

	public RenderingGraphics(HTMLPage page) {
		super(page);
	}

	public Point getTranslate() {
		return new Point(translateX, translateY);
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	/**
	 * Moves the output origin only: user space and the clip stay, as when the output moves into an
	 * element placed at the old origin.
	 */
	public void translateNoClip(int x, int y) {
		translateX += x;
		translateY += y;
	}

	@Override
	public void translate(int x, int y) {
		translateNoClip(x, y);
		// The clip is kept in user space, so moving the origin moves the clip the other way: clip
		// (0,0,100,50) after translate(10,5) becomes (-10,-5,100,50).
		if (clip != null) {
			clip.translate(-x, -y);
		}
	}

	@Override
	public void translate(double tx, double ty) {
		// Rounds to whole pixels: translate(2.5, -1.4) becomes translate(3, -1).
		translate((int) Math.round(tx), (int) Math.round(ty));
	}

	@Override
	public void rotate(double theta) {
	}

	@Override
	public void rotate(double theta, double x, double y) {
	}

	@Override
	public void scale(double sx, double sy) {
	}

	@Override
	public void shear(double shx, double shy) {
	}

	@Override
	public void transform(AffineTransform tx) {
		// A relative move: the translation part of tx is added to the current one.
		translate(tx.getTranslateX(), tx.getTranslateY());
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// Moves by the difference, so the absolute translation becomes that of tx. For example,
		// going from a translation of 10 to one of 25 moves by 15 and also shifts the clip by -15.
		translate(tx.getTranslateX() - translateX, tx.getTranslateY() - translateY);
	}

	@Override
	public AffineTransform getTransform() {
		// Reflects only translateX and translateY, so it round-trips with setTransform.
		return AffineTransform.getTranslateInstance(translateX, translateY);
	}

	@Override
	public Rectangle getClipBounds() {
		// Returns a copy, so callers cannot change the clip through it.
		return clip == null ? null : new Rectangle(clip);
	}

	@Override
	public Shape getClip() {
		return getClipBounds();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x, y, width, height);
		// Narrows the clip: clip (0,0,100,100) followed by clipRect(50,50,100,100) leaves
		// (50,50,50,50). An empty intersection stays as a clip, and later output is then dropped.
		clip = clip == null ? r : clip.intersection(r);
	}

	@Override
	public void clip(Shape s) {
		// A null shape removes the clip altogether, while any other shape is reduced to its
		// bounding rectangle and intersected.
		if (s == null) {
			clip = null;
		} else {
			Rectangle r = s.getBounds();
			clipRect(r.x, r.y, r.width, r.height);
		}
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		// Replaces the clip instead of intersecting it.
		clip = new Rectangle(x, y, width, height);
	}

	@Override
	public void setClip(Shape clip) {
		this.clip = clip == null ? null : clip.getBounds();
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color c) {
		// A null colour is ignored, and the last colour stays.
		if (c != null) {
			color = c;
			paint = c;
		}
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public void setPaint(Paint paint) {
		if (paint instanceof Color) {
			setColor((Color) paint);
		} else if (paint != null) {
			this.paint = paint;
		}
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public void setBackground(Color color) {
		// May be null; clearRect then writes nothing, because appendBox skips a null fill.
		background = color;
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
		}
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	@Override
	public void setStroke(Stroke s) {
		// For a null stroke or any stroke other than a BasicStroke, lineWidth uses 1.
		stroke = s;
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public void setComposite(Composite comp) {
		composite = comp;
	}

	@Override
	public void setPaintMode() {
	}

	@Override
	public void setXORMode(Color c1) {
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		// A null value removes the key. AjaxSwingV4Handler.paintTree relies on this to end a
		// component or border section.
		if (hintValue == null) {
			hints.remove(hintKey);
		} else {
			hints.put(hintKey, hintValue);
		}
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		// Replaces all hints instead of merging them.
		this.hints = new RenderingHints(null);
		this.hints.putAll(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		this.hints.putAll(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		// Returns a copy, so the caller's changes do not reach this graphics.
		return (RenderingHints) hints.clone();
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		// Identity transform, without antialiasing or fractional metrics.
		return new FontRenderContext(null, false, false);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// With onStroke, the test uses the outline the current stroke would paint instead of the
		// shape itself.
		return (onStroke ? stroke.createStrokedShape(s) : s).intersects(rect);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// A horizontal or vertical line becomes a box one line width thick. For example,
		// drawLine(10,5,10,20) with a 1-pixel stroke gives the box (10,5,1,16), which covers both
		// end pixels.
		if (x1 == x2 || y1 == y2) {
			int w = lineWidth();
			appendBox(new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + w, Math.abs(y2 - y1) + w), color);
		} else {
			appendShape(new Line2D.Float(x1, y1, x2, y2), false);
		}
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// Uses the background colour and ignores the current colour and paint.
		appendBox(new Rectangle(x, y, width, height), background);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// PIE closes the filled arc through the centre, as Graphics.fillArc fills a sector.
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// With no points, nothing is drawn.
		if (nPoints > 0) {
			Path2D path = new Path2D.Float();
			path.moveTo(xPoints[0], yPoints[0]);
			for (int i = 1; i < nPoints; i++) {
				path.lineTo(xPoints[i], yPoints[i]);
			}
			draw(path);
		}
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(new Polygon(xPoints, yPoints, nPoints));
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new Polygon(xPoints, yPoints, nPoints));
	}

	@Override
	public void draw(Shape s) {
		appendShape(s, false);
	}

	@Override
	public void fill(Shape s) {
		// Only a rectangle in a plain colour becomes a div.
		if (s instanceof Rectangle2D && paint instanceof Color) {
			appendBox(s.getBounds(), color);
		} else {
			appendShape(s, true);
		}
	}

	@Override
	public void drawString(String str, int x, int y) {
		FontMetrics metrics = getFontMetrics(font);
		// y is the baseline, so the box starts one ascent above it and spans ascent plus descent.
		// With ascent 12 and descent 3 at y=20, top is 8 and height is 15.
		int top = y - metrics.getAscent();
		int height = metrics.getAscent() + metrics.getDescent();
		Rectangle bounds = new Rectangle(x, top, metrics.stringWidth(str), height);
		if (beginClip(bounds)) {
			append("<div style=\"position:absolute;left:");
			append(translateX + x);
			append("px;top:");
			append(translateY + top);
			append("px;height:");
			append(height);
			// A line-height equal to the box height keeps the text vertically inside the box.
			append("px;line-height:");
			append(height);
			append("px;white-space:nowrap");
			appendFontStyle(font);
			append(";color:#");
			appendHexColor(color);
			append("\">");
			appendText(str);
			append("</div>");
			endClip(bounds);
		}
	}

	@Override
	public void drawString(String str, float x, float y) {
		drawString(str, Math.round(x), Math.round(y));
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuilder text = new StringBuilder();
		// Only the characters are kept; the iterator's attributes are dropped, and the current
		// font and colour are used.
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			text.append(c);
		}
		drawString(text.toString(), x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		drawString(iterator, Math.round(x), Math.round(y));
	}

	/**
	 * The glyphs are filled as shapes, their characters being unknown.
	 */
	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// The size comes from the image. While the size is still unknown (-1), the sized call
		// writes nothing.
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		// The background box is written first, so the image lies above it.
		appendBox(new Rectangle(x, y, width, height), bgcolor);
		return drawImage(img, x, y, width, height, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		// The source rectangle is cut out by getImagePart and placed over the destination
		// rectangle. Corners are sorted so that dx2 < dx1 still gives a positive width, and the
		// image is not mirrored.
		return drawImage(getImagePart(img, sx1, sy1, sx2, sy2, observer), Math.min(dx1, dx2), Math.min(dy1, dy2),
				Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		appendBox(new Rectangle(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1)), bgcolor);
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// Only the translation and scale of xform are used: a 40x20 image with scale 2 at
		// translate (5,5) becomes an 80x40 img at (5,5).
		return drawImage(img, (int) Math.round(xform.getTranslateX()), (int) Math.round(xform.getTranslateY()),
				(int) Math.round(img.getWidth(obs) * xform.getScaleX()), (int) Math.round(img.getHeight(obs) * xform.getScaleY()), obs);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// Without an op the image is drawn as it is; otherwise the filtered result is drawn.
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		// A rendered image that is not an Image is skipped.
		if (img instanceof Image) {
			drawImage((Image) img, xform, null);
		}
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	/**
	 * An img element; nothing when the image has no size or no address.
	 */
	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		// Always returns true, so callers do not wait for more of the image.
		if (img == null || width <= 0 || height <= 0) {
			return true;
		}
		Rectangle bounds = new Rectangle(x, y, width, height);
		if (beginClip(bounds)) {
			String url = getImageUrl(img, true);
			if (url != null) {
				append("<img src=\"");
				append(url);
				append("\" style=\"position:absolute;left:");
				append(translateX + x);
				append("px;top:");
				append(translateY + y);
				append("px;width:");
				append(width);
				append("px;height:");
				append(height);
				append("px\">");
			}
			// Runs even when no url was found, to close any div beginClip opened.
			endClip(bounds);
		}
		return true;
	}

	@Override
	protected void cloneFrom(HtmlGraphics g) {
		super.cloneFrom(g);
		if (g instanceof RenderingGraphics) {
			RenderingGraphics r = (RenderingGraphics) g;
			// getClipBounds and getRenderingHints return copies, so the clip and hints are not
			// shared with g.
			clip = r.getClipBounds();
			translateX = r.translateX;
			translateY = r.translateY;
			color = r.color;
			paint = r.paint;
			background = r.background;
			font = r.font;
			stroke = r.stroke;
			composite = r.composite;
			hints = r.getRenderingHints();
		}
	}

	/**
	 * A div filled with the color, cut to the clip.
	 */
	protected void appendBox(Rectangle r, Color fill) {
		// r is in user space, like the clip, so the two can be intersected before appendPlacedBox
		// adds the translation.
		Rectangle box = clip == null ? r : r.intersection(clip);
		// Nothing is written for a null or fully transparent colour, or for a box the clip cuts
		// away.
		if (fill == null || fill.getAlpha() == 0 || box.isEmpty()) {
			return;
		}
		appendPlacedBox(box);
		append(";background-color:#");
		appendHexColor(fill);
		if (fill.getAlpha() < 255) {
			append(";opacity:");
			// For example, alpha 128 gives opacity 0.5019608.
			append(String.valueOf(fill.getAlpha() / 255f));
		}
		append("\"></div>");
	}

	/**
	 * An SVG path of the shape, cut to the clip; drawn lines lie on the middle of the pixels, as
	 * Java draws them.
	 */
	protected void appendShape(Shape s, boolean fill) {
		Rectangle bounds = s.getBounds();
		int w = fill ? 0 : lineWidth();
		// A drawn outline reaches past the shape by up to the line width, so its bounds grow by
		// that much on every side; a filled shape keeps its bounds.
		bounds.grow(w, w);
		// The svg covers only the clipped box, and overflow:hidden cuts off the rest of the path.
		Rectangle box = clip == null ? bounds : bounds.intersection(clip);
		if (box.isEmpty()) {
			return;
		}
		append("<svg style=\"position:absolute;left:");
		append(translateX + box.x);
		append("px;top:");
		append(translateY + box.y);
		append("px;overflow:hidden\" width=\"");
		append(box.width);
		append("\" height=\"");
		append(box.height);
		append("\"><path transform=\"translate(");
		// Moves the path so the box corner becomes the SVG origin. The extra 0.5 puts strokes on
		// pixel centres: a line at x=3 in a box starting at x=2 is drawn at 1.5.
		append(String.valueOf(fill ? -box.x : -box.x + 0.5f));
		append(",");
		append(String.valueOf(fill ? -box.y : -box.y + 0.5f));
		append(")\" d=\"");
		float[] c = new float[6];
		// A null transform gives the segments in user coordinates.
		PathIterator it = s.getPathIterator(null);
		int winding = it.getWindingRule();
		for (; !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			// Number of coordinate pairs per segment: one for MOVETO and LINETO, two for QUADTO,
			// three for CUBICTO and none for CLOSE.
			int points = type == PathIterator.SEG_QUADTO ? 2 : type == PathIterator.SEG_CUBICTO ? 3 : type == PathIterator.SEG_CLOSE ? 0 : 1;
			// Relies on PathIterator's segment constants running 0 to 4 in the order MOVETO,
			// LINETO, QUADTO, CUBICTO, CLOSE.
			append("MLQCZ".charAt(type));
			for (int i = 0; i < points * 2; i++) {
				append(i == 0 ? "" : " ");
				append(String.valueOf(c[i]));
			}
		}
		append("\" ");
		if (fill) {
			// Even-odd winding maps to SVG evenodd. Non-zero needs no attribute, since it is the
			// SVG default.
			append(winding == PathIterator.WIND_EVEN_ODD ? "fill-rule=\"evenodd\" fill=\"#" : "fill=\"#");
			appendHexColor(color);
			append("\" stroke=\"none\"/></svg>");
		} else {
			append("fill=\"none\" stroke-width=\"");
			// The stroke width is the whole line width, matching the growth of the bounds above.
			append(w);
			append("\" stroke=\"#");
			appendHexColor(color);
			append("\"/></svg>");
		}
	}

	/**
	 * Opens a div placed on the box, in page coordinates, that hides what reaches over it; the
	 * caller ends its style.
	 */
	private void appendPlacedBox(Rectangle box) {
		append("<div style=\"position:absolute;left:");
		append(translateX + box.x);
		append("px;top:");
		append(translateY + box.y);
		append("px;width:");
		append(box.width);
		append("px;height:");
		append(box.height);
		append("px;overflow:hidden");
	}

	/**
	 * Opens a div that cuts what is written up to endClip to the clip, when the bounds reach over
	 * it; false when the bounds lie outside the clip, and nothing is to be written.
	 */
	protected boolean beginClip(Rectangle bounds) {
		// No div is needed when there is no clip or the bounds lie fully inside it. endClip tests
		// the same condition, so it needs the same bounds, with the clip unchanged in between.
		if (clip == null || clip.contains(bounds)) {
			return true;
		}
		Rectangle box = bounds.intersection(clip);
		if (box.isEmpty()) {
			return false;
		}
		appendPlacedBox(box);
		append("\">");
		clipTranslate = getTranslate();
		// Inside the div, output is placed relative to the div's corner: the translation becomes
		// (-box.x, -box.y), so user x lands at x - box.x inside a div at translateX + box.x, which
		// is the same page position as before.
		translateNoClip(-translateX - box.x, -translateY - box.y);
		return true;
	}

	protected void endClip(Rectangle bounds) {
		if (clip != null && !clip.contains(bounds)) {
			// Restores the translation saved by beginClip, then closes its div.
			translateX = clipTranslate.x;
			translateY = clipTranslate.y;
			append("</div>");
		}
	}

	private int lineWidth() {
		// The BasicStroke width rounded, with a minimum of 1: width 0.3 gives 1 and width 2.6
		// gives 3.
		return stroke instanceof BasicStroke ? Math.max(1, Math.round(((BasicStroke) stroke).getLineWidth())) : 1;
	}

}
