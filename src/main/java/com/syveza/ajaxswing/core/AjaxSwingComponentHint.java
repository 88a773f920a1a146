package com.syveza.ajaxswing.core;

import java.awt.Component;
import java.awt.RenderingHints;

/**
 * Rendering hint key that marks a component's painting: the component as value at its start, null
 * at its end. A v4 graphics opens the component's element at the start and closes it at the end.
 */
public class AjaxSwingComponentHint extends RenderingHints.Key {

	public static final AjaxSwingComponentHint KEY = new AjaxSwingComponentHint();

	private AjaxSwingComponentHint() {
		super(1);
	}

	@Override
	public boolean isCompatibleValue(Object value) {
		return value == null || value instanceof Component;
	}
}
