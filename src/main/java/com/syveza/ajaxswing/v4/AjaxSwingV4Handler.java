package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AjaxSwingComponentHint;
import com.syveza.ajaxswing.core.AjaxSwingCssClassHint;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.ajaxswing.gui.html.HTMLWindowUpdater;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.ajaxswing.v4.render.DefaultComponentProcessor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The window updater of an application drawn by the v4 path (window.updater): the browser events
 * of its pages go to AjaxSwingV4Updater, any other request to the HTML window updater. While a page
 * is painted it collects the components whose browser-side state (text, scroll position) or own
 * updater the next request is to reach.
 */
public class AjaxSwingV4Handler extends HTMLWindowUpdater {

	/**
	 * The event types AjaxSwingV4Updater replays; the mouse events give the point in the element
	 * the component's painting is placed in, and reach the deepest component there.
	 */
	protected static final List EVENTS = Arrays.asList(new String[] { "mouseEnter", "click", "click2", "context",
			"mousewheel", "dragXY", "scroll", "keydown", "type", "resize", "caret" });
	protected static final List MOUSE_EVENTS = EVENTS.subList(0, 5);

	protected AjaxSwingV4Updater updater = new AjaxSwingV4Updater();

	protected Set updatables = new LinkedHashSet();

	public AjaxSwingV4Handler() {
		defaultComponentUpdater = new DefaultComponentProcessor();
	}

	public synchronized void registerUpdatable(Component comp) {
		updatables.add(comp);
	}

	/**
	 * For a v4 event, only finds its component: the page posts no values for the HTML updaters.
	 */
	@Override
	public void updateComponentTreeData(Component w, HttpRequestData data, ActionData actionData) throws Exception {
		if (!EVENTS.contains(actionData.getEventType())) {
			super.updateComponentTreeData(w, data, actionData);
		} else if (actionData.getActionObject() == null) {
			Component source = findComponent(w, actionData.getActionString().split("/")[2]);
			if (source != null) {
				actionData.setActionObject(source);
			}
		}
	}

	/**
	 * A v4 event is replayed on its component, and done with when the component is gone.
	 */
	@Override
	public void checkAndUpdateEventComponent(HttpRequestData data, ActionData actionData) throws Exception {
		boolean v4Event = !actionData.isProcessed() && EVENTS.contains(actionData.getEventType());
		updateRegistered(data, v4Event ? actionData.getComponent() : null);
		if (!v4Event) {
			super.checkAndUpdateEventComponent(data, actionData);
			return;
		}
		if (actionData.getComponent() != null) {
			if (MOUSE_EVENTS.contains(actionData.getEventType())) {
				retarget(actionData);
			}
			updater.updateComponent(data, actionData);
		}
		actionData.setProcessed(true);
	}

