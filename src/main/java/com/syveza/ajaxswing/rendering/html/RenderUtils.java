/*
 * Static helpers that append HTML attributes, wrapper divs and Javascript calls for Swing
 * components to an HTMLPage, and hand the actual component markup to the page renderer. Several
 * helpers temporarily change shared state (the render context's renderInvisibleComponents and
 * inheritPosition flags, a popup menu's invoker) and put it back after rendering. Tooltip and
 * button behaviour is chosen by component properties read through the current ClientAgent.
 * renderTooltipHandler stores the tooltip it creates as a client property, and
 * renderTooltipComponent reads that tooltip back, so the handler must run first for the same
 * component. In-place editors are written as a visible renderer div followed by a hidden editor
 * div.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingHelper;

/**
 * Helper methods for rendering various kinds of Swing UI components.
 * 
 */
public class RenderUtils {

	/**
	 * Maps a button's customAction property value to the Javascript used as its onClick. Values
	 * with no entry here fall back to a normal submit in renderOnClickForButton.
	 */
	public static final HashMap actions = new HashMap();

	static {
		actions.put("CLIPBOARD_COPY",
				"copyToClipboard(String(window.getSelection()))");
	}

	/**
	 * Renders Javascript call to show contextual menu on right click of the
	 * component
	 * 
	 * @throws Exception
	 */
	public static void appendContextMenuEventHandler(HTMLPage page,
			Component comp, JPopupMenu menu) throws Exception {
		// With no menu passed, the component's own popup menu is used; if there is none, no
		// handler is written.
		if (menu == null)
			menu = ComponentUtils.getPopupMenu(comp);
		if (menu != null) {
			page.append(" oncontextmenu=\"return rightClick(this,'");
			page.append(NameUtils.getComponentName(menu));
			page.append("',event)\"");
		}
	}

	/**
	 * Renders contextual menu of the component
	 * 
	 * @throws Exception
	 */
	public static void renderContextMenu(HTMLPage page, Component comp, JPopupMenu menu)
			throws Exception {
		if (menu == null)
			menu = ComponentUtils.getPopupMenu(comp);
		if (menu != null) {
			// Popup menus are normally invisible, so invisible rendering is forced on and the
			// invoker set to comp for this one render call. Both are restored afterwards.
			boolean oldR = page.getRenderContext().renderInvisibleComponents;
			Component oldInvoker = menu.getInvoker();
			menu.setInvoker(comp);

			page.getRenderContext().renderInvisibleComponents = true;
			page.getPageRenderer().renderComponent(page, menu);
			page.getRenderContext().renderInvisibleComponents = oldR;
			menu.setInvoker(oldInvoker);
		}
	}

	/**
	 * Calculates z-order index for a component
	 * 
	 * @param comp
	 * @return z-order index
	 */
	public static int getComponentZOrder(Component comp) {
		// 100 is returned for a child that is not found among its parent's components, unless it
		// is a dialog.
		int z = 100; /*
						 * default z index
						 */
		if ((comp.getParent() == null)
				|| (comp.getParent() == SwingHelper.getSharedOwnerFrame())) { /*
																				 * it
																				 * is
																				 * top
																				 * level
																				 * -
																				 * frame
																				 * or
																				 * dialog
																				 */

			int index = ClientAgent.getCurrentInstance().getUIManager()
					.getWindows().indexOf(comp);
			// Top-level windows are ordered by their index in the window list, for example index 2
			// gives (2+1)*2 = 6. A window not in the list keeps 100.
			if (index != -1) {
				z = (index + 1) * 2;
			}
			return z;
		}
		if ((comp instanceof JInternalFrame)
				&& (comp.getParent() instanceof JLayeredPane)) {
			JLayeredPane layered = (JLayeredPane) comp.getParent();
			// Each layer takes a band of 10000, and a frame's z grows toward the front of its
			// layer because position 0 is the topmost. For example, with 3 frames in layer 0, the
			// frame at position 0 gets 10003 and the frame at position 2 gets 10001.
			int xlayer = layered.getLayer(comp);
			final int xpos = layered.getComponentCountInLayer(xlayer)
					- layered.getPosition(comp);
			z = (xlayer + 1) * 10000 + xpos;
			if (TraceMgr.getCutoffLevel() >= 10)
                TraceMgr.trace(
                        RenderUtils.class,
                        "getComponentZOrder: layer="
                                + layered.getLayer(comp)
                                + ", pos="
                                + layered.getPosition(comp)
                                + ", title="
								+ ((JInternalFrame) comp).getTitle() + ", z=" + z);
			return z;
		}
		// For ordinary children, earlier children get higher values: index 0 gives 1000 and index
		// 3 gives 997.
		for (int i = 0; i < comp.getParent().getComponentCount(); i++) {
			if (comp.getParent().getComponent(i) == comp) {
				return 1000 - i;
			}
		}
        // Reached only when comp is absent from its parent's child list; a dialog then sits 2
        // above its parent.
        if (comp instanceof JDialog)
            return getComponentZOrder(comp.getParent()) + 2;

		return z;
	}

