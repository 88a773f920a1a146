/*
 * Loads application settings on top of AppProperties and caches the often-read flags in fields
 * when init runs, so their getters never reread the underlying properties. Per-component settings
 * are resolved by getComponentProperty. It looks first at a Swing client property, then at keys of
 * the form component.<class>.<property> along the component's own interfaces and superclass chain,
 * then at component.*.<property>, and stores a found value back on the component.
 * getSessionPingSeconds computes its value on the first call and caches it. Every constructor
 * calls init, and only the file-based one passes a name.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Configuration properties of the application. It derives from appropriate
 * class in <code>com.syveza.core</code> package and predefines the property
 * names as final Strings.
 */
public class AjaxSwingProperties extends AppProperties {

	/**
	 * Runs AppProperties' no-argument constructor, then init(null), so the humanComponentNames
	 * branch in init never runs here.
	 */
	public AjaxSwingProperties() {
		init(null);
	}

	public AjaxSwingProperties(Properties defaults) throws Exception {
		super(defaults);
		init(null);
	}

	/**
	 * Package-private; the file name doubles as the app name given to init, so only a file named
	 * "default", in any case, sets humanComponentNames.
	 */
	AjaxSwingProperties(String fileName) throws Exception {
		super(fileName);
		init(fileName);
	}

	public void init(String appName) {
		// humanComponentNames is static, so the value read here is shared by every instance and
		// stays until another "default" instance is initialised.
		if ("default".equalsIgnoreCase(appName)) {
			TraceMgr.trace(this, "Reading global properties from default.properties");
			humanComponentNames = getBooleanProperty(HTML_HUMAN_COMPONENT_NAMES, false);
			TraceMgr.trace(this, "humanComponentNames = " + humanComponentNames, 6);
		}
		// Each flag is read once; later changes to the underlying properties do not reach these
		// fields, except through setDynamicEventsEnabled.
		ignoreDisabledState = getBooleanProperty(HTML_IGNORE_DISABLED_STATE, false);
		dynamicEventsEnabled = getBooleanProperty(HTML_DYNAMIC_EVENTS_ENABLED, true);
		ignoreClientErrors = getBooleanProperty(HTML_IGNORE_CLIENT_ERRORS, false);
		ignoreMouseListeners = getBooleanProperty(HTML_IGNORE_MOUSE_LISTENERS, false);
		defaultTablePagination = getBooleanProperty(HTML_DEFAULT_TABLE_PAGINATION, true);
	}

	public String getParentName() {
		return getProperty(PARENT_PROPERTIES_FILE);
	}

	public boolean dynamicEventsEnabled() {
		return dynamicEventsEnabled;
	}

	public void setDynamicEventsEnabled(boolean enabled) {
		this.dynamicEventsEnabled = enabled;
	}

	public boolean isIgnoreClientErrors() {
		return ignoreClientErrors;
	}

	public boolean isIgnoreMouseListeners() {
		return ignoreMouseListeners;
	}

	public boolean isDefaultTablePagination() {
		return defaultTablePagination;
	}

	/**
	 * Properties of particular component. The client property is checked first,
	 * then <code>component.&lt;name&gt;.property</code> for the component class,
	 * its interfaces and superclasses, and finally
	 * <code>component.*.property</code>. A found value is cached as client
	 * property.
	 */
	public String getComponentProperty(Object component, String property) {
		// A client property wins outright; a stored NULL_VALUE reads as null here, so the key
		// lookups below still run for it.
		String value = getClientProperty(component, property);
		boolean iteratedInterfaces = false;
		int iteratedInterfaceNum = 0;
		// Interfaces are taken from the original class only, so interfaces declared by its
		// superclasses are not searched.
		Class originalClass = component.getClass();
		if (value == null) {
			StringBuilder buffer = new StringBuilder(100);
			Class cls = component.getClass();
			while (cls != null) {
				String className = cls.getName();
				buffer.append("component.");
				buffer.append(className);
				// A leading dot in the property serves as the separator, so "x" and ".x" build the
				// same key.
				if (!property.startsWith("."))
					buffer.append(".");
				buffer.append(property);
				value = getProperty(buffer.toString());
				if (value != null)
					break;
				if (!iteratedInterfaces) {
					if (originalClass.getInterfaces().length > iteratedInterfaceNum) {
						cls = originalClass.getInterfaces()[iteratedInterfaceNum];
						iteratedInterfaceNum++;
					} else {
						iteratedInterfaces = true;
						cls = originalClass.getSuperclass();
					}
				} else
					cls = cls.getSuperclass();
				// Clears the buffer for the next key; without this the keys would run together.
				buffer.setLength(0);
			}
			// Falls back to the wildcard key component.*.<property> when no class or interface key
			// matched.
			if (value == null) {
				buffer.setLength(0);
				buffer.append("component.*");
				if (!property.startsWith("."))
					buffer.append(".");
				buffer.append(property);
				value = getProperty(buffer.toString());
			}
			// Only a found value is cached, under the "ajaxswing."-prefixed name, and only for
			// components getJComponent can map, so a repeat call returns it from the client
			// property.
			if (value != null)
				if (component instanceof Component) {
					setClientProperty((Component) component, property, value);
				}
			return value;
		} else {
			return value;
		}
	}

