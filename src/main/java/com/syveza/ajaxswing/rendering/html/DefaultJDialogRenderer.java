/*
 * Provides dialog-specific settings for WindowRenderer. Each call builds a new WindowRenderContext
 * from an AWT Dialog: closable, never maximizable, resizable as the dialog is. JDialogs use their
 * root pane as content. The window's style output also gets a modal attribute.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JDialog;

public class DefaultJDialogRenderer extends WindowRenderer{

	public DefaultJDialogRenderer() {
		super();
	}

	protected WindowRenderContext getWindowRenderingContext(HTMLPage page, Container window) {
		
		// The cast assumes the window is a Dialog; any other Container throws ClassCastException.
		Dialog dialog = (Dialog)window;
		

		// Create a new window context for the dialog
		WindowRenderContext windowContext = new WindowRenderContext();
		
		windowContext.setTitle(dialog.getTitle());
		windowContext.setClosable(true);
		windowContext.setResizable(dialog.isResizable());
		windowContext.setMaximizable(false);
		windowContext.setMaximum(false);
		
		if ( dialog instanceof JDialog) {
			windowContext.setContentPane(((JDialog)dialog).getRootPane());
		} else {
			windowContext.setContentPane(dialog);
		}
		
		return windowContext;
		
	}

	protected void appendWindowStyle(HTMLPage page, Component window, WindowRenderContext windowContext) throws Exception {
		page.getPageRenderer().appendComponentStyle(page, window, false);
		// Only Dialog windows get the modal attribute, always written explicitly as true or false.
		if ( window instanceof Dialog ){
			Dialog dialog = (Dialog)window;
			if ( dialog.isModal()){
				// tells the client scripts whether the dialog is modal
				page.append(" modal=\"true\"");
			} else {
				page.append(" modal=\"false\"");
			}
		}
	}
	
}
