/*
 * Turns Swing components into HTML that is appended to an HTMLPage. renderKnownComponent checks
 * the runtime type and hands the component to a matching render method; types it does not
 * recognise go to the superclass. A button is handled in one of three ways: the file-upload
 * renderer, a bare icon link from renderButtonIcon, or renderButtonNew's nested divs around a
 * table of icon and text. renderButtonIcon and renderButtonText write the inner pieces. Sliders
 * and scroll bars become a text field followed by a min/max label. The page's render-context flags
 * positionComponents and preserveWidthAndHeight are changed around nested output and then put
 * back.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 * This class renders all instances of the JComponent class
 * 
 */
public class DefaultJComponentRenderer extends DefaultComponentRenderer {
	
	public DefaultJComponentRenderer() {
	}

	/**
	 * Returns true when this class wrote the component, or deliberately wrote nothing for it. It
	 * returns false or the superclass result only in the final fallback branch.
	 */
	public boolean renderKnownComponent(HTMLPage indexPage, Object comp)
			throws Exception {

		// Each test is tried in order and the first match wins. JavaHelp classes are matched by
		// package prefix and abort rendering. BasicOptionPaneUI inner classes match the empty
		// statement, so they produce no output but are still reported as rendered.
		if (comp instanceof JButton)
			renderJButton(indexPage, (JButton) comp);
		else if (comp instanceof JSeparator)
			renderJSeparator(indexPage, (JSeparator) comp);
		else if (comp instanceof javax.swing.JProgressBar)
			renderJProgressBar(indexPage, (JProgressBar) comp);
		else if (comp instanceof JSlider)
			renderJSlider(indexPage, (JSlider) comp);
		else if (comp instanceof JScrollBar)
			renderJScrollBar(indexPage, (JScrollBar) comp);
		else if (comp instanceof Box.Filler)
			renderFiller(indexPage, (Box.Filler) comp);
		else if (comp instanceof Icon)
			renderIcon(indexPage, (Icon) comp, indexPage.getRenderContext().getWindowContainer());
		else if (comp.getClass().getName().startsWith("javax.help."))
			renderJavaHelp(indexPage);
		else if (comp.getClass().getName().startsWith(
				"javax.swing.plaf.basic.BasicOptionPaneUI$"))
			;
		else
			return super.renderKnownComponent(indexPage, comp);

		// Every branch above that did not return ends here, including the progress-bar branch and
		// the option-pane branch that write nothing.
		return true;

	}

	/**
	 * We throw and exception that should inform the integrator how to
	 * integrate JavaHelp component
	 * 
	 * @param indexPage
	 */
	protected void renderJavaHelp(HTMLPage indexPage) throws Exception {
		// The window part of the key is a literal placeholder, written with HTML entities so it
		// shows as text inside the HTML message.
		String keyName = "window.&lt;WindowTitle&gt;.";
		// The rest of the key comes from the current request's action, so the hint names the menu
		// item that triggered the render.
		keyName += NameUtils.getMenuItemKeyName(indexPage.getClientAgent().getRequestData().getAction());
		String message = "The top level window contains JavaHelp component." 
			+ "<br>AjaxSwing supports JavaHelp thru overridden actions "
			+ "that display the help in a new window<br>" 
			+ "For menu items add key " + keyName
			+ " with the value of your help URL as described in <b>" 
			+ "<a href=\"http://www.vendor.example/ajaxswing/doc/OverridingActions.html\">Overriding Actions</a></b>";
		// This method never returns normally; the exception message is HTML meant for display.
		throw new AjaxSwingException(message);
	}

	/**
	 * Writes one self-closed img tag. The image URL is resolved with ownerComp, and the style
	 * attributes are appended inside the tag before it closes.
	 */
	protected void renderIcon(HTMLPage page, Icon icon, Component ownerComp) throws Exception {
		page.append("<img src=\""); // image starts
		page.append(page.getImageUrl(icon, ownerComp));
		page.append("\" border=0");
		page.getPageRenderer().appendComponentStyle(page, icon, false);
		page.append("/>"); // image ends
	}

	/**
	 * Writes nothing, yet renderKnownComponent still returns true for progress bars.
	 */
	protected void renderJProgressBar(HTMLPage indexPage, JProgressBar comp) {
	}

