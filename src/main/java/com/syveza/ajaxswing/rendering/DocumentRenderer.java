/*
 * Single entry point that renders an agent's list of windows into a Document.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.ClientAgent;

import java.util.List;

public interface DocumentRenderer {

    Document renderDocument(ClientAgent agent, List windows) throws Exception;
	
}
