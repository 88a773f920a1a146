/*
 * Hosts a launched applet in a top-level AWT frame; the agent's properties supply the title and
 * can override the applet's preferred size, and closing the window ends the whole JVM.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Implementation of the Frame used at runtime to display "Main" launched applet.
 */

public class AjaxSwingAppletFrame extends Frame {

	public AjaxSwingAppletFrame(ClientAgent clientAgent, Applet applet) throws Exception  {
		super();
		setTitle(clientAgent.getProps().getProperty("applet.title"));
		Dimension size = applet.getPreferredSize();
		// A zero width or height falls back to 300x200, but applet.width and applet.height, when
		// set, still override either dimension.
		if (size.getWidth()==0.0 || size.getHeight()==0.0) { // no preffered size, set something
			size.setSize(300,200);
		}
		size.width=clientAgent.getProps().getIntProperty("applet.width",size.width);
		size.height=clientAgent.getProps().getIntProperty("applet.height",size.height);
		
		setSize(size);
		
		addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent we) {
				TraceMgr.trace(this,"Exiting applet");
				System.exit(0);
			}
		 });
		
		add(applet,BorderLayout.CENTER);
	}
}
