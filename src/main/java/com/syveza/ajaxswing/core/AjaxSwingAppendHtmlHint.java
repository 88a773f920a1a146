package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key whose value is HTML that a v4 graphics writes into the page as it stands, at
 * the place of the painting.
 */
public class AjaxSwingAppendHtmlHint extends RenderingHints.Key {

	public static final AjaxSwingAppendHtmlHint KEY = new AjaxSwingAppendHtmlHint();

	private AjaxSwingAppendHtmlHint() {
		super(1);
	}

	@Override
	public boolean isCompatibleValue(Object value) {
		return value == null || value instanceof String;
	}
}
