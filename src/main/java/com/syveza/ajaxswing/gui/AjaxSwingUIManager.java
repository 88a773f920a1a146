package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.laf.AjaxSwingLightTheme;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.core.TraceMgr;
import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingHelper;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * The windows of one client agent as the browser shows them: the shown windows in z-order, the
 * window in focus and the maximized frames. It ends the agent's operation when the window it waits
 * for appears, and holds the rules that decide how components are rendered.
 */
public class AjaxSwingUIManager {

	/** True once the program's look and feel is installed in this JVM. */
	public static boolean LFInstalled = false;

	/** Show the first frame of an application undecorated and maximized, as the whole page. */
	public static boolean undecorateFirstFrame = false;

	/** Listener types whose application listeners make a component send its changes at once. */
	protected static final Class[] EVENT_LISTENER_TYPES = { ActionListener.class, ItemListener.class,
		ChangeListener.class, AdjustmentListener.class, KeyListener.class, ListSelectionListener.class,
		TreeSelectionListener.class, TreeExpansionListener.class };

	protected ClientAgent agent;

	/** Shown windows, the one in front last. */
	protected List windows = new ArrayList();

	protected Window windowInFocus;

	/** Windows that have been shown at least once. */
	protected Map shownWindows = new WeakHashMap();

	/** Maximized frame to its bounds before it was maximized. */
	protected Map maximizedFrames = new WeakHashMap();

	protected int endOperationEvent;

	protected String endOperationWindowTitle;

	protected InternalFrameListener internalFrameListener;

	public AjaxSwingUIManager(ClientAgent agent) {
		this.agent = agent;
	}

	public void init() {
		TraceMgr.trace(this, "init", 6);
		internalFrameListener = new AjaxSwingInternalFrameListener(agent);
	}

