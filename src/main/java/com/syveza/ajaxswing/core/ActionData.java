package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.rendering.RenderContext;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * Contains all information about used workflow in time when a given event was
 * fired.
 */
public class ActionData {

	/**
	 * Counts as initialized only when an action object or an action param is set; an action string
	 * alone is not enough.
	 */
	public boolean isInitialized() {
		return actionObject != null || getActionParam() != null;
	}

	public boolean isProcessed() {
		return isProcessed;
	}

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	public Object getActionObject() {
		return actionObject;
	}

	/**
	 * Also copies the table, row and column from the current page's render context. This needs a
	 * current ClientAgent with an HTML page, or it fails with a NullPointerException.
	 */
	public void setActionObject(Object actionObject) {
		this.actionObject = actionObject;
		RenderContext ctx = ClientAgent.getCurrentInstance().getHTMLPage()
				.getRenderContext();
		setTableObject(ctx.tableObject);
		setTableRow(ctx.tableRow);
		setTableCol(ctx.tableCol);
	}

	public void setTableObject(JTable tableObject) {
		this.tableObject = tableObject;
	}

	public JTable getTableObject() {
		return tableObject;
	}

	public void setActionString(String actionString) {
		this.actionString = actionString;
	}

	public String getActionString() {
		return actionString;
	}

	public void setFocusOwner(Component focusOwner) {
		this.focusOwner = focusOwner;
	}

	public Component getFocusOwner() {
		return focusOwner;
	}

	public void setActionParam(Object actionParam) {
		this.actionParam = actionParam;
	}

	public Object getActionParam() {
		return actionParam;
	}

	public void setTableRow(int tableRow) {
		this.tableRow = tableRow;
	}

	public int getTableRow() {
		return tableRow;
	}

	public void setTableCol(int tableCol) {
		this.tableCol = tableCol;
	}

	public int getTableCol() {
		return tableCol;
	}

	protected Object actionObject;
	protected JTable tableObject;
	protected String actionString;
	protected Component focusOwner;
	protected Object actionParam;
	/**
	 * -1 marks that no table cell is involved.
	 */
	protected int tableRow = -1;
	protected int tableCol = -1;
	protected boolean isProcessed;
	protected Map actionContext = new HashMap();

	/**
	 * Returns the live map, so callers' changes are seen by everyone holding this ActionData.
	 */
	public Map getActionContext() {
		return actionContext;
	}

	public void setActionContext(Map actionContext) {
		this.actionContext = actionContext;
	}

	public ClientAgent getAgent() {
		return ClientAgent.getCurrentInstance();
	}

	/**
	 * The event source: the action object when it is a component.
	 */
	public Component getComponent() {
		return actionObject instanceof Component ? (Component) actionObject : null;
	}

	/**
	 * The parts of an event action "/event/<name>/<type>/<modifiers>/<params>": the type (e.g.
	 * "click"), the modifier letters (e.g. "sc", or "c~-2" for a wheel turn) and the params, the rest
	 * of the action, whose parts are separated by '/'. Null when the action has no such part.
	 */
	public String getEventType() {
		return getEventPart(3);
	}

	public String getModifiers() {
		return getEventPart(4);
	}

	public String getParamsStr() {
		return getEventPart(5);
	}

	public String[] getParams() {
		String params = getParamsStr();
		return params == null ? null : params.split("/", -1);
	}

	private String getEventPart(int index) {
		if (actionString == null || !actionString.startsWith("/event/")) {
			return null;
		}
		String[] parts = actionString.split("/", 6);
		return index < parts.length ? parts[index] : null;
	}

}