	protected void renderJSlider(HTMLPage page, JSlider comp) throws Exception {
		// Any orientation other than HORIZONTAL is treated as vertical by renderAdjustable.
		boolean horiz = comp.getOrientation() == JSlider.HORIZONTAL;
		renderAdjustable(page, comp, comp.getMinimum(), comp.getMaximum(), comp
				.getValue(), horiz);
	}

	protected void renderJScrollBar(HTMLPage page, JScrollBar comp)
			throws Exception {
		// Class names starting with javax.swing.JScrollPane are JScrollPane's own scroll-bar
		// classes; those bars produce no output. Standalone JScrollBar instances are drawn as
		// adjustables.
		if (!comp.getClass().getName().startsWith("javax.swing.JScrollPane")) {
			boolean horiz = comp.getOrientation() == JScrollBar.HORIZONTAL;
			renderAdjustable(page, comp, comp.getMinimum(), comp.getMaximum(),
					comp.getValue(), horiz);
		}
	}

	/**
	 * Writes the current value, as an editable text field when enabled or as plain text when
	 * disabled, followed by a range label. Example: horizontal, min 0, max 100, value 42, enabled
	 * gives a field holding 42 with size=3, then "(min:0,max:100)". Vertical output puts <br>
	 * before the label and between min and max.
	 */
	protected void renderAdjustable(HTMLPage page, JComponent comp, int min,
			int max, int val, boolean horiz) throws Exception {
		String value;
		value = String.valueOf(val);

		// The wrapping span carries the component's position style only when positioning is on.
		// Its closing tag is guarded by the same flag further down.
		if (page.getRenderContext().positionComponents) {
			page.append("<span style=\"");
			page.getPageRenderer().appendComponentStyle(page, comp, true);
			page.append("\" class=adjustable>");
		}

		// The opening bracket is written here and the tag is finished after size is appended, so
		// renderInput's output must leave the tag open.
		if (AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp)) {
			page.append("<");
			renderInput(page, "text", comp, value);
			page.append(" size=");
			// The field width is the character count of max, sign included. Example: max -50 gives
			// size=3, and max 1000 gives size=4.
			value = String.valueOf(max);
			page.append(value.length());
			page.append(">");
		} else { // disabled
			page.append(value);
		}
		if (horiz == false) { // vertical
			page.append("<br>");
		}
		page.append("(min:");
		page.append(min);
		if (horiz) { // horizontal
			page.append(",");
		} else { // vertical
			page.append("<br>");
		}
		page.append("max:");
		page.append(max);
		page.append(")");
		if (page.getRenderContext().positionComponents) {
			page.append("</span>");
		}

	}

	protected void renderJSeparator(HTMLPage page, JSeparator comp) {
		// Only horizontal separators leave a non-breaking space; vertical ones emit nothing.
		if (comp.getOrientation() == JSeparator.HORIZONTAL) {
			page.append("&nbsp;");
		}
	}

	protected void renderJButton(HTMLPage page, JButton comp) throws Exception {
		// The cast picks the AbstractButton overload instead of calling this method again.
		renderJButton(page, (AbstractButton) comp);
	}

	protected void renderJButton(HTMLPage indexPage, AbstractButton comp)
			throws Exception {
		indexPage.getComponentName(comp);

		boolean hasIcon = false;
		boolean hasText = false;
		if (comp.getIcon() != null) {
			hasIcon = true;
		}
		// An empty string counts as no text, the same as null.
		if (comp.getText() != null && comp.getText().length() != 0) {
			hasText = true;
		}

		// A button that has a file opener is handed to the file-upload renderer, looked up by
		// class name, whatever its text or icon.
		if (ComponentUtils.getFileOpener(comp) != null) {
			TraceMgr.trace("Rendering component with file upload renderer",
					6);
			ComponentRenderer cr = indexPage
					.getPageRenderer()
					.getComponentRenderer(
							"com.syveza.ajaxswing.rendering.html.AbstractButtonFileUploadSupport");
			// Icon-only buttons get the full framed layout only when the content area is filled,
			// the parent is not a JToolBar and a border is set. Otherwise they become a bare
			// clickable image.
			cr.renderComponent(indexPage, comp);
		} else if (!hasText && hasIcon) {
			// the default L&F for the Image buttons in JToolbar
			if (comp.isContentAreaFilled()
					&& !(comp.getParent() instanceof JToolBar)
					&& comp.getBorder() != null)
				renderButtonNew(indexPage, comp, true, true);
			else
				renderButtonIcon(indexPage, comp, false, true, true);

		} else {// has text
			// for the html text, we cannot use no break.
			boolean noBreak = true;
			// The length must exceed 6, so text that is exactly "<html>" keeps noBreak true.
			// Example: "<HTML>Save" matches case-insensitively and allows wrapping.
			if (comp.getText() != null && comp.getText().length() > 6) {
				String start = comp.getText().substring(0, 6);
				if (start.equalsIgnoreCase("<html>"))
					noBreak = false;
			}
			// Buttons with neither text nor icon also arrive here, with hasIcon false, so only the
			// text path runs.
			renderButtonNew(indexPage, comp, hasIcon, noBreak);
		}

	}

	/**
	 * Renders the button with icon and text according to the location of the
	 * text and icon
	 * 
	 * @param page
	 * @param comp
	 * @throws Exception
	 */
	void renderIconAndText(HTMLPage page, AbstractButton comp,
			boolean hasIcon, boolean noBreak) throws Exception {
		// The outer table gets the button class, plus the click handler only when the button
		// renders as enabled.
		StringBuffer props = new StringBuffer(50);
		props.append(" class=\"button\"");

		if (AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp)) {
			RenderUtils.renderOnClickForButton(comp, props, page);

		}
		String style = "";
		// A painted border becomes a 1px outset border; otherwise all borders are removed. An
		// unfilled content area adds a transparent background.
		if (comp.isBorderPainted())
			style = "border-width:1px;border-style:outset"; 
		// buttons without borders get no border at all
		else
			style = "border:none";
		if (!comp.isContentAreaFilled())
			style += ";background-color:transparent";

		page.beginTable(0, 2, props.toString(), comp, style);
		page.beginTableRow();

		// position icon_text_gap
		int alignment = comp.getHorizontalAlignment();
		String textAlign;
		int iconTextGap = 0;
		// Only LEFT applies the icon-text gap. LEADING, TRAILING and any other value fall into the
		// center default, so, for example, TRAILING yields align=center with no gap padding.
		switch (alignment) {
		case AbstractButton.LEFT:
			textAlign = "left";
			// the gap is only applied for left aligned buttons
			iconTextGap = comp.getIconTextGap();
			break;
		case AbstractButton.RIGHT:
			textAlign = "right";
			break;
		case AbstractButton.CENTER:
		default:
			textAlign = "center";
		}

		StringBuffer sb = new StringBuffer(" align=" + textAlign
				+ " style=\"vertical-align:middle");
		// The padding is the gap plus the inset on the side facing the icon. Example: gap 4 and
		// right inset 2, with text LEFT of the icon, gives padding-right:6px. Any other text
		// position adds no padding.
		if (iconTextGap > 0) {
			int position = comp.getHorizontalTextPosition();
			if (position == AbstractButton.LEFT
					|| position == AbstractButton.LEADING)
				sb.append("; padding-right:").append(
						(iconTextGap + comp.getInsets().right)).append("px");
			else if (position == AbstractButton.RIGHT
					|| position == AbstractButton.TRAILING)
				sb.append("; padding-left:").append(
						(iconTextGap + comp.getInsets().left)).append("px");
		}
		sb.append(";\"");
		page.beginTableCell(sb.toString());
		// Positioning is switched off so the nested pieces are not placed with component
		// coordinates. It is restored before the outer cell closes.
		boolean oldPositionComponents = page.getRenderContext().positionComponents;
		page.getRenderContext().positionComponents = false;

		page.beginTable(0, 0); // btn-table-default
		page.beginTableRow();

		// ---- vertical text position
		if ((comp.getVerticalTextPosition() != AbstractButton.CENTER)
				&& hasIcon) {
			// strTD stays null for LEFT or LEADING alignment, which opens a cell with no alignment
			// attribute.
			String strTD = null;
			if ((comp.getHorizontalAlignment() == AbstractButton.TRAILING)
					|| (comp.getHorizontalAlignment() == AbstractButton.RIGHT)) {
				strTD = " align=right";
			} else if (comp.getHorizontalAlignment() == AbstractButton.CENTER) {
				strTD = " align=center";
			}

			// Two rows are stacked. TOP puts text above the icon; any other non-center vertical
			// position puts the icon first.
			page.beginTableCell(strTD);
			if (comp.getVerticalTextPosition() == AbstractButton.TOP) {
				renderButtonText(page, comp, false, noBreak);
			} else {
				renderButtonIcon(page, comp, false, false, false);
			}
			page.endTableCell();
			page.endTableRow();

			page.beginTableRow();
			page.beginTableCell(strTD);
			if (comp.getVerticalTextPosition() == AbstractButton.TOP) {
				renderButtonIcon(page, comp, false, false, false);
			} else {
				renderButtonText(page, comp, false, noBreak);
			}
			page.endTableCell();
			// ---- end of vertical text position
		} else {
			// When stacking does not apply, the icon and text sit side by side in one row. LEFT or
			// LEADING puts the text first; every other position puts the icon first.
			if ((comp.getHorizontalTextPosition() == AbstractButton.LEFT)
					|| (comp.getHorizontalTextPosition() == AbstractButton.LEADING)) {
				page.beginTableCell();
				renderButtonText(page, comp, false, noBreak);
				page.endTableCell();
				if (hasIcon) {
					// the icon is forced to be vertically centered
					page.beginTableCell(" style=\"vertical-align:middle\" ");
					renderButtonIcon(page, comp, false, false, false);
					page.endTableCell();
				}
			} else {

				// the icon is forced to be vertically centered
				if (hasIcon) {
					page.beginTableCell(" style=\"vertical-align:middle\" ");
					renderButtonIcon(page, comp, false, false, false);
					page.endTableCell();
				}
				page.beginTableCell();
				renderButtonText(page, comp, false, noBreak);
				page.endTableCell();
			}
		}

		page.endTableRow();
		page.endTable();
		// Restoring positionComponents here keeps the outer cell and table, and later siblings,
		// rendered with the caller's setting.
		page.getRenderContext().positionComponents = oldPositionComponents;

		page.endTableCell();
		// end
		page.endTableRow();
		page.endTable();

	}

	/**
	 * Writes nothing when the text is null or empty. Disabled buttons get grey text. The text sits
	 * inside a "#" anchor with class buttonFocus.
	 */
	protected void renderButtonText(HTMLPage page, AbstractButton comp,
			boolean withProperties, boolean noBreak) {
		if (comp.getText() != null) {
			if (comp.getText().length() > 0) {

				page.append("<span");
				if (!AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp)) {
					page.append(" style=\"color:#808080\"");
				}
				if (withProperties) {
					page.getPageRenderer().appendComponentStyle(page, comp, false);
				}
				page.append(">");
				page.append("<a href=\"#\" class=\"buttonFocus\">");
				page.appendText(comp.getText(), noBreak, comp);
				page.append("</a>");
				page.append("</span>");

			}
		}
	}

	/**
	 * Icon choice is decided by the later checks overriding earlier ones. Example: disabled and
	 * checked, with selected and disabled icons but no disabled-selected icon, ends with the
	 * disabled icon. With no resulting icon, nothing is written, not even the link.
	 */
	protected void renderButtonIcon(HTMLPage indexPage, AbstractButton button,
			boolean isChecked, boolean renderProperties, boolean renderLink)
			throws Exception {

		javax.swing.Icon icon = button.getIcon();
		boolean enabled = AjaxSwingUIManager.shouldRenderEnabled(indexPage.getClientAgent(), button);
		boolean hasText = false;
		if ((button.getText() != null) && (button.getText().length() > 0)) {
			hasText = true;
		}
		if (isChecked && button.getSelectedIcon() != null) {
			icon = button.getSelectedIcon();
		}
		if (!enabled && button.getDisabledIcon() != null) {
			icon = button.getDisabledIcon();
		}
		if (!enabled && isChecked && button.getDisabledSelectedIcon() != null) {
			icon = button.getDisabledSelectedIcon();
		}
		if (icon != null) {

			// With renderLink the image is wrapped in an anchor that carries the id and common
			// attributes. The anchor submits '/button/<component name>' on click only when
			// enabled.
			if (renderLink) {
				indexPage.append("<a href=\"#\"");
				renderComponentId(indexPage, button);
				indexPage.getPageRenderer().appendCommonAttributes(indexPage,
						button);
				if (renderProperties) {
					indexPage.append(" style=\"");
					indexPage.getPageRenderer().appendComponentStyle(
							indexPage, button, true);
					appendButtonTextAlignment(indexPage.getOutput()
							.getBuffer(), button);
					if (!enabled) {
						indexPage.append(";cursor:default");
					}
					indexPage.append("\"");
				}
				if (enabled) {
					indexPage.append(" onclick=\"return doSubmit('/button/"
							+ indexPage.getComponentName(button) + "')\">");
				} else {
					indexPage.append(">");
				}

				// placeholder rendered with display:table-cell
				indexPage.append("<span style=\"width:");
				indexPage.append(button.getWidth());
				indexPage.append("px; height:");
				indexPage.append(button.getHeight());
				indexPage.append("px; display:table-cell");
				appendButtonTextAlignment(indexPage.getOutput().getBuffer(), button);
				indexPage.append("; vertical-align:middle; position:static;");
				indexPage.append("\">");

			}
			// When the page ignores this image, the link and span wrappers are still written, but
			// without an img.
			if (!indexPage.shouldIgnoreImage(icon, button)) {
				indexPage.append("<img src=\""); // image starts
				indexPage.append(indexPage.getImageUrl(icon, button));
				indexPage.append('\"');
				// The id goes on the img only when disabled. Common attributes are added here only
				// when no link already received them, so they are never written twice.
				if (!enabled) {
					renderComponentId(indexPage, button);
					if (!renderLink) {
						indexPage.getPageRenderer().appendCommonAttributes(
								indexPage, button);
					} // else: attributes were already added!
				}

				// A per-icon-class CSS class can come from the client properties under
				// component.<icon class name>.cssClass; it defaults to an empty class.
				String key = "component.";
				key += icon.getClass().getName();
				key += ".cssClass";
				String customIconClass = indexPage.getClientAgent().getProps()
						.getProperty(key, "");

				// imgSel marks the checked state only when no selected icon and no text exist to
				// show it otherwise.
				if (isChecked && button.getSelectedIcon() == null && !hasText) {
					indexPage.append(" class=\"imgSel ");
					indexPage.append(customIconClass);
					indexPage.append("\" ");
				} else {
					indexPage.append(" class=\"");
					indexPage.append(customIconClass);
					indexPage.append("\" ");

				}

				// The tooltip, when set, replaces the action command as both alt and title text.
				String tip = button.getActionCommand();
				if (button.getToolTipText() != null)
					tip = button.getToolTipText();

				indexPage.append(" alt=\"");
				indexPage.append(tip);
				indexPage.append("\" title=\"");
				indexPage.append(tip);
				indexPage.append("\"");

				// Full component style goes on the img only when no link wrapper took it.
				// preserveWidthAndHeight is forced on for that call and then restored.
				if (!renderLink && renderProperties) {
					boolean oldPreserve = indexPage.getRenderContext().preserveWidthAndHeight;
					indexPage.getRenderContext().preserveWidthAndHeight = true; // just
																				// to
																				// make
																				// icon
																				// look
																				// nicer
					indexPage.getPageRenderer().appendComponentStyle(
							indexPage, button, false);
					indexPage.getRenderContext().preserveWidthAndHeight = oldPreserve;
				}

				indexPage.append(" border=0>");
			}

			// Text is added after the icon only for RIGHT or TRAILING text positions; for other
			// positions this path drops the text.
			if (renderLink) {

				// text placed to the right of the icon is rendered after it
				 if (button.getHorizontalTextPosition() == AbstractButton.RIGHT ||
				 button.getHorizontalTextPosition() == AbstractButton.TRAILING)
					indexPage.appendText(button.getText());
				indexPage.append("</span>");
				indexPage.append("</a>");
			}
		}
	}

	/**
	 * The font size is set to the preferred height so the non-breaking space fills that height.
	 * The width also comes from the preferred size.
	 */
	protected void renderFiller(HTMLPage indexPage, Box.Filler comp) {
		indexPage.append("<span ");
		renderComponentId(indexPage, comp);
		indexPage.append(" style=\"font-size:");
		indexPage.append(comp.getPreferredSize().height);
		indexPage.append("px;width:");
		indexPage.append(comp.getPreferredSize().width);
		indexPage.append("px");
		indexPage.getPageRenderer()
				.appendComponentStyle(indexPage, comp, true);
		indexPage.append("\"");
		indexPage.append(">&nbsp;</span>");
	}

	// renders the button as nested DIVs around a table holding the icon and
	// text
	void renderButtonNew(HTMLPage page, AbstractButton comp, boolean hasIcon,
			boolean noBreak) throws Exception {
		// The enabled state controls both the btn-non-enabled class and whether a click handler
		// and default marker are emitted.
		boolean enabled = AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp);
		page.append("<div class=\"button ");
		if (!comp.isContentAreaFilled())
			page.append(" btn-non-filled ");
		// A filled button with a custom background also gets btn-non-filled, so it is styled the
		// same way as an unfilled one.
		if (comp.isContentAreaFilled()
				&& ColorFontMap.hasCustomBackground(page, comp))
			page.append(" btn-non-filled ");
		// An EmptyBorder counts as no border, even when isBorderPainted is true.
		if (!comp.isBorderPainted() || comp.getBorder() instanceof EmptyBorder)
			page.append(" btn-non-border ");
		if (!AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp))
			page.append(" btn-non-enabled ");
		
		//Add user defined CSS
		String customClass = page.getClientAgent().getComponentProperty(comp,"cssClass");
		if (customClass!=null){
			page.append(customClass);
			page.append(" ");
		}
		// Toggle buttons carry a selected or unselected class that reflects their current state.
		if(comp instanceof JToggleButton){
			JToggleButton toggleButton = (JToggleButton)comp;
			String selectedClass = toggleButton.isSelected()?
					"toggleButtonSelected":"toggleButtonUnselected";
			page.append(selectedClass);
			page.append(" ");
		}
		
		page.append("\" ");
		renderComponentId(page, comp);
		page.getPageRenderer().appendCommonAttributes(page, comp);
		page.getPageRenderer().appendComponentStyle(page, comp, false);
		if (enabled) {
			RenderUtils.renderOnClickForButton(comp, page);
			// render default button
			JButton defaultButton = null;
			// The default button is looked up only for JFrame and JDialog windows. For any other
			// window defaultButton stays null, and no button is marked default.
			if (page.getRenderContext().getWindowContainer() instanceof JFrame) {
				defaultButton = ((JFrame) page.getRenderContext().getWindowContainer())
						.getRootPane().getDefaultButton();
			} else if (page.getRenderContext().getWindowContainer() instanceof JDialog) {
				defaultButton = ((JDialog) page.getRenderContext().getWindowContainer())
						.getRootPane().getDefaultButton();
			}
			if (comp == defaultButton) {
				page.append(" default=\"true\"");
			}
		}
		page.append(">");
		// The eight border divs are opened only when the border is painted. The matching closing
		// block uses the same condition, so the nesting stays balanced.
		if (comp.isBorderPainted()) {
			// nested DIVs for the custom button border
			page.append("<div class=\"btn-bor-t\">");
			page.append("<div class=\"btn-bor-r\">");
			page.append("<div class=\"btn-bor-b\">");
			page.append("<div class=\"btn-bor-l\">");
			page.append("<div class=\"btn-lt\">");
			page.append("<div class=\"btn-rt\">");
			page.append("<div class=\"btn-rb\">");
			page.append("<div class=\"btn-lb\">");
		}

		page.append("<div class=\"btn-inner\" style=\"height:");
		// The inner height comes from the component's rendered rectangle. The same height is
		// reused for the table so the content fills it.
		Rectangle rect = page.getPageRenderer().getComponentRect(page, comp);
		page.append(rect.height);
		page.append("px;overflow:hidden;\" ");
		// mouse events for the button hover styles
		page.append(" onmousedown=\"return btnOnMouseDown(this, event)\" ");
		page.append(" onmouseup=\"return btnOnMouseUp(this, event)\" ");
		page.append(" onmouseout=\"return btnOnMouseOut(this, event)\" ");
		page.append(" >");
		// text style for the nested tags
		page.append("<div class=\"btn-text\">");

		// position icon_text_gap
		int alignment = comp.getHorizontalAlignment();
		String textAlign;
		int iconTextGap = 0;
		switch (alignment) {
		case AbstractButton.LEFT:
			textAlign = "left";
			// the gap is only applied for left aligned buttons
			iconTextGap = comp.getIconTextGap();
			break;
		case AbstractButton.RIGHT:
			textAlign = "right";
			break;
		case AbstractButton.CENTER:
		default:
			textAlign = "center";
		}

		StringBuffer sb = new StringBuffer(" align=" + textAlign
				+ " style=\"vertical-align:middle");
		if (iconTextGap > 0) {
			int position = comp.getHorizontalTextPosition();
			if (position == AbstractButton.LEFT
					|| position == AbstractButton.LEADING)
				sb.append("; padding-right:").append(
						(iconTextGap + comp.getInsets().right)).append("px");
			else if (position == AbstractButton.RIGHT
					|| position == AbstractButton.TRAILING)
				sb.append("; padding-left:").append(
						(iconTextGap + comp.getInsets().left)).append("px");
		}
		sb.append(";\"");
		
		page.beginTable(0, 0, " style=\"height:"
				+ rect.height + "px;width:100%;\" ");
		page.beginTableCell(sb.toString());

		boolean oldPositionComponents = page.getRenderContext().positionComponents;
		page.getRenderContext().positionComponents = false;

		page.beginTable(0,0,
				" style=\"overflow:visible;\" ");
		page.beginTableRow();

		// ---- vertical text position
		if ((comp.getVerticalTextPosition() != AbstractButton.CENTER)
				&& hasIcon) {
			String strTD = null;
			if ((comp.getHorizontalAlignment() == AbstractButton.TRAILING)
					|| (comp.getHorizontalAlignment() == AbstractButton.RIGHT)) {
				strTD = " align=right";
			} else if (comp.getHorizontalAlignment() == AbstractButton.CENTER) {
				strTD = " align=center";
			}

			page.beginTableCell(strTD);
			if (comp.getVerticalTextPosition() == AbstractButton.TOP) {
				renderButtonText(page, comp, false, noBreak);
			} else {
				renderButtonIcon(page, comp, false, false, false);
			}
			page.endTableCell();
			page.endTableRow();

			page.beginTableRow();
			page.beginTableCell(strTD);
			if (comp.getVerticalTextPosition() == AbstractButton.TOP) {
				renderButtonIcon(page, comp, false, false, false);
			} else {
				renderButtonText(page, comp, false, noBreak);
			}
			page.endTableCell();
			// ---- end of vertical text position
		} else { // render text and icon horizontally
			if ((comp.getHorizontalTextPosition() == AbstractButton.LEFT)
					|| (comp.getHorizontalTextPosition() == AbstractButton.LEADING)) {
				// Here the icon-text gap becomes a margin on the text cell for any alignment. This
				// differs from the left-alignment padding computed above.
				if (comp.getIconTextGap() != 0) {
					page.beginTableCell(" style=\"margin-right:" + comp.getIconTextGap() + "px\" ");
				}else{
					page.beginTableCell();
				}
				renderButtonText(page, comp, false, noBreak);
				page.endTableCell();
				if (hasIcon) {
					// the icon is forced to be vertically centered
					page.beginTableCell(" style=\"vertical-align:middle\" ");
					renderButtonIcon(page, comp, false, false, false);
					page.endTableCell();
				}
			} else { //Icon Before Text
				// the icon is forced to be vertically centered
				if (hasIcon) {
					page.beginTableCell(" style=\"vertical-align:middle\" ");
					renderButtonIcon(page, comp, false, false, false);
					page.endTableCell();
				}
				if (comp.getIconTextGap() != 0) {
					page.beginTableCell(" style=\"margin-left:" + comp.getIconTextGap() + "px\" ");
				}else{
					page.beginTableCell();
				}
				renderButtonText(page, comp, false, noBreak);
				page.endTableCell();
			}
		}
		
		page.endTableRow();
		page.endTable();
		page.getRenderContext().positionComponents = oldPositionComponents;

		page.endTableCell();
		// end
		page.endTableRow();
		page.endTable();

		// Eight closing tags, matching the eight border divs opened under the same condition.
		if (comp.isBorderPainted()) {
			page.append("</div>");
			page.append("</div>");
			page.append("</div>");
			page.append("</div>");
			page.append("</div>");
			page.append("</div>");
			page.append("</div>");
			page.append("</div>");
		}
		// The last three closes end btn-text, btn-inner and the outer button div, in that order.
		page.append("</div>"); // btn-text
		page.append("</div>"); // btn-inner
		page.append("</div>"); // button
	}

}
