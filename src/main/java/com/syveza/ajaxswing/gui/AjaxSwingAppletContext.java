/*
 * Gives applets an AppletContext that turns navigation into actions on the current client agent's
 * page. showDocument without a target sets a page redirect, while with a target it queues a
 * JavaScript open call; images come from the default Toolkit and streams live in a map.
 * getInstance lazily creates the one shared instance that AjaxSwingAppletStub returns.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>
 * An {@link AppletContext} implementation suitable for Ajax-Swing related services.
 * 
 * @see AppletContext
 */
public class AjaxSwingAppletContext implements AppletContext {
	/**
	 * Streams stored by setStream, keyed by name; the same key replaces the earlier stream, and an
	 * unknown key gives null.
	 */
	protected HashMap	streamsMap	= new HashMap( );

	public AudioClip getAudioClip(URL url) {
		// Audio clips, applet lookup and applet listing all return null.
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit( ).getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		return null;
	}

	public void showDocument(URL url) {
		TraceMgr.trace(this, "showDocument " + url);
		ClientAgent.getCurrentInstance( ).getHTMLPage( ).setRedirectURL(url.toString( ));
	}

	public void showDocument(URL url, String target) {
		TraceMgr.trace(this, "showDocument " + url + ", target = " + target);
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("open(\"");
		buffer.append(url.toString( ));
		buffer.append("\",\"");
		buffer.append(target);
		buffer.append("\");\n");
		ClientAgent.getCurrentInstance( ).appendJavaScript(buffer.toString( ));
	}

	public void showStatus(String status) {
		TraceMgr.trace(this, "showStatus not implemented, request = " + status);
	}

	public void setStream(String key, InputStream stream)
	        throws IOException {
		streamsMap.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream)streamsMap.get(key);
	}

	public Iterator getStreamKeys() {
		return streamsMap.keySet( ).iterator( );
	}

	protected static AjaxSwingAppletContext	instance	= null;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static AjaxSwingAppletContext getInstance() {
		if(instance == null) instance = new AjaxSwingAppletContext( );
		return instance;
	}

}
