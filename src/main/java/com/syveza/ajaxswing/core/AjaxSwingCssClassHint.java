package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key whose value is the CSS class of what is painted next (e.g. "border",
 * "thumb"), until it is set to null.
 */
public class AjaxSwingCssClassHint extends RenderingHints.Key {

	public static final AjaxSwingCssClassHint KEY = new AjaxSwingCssClassHint();

	private AjaxSwingCssClassHint() {
		super(1);
	}

	@Override
	public boolean isCompatibleValue(Object value) {
		return value == null || value instanceof String;
	}
}