	/**
	 * Posts the disposal of the windows the application left open to the agent's event queue.
	 */
	public void shutdown() {
		final List open = getWindows();
		synchronized (windows) {
			windows.clear();
		}
		windowInFocus = null;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < open.size(); i++) {
					try {
						((Window) open.get(i)).dispose();
					} catch (Throwable x) {
						TraceMgr.trace(this, "Failed to dispose window " + open.get(i), x);
					}
				}
			}
		});
	}

	/**
	 * Installs the program's look and feel with its light theme; AjaxSwingLookAndFeel then refuses
	 * to be replaced while changes are not allowed.
	 */
	public void installLFTrap() {
		try {
			AjaxSwingLightTheme theme = new AjaxSwingLightTheme();
			MetalLookAndFeel.setCurrentTheme(theme);
			UIManager.setLookAndFeel(new AjaxSwingLookAndFeel());
			theme.installDefaults();
			LFInstalled = true;
		} catch (Exception x) {
			TraceMgr.trace(this, "Failed to install the AjaxSwing look and feel", x);
		}
	}

	/**
	 * The shown windows, the one in front last.
	 */
	public List getWindows() {
		synchronized (windows) {
			return new ArrayList(windows);
		}
	}

	/**
	 * The shown windows that are still visible, the one in front last.
	 */
	public List getTopWindows() {
		List top = getWindows();
		for (int i = top.size() - 1; i >= 0; i--) {
			if (!((Window) top.get(i)).isVisible()) {
				top.remove(i);
			}
		}
		return top;
	}

	/**
	 * The window the user works in: the one last shown or brought to front, else the front one.
	 */
	public Window getWindowInFocus() {
		synchronized (windows) {
			if (windowInFocus == null || !windows.contains(windowInFocus)) {
				windowInFocus = null;
				for (int i = windows.size() - 1; i >= 0 && windowInFocus == null; i--) {
					if (!SwingHelper.isAPopupHeavyWeightWindow((Window) windows.get(i))) {
						windowInFocus = (Window) windows.get(i);
					}
				}
			}
			return windowInFocus;
		}
	}

	/**
	 * The component of a shown window that carries the given name on the page.
	 */
	public Component getComponentByName(final String name) {
		final Component[] found = new Component[1];
		ContainerIterator iterator = new ContainerIterator(new ContainerIterator.Listener() {
			public boolean processComponent(Component comp) {
				if (found[0] == null && name.equals(NameUtils.getComponentName(comp))) {
					found[0] = comp;
				}
				return found[0] == null;
			}

			public void postProcessComponent(Component comp) {
			}
		});
		List top = getTopWindows();
		try {
			for (int i = top.size() - 1; i >= 0 && found[0] == null; i--) {
				iterator.iterate((Component) top.get(i));
			}
		} catch (Exception x) {
			TraceMgr.trace(this, "Failed to look up component " + name, x);
		}
		return found[0];
	}

	/**
	 * Puts the window in front and, unless it is a popup, in focus; ends the operation that
	 * waits for it.
	 */
	public void showWindow(Window window) {
		boolean isNew;
		synchronized (windows) {
			windows.remove(window);
			windows.add(window);
			isNew = !shownWindows.containsKey(window);
			shownWindows.put(window, Boolean.TRUE);
		}
		if (SwingHelper.isAPopupHeavyWeightWindow(window)) {
			return;
		}
		windowInFocus = window;
		checkEndOperation(window, isNew);
	}

	public void hideWindow(Window window) {
		synchronized (windows) {
			windows.remove(window);
			if (windowInFocus == window) {
				windowInFocus = null;
			}
		}
	}

	/**
	 * Closes the window as its close button would.
	 */
	public void closeWindow(Window window) {
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}

	public void windowToFront(Window window) {
		synchronized (windows) {
			if (windows.remove(window)) {
				windows.add(window);
				if (!SwingHelper.isAPopupHeavyWeightWindow(window)) {
					windowInFocus = window;
				}
			}
		}
	}

	public void windowToBack(Window window) {
		synchronized (windows) {
			if (windows.remove(window)) {
				windows.add(0, window);
				if (windowInFocus == window) {
					windowInFocus = null;
				}
			}
		}
	}

	/**
	 * Sizes the frame to the browser window; the bounds before are kept for restoreFrame, for a
	 * JFrame also as the root pane property "ajaxswingNormalBounds".
	 */
	public void maximizeFrame(Frame frame) {
		if (!maximizedFrames.containsKey(frame)) {
			Rectangle normalBounds = frame.getBounds();
			maximizedFrames.put(frame, normalBounds);
			if (frame instanceof JFrame) {
				((JFrame) frame).getRootPane().putClientProperty("ajaxswingNormalBounds", normalBounds);
			}
		}
		Dimension size = agent.getMaximumWindowSize(frame);
		frame.setBounds(0, 0, size.width, size.height);
	}

	public void restoreFrame(Frame frame) {
		Rectangle normalBounds = (Rectangle) maximizedFrames.remove(frame);
		if (normalBounds != null && normalBounds.width > 0 && normalBounds.height > 0) {
			frame.setBounds(normalBounds);
		}
	}

	/**
	 * Fits the maximized frames to a new browser window size.
	 */
	public void resizeWindows() {
		List shown = getWindows();
		for (int i = 0; i < shown.size(); i++) {
			if (maximizedFrames.containsKey(shown.get(i))) {
				maximizeFrame((Frame) shown.get(i));
			}
		}
	}

	/**
	 * Lays out the shown windows: the agent's repaint manager validates nothing by itself.
	 */
	public void preRenderWindows() {
		List shown = getTopWindows();
		for (int i = 0; i < shown.size(); i++) {
			((Window) shown.get(i)).validate();
		}
	}

	/**
	 * What ends the agent's current operation: 0 nothing, 1 the next window shown, 2 a window
	 * shown for the first time, 3 the window titled as set by setEndOperationWindowTitle.
	 */
	public void setEndOperationEvent(int event) {
		endOperationEvent = event;
	}

	public void setEndOperationWindowTitle(String title) {
		endOperationWindowTitle = title;
	}

	protected void checkEndOperation(Window window, boolean isNew) {
		boolean end = endOperationEvent == 1 || (endOperationEvent == 2 && isNew);
		if (endOperationEvent == 3) {
			String title = window instanceof Frame ? ((Frame) window).getTitle()
				: window instanceof Dialog ? ((Dialog) window).getTitle() : null;
			end = endOperationWindowTitle != null && endOperationWindowTitle.equals(title);
		}
		if (end) {
			TraceMgr.trace(this, "Window " + window + " ends the operation", 6);
			endOperationEvent = 0;
			endOperationWindowTitle = null;
			agent.endOperation();
		}
	}

	public InternalFrameListener getInternalFrameListener() {
		return internalFrameListener;
	}

	/**
	 * Whether the component sends its changes to the server as they happen: the component
	 * property dynamicEventsEnabled, else off when html.dynamicEventsEnabled is false, else when
	 * the application listens to the component.
	 */
	public static boolean dynamicEventsEnabled(AbstractDocument page, Component comp) {
		ClientAgent agent = page.getClientAgent();
		String value = agent.getComponentProperty(comp, "dynamicEventsEnabled");
		if (value != null) {
			return "true".equalsIgnoreCase(value);
		}
		return agent.getProps().dynamicEventsEnabled() && componentHasListeners(agent, comp);
	}

	/**
	 * Whether application code listens to changes of the component or of its document or
	 * selection model.
	 */
	public static boolean componentHasListeners(ClientAgent agent, Component comp) {
		for (int i = 0; i < EVENT_LISTENER_TYPES.length; i++) {
			if (hasCustomClasses(comp.getListeners(EVENT_LISTENER_TYPES[i]))) {
				return true;
			}
		}
		if (comp instanceof JTextComponent && ((JTextComponent) comp).getDocument() instanceof javax.swing.text.AbstractDocument) {
			return hasCustomClasses(((javax.swing.text.AbstractDocument) ((JTextComponent) comp).getDocument()).getDocumentListeners());
		}
		Object model = comp instanceof JTable ? ((JTable) comp).getSelectionModel()
			: comp instanceof JList ? ((JList) comp).getSelectionModel() : null;
		if (model instanceof DefaultListSelectionModel) {
			return hasCustomClasses(((DefaultListSelectionModel) model).getListSelectionListeners());
		}
		if (comp instanceof JTree && ((JTree) comp).getSelectionModel() instanceof DefaultTreeSelectionModel) {
			return hasCustomClasses(((DefaultTreeSelectionModel) ((JTree) comp).getSelectionModel()).getTreeSelectionListeners());
		}
		return false;
	}

	public static boolean shouldRenderEnabled(ClientAgent agent, Component comp) {
		return agent.getProps().ignoreDisabledState || comp.isEnabled();
	}

	/**
	 * True when neither the component nor the parent nor any of its ancestors is disabled.
	 */
	public static boolean checkForDisabled(Container parent, Component comp) {
		if (!comp.isEnabled()) {
			return false;
		}
		for (Container c = parent; c != null; c = c.getParent()) {
			if (!c.isEnabled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True if any of the objects, usually listeners, is of an application class.
	 */
	public static boolean hasCustomClasses(Object[] objects) {
		for (int i = 0; objects != null && i < objects.length; i++) {
			if (objects[i] != null && isCustomClass(objects[i].getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for application classes, false for those of the JDK and of this program.
	 */
	public static boolean isCustomClass(String className) {
		return !(className.startsWith("java.") || className.startsWith("javax.") || className.startsWith("sun.")
			|| className.startsWith("com.sun.") || className.startsWith("jdk.") || className.startsWith("com.syveza."));
	}

	/**
	 * A window showing a file chooser that opens files from the browser's computer is rendered as
	 * an upload form.
	 */
	public static boolean shouldRenderStandardFileOpenDialog(ClientAgent agent, Container window) {
		JFileChooser chooser = getFileChooser(window);
		return chooser != null && chooser.getDialogType() != JFileChooser.SAVE_DIALOG
			&& !isServerSideBrowsingEnabled(agent, chooser);
	}

	/**
	 * True if the dialog shows a file chooser that browses the server's files: its component
	 * property browseClient is false.
	 */
	public static boolean isServerSideBrowsingEnabled(ClientAgent agent, Dialog dialog) {
		JFileChooser chooser = getFileChooser(dialog);
		return chooser != null && isServerSideBrowsingEnabled(agent, chooser);
	}

	protected static boolean isServerSideBrowsingEnabled(ClientAgent agent, JFileChooser chooser) {
		return "false".equalsIgnoreCase(agent.getComponentProperty(chooser, AjaxSwingProperties.COMPONENT_BROWSE_CLIENT));
	}

	/**
	 * The file chooser that fills the window, as JFileChooser's dialogs hold it.
	 */
	protected static JFileChooser getFileChooser(Container window) {
		if (window instanceof RootPaneContainer) {
			Container content = ((RootPaneContainer) window).getContentPane();
			if (content.getComponentCount() > 0 && content.getComponent(0) instanceof JFileChooser) {
				return (JFileChooser) content.getComponent(0);
			}
		}
		return null;
	}
}
