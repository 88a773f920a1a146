package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.rendering.html.HTMLPage;

/**
 * Both overrides only call HTMLPage, so table cells render exactly as they do in HTMLPage.
 */
public class PositionedHTMLPage extends HTMLPage {
	
	/**
	 * Begin a table cell
   * @param props html properties/attributes to add to the beginning table cell element
	 */
	@Override
	public void beginTableCell(String props) {
		super.beginTableCell(props);
	}

	/**
	 * Ends a table cell
	 */
	@Override
	public void endTableCell() {
		super.endTableCell();
	}	
	
	
}
