/*
 * Renders a component by running a FreeMarker template over a data map. The map is built from the
 * page, the client agent, the component and its style, plus the bounds, name and common attributes
 * for AWT components. The template writes straight into the page's output buffer. When no template
 * has been set, the first render loads one named after the topmost class this renderer is
 * registered for, from custom-component with default-component as the fallback, and keeps it for
 * every later render by this instance. Style and attribute text is captured by letting the page
 * renderer append it to the output and then cutting it back off.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.rendering.TemplateEngine;
import com.syveza.ajaxswing.rendering.TemplateRenderer;
import com.syveza.core.StringBufferWriter;
import com.syveza.core.TraceMgr;

import freemarker.template.Template;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class TemplateRendererImpl extends AbstractHTMLComponentRenderer implements TemplateRenderer {
    protected Template template;

    public TemplateRendererImpl() {
    }

    public TemplateRendererImpl(String templateName) throws Exception {
        setTemplateName(templateName);
    }

    public void setTemplateName(String templateName) throws Exception {
        template = TemplateEngine.getInstance().getConfiguration().getTemplate(templateName);
    }

    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        // Gathering the data briefly appends style and attribute text to the page output and then
        // truncates it, so it happens before the template writes anything.
        Map data = getTemplateData(page, component);
        StringBufferWriter writer = new StringBufferWriter(page.getOutput().getBuffer());
        if (template == null) {
            // Try to load the default template for this class
            String fileName = File.separator + getTargetClassName(page, component) + ".html";
            try {
                setTemplateName("custom-component" + fileName);
            } catch (FileNotFoundException ex) {
                setTemplateName("default-component" + fileName);
            }
        }

        template.process(data, writer);
    }

    private String getTargetClassName(HTMLPage page, Object component) {
        AbstractDocumentRenderer doc = page.getPageRenderer();
        Class cls = Object.class;
        // Walks from the component's class up to Object and keeps the last class mapped to this
        // very renderer. With B extends A and both mapped here, the result is A; with neither
        // mapped, it is Object.
        for (Class c = component.getClass(); c != Object.class; c = c.getSuperclass()) {
            ComponentRenderer renderer = doc.getComponentRenderer(c.getName());
            if (renderer == this)
                cls = c; // Found it; the topmost match, as subclasses already rendered are stored under this renderer too
        }
        if (cls == null) {
            TraceMgr.trace("Failed to find class name for current renderer. Component: " + component.getClass().getName());
        }
        return cls.getName().toString();
    }

    protected Map getTemplateData(HTMLPage page, Object component) {
        Map root = new HashMap();
        root.put("page", page);
        root.put("agent", page.getClientAgent());
        root.put("component", component);
        root.put("style", getComponentStyle(page, component));

        if (component instanceof Component) {
            // Now prepare the bounding rectangle
            Component comp = (Component) component;
            Rectangle rect = page.getPageRenderer().getComponentRect(page, comp);
            root.put("bounds", rect);
            root.put("id", page.getComponentName(comp));
            root.put("commonAttributes", getComponentCommonAttributes(page, comp));
        }

        return root;
    }

    /**
     * Returns the style part of the output, consumes it from the output too
     * (leading whitespace stays in the output, a leading ';' is dropped)
     */
    private String getComponentStyle(HTMLPage page, Object component) {
        // If the appended text is " ;color:red", whitespaceEnd is 1, the output keeps the single
        // space, and the method returns "color:red".
        int startLength = page.getLength();
        page.getPageRenderer().appendComponentStyle(page, component, true);
        String style = page.getOutput().substring(startLength);
        int whitespaceEnd;
        for (whitespaceEnd = 0; whitespaceEnd < style.length() && Character.isWhitespace(style.charAt(whitespaceEnd)); whitespaceEnd++) {
        }
        // Now consume this style from the page output
        page.getOutput().setLength(startLength + whitespaceEnd);
        if (style.startsWith(";", whitespaceEnd)) {
            whitespaceEnd++;
        }
        return style.substring(whitespaceEnd);
    }
    
    private String getComponentCommonAttributes(HTMLPage page, Component component) {
        int startLength = page.getLength();
        page.getPageRenderer().appendCommonAttributes(page, component);
        // When nothing was appended there are no attributes, so the empty string is returned and
        // the output is left untouched.
        if (page.getLength()>startLength) {
            String attributes = page.getOutput().substring(startLength);
            int whitespaceEnd;
            for (whitespaceEnd = 0; Character.isWhitespace(attributes.charAt(whitespaceEnd)); whitespaceEnd++) {
            }
            // Now consume these attributes from the page output
            page.getOutput().setLength(startLength + whitespaceEnd);
            if (attributes.charAt(whitespaceEnd) == ';') {
                whitespaceEnd++;
            }
            return attributes.substring(whitespaceEnd);
        }
        return "";
    }
}
