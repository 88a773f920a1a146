/*
 * Applies a submitted request to a JList whose cells are drawn by renderer components. For each
 * row it asks the list's renderer for that row's component, puts the page render context into
 * table-cell mode, and runs the matching updater over every component in that renderer's tree.
 * Toggle buttons whose state changes are recorded, and after all rows a synthetic mouse click at
 * each toggle's position goes to the list's custom mouse listeners. Child popup menus are updated
 * first, and the default updater handles the list itself last.
 */
package com.syveza.ajaxswing.gui.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class DefaultJListTableUpdater implements ComponentUpdater {

	/**
	 * Parallel lists: the toggle at index j belongs to the row stored at index j of
	 * clickedBoxesRow. Both are reset at the start of each updateComponent call and filled by
	 * doAction.
	 */
	private final List clickedBoxes = new ArrayList();
	private final List clickedBoxesRow = new ArrayList();

	// Do nothing here
	public void postUpdateComponent(Component comp, HttpRequestData data, ActionData actionData) { }
	
	public boolean updateComponent(Component comp, HttpRequestData data, ActionData actionData) throws Exception {
		
		// Detect is this has been called in response to user action - check if the comp name is the same as requested in the action
		String selectionAction = "/event/"+NameUtils.getComponentName(comp); 
		// Example with a list named "list1": "/event/list1_3_0" matches ".*list1_.*" and is marked
		// processed, while "/event/list1" passes this test but fails the match and stays
		// unprocessed.
		if (actionData.getActionString().startsWith(selectionAction)) { 
			// if action is in the form of the "/event/componentName" or "/event/componentName-cell[x,y]",then it will start with "/event/componentName"
			StringBuffer cellNamePattern = new StringBuffer();
			cellNamePattern.append(".*"); // any prefix before the component name
			cellNamePattern.append(NameUtils.getComponentName(comp));
			cellNamePattern.append("_.*"); // if colRow name was appended, it will look like dynamic events pattern
			boolean actionIsForCell = actionData.getActionString().matches(cellNamePattern.toString());
			if (actionIsForCell) {
				// Cell events are marked as processed here
				actionData.setProcessed(true);
			}
		}
		
		// The cast means this updater must only be registered for JList components; any other
		// component throws ClassCastException here.
		JList list = (JList) comp;
		// check for associated JPopupMenu
		for (int i=0; i<list.getComponentCount(); i++) {
			if (list.getComponent(i) instanceof JPopupMenu) {
				ClientAgent.getCurrentInstance().getWindowUpdater().getComponentUpdater(JPopupMenu.class).updateComponent(list.getComponent(i), data, actionData);
			}
		}
		clickedBoxes.clear();
		clickedBoxesRow.clear();
		// Every model row is visited, not just the clicked one, so each row's renderer tree is
		// updated from the request.
		for (int i=0; i<list.getModel().getSize(); i++) {
			updateRow(data, actionData, list, list.getModel().getElementAt(i), i);
		}
		updateClickBoxes(data, actionData, list);
		// Runs after the cell pass, so list-level handling such as selection sees the already
		// updated cell components.
		ClientAgent.getCurrentInstance().getWindowUpdater().getDefaultComponentUpdater().updateComponent(comp, data, actionData);
		return true;
	}

	
	private void updateClickBoxes(HttpRequestData data, ActionData actionData, JList list) {
		for (int j=0; j<clickedBoxes.size(); j++) {
			JToggleButton comp = (JToggleButton) clickedBoxes.get(j);
			// The updater has already flipped the toggle, so this holds its state from before the
			// request.
			boolean isSelected = !comp.isSelected();
			Rectangle initialBounds = comp.getBounds();
			initialBounds.y  = initialBounds.y>0?initialBounds.y:0;
			initialBounds.x  = initialBounds.x>0?initialBounds.x:0;
			// Example: box at (2,3) sized 16x16 inside a parent at (5,0), row cell at (0,40):
			// bounds become (7,3), and the click lands at (0+7+8, 40+3+8) = (15,51).
			Rectangle bounds = getClickedBounds(comp, list, initialBounds);
			int row = ((Integer) clickedBoxesRow.get(j)).intValue();
			Rectangle rowBounds = list.getCellBounds(row,row);
			MouseEvent event = new MouseEvent(
					list, 
					MouseEvent.MOUSE_CLICKED, 
					System.currentTimeMillis(), 
					0,
					rowBounds.x+bounds.x+bounds.width/2,
					rowBounds.y+bounds.y+bounds.height/2, 
					1, 
					false,
					MouseEvent.BUTTON1);
			// Listeners are called directly rather than through dispatchEvent, so only the
			// listeners passing the check below receive the click.
			MouseListener[] listeners = list.getMouseListeners();
			for (int i=0; i<listeners.length; i++) { // We don't include AjaxSwing core listeners
				if (AjaxSwingUIManager.isCustomClass(listeners[i].getClass().getName())) {
					listeners[i].mouseClicked(event);
				}
			}
			// If a listener reverted the toggle to its pre-request state, it is flipped again so
			// it ends in the state the request asked for.
			if (isSelected == comp.isSelected()) {
				comp.setSelected(!comp.isSelected());
			}
		}
	}
	
	// Add the bounds of the direct parent (unless it is the list itself or a tree cell editor/renderer)
	// to compute relative bounds within the renderer component
	private Rectangle getClickedBounds(Component comp, Component stop, Rectangle bounds) {
		// Only one parent level is added, and a parent at negative coordinates contributes 0. The
		// rectangle passed in is changed in place and returned.
		if (comp.getParent() != null && comp.getParent() != stop && 
					!(comp.getParent() instanceof TreeCellEditor) 
					&& !(comp.getParent() instanceof TreeCellRenderer)) {
			Rectangle rect = comp.getParent().getBounds();
			bounds.x += rect.x>0?rect.x:0; 
			bounds.y += rect.y>0?rect.y:0; 
			return bounds;
		} else {
			return bounds;
		}
	}
	
	private void updateRow(HttpRequestData data, ActionData actionData, JList list, Object value, int row) throws Exception {
		// Renders with the list's current selection for this row and no focus, matching how the
		// row was drawn for the page.
		Component comp = list.getCellRenderer().getListCellRendererComponent(list, value, row, list.isSelectedIndex(row), false);
		if ((value instanceof Component ) || (value instanceof Icon)) {
			doAction(comp, actionData, data, row, list);
		} else if ((comp instanceof Component) || (comp instanceof Icon)) {
			doAction(comp, actionData, data, row, list);
		}
	}

	private void doAction(final Component ecomp, final ActionData actionData, final HttpRequestData data, final int row, final JList list) throws Exception {
		
		AbstractDocument page = ClientAgent.getCurrentInstance().getHTMLPage();
		// These render context fields are saved so they can be put back after the iteration; the
		// list is presented to renderers and updaters as table column 1, row by row.
		boolean oldPosition = page.getRenderContext().positionComponents;
		boolean oldIgnoreBackgroundColor = page.getRenderContext().ignoreBackgroundColor;
		boolean oldUseComponentNames = page.getRenderContext().useComponentNames;
		String oldTableName = page.getRenderContext().tableName;
		JList oldTableListObject = page.getRenderContext().tableListObject;
		page.getRenderContext().tableName = NameUtils.getComponentName(list);
		JTable oldTableObject = page.getRenderContext().tableObject;
		page.getRenderContext().positionComponents = false;
		page.getRenderContext().ignoreBackgroundColor = true;
		page.getRenderContext().useComponentNames = false;
		page.getRenderContext().tableObject = null;
		page.getRenderContext().tableListObject = list;
		
		// we use the renderingTableCell flag to tell the renderers that this is a table cell
		boolean isRenderingTableCell = page.getRenderContext().renderingTableCell;
		page.getRenderContext().renderingTableCell = true;

		page.getRenderContext().tableCol = 1;
		page.getRenderContext().tableRow = row;
		
		ContainerIterator iterator = new ContainerIterator( 
				new ContainerIterator.Listener() {
					public void postProcessComponent(Component comp) {
					}
					
					public boolean processComponent(Component comp) throws Exception {
	                    // Each component gets its own ActionData copying the action string and
	                    // parameter, so inner updaters set their own action object and processed
	                    // flag without touching the outer actionData.
	                    ComponentUpdater updater = ClientAgent.getCurrentInstance().getWindowUpdater().getComponentUpdater(comp.getClass());
	                    ActionData action = new ActionData();
	                    action.setActionObject(comp);
	                    action.setActionParam(actionData.getActionParam());
	                    action.setActionString(actionData.getActionString());
	                    boolean isSelected = false;
	                    if (comp instanceof JToggleButton) isSelected = ((JToggleButton) comp).isSelected();
	                    // Disabled components are not updated; enabled ones are taken out of
	                    // disabledComponents first.
	                    if (comp.isEnabled()) {
	                    	ClientAgent.getCurrentInstance().getHTMLPage().getRenderContext().disabledComponents.remove(comp);
	                    	updater.updateComponent(comp, data, action);
	                    }
	                    if ((comp instanceof JToggleButton) && isSelected!=((JToggleButton)comp).isSelected()) {
	                    	// With dynamic events, the toggle is recorded only if the action names
	                    	// it, e.g. for checkbox "cb1" the action "/event/list1/cb1" ends with
	                    	// "/cb1". Without dynamic events any state change is recorded.
	                    	if (AjaxSwingUIManager.dynamicEventsEnabled(ClientAgent.getCurrentInstance().getHTMLPage(), comp)) {
	                    		// This will only allow to process the checkbox click if the name of the checkbox is referenced in the action
	                    		if (actionData.getActionString().endsWith("/"+NameUtils.getComponentName(comp)) || 
	                    				actionData.getActionString().indexOf("/"+NameUtils.getComponentName(comp)+"/")>0) {
		                    		clickedBoxes.add(comp);
		                    		clickedBoxesRow.add(Integer.valueOf(row));
	                    		}
	                    	} else {
	                    		clickedBoxes.add(comp);
	                    		clickedBoxesRow.add(Integer.valueOf(row));
	                    	}
	                    }
	                    return true;
					}
				}, true);

		iterator.iterate(ecomp);
		// Restores the saved context so rendering outside this list is not left in table-cell
		// mode.
		page.getRenderContext().positionComponents = oldPosition;
		page.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
		page.getRenderContext().useComponentNames = oldUseComponentNames;
		page.getRenderContext().tableName = oldTableName;
		page.getRenderContext().tableObject = oldTableObject;
		page.getRenderContext().renderingTableCell = isRenderingTableCell;
		page.getRenderContext().tableListObject = oldTableListObject;											
	
	}
	
	
}
