package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.core.FormattedStringBuffer;

/**
 * Plain mutable holder for one page interval. Its fields are set directly, with no checks on their
 * order.
 */
public class PageInterval {
	public int start;  // Start of this page interval
	public int windowFooterStart; // Start of the window footer
	public int end;    // End of this page interval
	public FormattedStringBuffer output; // Output for this page interval
}
