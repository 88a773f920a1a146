package com.syveza.ajaxswing;

public interface AjaxSwingConstants {
	public static final String AJAXSWING_PROPERTY_PREFIX = "ajaxswing.";
	public static final String HTML_ATTRIBUTES = AJAXSWING_PROPERTY_PREFIX + "html.attributes";
	public static final String COMPONENT_POPUP_MENU = AJAXSWING_PROPERTY_PREFIX + "component.popupMenu";
	public static final String ACTION_STRING = AJAXSWING_PROPERTY_PREFIX + "actionString";
	public static final String FILE_OPENER = AJAXSWING_PROPERTY_PREFIX + "fileOpener";
	/**
	 * this is an additional component name which is
	 * mostly useful when multiple components representing
	 * the same swing object must be created. The component ID
	 * must remain unique for the JS to work properly
	 */
	public static final String NAME = AJAXSWING_PROPERTY_PREFIX + "name";
	
	public static final String AJAX_PARAM_NAME = "__Ajax";
	public static final String HAS_CLIENT_CHANGES_PARAM_NAME = "__HasClientChanges";
	
	public static final String MOUSE_IGNORE = "ignore";
	public static final String MOUSE_ON_MOUSE_OVER = "onMouseOver";
	public static final String MOUSE_ON_MOUSE_DOWN = "onMouseDown";
	public static final String MOUSE_ON_MOUSE_UP = "onMouseUp";
	public static final String MOUSE_ON_MOUSE_OUT = "onMouseOut";
	public static final String MOUSE_ON_CLICK = "onClick";	
	public static final String MOUSE_ON_DOUBLE_CLICK = "onDblClick";
	public static final String MOUSE_ON_CONTEXT_MENU = "onContextMenu";
}
