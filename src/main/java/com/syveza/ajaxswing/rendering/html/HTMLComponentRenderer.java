package com.syveza.ajaxswing.rendering.html;

/**
 * Renders a component into an HTML page.
 * 
 */
public interface HTMLComponentRenderer {

	/**
	 * Implementations write the component's markup into the given page.
	 */
	public void renderComponent(HTMLPage page, Object component) 
		throws Exception;
	
}
