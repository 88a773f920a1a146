/*
 * An abstract Graphics2D that writes HTML text into the body of a shared HTMLPage. While
 * outputEnabled is false, every append method drops its output. Font families are mapped through
 * FONT_CONFIG, which is loaded once when the class is initialised. It first tries the JRE
 * fontconfig source, then AJAXSWING_HOME/conf, then built-in defaults. Image URLs and sub-images
 * are delegated to ImageUtils.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.utils.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class HtmlGraphics extends Graphics2D{

	public static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
	
	protected final static Composite defaultComposite = AlphaComposite.SrcOver;
	
	protected final static Stroke defaultStroke = new BasicStroke();

	/**
	 * This is resolved at class initialisation through the fallback chain in getFontConfig.
	 */
	private static final Properties FONT_CONFIG = getFontConfig();
	
	private ImageUtils imageExtractor;
	
	/**
	 * Copies made by create receive this through cloneFrom, but the copy constructor does not copy
	 * it.
	 */
	private boolean outputEnabled = true;

	private final HTMLPage page;
	
	/**
	 * The copy shares the same page, so its output lands in the same body.
	 */
	public HtmlGraphics(HtmlGraphics g) throws IOException {
		this(g.page);
		imageExtractor = new ImageUtils(g.page);
	}
	
	public HtmlGraphics(HTMLPage page){
		this.page = page;
		imageExtractor = new ImageUtils(page);
	}
	
	private static Properties getFontConfig() {
		FileInputStream jreFontConfigInputStream = null; 
		try {
			Properties jreFontProperties = new Properties();
			// An unset JAVA_HOME turns the path into "null/lib/…", and the load fails. Any
			// Exception here falls through to the AJAXSWING_HOME file.
			jreFontConfigInputStream = getJREFontConfigInputStream();
			jreFontProperties.load(jreFontConfigInputStream);
			return filterAndTransform(jreFontProperties);
		} catch (Exception e) {
			return getAJSFontConfig();
		} finally {
			closeQuietly(jreFontConfigInputStream);
		}
	}

	private static Properties getAJSFontConfig() {
		FileInputStream ajsFontConfigInputStream = null;
		try {
			ajsFontConfigInputStream = getAJSFontConfigInputStream();
			Properties ajsFontProperties = new Properties();
			ajsFontProperties.load(ajsFontConfigInputStream);
			return ajsFontProperties;
		} catch (IOException e) {
			// A missing file is a FileNotFoundException, an IOException, so it falls back to the
			// built-in map.
			return getDefaultFontConfig();
		} finally {
			closeQuietly(ajsFontConfigInputStream);
		}
	}

	private static Properties getDefaultFontConfig() {
		Properties properties = new Properties();
		properties.setProperty("serif", "Times New Roman");
		properties.setProperty("sansserif", "Arial");
		properties.setProperty("monospaced", "Courier New");
		properties.setProperty("dialog", "Arial");
		properties.setProperty("dialoginput", "Courier New");
		return properties;
	}

	private static void closeQuietly(FileInputStream fileInputStream) {
		try {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		} catch (IOException e) {
		}
	}

	private static FileInputStream getJREFontConfigInputStream() throws IOException {
		return new FileInputStream(System.getenv("JAVA_HOME") + File.separator + "lib"
				+ File.separator + "fontconfig.properties.src");
	}

	private static FileInputStream getAJSFontConfigInputStream() throws FileNotFoundException {
		return new FileInputStream(System.getenv("AJAXSWING_HOME") + File.separator + "conf" 
				+ File.separator + "fontconfig.properties");
	}

	/**
	 * Only keys containing "plain.alphabetic" are kept, with that suffix removed, so
	 * "serif.plain.alphabetic=X" becomes "serif=X".
	 */
	private static Properties filterAndTransform(Properties properties) {
		Properties filteredAndTransformed = new Properties();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			if (entry.getKey().toString().contains("plain.alphabetic")) {
				filteredAndTransformed.put(transformKey(entry), entry.getValue().toString());
			}
		}
		return filteredAndTransformed;
	}

	private static String transformKey(Map.Entry<Object, Object> entry) {
		return entry.getKey().toString().replace(".plain.alphabetic", "");
	}
	
	public void append(char c) {
		if(!outputEnabled) return;
		page.getBody().append(c);
	}

	public void append(int i) {
		if(!outputEnabled) return;
		page.getBody().append(i);
	}

	public void append(String s) {
		if(!outputEnabled) return;
		page.getBody().append(s);
	}
	
	public void appendFontStyle(Font font) {
		if(!outputEnabled || font == null) return;
		append(";font-family:");
        // The lookup key is lowercase with spaces removed, so "Sans Serif" looks up "sansserif".
        String fontName = font.getName().toLowerCase().replace(" ", "");
        if(FONT_CONFIG.containsKey(fontName)) {
        	append(FONT_CONFIG.getProperty(fontName));
        } else {
        	append(font.getName());
        }
		// With the default Dialog font and the built-in map, this writes
		// ";font-family:Arial;font-size:12px;font-weight:normal". The point size is emitted as
		// pixels.
		append(";font-size:");
		append(font.getSize());
		append("px");
		append(";font-weight:");
		append(font.isBold()?"bold":"normal");
		if(font.isItalic()){
			append(";font-style:italic");
		}
	}
	
	public void appendHexColor(Color color){
		if(!outputEnabled) return;
		// A null color is written as black.
		if(color == null){
			color = Color.BLACK;
		}
		appendHexValue(color.getRed());
		appendHexValue(color.getGreen());
		appendHexValue(color.getBlue());
	}
	
	public void appendHexValue(int i){
		if(!outputEnabled) return;
		String value = Integer.toHexString(i);
		// This pads to two digits, so Color(255,8,0) gives "ff0800" for channel values from 0 to
		// 255.
		if(value.length()==1){
			append("0");
		}
		append(value);
	}
	
	public void appendText(String text){
		if(!outputEnabled) return;
		String html = StringEscapeUtils.escapeHtml(text);
		// Escaping comes first so the inserted &nbsp; entities are not escaped again. A tab
		// becomes four spaces.
		html = html.replace(" ", "&nbsp;");
		html = html.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
		append(html);
	}
	
	/**
	 * Creates a new Graphics object that is a copy of this Graphics object.
	 * 
	 * @return a new graphics context that is a copy of this graphics context
	 */
	@Override
	public Graphics create() {
		HtmlGraphics g;
		try {
			// The reflection call requires the concrete subclass to have a public constructor
			// taking HTMLPage, and any failure is rethrown unchecked.
			g = getClass().getConstructor(HTMLPage.class).newInstance(page);
			g.cloneFrom(this);
		} catch (Exception e) {
			throw new RuntimeException("Failed to create graphics", e);
		}
		return g;
	}
	
	@Override
	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from the default toolkit and do not depend on this object's state.
		return Toolkit.getDefaultToolkit().getFontMetrics(f);
	}
	
	public Image getImagePart(Image img, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return imageExtractor.getImagePart(img, sx1, sy1, sx2, sy2, observer);
	}
	
	public String getImageUrl(Image image, boolean keepUntilRestart){
		return imageExtractor.getImageUrl(image, keepUntilRestart);
	}

	public String getImageUrl(Image image) {
		// This is the same as the two-argument form with keepUntilRestart false.
		return imageExtractor.getImageUrl(image, false);
	}

	public HTMLPage getPage() {
		return page;
	}

	protected void cloneFrom(HtmlGraphics g) {
		this.outputEnabled = g.outputEnabled;	
	}

	protected boolean isOutputEnabled() {
		return outputEnabled;
	}

	protected void setOutputEnabled(boolean outputEnabled) {
		// While false, every append method returns without writing to the page.
		this.outputEnabled = outputEnabled;
	}
	
}
