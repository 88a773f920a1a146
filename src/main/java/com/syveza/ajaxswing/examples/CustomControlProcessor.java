package com.syveza.ajaxswing.examples;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.ActionEmulator;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.ui.CustomControl;
import com.syveza.ajaxswing.ui.FixedDialog;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Window;

/** 
 * The CustomControlProcessor is an example of writing a custom component together with rendering and processing routines 
 * using the ComponentRenderer and ComponentUpdater handlers defined in AjaxSwing. 
 * 
 */


public class CustomControlProcessor implements ComponentRenderer, ComponentUpdater, ActionEmulator {

	
	public CustomControlProcessor() {
		TraceMgr.trace(this, "Loaded"); 
	}
	
	/**
	 * This rendering method renders the custom control. The custom control itself is composed of 
	 * a check box and its text. The custom control has dual rendering modes - 3D and Flat. 
	 * The 3D mode is accomplished by rendering the text twice - once in a light gray color, and once
	 * in black, so that the gray text looks as a shadow. 
	 * 
	 * @param document	The current HTML page to add rendered custom components to
	 * @param comp		A component to render. Must be an instance of CustomControl
	 */ 
	public void renderComponent(Document document, Object comp) throws Exception {
		TraceMgr.trace(this, "Rendering custom control");
		CustomControl control = (CustomControl) comp;
		HTMLPage page = (HTMLPage)document;
		// The outer div carries the control's component name as its id, plus the usual style and
		// attributes. The check box and the label spans are positioned inside it.
		page.append("<div id=\""); 
		page.append(page.getComponentName(control)); 
		page.append("\"");
		page.getPageRenderer().appendComponentStyle(page, control, false);
		page.getPageRenderer().appendCommonAttributes(page, control);
		page.appendln(">");
		page.getPageRenderer().renderComponent(page, control.getCheckBox());
		if (control.is3D()) {
			// The gray shadow span is written first and sits 1px right and 1px lower than the
			// black span (left offset+1, top 6 vs 5). The black text comes later and is drawn over
			// it.
			page.append("<span");
			page.append(" style=\"position:absolute;left:");
			page.append(control.getTextOffset()+1);
			page.append("px;"); 
			page.append("top:6px;"); 
			page.append("white-space:nowrap;color:#d0d0d0\">");
			page.append(control.getText()); 
			page.appendln("</span>");
		}
		page.append("<span");
		page.append(" style=\"position:absolute;left:");               
		page.append(control.getTextOffset()); 
		page.append("px;"); 
		page.append("top:5px;"); 
		page.append("white-space:nowrap;color:black\">");  
		page.append(control.getText());
		page.appendln("</span>");
		
		// The script is emitted on every render, so the page title reports the 3D state as of the
		// latest render.
		StringBuffer script = new StringBuffer();
		script.append("document.title = 'Custom Control is 3D "); 
		script.append(control.is3D()?"enabled":"disabled");
		script.append("';\n");
		page.appendScript(script.toString());
		
		// The div is closed after the script, so the script is emitted inside the control's
		// markup.
		page.appendln("</div>");
	}

	/**
	 * This updater updates the custom control when the state of its check box is changed. 
	 * It is sufficient to look only at the check box value in the request; if its state differs, 
	 * the updater emulates a click on the check box.  
	 * 
	 * 
	 */
	public boolean updateComponent(Component comp, HttpRequestData data, ActionData actionData) throws Exception {
		CustomControl control = (CustomControl) comp;
		String checkBoxName = NameUtils.getComponentName(control.getCheckBox());
		Object value = data.getParams().get(checkBoxName);
		// A missing parameter means unchecked, since browsers submit a check box only when it is
		// checked.
		boolean isSelected = value != null;
		TraceMgr.trace(this, "updateComponent for custom control, new state = "+(isSelected?"selected":"not selected"));
				
		// Clicking only on a mismatch keeps the server state equal to the request without toggling
		// twice. doClick(0) fires the check box's listeners with no press delay.
		if (control.getCheckBox().isSelected() != isSelected) { 
			// We don't need to emulate the click if the state was already changed
			control.getCheckBox().doClick(0);
		}
		
		// Only an action naming this check box is claimed; any other action is left for other
		// processors.
		if (actionData.getActionString().equals("/event/"+checkBoxName)) {
			// The target of this call is our check box component
			// We need to set the isProcessed flag to true, to prevent duplicated processing of this action
			// by any default processor 
			actionData.setProcessed(true);
		}
		
		return false;
	}
	
	// Empty implementations
	public void postUpdateComponent(Component comp, HttpRequestData data, ActionData actionData) { }
	public void initializeDocument(Document document) { }
	
	/**
	 * Manipulate 'close' action in order to prevent closing of FixedDialog windows 
	 */
	public boolean emulateAction(Document document, ActionData actionData) throws Exception {
		HTMLPage page = (HTMLPage) document;
		TraceMgr.trace(this,"emulateAction called for page " + page.getTitle()); 
		// Only the "close" action (or the window close box's "/window/<name>/close") on a focused
		// FixedDialog is swallowed. Closing any other window falls through and returns false.
		if (actionData.getActionString().matches("(/window/[^/]*/)?close")) {
			TraceMgr.trace("Intercepted Close window attempt");
			Window window = page.getClientAgent().getUIManager().getWindowInFocus();
			if (window instanceof FixedDialog) {
				FixedDialog dlg = (FixedDialog) window;
				dlg.setTitle("Intercepted Close action");
				actionData.setProcessed(true);
				return true; // Disallow any further processing of the action String
			}
		}; 
		return false;
	}
	
}
