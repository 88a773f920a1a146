package com.syveza.ajaxswing.rendering;

/**
 * Marker renderer: containers mapped to it are rendered by the document renderer itself.
 */
public class DefaultContainerRenderer implements ContainerRenderer {

	@Override
	public void initializeDocument(Document p_htmlPage) {
		// nothing to initialize
	}

	@Override
	public void renderComponent(Document p_htmlPage, Object component) throws Exception {
	    // Reaching this means the caller skipped the marker check in
	    // AbstractDocumentRenderer.renderComponent().
	    throw new IllegalStateException("DefaultContainerRenderer is a marker class");
	}
}
