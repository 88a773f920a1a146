package com.syveza.ajaxswing.gui.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.gui.SnapshotUpdater;
import com.syveza.ajaxswing.gui.peer.AjaxSwingComponentPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingListPeer;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.event.ItemEvent;

/**
 * The DefaultComponentUpdater implements the default component processing each 
 * time the HTTP Form is submitted.<P> 
 *
 * The event processing logic is quite simple - each time the GUI makes a request to the 
 * server, each AWT/Swing component described there is updated on the server side. 
 * 
 * In the simplest case, a text field value is fetched from the incoming HTTP request, 
 * and is applied to the server-side component. In other cases, such as with 
 * java.awt.Buttons, etc, events are simulated on the server side. 
 * 
 * <P>Most of the component processing is implemented in setValue() method. This 
 * method can be overridden to change the default behavior. 
 *  
 *
 */


public class DefaultComponentUpdater implements ComponentUpdater {

	public DefaultComponentUpdater() {
	}

	
	/* (non-Javadoc)
	 * @see com.syveza.ajaxswing.gui.ComponentUpdater#updateComponent(java.awt.Component, com.syveza.ajaxswing.core.HttpRequestData, com.syveza.ajaxswing.core.ActionData)
	 */
	public boolean updateComponent(Component comp, HttpRequestData data, ActionData actionData) throws Exception {
		// Buttons never reach setValue. A button counts as pressed when its delegate's parameter
		// is present, or when the action is "/button/" followed by the delegate's name. Every
		// other component goes through setValue, and the method always returns true.
		String name = NameUtils.getComponentName(comp);
		
		Object value = extractValue(comp, name, data);

		// for buttons and text components, the value is looked up by the name of the peer's delegate component
		
		if (comp instanceof Button) {
			if (value != null) {
				actionData.setActionObject(comp);
			} else {
				// We must get the action of the button, e.g. 
				// data.getAction().startsWith("/button/")...
				if (data.getAction().startsWith("/button/")) {
					Component delegate = ((AjaxSwingComponentPeer)AWTHelper.getPeer(comp)).getDelegateComponent();
					name = NameUtils.getComponentName(delegate);
					// 8 is the length of "/button/", e.g. "/button/ok1" yields "ok1".
					String actionStr = data.getAction().substring(8); // Strip "/button/"
					if (name.equals(actionStr)) {
						TraceMgr.trace(this,"processComponent for Button, action = "+actionStr);
						actionData.setActionObject(comp); 
						// We are fooling the system, to make it think that the button was clicked...
					}
				}
			}
		} else { 
			if (comp instanceof Checkbox) {
				Checkbox checkBox = (Checkbox) comp;
				// For a radio button, the group's parameter holds the name of the selected member.
				// setValue compares that name against each check box's own name.
				if (checkBox.getCheckboxGroup() != null) {
					// This is a radio button - the value must be calculated from the checkbox group
					value = data.getParams().get(NameUtils.getComponentName(checkBox.getCheckboxGroup()));
				}
			}
			
			setValue(comp, value, data, actionData);
		}
		return true;
	}
	
	
	/**
	 * The value of the component can be (a) explicit data value (e.g., text typed by user, or selected from the list), or (b) an 
	 * indication that that specific user action has been clicked, on the Button, Menu, Checkbox, etc. In case of the action,
	 * either fire the actionPerformed or the itemChanged/statChanged event, or create an ActionData instance and store this object 
	 * in it. Later in the calling routine we can check whether this object implements ActionListener, or ItemListener. 
	 * 
	 * @param comp		Component to update 
	 * @param value		The value of the component submitted in the request
	 * @throws Exception
	 * 
	 */
	public void setValue(Component comp, Object value, HttpRequestData data, ActionData actionData) throws Exception {
		
		String name = NameUtils.getComponentName(comp);
		
		if (comp instanceof TextComponent) {
			// Text is written only when it differs, so unchanged fields are left alone.
			if (value != null) { // browsers post the line breaks of a text area as CR LF
				value = ((String) value).replace("\r\n", "\n");
			}
			if (value != null && !((TextComponent)comp).getText().equals((String) value)) {
				((TextComponent)comp).setText((String) value);
			}
		} else if (comp instanceof Checkbox) {
			// A plain check box is checked exactly when its parameter is present. An event is
			// dispatched only when the state actually flips.
			Checkbox checkbox = (Checkbox) comp;
			CheckboxGroup group = checkbox.getCheckboxGroup();
			if (group != null) { // This is a group of checkboxes AKA radio button
				// Selecting one member of an AWT CheckboxGroup deselects the others, so only the
				// newly selected box gets an event. Boxes losing the selection are cleared without
				// one.
				if (name.equals(value)) {
					if (!checkbox.getState()) {
						checkbox.setState(true);
						ItemEvent e = new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, checkbox.getLabel(), ItemEvent.SELECTED);
						checkbox.dispatchEvent(e);
					}
				} else {
					if (checkbox.getState()) {
						checkbox.setState(false); 
					}
				}			
			} else if (checkbox.getState() && value == null) {
				checkbox.setState(false);
				ItemEvent e = new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, checkbox.getLabel(), ItemEvent.DESELECTED);
				checkbox.dispatchEvent(e);
			} else if (!checkbox.getState() && value != null) {
				checkbox.setState(true);
				ItemEvent e = new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, checkbox.getLabel(), ItemEvent.SELECTED);
				checkbox.dispatchEvent(e);
			}
		} else if (comp instanceof Choice) {
			// The value is the selected index as text, e.g. "2"; a request without it (a disabled
			// choice is not posted) leaves the choice alone. The event fires only when the index
			// changes.
			int selIndex = value == null ? -1 : Integer.parseInt((String)value);
			Choice choice = (Choice) comp;
			if (selIndex != -1 && choice.getSelectedIndex() != selIndex) {
				choice.select(selIndex);
				ItemEvent e = new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(selIndex), ItemEvent.SELECTED);
				choice.dispatchEvent(e);
			}
		} else if (comp instanceof List) {
			// A multi-select list submits a String[] and a single selection a String. With no
			// value, the selection is left untouched.
			String[] sel = null;
			if (value instanceof String[]) {
				sel = (String[]) value;
			} if (value instanceof String) {
				sel = new String[]{(String)value};
			}
			if (sel != null) {
				List list = (List) comp;
				int[] prevSel = list.getSelectedIndexes();
				// First, we need to deselect all
				AjaxSwingListPeer peer = (AjaxSwingListPeer) AWTHelper.getPeer(list);
				// Clearing first means indexes missing from the request end up deselected. Only
				// indexes not selected before get a SELECTED event, and no DESELECTED events are
				// sent.
				peer.clearSelection();
				for (int i=0; i<sel.length; i++) {
					int selIndex = Integer.parseInt(sel[i]);
					list.select(selIndex);
					boolean changed = true;
					for (int c=0; c<prevSel.length; c++) {
						if (selIndex == prevSel[c]) {
							changed = false;
						}
					}
					if (changed) {
						ItemEvent e = new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, new Integer(selIndex), ItemEvent.SELECTED);
						list.dispatchEvent(e);
					}
				}
			}
			
		} else {
			// Any other component is handled by the snapshot updater
			snapshotUpdater.updateComponent(comp, null, actionData);
		}
		
		
	}
	
	
	protected Object extractValue(Component comp, String name, HttpRequestData data) {
		// Text components and buttons are looked up by the name of their peer's delegate component
		// rather than by their own name.
		if (comp instanceof TextComponent || comp instanceof Button) {
			Component delegate = ((AjaxSwingComponentPeer)AWTHelper.getPeer(comp)).getDelegateComponent();
			name = NameUtils.getComponentName(delegate);
		}
		return data.getParams().get(name);
	}
	
	// This updater does nothing after the updateComponent method is called 
	public void postUpdateComponent(Component comp, HttpRequestData data, ActionData actionData) { }

	
	/**
	 * Shared by all calls on this updater. Components of other types are passed to it with no
	 * request data.
	 */
	protected SnapshotUpdater snapshotUpdater = new SnapshotUpdater();
	
}
