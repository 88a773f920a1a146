/*
 * Gives applets their document base, code base and parameters from the current ClientAgent. The
 * bases come from the applet.documentBase and applet.codeBase properties read when the stub is
 * built, falling back to the theme docs URL and the server URL; parameters are looked up as
 * applet.param.<name> properties, then in the current request. getInstance keeps one shared stub,
 * so its bases are those of the agent current at first use.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * A simple {@link AppletStub} implementation backed by the current client agent.
 */
public class AjaxSwingAppletStub implements AppletStub {
	
	/**
	 * Field initializers run before this body, so the traced docBase and codeBase already hold the
	 * property values.
	 */
	public AjaxSwingAppletStub() {
	    TraceMgr.trace(this, "Initialized AppletStub with docBase = " + 
	            docBase + ", codeBase = " + codeBase, 6);
	}
	   
	/**
	 * Null means getDocumentBase or getCodeBase uses its fallback URL.
	 */
	String docBase=ClientAgent.getCurrentInstance().getProps().getProperty("applet.documentBase");
	String codeBase=ClientAgent.getCurrentInstance().getProps().getProperty("applet.codeBase");
	    
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		TraceMgr.trace(this, "getDocumentBase");
		// A malformed URL or missing agent data is traced and yields null rather than an
		// exception.
		try {
		    if(docBase!=null){
		        return new URL(docBase);
		    }else{
		        return new URL(ClientAgent.getCurrentInstance().getHTMLPage().getThemeDocsURL());
		    }
		}
		catch(Exception x) {
			TraceMgr.trace(this, "Internal error in getDocumentBase()", x);
			return null;
		}
	}

	public URL getCodeBase() {
		TraceMgr.trace(this, "getCodeBase");
		try {
		    if(codeBase!=null){
		        return new URL(codeBase);
		    }else{
		        return new URL(ClientAgent.getCurrentInstance().getInitData().serverURL);
		    }
		}
		catch(Exception x) {
			TraceMgr.trace(this, "Internal error in getCodeBase()", x);
			return null;
		}
	}

	public String getParameter(String name) {
		ClientAgent clientAgent = ClientAgent.getCurrentInstance( );
		String value = clientAgent.getProps( ).getProperty("applet.param." + name);
		// Properties win over the request, so applet.param.mode overrides a mode parameter sent
		// with the request.
		if(value == null) { // not found in properties, try the request data
		    
		    // Without request data, as during preloading, a parameter not in the properties cannot
		    // be resolved, so the call fails instead of returning null.
		    if (clientAgent.getRequestData() == null) {
		        throw new IllegalStateException("The request data is not available at this time. If your applet is accessing dynamic parameters either turn off preloading or do not access parameters during initialization");
		    }
 			value = (String)(clientAgent.getRequestData( ).getParams( ).get(name));
			// if value still null, it doesn't exist
		}
		TraceMgr.trace(this, "getParameter " + name + ", returning " + value);
		return value;
	}

	public AppletContext getAppletContext() {
		return AjaxSwingAppletContext.getInstance( );
	}

	public void appletResize(int width, int height) {
		// do nothing
	}

	protected static AjaxSwingAppletStub	instance	= null;

	/**
	 * The first call fixes the stub, and its base values, for every later caller.
	 */
	public static AjaxSwingAppletStub getInstance() {
		if(instance == null) {
			instance = new AjaxSwingAppletStub( );
		}
		return instance;
	}
}
