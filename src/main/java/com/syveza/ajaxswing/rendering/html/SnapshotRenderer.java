/*
 * Renders an AWT component as a picture: the component paints itself into an off-screen image, the
 * image is written to a temporary file, and an img tag pointing at that file's URL is appended to
 * the page. When a popup menu is found among the component's descendants, the img tag is wrapped
 * in a div. The window property snapshotRenderer.format chooses between PNG with alpha and
 * indexed-colour JPEG. Both generateImage and generateImageFile read that property, so the pixel
 * type and the encoder agree. Each written file's path is recorded in the page's
 * snapshotRenderer.fileNames list, and the renderer observes the page so that update deletes those
 * files and clears the list.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.TraceMgr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SnapshotRenderer extends AbstractHTMLComponentRenderer implements Observer {

    /**
     * A zero width or height returns before any image or file is made; BufferedImage rejects zero
     * dimensions, so this check also shields generateImage.
     */
    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        if (!(component instanceof Component))
            throw new AjaxSwingException("SnapshotRenderer can only be used for java.awt.Component and its subclasses");
        Component comp = (java.awt.Component) component;
        if (comp.getWidth() == 0 || comp.getHeight() == 0) {
            // nothing to paint for a zero-sized component
            return;
        }
        BufferedImage image = generateImage(page, comp);
        String imageName = generateImageFile(page, image);
        // Only Swing components are searched for a popup; a plain AWT component always gets a bare
        // img tag.
        JPopupMenu menu = (comp instanceof JComponent) ? getPopup((JComponent) comp) : null;

        // With a popup, the component name goes on the enclosing div instead of the image, so
        // exactly one element carries it.
        if (menu != null) { // Add context menu
            page.append("<div ");
            renderComponentName(page, comp);
            page.appendln(">");
        }
        page.append("<img src=\"");
        page.append(page.getTempFileURL(imageName));
        page.append("\"");
        if (menu == null)
            renderComponentName(page, comp);

        /* add CSS class name if requested */
        Object customClass = page.getClientAgent().getComponentProperty(comp, "cssClass");
        if (customClass != null) {
            page.append(" class=\"");
            page.append(customClass.toString());
            page.append("\" ");
        }

        // the onClick behavior
        if (AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp)) {
            // Clicks are posted back with the page-level component name and the browser event, and
            // only when the component renders as enabled.
            page.append(" onClick=\"submitMouseClick('");
            page.append(page.getComponentName(comp));
            page.append("', event)\"");
        }
        page.getPageRenderer().appendComponentStyle(page, comp, false);
        page.appendln("/>");
        if (menu != null) {
            page.appendln("</div>");
        }

    }

    /**
     * Searches the descendants depth-first and returns the first JPopupMenu in child order. The
     * children of a JPopupMenu are not searched, and null means no popup was found.
     */
    private JPopupMenu getPopup(JComponent comp) {
        for (int i = 0; i < comp.getComponentCount(); i++) {
            if (comp.getComponent(i) instanceof JPopupMenu) {
                return (JPopupMenu) comp.getComponent(i);
            } else if (comp.getComponent(i) instanceof JComponent) {
                JPopupMenu menu = getPopup((JComponent) comp.getComponent(i));
                if (menu != null)
                    return menu;
            }
        }
        return null;
    }

    /**
     * Returns the bare image name, which the caller turns into a URL. The full temp-dir path is
     * what gets written and recorded for deletion, and any failure is rethrown unchecked.
     */
    public String generateImageFile(HTMLPage page, BufferedImage image) {
        try {
            String imageName = generateImageName(page);
            String fileName = generateFileName(page, imageName);
            String format = page.getClientAgent().getWindowProperty(page.getTitle(), "snapshotRenderer.format");
            if (format != null) {
                // For PNG, the .jpg name made above is replaced by a .png one, which reads and
                // advances the page's snapshot index a second time.
                if ("png".equalsIgnoreCase(format)) {
                    // Fix image name extention
                    imageName = generateIconImageName(page);
                    fileName = generateFileName(page, imageName);
                    writePNGImage(page, fileName, image);
                } else
                    writeJpegImage(page, fileName, image);
            } else
                writeJpegImage(page, fileName, image);
            
            // The first file for a page creates the list and registers this renderer as the page's
            // observer. Later files only append, so registration happens once until update clears
            // the list again.
            List fileNames = (List) page.getProps().get("snapshotRenderer.fileNames");
            if (fileNames == null) {
                fileNames = new ArrayList();
                page.getProps().put("snapshotRenderer.fileNames", fileNames);
                page.addObserver(this);
            }
            fileNames.add(fileName);
            return imageName;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Uses the same bookkeeping as generateImageFile but always writes PNG, which suits the ARGB
     * images made by generateIconImage.
     */
    public String generateIconImageFile(HTMLPage page, BufferedImage image) {
        try {
            String imageName = generateIconImageName(page);
            String fileName = generateFileName(page, imageName);
            writePNGImage(page, fileName, image);
            List fileNames = (List) page.getProps().get("snapshotRenderer.fileNames");
            if (fileNames == null) {
                fileNames = new ArrayList();
                page.getProps().put("snapshotRenderer.fileNames", fileNames);
                page.addObserver(this);
            }
            fileNames.add(fileName);
            return imageName;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * The image takes the component's current size, so the caller has to skip zero-sized
     * components.
     */
    public BufferedImage generateImage(HTMLPage page, Component comp) throws AjaxSwingException {
        // Now generate the rendered image from this GUI component
        BufferedImage offscreenImage = null;

        String format = page.getClientAgent().getWindowProperty(page.getTitle(), "snapshotRenderer.format");
        if (format != null && "png".equalsIgnoreCase(format)) {
            // PNG images support alpha channel
            offscreenImage = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
        } else {
            // Otherwise (jpeg) keep the image size as small as possible (256 colors)
            offscreenImage = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
        }

        // create a Graphics object to draw into
        Graphics2D graphics2D = (Graphics2D) offscreenImage.getGraphics();
        graphics2D.setClip(0, 0, comp.getWidth(), comp.getHeight());

        // The base getBackgroundColor falls back to white and never returns null, so the image is
        // cleared to a solid colour before the component paints over it.
        Color bgColor = getBackgroundColor(page, comp);
        if (bgColor != null) {
            graphics2D.setBackground(bgColor);
            graphics2D.clearRect(0, 0, comp.getWidth(), comp.getHeight());
        }

        // paint is called directly on the component, so it draws from its own origin inside the
        // clip set above.
        comp.paint(graphics2D); // cause the component to draw itself
        return offscreenImage;
    }

    /**
     * Getting the intended color for the background.
     * 
     * @param page
     * @param comp
     */
    protected Color getBackgroundColor(HTMLPage page, Component comp) {
        // The lookup order is the component background, then the window's
        // snapshotRenderer.backgroundColor setting, then white. For example, the setting FF8000
        // parses as r=255, g=128, b=0.
        Color bgColor = comp.getBackground();
        if (bgColor == null) {
            // try to obtain the window background color from the configuration
            String backgroundColor = page.getClientAgent().getWindowProperty(page.getTitle(), "snapshotRenderer.backgroundColor");
            if (backgroundColor != null) {
                // Only the length is checked here; a six-character value with non-hex characters
                // fails in parseInt with NumberFormatException instead.
                if (backgroundColor.length() != 6)
                    throw new AjaxSwingException("Configuration error, color format is RRGGBB in hexdecimal form");
                int r, g, b;
                r = Integer.parseInt(backgroundColor.substring(0, 2), 16);
                g = Integer.parseInt(backgroundColor.substring(2, 4), 16);
                b = Integer.parseInt(backgroundColor.substring(4, 6), 16);
                bgColor = new Color(r, g, b);
            }
        }
        if (bgColor == null) {
            // default to white color
            bgColor = Color.WHITE;
        }
        return bgColor;
    }
    
    
    
    
    /**
     * Only the width can be overridden, through the client property component.<icon class
     * name>.width; the height always comes from the icon. Both values then pass through the page
     * renderer's inflation before they size the ARGB image.
     */
    public BufferedImage generateIconImage(HTMLPage page, Component comp, Icon icon) throws AjaxSwingException {
        // Now generate the rendered image from this icon
        int width = icon.getIconWidth();
        // Read from property if overriden by the client
        String key = "component.";
            key += icon.getClass().getName();
            key += ".width";
        width = page.getClientAgent().getProps().getIntProperty(key,width);
        int height = icon.getIconHeight();
            width = page.getPageRenderer().getInflatedWidth(width);
            height = page.getPageRenderer().getInflatedHeight(height);
            
        BufferedImage offscreenImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Component bufferComponent;
            if (comp instanceof JCheckBox)
                bufferComponent = comp; // use it directly, icon is painted using the JCheckBox inner methods
            else {
                bufferComponent = new JPanel(); // create a stand-in component to paint the icon on
                bufferComponent.setBounds(0, 0, width, height);
                bufferComponent.setForeground(comp.getForeground()); // determine correct foreground
            }
            
            // create a Graphics object to draw into, on the correct buffered image
            Graphics2D graphics2D = (Graphics2D) offscreenImage.getGraphics();
            graphics2D.setClip(0, 0, width, height);

                Color bgColor = comp.getBackground();
                if (bgColor != null) {
                    graphics2D.setBackground(bgColor);
                    graphics2D.clearRect(0, 0, width, height);
                    bufferComponent.setBackground(bgColor);
                } else {
                    graphics2D.setBackground(new Color(0, 0, 0, 0));
                    graphics2D.setColor(new Color(0, 0, 0, 0));
                    bufferComponent.setBackground(new Color(0, 0, 0, 0));
                    graphics2D.fillRect(0, 0, width, height);
                }

        
            
        try {
            icon.paintIcon(bufferComponent, graphics2D, 0, 0); // cause the icon to draw itself
        } catch (ClassCastException ex) {
            // the icon requires its own component type, so paint it on the original component
            icon.paintIcon(comp, graphics2D, 0, 0);
        }
        return offscreenImage;
    }


    /**
     * Quality comes from "snapshotRenderer.quality" as a float and defaults to 1, the highest. The
     * stream is closed even when encoding fails.
     */
    public void writeJpegImage(HTMLPage page, String fileName, BufferedImage image) throws Exception {
        FileOutputStream fileStream = null;
        try {
            TraceMgr.trace(this, "Writing component image to file " + fileName, 6);
            fileStream = new FileOutputStream(fileName);
            String qualityString = page.getClientAgent().getWindowProperty(page.getTitle(), "snapshotRenderer.quality");
            if (qualityString != null) {
                float quality = Float.parseFloat(qualityString);
                PaintedImage.encodeJPEG(image, fileStream, quality);
            } else {
                PaintedImage.encodeJPEG(image, fileStream, 1);
            }

            TraceMgr.trace(this, "Wrote successfully", 6);
        } finally {
            if (fileStream != null)
                fileStream.close();
        }
    }

    /**
     * Writes the image to the given file in PNG format, keeping the alpha channel.
     * 
     * @param page
     * @param fileName
     * @param image
     * @throws Exception
     */
    public void writePNGImage(HTMLPage page, String fileName, BufferedImage image) throws Exception {
        FileOutputStream fileStream = null;
        try {
            TraceMgr.trace(this, "Writing component image to file " + fileName, 6);
            fileStream = new FileOutputStream(fileName);
            ImageIO.write(image, "PNG", fileStream);
            TraceMgr.trace(this, "Wrote successfully", 6);
        } finally {
            if (fileStream != null)
                fileStream.close();
        }
    }
    
    /**
     * Builds i<appName>_<last six digits of the current millis>_<snapshot index>.jpg and advances
     * the index, so two calls in the same millisecond still differ. For example, app demo at time
     * ...1234567890 with index 4 gives idemo_567890_4.jpg.
     */
    protected String generateImageName(HTMLPage page) throws Exception {
        String suffix = String.valueOf(System.currentTimeMillis());
        suffix = suffix.substring(suffix.length() - 6);
        StringBuffer name = new StringBuffer(100);
        name.append("i");
        name.append(page.getClientAgent().getAppName());
        name.append('_');
        name.append(suffix);
        name.append('_');
        name.append(page.getSnapshotImageIndex());
        page.incSnapshotIndex();
        name.append(".jpg");
        return name.toString();
    }

    /**
     * Uses the same scheme as generateImageName with a .png extension; both read and advance one
     * shared page index.
     */
    protected String generateIconImageName(HTMLPage page) throws Exception {
        String suffix = String.valueOf(System.currentTimeMillis());
        suffix = suffix.substring(suffix.length() - 6);
        StringBuffer name = new StringBuffer(100);
        name.append("i");
        name.append(page.getClientAgent().getAppName());
        name.append('_');
        name.append(suffix);
        name.append('_');
        name.append(page.getSnapshotImageIndex());
        page.incSnapshotIndex();
        name.append(".png");
        return name.toString();
    }

    /**
     * The name is appended with no separator, so the temp dir path has to end with one for the
     * file to land inside that directory.
     */
    protected String generateFileName(HTMLPage page, String imageName) {
        return page.getClientAgent().getInitData().getTempDirPath() + imageName;
    }

    // Observer management code
    @Override
    public void update(Observable o, Object arg) {
        // Runs when the page notifies its observers; the observable is cast to the HTMLPage this
        // renderer registered with.
        TraceMgr.trace(this, "Deleting temporary image files...", 6);
        HTMLPage page = (HTMLPage) o;
        // Unregistering first means later notifications from this page do nothing until a newly
        // written file registers the renderer again.
        page.deleteObserver(this);
        List fileNames = (List) page.getProps().get("snapshotRenderer.fileNames");
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = (String) fileNames.get(i);
            // A failed delete is logged, and the loop goes on with the remaining files.
            try {
                TraceMgr.trace(this, "Deleting file " + fileName, 6);
                new File(fileName).delete();
            } catch (Exception x) {
                TraceMgr.trace(this, "Failed to delete temp file " + fileName, x);
            }
        }
        // Clearing the list makes the next generated file start a new list and register with the
        // page again.
        page.getProps().put("snapshotRenderer.fileNames", null);
        TraceMgr.trace(this, "Deleted files", 6);
    }

}
