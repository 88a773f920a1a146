package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.ColorFontMap;
import com.syveza.ajaxswing.rendering.html.DefaultJListTableRenderer;
import com.syveza.ajaxswing.rendering.html.DefaultJScrollPaneRenderer;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.HTMLPageRenderer;
import com.syveza.ajaxswing.rendering.html.RenderUtils;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Page renderer that renders the components found in a Swing app as absolutely
 * or relatively positioned HTML elements.
 */
public class PositionedPageRenderer extends HTMLPageRenderer
{

	protected void renderWindow(Document page, Window window) throws Exception
	{
		((HTMLPage) page).getRenderContext().positionComponents = true;
		super.renderWindow((HTMLPage) page, window);
	}

	public void renderContainer(HTMLPage page, Container container) throws Exception
	{
		/* does the container have a title, will we produce a FIELDSET? */
		TitledBorder titledBorder = getTitledBorder(page, container);
		String borderTitle = getBorderTitle(titledBorder);
		/* store the current offsets, they are restored after the children are rendered */
		int oldOffsetX = page.getRenderContext().offsetX;
		int oldOffsetY = page.getRenderContext().offsetY;
		/* Trying to use the viewport as a container just adds an empty boring DIV -> 
		 * the viewport sizing logic is handled in the component itself -> no need to render anything*/
		boolean shouldRenderDivForContainer = shouldRenderDivForContainer(container);

		// popups of this container are forced to be heavy weight windows
		if (container instanceof JComponent)
			((JComponent) container).putClientProperty(SwingHelper.getPopupForceHeavyWeightPopupKey(), Boolean.TRUE);
		/* let's dump this thing right here: DIV or FIELDSET? */
		if (shouldRenderDivForContainer)
		{
			if (borderTitle == null)
			{
				/* start writing out the DIV definition */
				page.append("<div");
				/* add the CSS rules, borders will also be added inside */
				if (container.getComponentCount() == 0)
				{
					/*
					 * a component with NO sub-components: its only purpose is visual, so no font size
					 */
					appendComponentStyle(page, container, false, "font-size:0px");
				}
				else
				{
					appendComponentStyle(page, container, false);
				}
				// check if we need a context menu
				RenderUtils.appendContextMenuEventHandler(page, container, null);
				RenderUtils.renderTooltipHandler(page, container);
				checkAndAppendEventListeners(page, container);

				if (container instanceof JComponent)
				{
					checkAndAppendCustomAttributes(page, (JComponent) container);
					// Only the exact string "true" enables each drag attribute.
					if ("true".equals(((HTMLPage) page).getClientAgent().getComponentProperty((JComponent) container, "dragSource")))
						page.append(" dragSource=\"true\" ");
					if ("true".equals(((HTMLPage) page).getClientAgent().getComponentProperty((JComponent) container, "dragTarget")))
						page.append(" dragTarget=\"true\" ");
				}

				if (container instanceof Frame)
					page.append(" modal=\"false\"");
				else
				{
					page.append(" id=\"");
					page.append(page.getComponentName(container));
					page.append("\"");
				}

				page.appendln(">");
				RenderUtils.renderTooltipComponent(page, container); // TOOLTIP
				page.getRenderContext().offsetX = 0;
				page.getRenderContext().offsetY = 0;
			}
			else
			{
				// This flag is only set while the FIELDSET's own style is written. While it is
				// set, adjustRectForBorder takes a further 20px off the rect (except in IE) and
				// appendClippingClause adjusts the clip. It is cleared again before the children
				// render.
				page.getRenderContext().renderTitledBorder = true;
				page.append("<fieldset id=\"");
				page.append(page.getComponentName(container));
				page.append("\"");
				appendComponentStyle(page, container, false); // will take care of the "position:..."
				page.appendln(">");
				page.append("<legend>");
				page.append(borderTitle);
				page.appendln("</legend>");
				/* update our offsets accordingly, depending on the browser */
				if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_NS)
				{
					// These offsets apply to children inside the FIELDSET and depend on the
					// browser ID; every browser other than BROWSER_NS gets 0,-6.
					page.getRenderContext().offsetX = -10;
					page.getRenderContext().offsetY = -24;
				}
				else if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE)
				{
					page.getRenderContext().offsetX = 0;
					page.getRenderContext().offsetY = -6;
				}
				else
				{
					page.getRenderContext().offsetX = 0;
					page.getRenderContext().offsetY = -6;
				}
				page.getRenderContext().renderTitledBorder = false;
			}
		}
		/* write out children */
		renderChildren(page, container);
		// restore the original setting before terminating the container
		page.getRenderContext().offsetX = oldOffsetX;
		page.getRenderContext().offsetY = oldOffsetY;
		/* close up */
		if (shouldRenderDivForContainer)
		{
			if (borderTitle == null)
				page.appendln("</div>");
			else
				page.appendln("</fieldset>");
		}
		// the context menu that the DIV's handler opens, after the DIV
		if (shouldRenderDivForContainer && borderTitle == null)
			RenderUtils.renderContextMenu(page, container, null);
	}

	public boolean shouldRenderDivForContainer(Container container)
	{
		// Viewports, internal-frame root panes and windows produce no element of their own. Their
		// children are still rendered and the offsets still restored.
		if (container instanceof JViewport)
			return false;
		else if (container instanceof JRootPane && container.getParent() instanceof JInternalFrame)
			/* An extra DIV here is redundant for the root pane of an internal frame. */
			return false;
		else if (container instanceof Window)
			/* A DIV here is redundant */
			return false;
		else
			return true;
	}

	/**
	 * returns a new HTMLPage subclass used to hold content for this renderer
	 */
	public com.syveza.ajaxswing.rendering.Document createDocument() throws Exception
	{
		return new PositionedHTMLPage();
	}

	/**
	 * the style defined here will be used to host the actual window interior. Borders and sizing will be managed here
	 * 
	 * @param page
	 * @param cont
	 * @return the style attribute for the window
	 */
	protected String getWindowStyle(HTMLPage page, Container cont)
	{
		boolean isFileOpenDialog = AjaxSwingUIManager.shouldRenderStandardFileOpenDialog(page.getClientAgent(), cont);
		StringBuffer style = new StringBuffer(50);
		style.append(super.getWindowStyle(page, cont));
		if (cont instanceof Dialog)
		{
			// we render as absolute, left+top just for this window
			style.append(" style=\"position:absolute;left:");
			style.append(getInflatedWidth(cont.getX()));
			style.append("px;top:");
			style.append(getInflatedHeight(cont.getY()));
			style.append("px;");
		}
		else
		{
			// other windows use relative positioning
			style.append(" style=\"position:relative;");
		}
		// then happens the same regardless of relative or absolute position
		style.append("width:");
		int width = cont.getWidth();
		// Width is overridden before the decoration margin is added, height after it. A decorated
		// file open dialog therefore gets 504 by 50 before inflation, and a decorated 300x200
		// window gets 304 by 204.
		if (isFileOpenDialog)
			width = 500;
		if (!AjaxSwingToolkit.isWindowUndecorated(cont))
			width += 4;
		width = getInflatedWidth(width);
		style.append(width);
		style.append("px;");
		int height = cont.getHeight();
		if (!AjaxSwingToolkit.isWindowUndecorated(cont))
			height += 4;
		if (isFileOpenDialog)
			height = 50;
		height = getInflatedHeight(height);
		style.append("height:");
		style.append(height);
		style.append("px");

		if (cont instanceof JFrame)
		{ // check for the "always center me" special flag
			JRootPane pane = ((JFrame) cont).getRootPane();
			Object classObj = pane.getClientProperty("cssClass");
			String customClass = classObj == null ? "" : classObj.toString();
			if ("dialogCenter".equals(customClass))
			{
				// Centering uses the inflated size, so a 504px wide window on a 1280px wide screen
				// gets left:388px. The screen size is that of the default Toolkit in the JVM
				// running this code.
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				style.append(";left:");
				style.append((screenSize.width - width) / 2);
				style.append("px;");
				style.append("top:");
				style.append((screenSize.height - height) / 2);
				style.append("px;display:block;");
			}
		}
		style.append("\"");
		return style.toString();
	}

	public void appendComponentStyle(HTMLPage page, Object obj, boolean renderingStyle)
	{
		appendComponentStyle(page, obj, renderingStyle, null);
	}

	public void appendComponentStyle(HTMLPage page, Object obj, boolean renderingStyle, String customStyle)
	{
		Rectangle rect;
		boolean hasBorder, needsClipping, relativePosition;
		String color, className;
		Component comp;
		if (page.getRenderContext().positionComponents == false)
		{
			// might still add custom CSS content - from a defaults map in ClientAgent
			if (obj instanceof Component)
			{
				comp = (Component) obj;
				String cssStyle = page.getClientAgent().getComponentProperty(comp, "cssStyle"); // get user default
				// When neither value exists nothing is written, so no empty style attribute
				// appears. renderingStyle true means a style attribute is already open, so only a
				// ';' separator is added and no quotes.
				if (customStyle != null || cssStyle != null)
				{
					if (!renderingStyle)
						page.append(" style=\"");
					else
						page.append(';');
					if (customStyle != null)
					{ // regardless of position
						page.append(customStyle);
					}
					if (cssStyle != null)
					{
						page.append(';');
						page.append(cssStyle);
					}
					if (!renderingStyle)
						page.append("\" ");
				}
			}
		}
		else
		{
			// render component as positioned element
			if (obj instanceof Component)
			{
				comp = (Component) obj;
				// open the style attribute, or continue the one being rendered
				if (!renderingStyle)
					page.append(" style=\"");
				else
					page.append(';');
				relativePosition = isRelativePosition(page, comp);
				needsClipping = needsClipping(comp);
				// CSS clip only takes effect on absolutely positioned elements, so a relative
				// component in a table cell that needs clipping is switched to absolute.
				// beforeRenderComponent wraps exactly this case in a "tableCell" DIV.
				if ((relativePosition && page.getRenderContext().renderingTableCell) && needsClipping)
				{
					relativePosition = false;
				}
				// With inheritPosition set, position, left/top and the clip are all left out.
				// Size, z-index, colors and custom styles are still written.
				if (!page.getRenderContext().inheritPosition)
				{
					page.append("position:");
					if (relativePosition)
						page.append("relative");
					else
						page.append("absolute");
				}
				hasBorder = hasBorder(comp);
				if (hasBorder || isBorderedComponent(comp, page))
				{
					// we want to render NO borders for components that are drawn within a cell
					if (page.getRenderContext().renderingTableCell)
					{
						page.append(";border:none");
					}
				}
				rect = getComponentRect(page, comp); // get component rectangle - left,top,width+height
				appendComponentRect(page, comp, rect); // append to style buffer
				if (needsScrollbars(comp))
				{
					page.append(";overflow:auto");
				}
				/* append RGB styles from rules for this component */
				color = ColorFontMap.getComponentStyle(page, comp);
				if (color != null)
				{
					page.append(';');
					page.append(color);
				}
				if (page.getRenderContext().renderingTableCell)
				{
					JTable table = page.getRenderContext().tableObject;
					if (table != null && table.getRowSelectionAllowed())
					{
						if (table.isRowSelected(page.getRenderContext().tableRow))
						{
							// components in a selected row show the row background, except combo boxes
							boolean comboInCell = comp instanceof JComboBox || comp instanceof Choice;
							if (!comboInCell)
								page.append(";background-color:transparent");
						}
					}
				}
				// clipping, see method for details
				if (!page.getRenderContext().inheritPosition)
				{
					if (needsClipping)
					{
						appendClippingClause(page, comp, rect, hasBorder);
					}
				}
				if (customStyle != null)
				{
					page.append(";");
					page.append(customStyle);
				}

				String cssStyle = page.getClientAgent().getComponentProperty(comp, "cssStyle"); // get user default
				if (cssStyle != null)
				{
					page.append(";");
					page.append(cssStyle);
				}

				if (!renderingStyle)
				{
					page.append('"'); // close the style attribute
					className = getCssClassName(comp, page);
					// Buttons never get the "border" class, although their border flag has already
					// widened the clip above.
					hasBorder = !(comp instanceof JButton || comp instanceof JToggleButton) && hasBorder;
					if (className != null || hasBorder)
					{
						page.append(" class=\"");
						if (className != null)
							page.append(className);
						if (hasBorder)
						{
							page.append(" border");
						}
						page.append("\"");
					}
				}
			}
		}
	}

	/**
	 * positioning for components. the code found here should decide whether the target component is rendered as a
	 * relative element or not. Relative positioning is needed for a parentless component rendered in a table cell,
	 * for a component inside a tabbed pane, or if the component has the "positionRelative" client property
	 */
	public boolean isRelativePosition(HTMLPage page, Component comp)
	{
		boolean relativePosition = false;
		// check: no parent and this is table cell rendering -> relative
		if (page.getRenderContext().renderingTableCell && comp.getParent() == null)
			relativePosition = true;
		// components with a parent inside a tabbed pane
		else if (comp.getParent() != null && comp.getParent() instanceof JTabbedPane)
			relativePosition = true;
		else if (comp instanceof JComponent)
		{
			// any component might add a "positionRelative" property 
			relativePosition = ((JComponent) comp).getClientProperty("positionRelative") != null;
		}
		return relativePosition;
	}

	/**
	 * @param page where stuff is appended
	 * @param comp the component involved
	 * @param rect the rectangle of the component
	 */
	public void appendComponentRect(HTMLPage page, Component comp, Rectangle rect)
	{
		if (!page.getRenderContext().inheritPosition)
		{
			// append left+top
			page.append(";left:");
			page.append((int) rect.getX());
			page.append("px;top:");
			page.append((int) rect.getY());
			page.append("px");
		}
		// append width+height in one shot
		appendWidthHeight(comp, page, rect);

		// append Z index -> not for components inside a table cell
		if (!page.getRenderContext().renderingTableCell)
		{
			page.append(";z-index:");
			page.append(RenderUtils.getComponentZOrder((Component) comp));
		}
	}

	/**
	 * Looks for a border in the component and decides if it should be rendered
	 */
	public boolean hasBorder(Component comp)
	{
		boolean renderBorder = false;
		Border border;
		// is there a border?
		if (knownContainer(comp))
		{
			if (comp instanceof JComponent)
			{
				border = ((JComponent) comp).getBorder();
				if (border != null && !(border instanceof EmptyBorder))
				{
					renderBorder = true;
				}
			}
		}
		// For buttons the result of the container check is replaced. A button is bordered only
		// when "html.buttonsBordered" (default true) is on and the button paints its border.
		if (comp instanceof JButton)
		{
			// do buttons get a border? Only if the framework property is set accordingly
			if (Boolean.TRUE.equals(ClientAgent.getCurrentInstance().getProps().getBooleanProperty("html.buttonsBordered",
					Boolean.TRUE)))
			{
				JButton btn = (JButton) comp;
				renderBorder = btn.isBorderPainted();
			}
			else
			{
				renderBorder = false;
			}
		}
		if (comp instanceof JToggleButton)
		{
			// do buttons get a border? Only if the framework property is set accordingly
			if (Boolean.TRUE.equals(ClientAgent.getCurrentInstance().getProps().getBooleanProperty("html.buttonsBordered",
					Boolean.TRUE)))
			{
				JToggleButton btn = (JToggleButton) comp;
				renderBorder = btn.isBorderPainted();
			}
			else
			{
				renderBorder = false;
			}
		}
		return renderBorder;
	}

	public void appendWidthHeight(Component comp, HTMLPage page, Rectangle rect)
	{
		boolean appendFixedWidth;
		// With preserveWidthAndHeight set, no width or height of any kind is written.
		if (!page.getRenderContext().preserveWidthAndHeight)
		{
			appendFixedWidth = true;
			if (comp instanceof JScrollPane)
			{
				// scrollpane might be the "major" window container -> check!
				JRootPane rootPane = SwingUtilities.getRootPane(comp);
				// A scroll pane that is the content pane, or the content pane's only child, fills
				// its container at 100% instead of taking a fixed size.
				if (rootPane != null && (comp == rootPane.getContentPane() || (comp.getParent() == rootPane.getContentPane() && rootPane.getContentPane().getComponentCount() == 1)))
				{
					page.append(";width:100%;height:100%");
					appendFixedWidth = false;
				}
			}
			else if (comp instanceof JRootPane && comp.getParent().getComponentCount() == 1 && comp.getParent().getLayout() instanceof BorderLayout && comp == AWTHelper.getBorderLayoutComponent((BorderLayout) comp.getParent().getLayout(), BorderLayout.CENTER))
			{ // the root pane is the only, centered child of its parent
				page.append(";width:100%;height:100%");
				appendFixedWidth = false;
			}
			else if (comp instanceof JLayeredPane && comp.getParent() instanceof JRootPane)
			{
				page.append(";width:100%;height:100%");
				appendFixedWidth = false;
			}

			if (appendFixedWidth)
			{
				// the normal case
				boolean minWidthAndHeight = page.getRenderContext().useMinimalWidthAndHeight;
				// useMinimalWidthAndHeight writes min-width/min-height instead, so the element may
				// grow beyond its Swing size.
				if (!page.getRenderContext().preserveWidth)
				{
					page.append(minWidthAndHeight ? ";min-width:" : ";width:");
					page.append((int) rect.getWidth());
					page.append("px");
				}
				if (!page.getRenderContext().preserveHeight)
				{
					page.append(minWidthAndHeight ? ";min-height:" : ";height:");
					page.append((int) rect.getHeight());
					page.append("px");
				}
			}
		}
	}

	/**
	 * Some text-containing components might expose a border even though this is not declared and so will render cues
	 * for the user to know the element is supposed to receive focus and be explored
	 */
	protected boolean isBorderedComponent(Component comp, HTMLPage page)
	{
		if (comp instanceof JTextField)
		{ // covers passwords
			return true;
		}
		else if (comp instanceof JTextArea)
		{
			// bordered if it has background painted and no empty border
			return comp.isOpaque() && !(((JComponent) comp).getBorder() instanceof EmptyBorder);
		}
		else if (comp instanceof JComboBox)
		{
			// Combo boxes on IE from version 8 are not treated as bordered. They keep
			// their full size and get no border:none in cells.
			if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE
					&& page.getClientAgent().getBrowserVersion() >= 8.0F)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else if (comp instanceof JTable)
		{
			return true;
		}
		else if (comp instanceof JEditorPane)
			return true;
		else
		{
			return false;
		}
	}

	/**
	 * @return true if a clipping clause is required for a component, that is, if after rendering some of its
	 *         content/children might go out of the intended box defined for the component
	 */
	public boolean needsClipping(Component comp)
	{
		// These exclusions come before knownContainer, so such components are never clipped even
		// if knownContainer accepts them.
		if (comp instanceof Window)
		{
			return false;
		}
		else if (comp instanceof JRootPane)
		{
			return false;
		}
		else if (comp instanceof JLayeredPane)
		{
			return false;
		}
		else if (comp instanceof JScrollPane)
		{
			return false;
		}
		if (knownContainer(comp))
		{
			return true;
		}
		else if (comp instanceof JLabel)
		{
			// this is to avoid label text overlap
			return true;
		}
		else if (comp instanceof AbstractButton)
		{
			// same as above, buttons might have overflowing icons
			return true;
		}
		else if (comp instanceof JComboBox)
		{ // avoids text overlapping content of combo box	
			return true;
		}

		return false;
	}

	/**
	 * @return true if scrollbars are needed for this component, false otherwise. It is only necessary for certain cases,
	 *         namely text area, editor pane and scroll pane
	 */
	public boolean needsScrollbars(Component comp)
	{
		if (comp instanceof JScrollPane)
		{
			// no scrollbars if the view scrolls by itself in HTML
			JScrollPane scrollPane = (JScrollPane) comp;
			// When the view scrolls by itself in HTML, the scroll pane gets no overflow:auto; a
			// scroll pane without a view always gets it.
			if (scrollPane.getViewport() != null && scrollPane.getViewport().getView() != null && supportsScrollinginInHTML(scrollPane.getViewport().getView()))
			{
				return false;
			}
			return true;
		}
		else if (comp instanceof JTextArea)
		{
			return true;
		}
		else if (comp instanceof JEditorPane)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return true if the component scrolls by itself when rendered in HTML, namely text components and lists that are
	 *         not rendered as tables
	 */
	protected boolean supportsScrollinginInHTML(Component component)
	{
		if (component instanceof JTextComponent)
			return true;
		else if (component instanceof JList)
		{
			ComponentRenderer renderer = getComponentRenderer(component);
			if (renderer instanceof DefaultJListTableRenderer)
				return false;
			else
				return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return the component bounding rectangle, cloned and adjusted, which will be used for rendering.
	 * @param comp the Component object whose width+height are needed
	 * 
	 */
	public Rectangle getComponentRect(HTMLPage page, Component comp)
	{
		Rectangle rect = null;
		if (comp instanceof JViewport && ((JViewport) comp).getView() instanceof JTable)
		{
			rect = comp.getBounds(); // viewport will host the JTable directly
			rect.setLocation(0, 0); // viewport location is 0,0
		}
		else if (comp.getParent() instanceof JViewport)
		{
			// if it's inside a JViewport, get the size from the scroll pane OR from the component itself
			if (supportsScrollinginInHTML(comp))
			{
				Component scrollPane = comp.getParent().getParent();
				rect = scrollPane.getBounds();
				adjustRectForBorder(page, scrollPane, rect);
			}
			else
			{
				rect = comp.getBounds();
			}
			rect.setLocation(0, 0); // viewport is 0,0
		}
		else if (comp instanceof JMenuBar)
		{
			rect = comp.getBounds();
			rect.y--;
		}
		else if (comp instanceof JInternalFrame)
		{
			// use the normal bounds, which stay valid while the frame is iconified or maximized
			rect = (Rectangle) ((JInternalFrame) comp).getNormalBounds().clone();
		}
		else
		{
			rect = comp.getBounds(); // Normal way
		}

		if (comp instanceof JScrollPane)
			rect = DefaultJScrollPaneRenderer.adjustRectForCorners(this, page, comp, rect);
		// valid bounds
		if (rect.isEmpty())
		{
			TraceMgr.trace(this, "WARNING: a component with empty bounds encountered. Double check that all images are accessible to the application from the current directory");
		}
		else
		{
			// will additionally apply offsets for those containers
			rect.x = rect.x + page.getRenderContext().offsetX;
			rect.y = rect.y + page.getRenderContext().offsetY;
			Point offset = (Point) page.getRenderContext().componentOffsets.get(comp);
			if (offset != null)
			{
				rect.x += offset.x;
				rect.y += offset.y;
			}
			// apply the general inflation factor
			rect.x = getInflatedWidth(rect.x);
			rect.width = getInflatedWidth(rect.width);
			rect.y = getInflatedHeight(rect.y);
			rect.height = getInflatedHeight(rect.height);
			// tricks for internal frames and windows
			if (comp instanceof JInternalFrame)
			{
				JInternalFrame frame = (JInternalFrame) comp;

				if (Boolean.TRUE.equals(frame.getClientProperty("JInternalFrame.isPalette")))
				{
					rect.height += 8;
				}
				rect.width += 2;
				rect.height += 2;

				// subtract the insets of a non-empty border
				if (frame.getBorder() != null && !(frame.getBorder() instanceof EmptyBorder))
				{
					if (frame.getInsets() != null)
					{
						Insets insets = frame.getInsets();
						rect.width -= insets.left + insets.right;
						rect.height -= insets.top + insets.bottom;
					}
				}
				if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE)
				{
					rect.height -= 20;
				}
			}
			else if (comp instanceof Window)
			{
				// For example, a decorated window inflated to 400x300 with insets of 4 on every
				// side ends as 408x328: the height gains 20px for the title bar plus 8px of
				// insets.
				Window window = (Window) comp;
				rect.height += getWindowRowsHeight(window); // Accounts for the title bar and the row of an AWT menu bar
				if (window.getInsets() != null)
				{
					Insets insets = window.getInsets();
					rect.width += insets.left + insets.right;
					rect.height += insets.top + insets.bottom;
				}
			}
		}
		adjustRectForBorder(page, comp, rect);
		return rect;
	}

	/**
	 * Reduces the size of bordered components so that the rendered border does not make them grow, and enlarges
	 * non-editable combo boxes in table cells for IE.
	 * 
	 * @param comp
	 * @param rect
	 */
	private void adjustRectForBorder(HTMLPage page, Component comp, Rectangle rect)
	{
		/* check if we need to reduce the size */
		boolean renderBorder = hasBorder(comp);
		// Outside table cells, a bordered component loses 2px per dimension, so 100x20 becomes
		// 98x18. Containers written while a titled border is being rendered lose a further 20px,
		// except in IE.
		if (renderBorder || isBorderedComponent(comp, page))
		{
			TraceMgr.trace(this, "Reducing size", 10);
			if (!page.getRenderContext().renderingTableCell)
			{
				if (comp instanceof Container && page.getRenderContext().renderTitledBorder && !page.getClientAgent().isBrowserIE())
				{ /* when a group has a TITLE, it gets a bigger frame */
					rect.width -= 20;
					rect.height -= 20;
				}
				rect.width -= 2;
				rect.height -= 2;
			}
			else if (comp instanceof JButton || comp instanceof JTextField)
			{ // only these components get the hand-made border in table cells
				rect.width -= 2;
				rect.height -= 2;
			}
		}

		// Only non-editable combo boxes in table cells on IE grow, by 4px in each dimension. This
		// runs whether or not a border reduction happened.
		if (comp instanceof JComboBox && page.getRenderContext().renderingTableCell && !((JComboBox) comp).isEditable())
		{ // readonly in table cell -> enlarge both width and height
			if (page.getClientAgent().isBrowserIE())
			{ // but not to all browsers
				rect.height += 4;
				rect.width += 4;
			}
		}
	}

	/**
	 * append a clipping block at the end of the component's style buffer content
	 * rect(top, right, bottom, left)
	 */
	public void appendClippingClause(HTMLPage page, Component comp, Rectangle rect, boolean hasBorder)
	{
		// For example, a bordered 100x30 rect gives clip:rect(0px 104px 34px 0px), or 102px and
		// 32px on IE from version 8.
		Rectangle clip = (Rectangle) rect.clone(); // since we might alter it
		if (page.getRenderContext().renderTitledBorder)
		{
			if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE && page.getClientAgent().getBrowserVersion() >= 8.0F)
			{
				clip.width -= 2;
				clip.height -= 2;
			}
			else
			{
				clip.width += 20;
				clip.height += 20;
			}
		}
		if (hasBorder)
		{ // border will add another 2 pixel to each dim
			clip.width += 4;
			clip.height += 4;
			if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE && page.getClientAgent().getBrowserVersion() >= 8.0F)
			{
				clip.width -= 2;
				clip.height -= 2;
			}
		}

		// top
		page.append(";clip:rect(0px ");
		// right
		page.append(clip.width);
		page.append("px ");
		// bottom
		page.append(clip.height);
		page.append("px 0px)"); // left
	}

	/**
	 * shortcut method to get the titled border for a given container.
	 */
	public TitledBorder getTitledBorder(HTMLPage page, Container container)
	{
		if (container instanceof JComponent)
		{
			return findTitledBorder((((JComponent) container).getBorder()));
		}
		else
		{
			return null;
		}
	}

	protected String getBorderTitle(HTMLPage page, Container container)
	{
		TitledBorder border = getTitledBorder(page, container);
		return getBorderTitle(border);
	}

	protected String getBorderTitle(TitledBorder titledBorder)
	{
		String title = null;
		if (titledBorder != null && titledBorder.getTitle() != null
				&& titledBorder.getTitle().length() != 0)
		{
			title = titledBorder.getTitle();
		}
		// A whitespace-only title counts as none, so the container becomes a DIV rather than a
		// FIELDSET. Other titles are returned untrimmed.
		if (title != null && title.trim().length() == 0)
		{
			title = null;
		}
		return title;
	}

	/**
	 * Override: append opening DIV to contain the cell table component
	 */
	public void beforeRenderComponent(HTMLPage page, Object obj)
	{
		if (obj instanceof Component)
		{
			Component component = (Component) obj;
			boolean IE7 = page.getClientAgent().isBrowserIE() && page.getClientAgent().getBrowserVersion() < 7.99;
			// This condition must stay identical to the one in afterRenderComponent. Otherwise the
			// DIV opened here is left unclosed, or a stray closing tag is written.
			if (page.getRenderContext().renderingTableCell && (isRelativePosition(page, component) || IE7) && needsClipping(component))
			{
				page.append("<div class=\"tableCell\"");
				if (IE7)
				{
					page.append(" style=\"overflow:hidden;\" "); // ensure clipping if comp has no clip
				}
				page.append(">");
			}
		}
		super.beforeRenderComponent(page, obj);
	}

	public void afterRenderComponent(HTMLPage page, Object obj) throws Exception
	{
		super.afterRenderComponent(page, obj);
		// render the heavy weight popups owned by a window
		if (obj instanceof Window && ((Window) obj).getOwnedWindows().length > 0)
		{
			Window[] ownedWindows = ((Window) obj).getOwnedWindows();
			for (int i = 0; i < ownedWindows.length; i++)
			{
				Window ownedWindow = ownedWindows[i];
				if (SwingHelper.isAPopupHeavyWeightWindow(ownedWindow))
				{
					page.setComponentDirty(ownedWindow, true);
					page.getPageRenderer().renderComponent(page, ownedWindow);
				}
			}
		}
		// close the div opened in beforeRenderComponent
		if (obj instanceof Component)
		{
			Component component = (Component) obj;
			boolean IE7 = page.getClientAgent().isBrowserIE() && page.getClientAgent().getBrowserVersion() < 7.99;
			// Mirrors the condition in beforeRenderComponent. The render context must still report
			// the same table cell state here as when the DIV was opened.
			if (page.getRenderContext().renderingTableCell && (isRelativePosition(page, component) || IE7) && needsClipping(component))
			{
				page.append("</div>");
			}
		}
	}

}
