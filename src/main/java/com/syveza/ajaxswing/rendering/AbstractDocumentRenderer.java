/*
 * Base class for document renderers, holding a table from class names to ComponentRenderer
 * instances that is filled once at construction from "render." properties, a default renderer and
 * HTML template files. The first construction also reads the license, which sets LIMIT_MODE before
 * the renderer counts are limited. renderComponent() finds a renderer by walking the component's
 * class hierarchy, wraps the call in before and after hooks, and sends containers mapped to
 * DefaultContainerRenderer to the subclass's renderContainer(). Subclasses also supply document
 * creation and whole-document rendering, and can scale sizes by inflate percentages.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.peer.ClientAgentBase;
import com.syveza.ajaxswing.gui.peer.LicenseManagerDup;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;

public abstract class AbstractDocumentRenderer implements DocumentRenderer {
	
	// EvaluationLicense attributes
    public static boolean LIMIT_MODE = true; // true for evaluation licenses, false for licensed downloads

	/**
	 * Set by the first constructor call so the license is read only once; later renderers reuse
	 * the LIMIT_MODE value it produced.
	 */
	private static boolean licenseVerified = false;


	public AbstractDocumentRenderer() {
	    TraceMgr.trace(this, "constructor");
        if (!licenseVerified) {
            licenseVerified = true;
    	    // A null result makes LicenseManagerDup fall back to the standard edition's limits.
    	    AppProperties licenseProps = ClientAgentBase.initLicense(false);
    	    LicenseManagerDup.initInstance(licenseProps);
        }
		// Renderers are registered after the license is read so LIMIT_MODE already reflects it
		// when custom and template renderers are counted.
		initRenderers();
	}

    protected void renderWindow(Document p_htmlPage, Window window) throws Exception {
        if (!SwingHelper.isAPopupHeavyWeightWindow(window)) {
            // dispatch an internal WINDOW_ACTIVATED event; heavyweight popup windows don't get it
            ClientAgent.getCurrentInstance().getHTMLPage().getRenderContext().ajaxSwingInternalEvent = true;
            WindowEvent windowActivateEvent = new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED);
            window.dispatchEvent(windowActivateEvent);
            ClientAgent.getCurrentInstance().getHTMLPage().getRenderContext().ajaxSwingInternalEvent = false;
        }
        try {
            // A validation failure is only logged, and the window is still rendered.
            window.validate();
        } catch (Exception x) {
            TraceMgr.trace(this, "Fail during window.validate(): ", x);
        }
        renderComponent(p_htmlPage, window);
    }
	
	public abstract void renderContainer(Document p_htmlPage, Container container) throws Exception;
	public abstract Document createDocument() throws Exception;
	@Override
	public abstract Document renderDocument(ClientAgent agent, List windows) throws Exception;

    /**
     * Initialize whatever has to be done at the beginning of a page
     */
    public void initializeDocument(Document p_document) {
        TraceMgr.trace(this, "Initializing the document...", 6);

        // Iterate through the renderers initializing each one of them
        for (Iterator i = componentRenderersMap.values().iterator(); i.hasNext(); ) {
            // The table can hold the same renderer under several class names after cached lookups,
            // so one renderer may be initialized more than once per document; any failure aborts
            // the whole document with a RuntimeException.
            ComponentRenderer cr = (ComponentRenderer)i.next();
            try {
                cr.initializeDocument(p_document);
            } catch (Throwable x) {
                TraceMgr.trace(this, "Component renderer initializeDocument() failed for " + cr.getClass().getName(),
                        1);
                throw new RuntimeException(x);
            }
        }
    }

	/**
	 * Returns the renderer registered for the given class name.
	 */
	public ComponentRenderer getComponentRenderer(String className) {
		return (ComponentRenderer)componentRenderersMap.get(className);
	}

	/**
	 * Finds the renderer for the component's class or its nearest superclass,
	 * falling back to the default renderer.
	 */
	public ComponentRenderer getComponentRenderer(Object component) {
	    ComponentRenderer cr = null;
		// first try the exact class match
	    Class c = null;
		// The walk stops before Object and the nearest registered class wins; e.g. a class
		// extending JButton with no entry of its own gets the javax.swing.JButton renderer.
		for (c = component.getClass(); c != Object.class; c = c.getSuperclass()) {
			cr = getComponentRenderer(c.getName());
			if (cr != null)
				break;
		}
		if (cr == null) 
            cr = defaultComponentRenderer;
		// c differs from the component's class when the match came from a superclass or nothing
		// matched, and the result, including the default renderer, is cached under the exact class
		// name so later lookups find it directly.
		if (c != component.getClass()) {
            componentRenderersMap.put(component.getClass().getName(), cr);
		}
		return cr;
	}
	
    /**
     * Assigned only when initRenderers() finds an agent; otherwise it stays null.
     */
    ComponentRenderer defaultComponentRenderer;

	private void initRenderers() {
	    TraceMgr.trace(this, "Initializing custom renderers...", 6);

        // Without a current agent no custom, template or default renderer is loaded.
        ClientAgent agent = ClientAgent.getCurrentInstance();
        if (agent == null) {
            TraceMgr.trace(this, "*** Warning: failed to determine the agent to load custom renderers", 3);
        } else {
            int customRenderersCount = 0;
            for (Enumeration e = agent.getProps().keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement();
                // A key such as "render.javax.swing.JButton" registers its renderer under the text
                // after the 7-character "render." prefix.
                if (key.startsWith("render.")) {
                    String rendererClassName = agent.getProps().getProperty(key);
                    TraceMgr.trace(this, "Loading custom renderer " + rendererClassName + " for class " + key.substring(7), 6);
                    rendererClassName = rendererClassName.trim();
                    // Renderers in com.syveza. packages are not counted; in limit mode only the
                    // first other one is loaded, and since Hashtable enumeration order is
                    // unspecified, which one that is does not follow the order in the properties.
                    if (!rendererClassName.startsWith("com.syveza."))
                        if (++customRenderersCount > 1 && LIMIT_MODE) continue; // limit mode loads one custom renderer
                    try {
                        Class c = agent.getClassLoader().loadClass(rendererClassName);
                        Object crObj = c.newInstance();
                        if (!(crObj instanceof ComponentRenderer))
                            throw new AjaxSwingException("Error: Custom renderer " + rendererClassName + " does not implement interface ComponentRenderer");
                        // A class that fails to load or does not implement ComponentRenderer is
                        // logged and skipped, and the remaining keys are still processed.
                        componentRenderersMap.put(key.substring(7), crObj);
                        TraceMgr.trace(this, "Sucessfully registered renderer", 6);
                    } catch (Throwable x) {
                        TraceMgr.trace(this, "Failed to load custom renderer " + rendererClassName, x);
                    }
                }
            }
            try {
                // Failures loading the default renderer or either template directory abort
                // construction with a RuntimeException.
                this.defaultComponentRenderer = (ComponentRenderer)agent.getClassLoader().loadClass("com.syveza.ajaxswing.rendering.html.DefaultJComponentRenderer").newInstance();
                // Templates never replace existing keys, so "render." entries win over default
                // templates, and default templates win over custom templates of the same name.
                initTemplateRenderers("default-component", agent);
                initTemplateRenderers("custom-component", agent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
	}

    protected void initTemplateRenderers(String subdirName, ClientAgent agent) throws Exception {
        String dirName = Utilities.getConfFullPath("templates" + File.separator + subdirName);
        File customComponentsDir = new File(dirName);
        TraceMgr.trace(this, "Loading template renderers from " + customComponentsDir.getAbsolutePath(), 4);
        File[] files = customComponentsDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".html");
            }
        });
        // The template class is loaded before the null check, so it must exist even when the
        // directory is missing.
        Class templateRendererClass = agent.getClassLoader().loadClass("com.syveza.ajaxswing.rendering.html.TemplateRendererImpl");
        // A missing template directory lists as null and adds no renderers.
        if (files == null)
            return;
        for (int i = 0; i < files.length; i ++) {
            if (files[i].isFile()) {
                // i counts every listed entry, files or not, so in limit mode the loop stops at
                // the third entry, and at most two templates are loaded, in listing order, which
                // is unspecified.
                if (i > 1 && LIMIT_MODE) {
            	    // limit mode restricts the number of template renderers
                    return;
                }
                TemplateRenderer r = (TemplateRenderer)templateRendererClass.newInstance();
                r.setTemplateName(subdirName + File.separator + files[i].getName());
                // A file named "MyWidget.html" registers under the key "MyWidget".
                String className = files[i].getName();
                if (className.endsWith(".html"))
                    className = className.substring(0, className.length() - 5);
                if (!this.componentRenderersMap.containsKey(className)) {
                    this.componentRenderersMap.put(className, r);
                }
                TraceMgr.trace(this, "Initialized template renderer for custom component " + className, 6);
            }
        }
    }
    
    /**
     * Instance field initializers run before the constructor body, so the table exists when
     * initRenderers() fills it.
     */
    protected Hashtable componentRenderersMap = new Hashtable();

	public void renderComponent(Document p_htmlPage, Object component) throws Exception {
        if (component != null) {
            // The lookup may also add a cache entry for the component's class.
            ComponentRenderer cr = getComponentRenderer(component);

            // The component id is only computed when tracing at level 6 or higher is active.
            if (TraceMgr.getCutoffLevel() >= 6) {
                String id = NameUtils.getComponentName(component);
                TraceMgr.trace(this, "Rendering class " + component.getClass().getName() + " [id=" + id + "] with " + cr.getClass().getName(), 6);
            }

            beforeRenderComponent(p_htmlPage, component);
                // DefaultContainerRenderer is never called directly; containers mapped to it go
                // through the subclass's renderContainer().
                if (cr instanceof DefaultContainerRenderer) {
                    renderContainer(p_htmlPage, (Container)component);
                } else {
                    cr.renderComponent(p_htmlPage, component);
                }
            afterRenderComponent(p_htmlPage, component);
        }
	}

	/**
     * Tell whether the component is a Container, that is there is a Container renderer mapped for that component 
     */
    public boolean knownContainer(Object comp) {
	    // Only renderers implementing ContainerRenderer count as containers; this lookup can also
	    // add a cache entry.
	    ComponentRenderer cr = getComponentRenderer(comp);
        return (cr instanceof ContainerRenderer); // unknowncontainer -> false 
    }

	/**
	 * Before and After methods do nothing, to be used in custom renderers
	 */
	public void beforeRenderComponent(Document p_htmlPage, Object component) {
	}

	public void afterRenderComponent(Document p_htmlPage, Object component) throws Exception {
	}

	public ComponentRenderer getDefaultJComponentRenderer() {
		return defaultComponentRenderer;
	}

	/**
	 * Percentages by which sizes are enlarged; 0 leaves sizes unchanged.
	 */
	protected int inflateWidth;
	protected int inflateHeight;
	
	public int getInflatedWidth(int p_width) {
		
		int result = p_width;
		
		int inflate = 0;
        if (inflateWidth != 0) {
            // The increase is truncated; e.g. 200 with inflateWidth 10 adds 20 to give 220.
            inflate = (int)((double)p_width * inflateWidth / 100.0);
            result += inflate;
        }

		return result;
	
	}

	public int getInflatedHeight(int p_height) {		
		int result = p_height;
		int inflate = 0;
		if (inflateHeight != 0) {
			inflate = (int)((double)p_height * inflateHeight / 100.0);
			result += inflate;
		}

		return result;
	}

	public int getDeflatedWidth(int p_width) {
        int result = p_width;
        if (inflateWidth != 0) {
            // Reverses inflation exactly only when nothing was truncated: 220 gives 200, but 199
            // inflates to 218, which deflates to 198; the long product avoids int overflow.
            result = (int)((long)p_width * 100 / (100 + inflateWidth));
        }
		return result;
	}

	public int getDeflatedHeight(int p_height) {
        int result = p_height;
        if (inflateHeight != 0) {
            result = (int)((long)p_height * 100 / (100 + inflateHeight));
        }	 
    			
		return result;
	}

    /**
     * Hook that subclasses can override; the base version ignores the error.
     */
    public void redirectoToStandardPage(ClientAgent agent, int errorCode, Throwable throwable) throws Exception {
        // do nothing
    }
    
    public static String getTitleForComponent(Component comp) {
        // The title comes from the component if it is a window, else from its nearest Window
        // ancestor; a window that is neither Frame nor Dialog, or no ancestor at all, yields the
        // placeholder with the component's class name.
        Window w = null;
        if (comp instanceof Window) {
            w = (Window)comp;
        } else {
            w = (Window)SwingUtilities.getAncestorOfClass(Window.class, comp);
        }
        if (w instanceof Frame)
            return ((Frame)w).getTitle();
        else if (w instanceof Dialog)
            return ((Dialog)w).getTitle();
        else 
            return "UKNOWN TITLE, class = " + comp.getClass().getName();
    }
    
    private static boolean dummyField1 = true;
    private static boolean dummyField2 = false;
}