	/** renders editor. If the renderer contains a checkbox or combo box, then the
	 * editor is rendered directly, otherwise renderer and editor are swapped on click.
	 * @throws Exception
	 */
	public static void renderInPlaceEditor(HTMLPage page, String dirtyInputId, Component editor,
			Component renderer, int clickCount) throws Exception {
		// Same as the full overload, with the page renderer drawing the renderer component.
		renderInPlaceEditor(page,dirtyInputId, editor,renderer,clickCount,null);
	}

	public static void renderInPlaceEditor(HTMLPage page,String dirtyInputId, Component editor,
			Component renderer, int clickCount,ComponentRenderer rendererRenderer) throws Exception {
		// tables can disable in-place editing via a component property
		if ((page.getRenderContext().tableObject instanceof JTable)) {
			// When the table in the render context has disableInPlaceEditing set to "true", only
			// the editor is rendered, with no swapping wrapper.
			JTable table = (JTable)page.getRenderContext().tableObject;
			String val = page.getClientAgent().getComponentProperty(table,"disableInPlaceEditing");
			if ("true".equals(val)) {
				page.getPageRenderer().renderComponent(page, editor);
				return;
		    }
		}
		// A checkbox or combo anywhere in the renderer's tree means the editor is shown directly.
		// A dirty-marking wrapper is added only when dirtyInputId is given.
		if (containtsCheckBoxOrCombo(renderer)) {
			if (dirtyInputId != null)
				renderTreeComponent(page,dirtyInputId, editor);
			else
				page.getPageRenderer().renderComponent(page, editor);
			return;
		}
			
		
		// Both divs get ids built from the editor's component name plus the suffix "renderer" or
		// "editor".
		final String renderers = NameUtils.getComponentName(editor);
		String _renderers = renderers + "renderer";
		String _editors = renderers + "editor";
		boolean oldpos = page.getRenderContext().inheritPosition;
		// Positions are inherited while the renderer and editor are rendered inside the wrapper
		// divs; the old flag is restored at the end of the method.
		page.getRenderContext().inheritPosition = true;
		// white-space nowrap keeps the rendered content on a single line
		page.append("<div class=\"inplace-editor-w1\" id=\"");
		page.append(_renderers);
		page.append("\" style=\"white-space:nowrap;\"");
		if (clickCount > 1) {
			/* with a click count above one the first click only marks
			 * this element; a later click on the same marked element
			 * enables the cell editor
			 */
			page.append(" onClick=\"");
			
			   // The editor is enabled only if this element's id already equals the marked id. The
			   // id is marked 300 ms after each click.
			   page.append("if(ajaxSwingCurrentCellEditClickElement==this.id)enableCellEditor('");
			   page.append(NameUtils.getComponentName(editor));
			   page.append("');var tid=this.id;setTimeout(function() {ajaxSwingCurrentCellEditClickElement=tid},300);return true;\">");
			} else {
			    page.append(" onClick");
			    page.append("=\"enableCellEditor('");
			    page.append(NameUtils.getComponentName(editor));
			    page.append("');\">");
			}
	    // A supplied rendererRenderer is called with a null component in place of the page
	    // renderer drawing renderer.
	    if (rendererRenderer != null) {
	    	rendererRenderer.renderComponent(page,null);
	    } else {
		    page.getPageRenderer().renderComponent(page, renderer);
	    }
		page.append("</div>");
		page.append("<div class=\"inplace-editor-w2\" ");
		page.append(" id=\"");
		page.append(_editors);
		// The dirtyInputId attribute is written only when an id is given.
		if (dirtyInputId != null) {
			page.append("\" dirtyInputId=\"");
			page.append(dirtyInputId);
		}
		// The editor div starts hidden, so only the renderer shows until the editor is enabled.
		page.append("\" style=\"display:none;white-space:nowrap;\" >");
		page.getPageRenderer().renderComponent(page, editor);
		page.append("</div>");
		page.getRenderContext().inheritPosition = oldpos;
	}

