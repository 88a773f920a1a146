package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

/**
 * This is an interface implemented by a custom component renderer.
 *
 */
public interface TemplateRenderer extends ComponentRenderer {

	/**
	 * Called once per document setup; a throw aborts document initialization.
	 */
	public void initialize();
	
	public void renderComponent( ComponentGraphics g, Component component ) throws Exception;

	/**
	 * Receives a path under the templates directory, such as "default-component/X.html".
	 */
	public void setTemplateName( String templateName ) throws Exception;

}