	private static Component findComponent(Component comp, String name) {
		if (name.equals(NameUtils.getComponentName(comp))) {
			return comp;
		}
		if (comp instanceof Container) {
			Container container = (Container) comp;
			for (int i = 0; i < container.getComponentCount(); i++) {
				Component found = findComponent(container.getComponent(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Brings the registered components up to the browser: the text of an input posted under the
	 * component's name and the scroll position posted as "<name>Value" ("x,y") are replayed as
	 * the events they stand for; a component with an updater of its own, but the event's, is
	 * handed the request.
	 */
	protected void updateRegistered(HttpRequestData data, Component eventComponent) throws Exception {
		Component[] comps;
		synchronized (this) {
			comps = (Component[]) updatables.toArray(new Component[updatables.size()]);
			updatables.clear();
		}
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			String name = NameUtils.getComponentName(comp);
			Object text = data.getParams().get(name);
			Object scroll = data.getParams().get(name + "Value");
			if (comp instanceof JTextComponent && text instanceof String && !text.equals(((JTextComponent) comp).getText())) {
				updater.updateComponent(data, getActionData(comp, "/event/" + name + "/type//" + text));
			} else if (comp instanceof JScrollPane && scroll instanceof String && ((String) scroll).indexOf(',') != -1) {
				updater.updateComponent(data, getActionData(comp, "/event/" + name + "/scroll//" + ((String) scroll).replace(',', '_')));
			}
			Object own = getComponentUpdater(comp.getClass());
			if (comp != eventComponent && own instanceof ComponentUpdater && !(own instanceof DefaultComponentProcessor)) {
				((ComponentUpdater) own).updateComponent(getActionData(comp, data.getAction()), data);
			}
		}
	}

	/**
	 * Moves a mouse event from the component whose element holds the point to the deepest visible
	 * component there that listens to the mouse, as a window system hands a click to the
	 * component under the mouse.
	 */
	protected void retarget(ActionData actionData) {
		Component comp = actionData.getComponent();
		String[] xy = actionData.getParams()[0].split("_");
		Point p = new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		Component target = SwingUtilities.getDeepestComponentAt(comp, p.x, p.y);
		while (target != null && target != comp && target.getMouseListeners().length == 0
				&& target.getMouseMotionListeners().length == 0) {
			target = target.getParent();
		}
		if (target != null && target != comp) {
			p = SwingUtilities.convertPoint(comp, p, target);
			actionData.setActionString("/event/" + NameUtils.getComponentName(target) + "/" + actionData.getEventType()
					+ "/" + actionData.getModifiers() + "/" + p.x + "_" + p.y);
			actionData.setActionObject(target);
		}
	}

	private static ActionData getActionData(Component comp, String action) {
		ActionData actionData = new ActionData();
		actionData.setActionString(action);
		actionData.setActionObject(comp);
		return actionData;
	}

	/**
	 * Paints the component with its children into the page as a v4 root, inside an element named
	 * after it: the page's v4 script is included, each component is painted between component
	 * hints, its border between "border" class hints, and its children from the last, which lies
	 * lowest, to the first. A window other than a popup's becomes the page's window, as the window
	 * renderers make it.
	 * The components are collected by the agent's handler, when the agent's window updater is one.
	 */
	public static void paint(HTMLPage page, Component comp) {
		WindowUpdater windowUpdater = page.getClientAgent().getWindowUpdater();
		AjaxSwingV4Handler handler = windowUpdater instanceof AjaxSwingV4Handler ? (AjaxSwingV4Handler) windowUpdater
				: new AjaxSwingV4Handler();
		page.includeJavaScript(page.getThemeDocsURL() + "/scripts/ajaxswingv4.js");
		if (comp instanceof Window && !SwingHelper.isAPopupHeavyWeightWindow((Window) comp)) {
			page.getRenderContext().setWindowContainer((Window) comp);
		}
		page.append("<div id=\"");
		page.append(page.getComponentName(comp));
		page.append("\">");
		ComponentGraphics g = new ComponentGraphics(page, handler);
		g.setV4Root(true);
		g.translate(comp.getX(), comp.getY());
		paintTree(g, comp);
		page.append("</div>");
	}

	private static void paintTree(ComponentGraphics g, Component comp) {
		g.clipRect(0, 0, comp.getWidth(), comp.getHeight());
		g.setColor(comp.getForeground());
		g.setFont(comp.getFont());
		g.setBackground(comp.getBackground());
		g.setRenderingHint(AjaxSwingComponentHint.KEY, comp);
		if (g.isOutputEnabled()) {
			if (comp instanceof JComponent) {
				SwingHelper.paintComponent((JComponent) comp, g);
				g.setRenderingHint(AjaxSwingCssClassHint.KEY, "border");
				SwingHelper.paintBorder((JComponent) comp, g);
				g.setRenderingHint(AjaxSwingCssClassHint.KEY, null);
			} else if (!(comp instanceof Container)) {
				comp.paint(g);
			}
			if (comp instanceof Container) {
				Container container = (Container) comp;
				for (int i = container.getComponentCount() - 1; i >= 0; i--) {
					Component child = container.getComponent(i);
					if (child.isVisible()) {
						ComponentGraphics cg = (ComponentGraphics) g.create();
						cg.translate(child.getX(), child.getY());
						paintTree(cg, child);
					}
				}
			}
		}
		g.setRenderingHint(AjaxSwingComponentHint.KEY, null);
	}

}