	public int getComponentProperty(Object component, String key, int defaultValue) {
		String value = getComponentProperty(component, key);
		// A value that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException; the default is used only when no value is found.
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	public boolean getComponentProperty(Object component, String key,
			boolean defaultValue) {
		String value = getComponentProperty(component, key);
		// Boolean.parseBoolean gives true only for "true" in any case, so any other found text,
		// such as "yes", yields false rather than the default.
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	/**
	 * Frames and dialogs map to their root panes, where client properties can live; any other
	 * object, including null, yields null.
	 */
	public static JComponent getJComponent(Object component) {
		JComponent jComp = null;
		if (component instanceof JComponent)
			jComp = (JComponent) component;
		else if (component instanceof JDialog)
			jComp = ((JDialog) component).getRootPane();
		else if (component instanceof JFrame)
			jComp = ((JFrame) component).getRootPane();
		return jComp;
	}

	public static String getClientProperty(Object component, String property) {
		String value = null;
		JComponent jComp = getJComponent(component);
		if (jComp != null) {
			// The bare name is tried before the "ajaxswing."-prefixed one that setClientProperty
			// writes, so a property the application set shadows a cached value.
			Object clientValue = jComp.getClientProperty(property);
			if (clientValue == null)
				clientValue = jComp.getClientProperty("ajaxswing."
						+ property);
			// Any client value equal to the string "NULL" reads as null, whether it was stored as
			// the null marker or set that way.
			if (clientValue != null)
				if (NULL_VALUE.equals(clientValue))
					value = null;
				else {
					value = clientValue.toString();
				}
		}
		return value;
	}

	public static void setClientProperty(Component component, String property,
			Object value) {
		JComponent jComp = getJComponent(component);
		if (jComp != null) {
			// A null value is stored as NULL_VALUE, because putClientProperty with null removes
			// the key instead of recording it.
			if (value == null)
				jComp.putClientProperty("ajaxswing." + property, NULL_VALUE);
			else
				jComp.putClientProperty("ajaxswing." + property, value);
		}
	}

	public int getSessionPingSeconds() {
		// -1 means not yet computed; the result is worked out on the first call and reused, so
		// later property changes are ignored.
		if (sessionPingSeconds == -1) {
			boolean keepAlive = getBooleanProperty(
					"window.*.session.keepAlive", false);
			boolean notify = getBooleanProperty(
					"window.*.session.notifyBeforeExpiration", false);
			// With neither keepAlive nor notifyBeforeExpiration enabled, the result is 0.
			if (!keepAlive && !notify)
				sessionPingSeconds = 0;
			else {
				// The session timeout, 300 by default, is shortened by a 30-second lead time only
				// while that leaves a positive number: 300 gives 270, while 30 stays 30 and 20
				// stays 20.
				sessionPingSeconds = getIntProperty(ROUTER_SESSION_TIMEOUT, 5 * 60);
				int notificationLeadTime = 30;
				if (sessionPingSeconds - notificationLeadTime > 0)
					sessionPingSeconds -= notificationLeadTime;
			}
			if (TraceMgr.getCutoffLevel() >= 6)
				TraceMgr.trace(this, "sessionPingSeconds = " + sessionPingSeconds);
		}
		return sessionPingSeconds;
	}

	private int sessionPingSeconds = -1;

	private boolean defaultTablePagination;

	public boolean ignoreDisabledState;
	private boolean ignoreClientErrors;
	private boolean ignoreMouseListeners;

	/**
	 * Static and set only by init on a "default" instance, so it is shared across all properties
	 * objects.
	 */
	public static boolean humanComponentNames = false;

	protected boolean dynamicEventsEnabled;

	// Application config properties.
	public final static String AJAXSWING_HOME = "ajaxswing.home";
	public final static String AGENT_START_CLASS_NAME = "agent.appStartClass";
	public final static String AGENT_START_WINDOW = "agent.appStartWindow";
	public final static String AGENT_APP_PARAMS = "agent.appParams";
	public final static String AGENT_ALLOW_LF_CHANGE = "agent.allowLFChange";
	public final static String AGENT_CLASSPATH = "agent.classPath";
	public final static String AGENT_REQUEST_TIMEOUT = "agent.requestTimeout";
	public final static String AGENT_USE_AJAXSWING_FONTS_CONFIG_FILE = "agent.useAjaxSwingFontsConfigFile";
	public final static String AGENT_RUN_AS_APPLET = "agent.runAsApplet";
	public final static String AGENT_IGNORE_UNSUPPORTED_ACTIONS = "agent.ignoreUnsupportedActions";
	public final static String AGENT_PRODUCTION_MODE = "agent.productionMode";

	public final static String APPLET_TITLE = "applet.title";
	public final static String APPLET_DOCUMENT_BASE = "applet.documentBase";
	public final static String APPLET_CODE_BASE = "applet.codeBase";
	public final static String APPLET_WIDTH = "applet.width";
	public final static String APPLET_HEIGHT = "applet.height";
	public final static String APPLET_PARAM = "applet.param.";

	public final static String ROUTER_IN_PROCESS = "router.inProcess";
	public final static String ROUTER_PRELOAD_APP = "router.preloadApp";
	public final static String ROUTER_PRELOAD_WAIT_FOR_APP = "router.preloadWaitForApp";
	public final static String ROUTER_AGENT_WAIT_TIMEOUT = "router.agentWaitTimeout";
	public final static String ROUTER_SESSION_TIMEOUT = "router.sessionTimeout";
	public final static String ROUTER_AUTO_SUBMIT = "router.autoSubmit";
	public final static String ROUTER_REGISTRY_PORT = "router.registryPort";
	public final static String ROUTER_REGISTRY_PORT_RANGE = "router.registryPortRange";
	public final static String ROUTER_CHARACTER_ENCODING = "router.characterEncoding";
	public final static String ROUTER_CLIENTS_PER_JVM = "router.clientsPerJVM";
	public final static String ROUTER_RETIRE_JVM_AFTER_CLIENTS = "router.retireJVMAfterClients";
	public final static String ROUTER_HTTP_REQUEST_DATA_LEVEL = "router.httpRequestDataLevel";

	public final static String HTML_SUBMIT_URL = "html.submitURL";
	public final static String HTML_DOCS_URL = "html.docsURL";
	public final static String HTML_DOCS_REAL_PATH = "html.docsRealPath";
	public final static String HTML_THEME = "html.theme";
	public final static String HTML_USE_RESIZE_BUTTON = "html.useResizeButton";
	public final static String HTML_USE_UPDATE_BUTTON = "html.useUpdateButton";
	public final static String HTML_IGNORE_DISABLED_STATE = "html.ignoreDisabledState";
	public final static String HTML_IGNORE_BACKGROUND_COLORS = "html.ignoreBackgroundColors";
	public final static String HTML_DYNAMIC_EVENTS_ENABLED = "html.dynamicEventsEnabled";
	public final static String HTML_DEFAULT_TEXT_COMPONENT_COLUMNS = "html.defaultTextComponentColumns";
	public final static String HTML_DEFAULT_TEXT_COMPONENT_ROWS = "html.defaultTextComponentRows";
	public final static String HTML_MIN_LIST_VISIBLE_ROW_COUNT = "html.minListVisibleRowCount";
	public final static String HTML_MAX_TABS_PER_ROW = "html.maxTabsPerRow";
	public final static String HTML_INFLATE_WIDTH = "html.inflate.width";
	public final static String HTML_INFLATE_HEIGHT = "html.inflate.height";
	public final static String HTML_SNAPSHOT_RENDERER_ENABLE = "html.snapshotRenderer.enable";
	public final static String HTML_EXIT_PAGE_URL = "html.exitPageURL";
	public final static String HTML_ERROR_PAGE_URL = "html.errorPageURL";
	public final static String HTML_INITIALIZATION_PAGE_URL = "html.initializationPageURL";
	public final static String HTML_HUMAN_COMPONENT_NAMES = "html.humanComponentNames";
	public final static String HTML_DISABLE_AJAX = "html.disableAjax";
	public final static String HTML_WINDOW_SHADOW = "html.windowShadow";
	public final static String HTML_IGNORE_CLIENT_ERRORS = "html.ignoreClientErrors";
	public final static String HTML_IGNORE_MOUSE_LISTENERS = "html.ignoreMouseListeners";
	public final static String HTML_TEXTBOX_DYNAMIC_ONKEYDOWN = "html.dynamicTextboxOnKeyDown";

	/**
	 * Component keys are bare names, the form getComponentProperty expands into
	 * component.<class>.<name> and component.*.<name>, and the client-property name it checks and
	 * caches under.
	 */
	public final static String COMPONENT_CSS_STYLE = "cssStyle";
	public final static String COMPONENT_CSS_CLASS = "cssClass";
	public final static String COMPONENT_PANEL_DISABLED_OVERRIDE = "panelDisabled.override";
	public final static String COMPONENT_PANEL_DISABLED = "panelDisabled";
	public final static String COMPONENT_PANEL_DISABLED_ONLY_EDITABLE = "panelDisabled.onlyEditable";
	public final static String COMPONENT_CUSTOM_TOOL_TIP = "customToolTip";
	public final static String COMPONENT_CUSTOM_DYNAMIC_TOOL_TIP = "customDynamicToolTip";
	public final static String COMPONENT_MOUSE_EVENT_LISTENER = "mouseEventListener";
	/**
	 * Holds the same key as COMPONENT_MOUSE_EVENT_LISTENER, so either constant reads the same
	 * setting.
	 */
	public final static String COMPONENT_MOUSE_LEFT_EVENT_LISTENER = "mouseEventListener";
	public final static String COMPONENT_MOUSE_RIGHT_EVENT_LISTENER = "mouseRightEventListener";
	public final static String COMPONENT_DRAG_SOURCE = "dragSource";
	public final static String COMPONENT_DRAG_TARGET = "dragTarget";
	public final static String COMPONENT_ACTION_PREFIX = "actionPrefix";
	public final static String COMPONENT_BROWSE_CLIENT = "browseClient";
	public final static String COMPONENT_HAS_BORDER = "hasBorder";
	public final static String COMPONENT_SORTABLE = "sortable";
	public final static String COMPONENT_FILTERED = "filtered";
	public final static String COMPONENT_PAGABLE = "pagable";
	public final static String COMPONENT_DIRTY_ON_EVENT = "dirtyOnEvent";
	public final static String COMPONENT_SCROLL_PRELOAD = "preloadEnabled";
	public final static String COMPONENT_SCROLL_PRELOAD_PAGES = "preloadPages";
	public final static String COMPONENT_SCROLL_PRELOAD_LAST = "preloadLastPage";
	public final static String COMPONENT_SCROLL_DEBUG = "scrollDebug";
	public final static String COMPONENT_SCROLL_MINIMUM_PAGES = "minimumPages";

	public final static String VALIDATION_SPECS = "ajaxswing.validationSpecs";

	public final static String AGENT_MONITOR_ASYNCHRONOUS_UPDATES_DURATION = "agent.monitorAsynchronousUpdates.duration";
	public final static String AGENT_MONITOR_ASYNCHRONOUS_UPDATES_INTERVAL = "agent.monitorAsynchronousUpdates.interval";

	/**
	 * Unlike the bare component keys, this one already carries the "component." prefix and a fixed
	 * name.
	 */
	public final static String TABLE_SELECTION_CHANGED_ON_CLIENT = "component.table.selectionChangedOnClient";
	public final static String TABLE_USE_HEADER_CUSTOM_RENDERER = "useHeaderRenderer";

	public final static String TREE_SUBMIT_ON_EXPAND = "tree.submitOnExpand";
	public final static String TREE_SELECTION_MODEL = "tree.selectionModel";
	public final static String TREE_PATH_FOR_ROW_MODEL = "tree.pathForRowModel";

	public final static String PARENT_PROPERTIES_FILE = "parent";

	public final static String HTML_DEFAULT_TABLE_PAGINATION = "html.tablePagination";
	public final static String HTML_DEFAULT_PANEL_BACKGROUND_COLOR = "html.defaultPanelBackground";

	public static final String REQUEST_DATA_NONE = "none";
	public static final String REQUEST_DATA_INFO = "info";
	public static final String REQUEST_DATA_DEBUG = "debug";

	/**
	 * Marker stored by setClientProperty for a null value and turned back into null by
	 * getClientProperty.
	 */
	public static final String NULL_VALUE = "NULL";

}