	public static void renderTreeComponent(HTMLPage page, String dirtyInputId, Component editor)
			throws Exception {
		 
		// The wrapper div is written only when the editor holds a checkbox or combo and a dirty id
		// exists. The same test at the closing tag keeps the div balanced.
		if (containtsCheckBoxOrCombo(editor) && (dirtyInputId!= null)) {
			// wrap in a div that marks the input dirty on click and
			// give nested checkboxes and combos the same action prefix
			page.append("<div ");
			page.append(" onClick");
			page.append("=\"setDirty('");
			page.append(dirtyInputId);
			page.append("'); return true;\">");
			// Called only for its side effect of storing the setDirty prefix as actionPrefix on
			// every nested checkbox and combo; the result is ignored.
			containtsCheckBoxOrCombo(editor, "setDirty('" + dirtyInputId
					+ "'); ");
		} 
		// render real component
		page.getPageRenderer().renderComponent(page, editor);
		if (containtsCheckBoxOrCombo(editor) && (dirtyInputId!= null)) {
			page.append("</div>");
		}
	}

	public static boolean containtsCheckBoxOrCombo(Component comp) {
		return containtsCheckBoxOrCombo(comp, null);
	}

	/**
	 * The search visits every child even after a match, so a non-null actionPrefix is stored on
	 * all matches. Checkboxes and combos return before the Container branch, so their own children
	 * are never searched.
	 */
	private static boolean containtsCheckBoxOrCombo(Component comp,
			String actionPrefix) {
		if (comp instanceof JCheckBox) {
			if (actionPrefix != null)
				((JCheckBox) comp).putClientProperty("actionPrefix",
						actionPrefix);

			return true;
		}
		if (comp instanceof JComboBox) {
			if (actionPrefix != null)
				((JComboBox) comp).putClientProperty("actionPrefix",
						actionPrefix);
			return true;
		}
		if (comp instanceof Container) {
            Container cont = (Container) comp;

            boolean resultCheckBox = false;
            for (int i = 0; i < cont.getComponentCount(); i++) {
                if (containtsCheckBoxOrCombo(cont.getComponent(i), actionPrefix))
                    resultCheckBox = true;
            }
            return resultCheckBox;
		}
		return false;
	}

	
	public static void renderOnClickForButton(AbstractButton comp,
			HTMLPage page) {
		// Writes directly into the page's output buffer.
		renderOnClickForButton(comp, page.getOutput().getBuffer(), page);
	}

	public static void renderOnClickForButton(AbstractButton comp,
			StringBuffer buffer,HTMLPage page) {
		// check actions map
		String custom = ClientAgent.getCurrentInstance()
				.getComponentProperty(comp, "customAction");
		String value = null;
		// A customAction with an entry in actions, for example CLIPBOARD_COPY, emits that script.
		// A missing or unknown value emits doSubmit('/button/' plus the component name).
		if (custom != null && ((value = (String) actions.get(custom)) != null)) {
			buffer.append(" onClick=\"");
			buffer.append(value);
			buffer.append("\"");
		} else {
			buffer.append(" onClick=\"return doSubmit('/button/");
			buffer.append(page.getComponentName(comp));
			buffer.append("')\"");
		}
	}
	
