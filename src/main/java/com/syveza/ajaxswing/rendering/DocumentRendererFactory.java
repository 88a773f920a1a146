/*
 * Lazily created singleton that builds the document renderer and the window updater named by the
 * agent's "document.renderer" and "window.updater" properties. Both classes are loaded through the
 * agent's class loader, created with their no-argument constructors, and type-checked only after
 * creation. Nothing is cached, so each call returns a new object.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.core.TraceMgr;

public class DocumentRendererFactory {

    protected static DocumentRendererFactory instance;

    /**
     * init() re-checks under the class lock, so concurrent first calls still create one factory.
     */
    public static DocumentRendererFactory getInstance() {
        if (instance == null)
            init();
        return instance;
    }

    protected synchronized static void init() {
        if (instance == null) {
            instance = new DocumentRendererFactory();
        }
    }

    public DocumentRenderer createDocumentRenderer(ClientAgent agent) throws Exception {
        String rendererClassName = agent.getProps().getProperty("document.renderer");
        TraceMgr.trace(this, "Loading document renderer " + rendererClassName);
        Class c = agent.getClassLoader().loadClass(rendererClassName);
        Object renderer = c.newInstance();
        // The type check runs after construction, so the constructor of a wrong class still
        // executes before the error is raised.
        if (!(renderer instanceof DocumentRenderer))
            throw new AjaxSwingException("Error: document renderer " + rendererClassName + " needs to implement DocumentRenderer interface");
        return (DocumentRenderer)renderer;
    }

    public WindowUpdater createWindowUpdater(ClientAgent agent) throws Exception {
        String className = agent.getProps().getProperty("window.updater");
        TraceMgr.trace(this, "Loading window updater " + className);
        // The missing property is reported before any class loading is attempted.
        if (className == null)
            throw new AjaxSwingException("window.updater property is missing or null");
        Class c = agent.getClassLoader().loadClass(className);
        Object renderer = c.newInstance();
        if (!(renderer instanceof WindowUpdater))
            throw new AjaxSwingException("Error: document renderer " + className + " needs to extend WindowUpdater");
        return (WindowUpdater)renderer;
    }

}
