/*
 * Renders a JSeparator as a "separator" div containing two adjacent 1px lines, dark then light,
 * centred across the component's thickness, followed by any child components.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DefaultJSeparatorRenderer extends DefaultJComponentRenderer {

	/**
	 * Look-and-feel separator colors, read once when the renderer is constructed.
	 */
	Color shadow, highlight;

	public DefaultJSeparatorRenderer() {
		UIDefaults uidefaults = UIManager.getLookAndFeelDefaults();
		shadow = uidefaults.getColor("Separator.shadow");
		highlight = uidefaults.getColor("Separator.highlight");
	}

	public void renderComponent(HTMLPage page, Object component) throws Exception {
		if (!(component instanceof JSeparator))
			throw new AjaxSwingException("Internal error in DefaultJSeparatorRenderer.renderComponent - incorrect component type " + component.getClass().getName());
		JSeparator comp = (JSeparator) component;
		page.append("<div class=\"separator\" ");
		renderComponentName(page, (Component) component);
		page.append(" style=\"");
		// The z-index is set two above the component's z-order.
		page.getPageRenderer().appendComponentStyle(page, component, true, "z-index:"+(RenderUtils.getComponentZOrder(comp)+2));
		page.append(";font-size:0px;\" ");
		page.append(">");
		if (comp.getOrientation() == SwingConstants.HORIZONTAL) {
			// The lines sit just above and at the middle. For example, a height of 10 puts the
			// dark line at top 4 and the light line at top 5.
			int h = comp.getHeight()/2 - 1;
			page.append("<div style=\"left:0px; top:");
			page.append(h);
			page.append("px; width:100%; height:1px; background-color:#BDBABD");
			page.append(";\"></div>");
			page.append("<div style=\"left:0px; top:");
			page.append(h+1);
			page.append("px; width:100%; height:1px; background-color:#FFFBFF");
			page.append(";\"></div>");
		} else {
			// The same centring is applied horizontally. A width of 7 gives left offsets of 2 and
			// 3.
			int h = comp.getWidth()/2 - 1;
			page.append("<div style=\"top:0px; left:");
			page.append(h);
			page.append("px; height:100%; width:1px; background-color:#BDBABD");
			page.append(";\"></div>");
			page.append("<div style=\"top:0px; left:");
			page.append(h+1);
			page.append("px; height:100%; width:1px; background-color:#FFFBFF");
			page.append(";\"></div>");		
		}
		// Children are rendered inside the separator div, before it is closed.
		page.getPageRenderer().renderChildren(page, (Container) component);
		page.append("</div>");
	}

}
