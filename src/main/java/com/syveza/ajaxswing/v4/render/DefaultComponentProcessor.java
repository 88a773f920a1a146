package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

/**
 * The v4 processor of any component: as a renderer it lets the component paint itself through
 * the ComponentGraphics, as an updater it leaves the browser events to AjaxSwingV4Updater. The v4
 * classes tell a component with a processor of its own by testing for this one.
 */
public class DefaultComponentProcessor implements ComponentRenderer, ComponentUpdater {

	public void initialize() {
	}

	public void renderComponent( ComponentGraphics g, Component component ) {
	}

	public void updateComponent( ActionData actionData, HttpRequestData requestData ) {
	}

}
