package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;

import javax.swing.AbstractButton;

/**
 * Renders a button that has a FileOpener (ComponentUtils.setFileOpener) as a file upload field: a
 * transparent file input lies over the button's icon and text, and picking a file posts the form
 * with the file to the button's event. DefaultJComponentRenderer looks this renderer up under its
 * class name, registered in default.properties as render.&lt;this class&gt;=&lt;this class&gt;.
 */
public class AbstractButtonFileUploadSupport extends DefaultJComponentRenderer {

	public void renderComponent(HTMLPage page, Object component) throws Exception {
		AbstractButton comp = (AbstractButton) component;
		String name = page.getComponentName(comp);
		page.append("<span id=\"");
		page.append(name);
		page.append("\"");
		page.getPageRenderer().appendCommonAttributes(page, comp);
		page.append(" style=\"");
		appendButtonTextAlignment(page.getOutput().getBuffer(), comp);
		page.getPageRenderer().appendComponentStyle(page, comp, true);
		page.append("\" class=\"button\">");
		// Only an enabled button gets the file input; a disabled one shows its icon and text alone.
		if (AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp)) {
			page.append("<input type=\"file\" class=\"file hidden\" name=\"");
			page.append(name);
			page.append("\" onChange=\"doNonAjaxSubmit('/event/");
			page.append(name);
			page.append("')\">");
		}
		page.append("<span style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;z-index:0\">");
		boolean oldAppendElementId = page.getRenderContext().appendElementId;
		page.getRenderContext().appendElementId = false;
		renderButtonIcon(page, comp, false, false, false);
		renderButtonText(page, comp, false, true);
		page.getRenderContext().appendElementId = oldAppendElementId;
		page.append("</span>");
		page.append("</span>");
	}
}
