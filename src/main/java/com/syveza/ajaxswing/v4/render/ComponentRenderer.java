package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.AjaxSwingV4Handler;
import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

/**
 * Renders a component into a v4 page through the page's ComponentGraphics. A v4 renderer is also a
 * renderer of the HTML pipeline, registered by the same render.<class> properties: handed a
 * component by the page renderer, it paints the component with its children as a v4 root.
 */
public interface ComponentRenderer extends com.syveza.ajaxswing.rendering.ComponentRenderer {

	/**
	 * Called once per document setup; a throw aborts document initialization.
	 */
	public void initialize();

	public void renderComponent( ComponentGraphics g, Component component ) throws Exception;

	default void initializeDocument( Document page ) {
		initialize();
	}

	default void renderComponent( Document page, Object component ) throws Exception {
		AjaxSwingV4Handler.paint( (HTMLPage) page, (Component) component );
	}

}
