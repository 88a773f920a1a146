package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;

import javax.swing.Box;

/**
 * Renders a Box.Filler as a blank span sized by the filler's preferred size.
 * The filler simply defines the blank space between two components.
 *
 */
public class DefaultFillerRenderer extends DefaultJComponentRenderer{
	
	/**
	 *  (non-Javadoc)
	 * @see com.syveza.ajaxswing.rendering.html.DefaultJComponentRenderer#renderComponent(com.syveza.ajaxswing.rendering.html.HTMLPage, java.lang.Object)
	 */
	public void renderComponent(HTMLPage page, Object component) throws Exception {
		// Any other type raises AjaxSwingException instead of rendering.
		if (!(component instanceof Box.Filler)) {
			throw new AjaxSwingException( 
					"Internal error in DefaultFillerRenderer.renderComponent - incorrect component type " + component.getClass().getName());
		}
		Box.Filler comp = (Box.Filler) component;

		page.append("<span style=\"font-size:");
		// The preferred height is written as the font size, so the non-breaking-space span takes
		// roughly the filler's height.
		page.append(comp.getPreferredSize().height);
		page.append(";width:");
		page.append(comp.getPreferredSize().width);
		// With true, the component's styles are added inside the open style attribute before the
		// closing quote.
		page.getPageRenderer().appendComponentStyle( page, comp, true );
		page.append("\"");
		page.append(">&nbsp;</span>");
	}
	
}