	public static boolean renderTooltipHandler(HTMLPage page,
			Component component) {
		if (component instanceof JComponent) {
			JComponent comp = (JComponent) component;
			// check custom tooltip
			String customToolTip = ClientAgent.getCurrentInstance()
					.getComponentProperty(comp,
							"customToolTip");
			// A "true" value, compared without case, makes a new tooltip on each call and stores
			// it for renderTooltipComponent, replacing any earlier one. Only the mouse handlers
			// are written here.
			if (customToolTip != null && "true".equalsIgnoreCase(customToolTip)) {
				// tooltip is shown on mouse over; the component is kept
				// for later rendering
				JToolTip tooltip = comp.createToolTip();
				comp.putClientProperty(
						"ajaxswing.tooltipComponent", tooltip);
				String tooltipName = page.getComponentName(tooltip);
				String compName = page.getComponentName(comp);
				page.append(" onmouseout=\"onHideToolTip('");
				page.append(tooltipName);
				page.append("')\" onmouseover=\"onShowToolTip('");
				page.append(compName);
				page.append("','");
				page.append(tooltipName);
				page.append("')\"");
				return true;
			}

            // Checked only when customToolTip is not "true". The dynamic variant needs no tooltip
            // component, only the component's name.
            customToolTip = ClientAgent.getCurrentInstance().getComponentProperty(comp,
                    "customDynamicToolTip");
            if (customToolTip != null && "true".equalsIgnoreCase(customToolTip)) {
                String compName = page.getComponentName(comp);
                page.append(" onmouseout=\"onHideDynamicToolTip(");
                page.append(")\" onmouseover=\"onShowDynamicToolTip('");
                page.append(compName);
                page.append("')\"");
                return true;
            }
		}
		return false;
	}

	public static boolean renderTooltipFull(HTMLPage page, Component component) {
		if (component instanceof JComponent) {
			JComponent comp = (JComponent) component;
			// check custom tooltip
			String customToolTip = ClientAgent.getCurrentInstance()
					.getComponentProperty(comp,
							"customToolTip");
			// Like renderTooltipHandler, but the tooltip is rendered at once instead of being
			// stored for later. Render failures are wrapped because this method declares no
			// checked exceptions.
			if (customToolTip != null && "true".equalsIgnoreCase(customToolTip)) {
				// tooltip is shown on mouse over and rendered right away
				JToolTip tooltip = comp.createToolTip();
				String tooltipName = page.getComponentName(tooltip);
				String compName = page.getComponentName(comp);
				page.append(" onmouseout=\"onHideToolTip('");
				page.append(tooltipName);
				page.append("')\" onmouseover=\"onShowToolTip('");
				page.append(compName);
				page.append("','");
				page.append(tooltipName);
				page.append("')\"");
				try {
					tooltip.putClientProperty(
							"ajaxswing.tooltipSource",
							component);
					page.getPageRenderer().renderComponent(page, tooltip);
				} catch (Exception x) {
					throw new RuntimeException(
							"Failed to render custom tooltip", x);
				}
				return true;
			}
		}
		return false;
	}

	public static boolean renderTooltipComponent(HTMLPage page,
			Component component) {
		if (component instanceof JComponent) {
			JComponent comp = (JComponent) component;
			// check custom tooltip
			String customToolTip = ClientAgent.getCurrentInstance()
					.getComponentProperty(comp,
							"customToolTip");
			if (customToolTip != null && "true".equalsIgnoreCase(customToolTip)) {
				// get custom tooltip previously stored by renderTooltipHandler
				JToolTip tooltip = (JToolTip) comp
						.getClientProperty("ajaxswing.tooltipComponent");
				try {
					tooltip.putClientProperty(
							"ajaxswing.tooltipSource",
							component);
					page.getPageRenderer().renderComponent(page, tooltip);
				} catch (Exception x) {
					throw new RuntimeException(
							"Failed to render custom tooltip", x);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Renders the in-place editor and enables it right away.
	 * @throws Exception
	 */
	public static void renderActiveEditor(HTMLPage page, String dirtyInputId, Component editor, Component renderer, int clickCount) throws Exception {
		renderActiveEditor(page, dirtyInputId, editor, renderer, clickCount,null);
	}
	/**
	 * The editor is rendered in the usual way, and then a page script enables it at once, so no
	 * click is needed.
	 */
	public static void renderActiveEditor(HTMLPage page, String dirtyInputId, Component editor, Component renderer, int clickCount,ComponentRenderer rendererRenderer) throws Exception {
		renderInPlaceEditor(page, dirtyInputId, editor,renderer, clickCount,rendererRenderer);
		StringBuffer sb = new StringBuffer();
		sb.append("enableCellEditor('");
		sb.append(NameUtils.getComponentName(editor));
		sb.append("');");
		page.appendScript(sb.toString());
	}

}
