/*
 * Contract for drawing one component into a document and preparing each new document.
 */
package com.syveza.ajaxswing.rendering;

public interface ComponentRenderer {

	void renderComponent(Document p_htmlPage, Object component) throws Exception;

	void initializeDocument(Document p_htmlPage);
}
