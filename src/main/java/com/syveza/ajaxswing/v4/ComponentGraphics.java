/*
 * Turns Swing painting into positioned HTML for a browser page. Each component's paint is
 * bracketed by rendering hints: beginRender opens an absolutely positioned div and endRender
 * closes it, and the component's drawing between them goes into that div. Editable text components
 * become HTML input, password or textarea controls instead of painted text. Scroll panes can
 * scroll in the browser: Swing scroll values are set to zero while painting and are put back
 * afterwards. The fields comp, tableObject and ignoreClipOnText carry per-component state, and
 * create() copies them into child graphics.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.AjaxSwingAppendHtmlHint;
import com.syveza.ajaxswing.core.AjaxSwingComponentHint;
import com.syveza.ajaxswing.core.AjaxSwingCssClassHint;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.laf.ui.FrameIcon;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.ajaxswing.v4.render.ComponentRenderer;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.ajaxswing.v4.render.DefaultComponentProcessor;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.ajaxswing.v4.utils.ReflectionUtils;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringEscapeUtils;

public class ComponentGraphics extends RenderingGraphics {

	/**
	 * Set when output is switched off, either for a custom renderer or for a scroll bar the
	 * browser draws; endRender turns output back on whenever it is true.
	 */
	boolean componentRendered = false;
	private Component comp;
	/**
	 * Holds the last string given through AjaxSwingCssClassHint, and is cleared when that hint is
	 * reset to null.
	 */
	private String cssClassHint = null;

	private AjaxSwingV4Handler handler;
	/**
	 * True while a "thumb" div opened in setRenderingHint is still open; a null css class hint
	 * closes it.
	 */
	private boolean inCssClass = false;
	/**
	 * Starts true only for an AjaxPage, because the casts in beginRender and endRender need that
	 * type.
	 */
	private boolean intervalsEnabled = true;
	private final HTMLPage page;
	/**
	 * Holds the outermost table, tree, list, table header or combo button being rendered. While it
	 * is set, nested components start no interval and text inputs write their value inline instead
	 * of through JavaScript.
	 */
	private Object tableObject = null;
	/**
	 * When true, isV4Root reports true for every component, so beginRender writes no id and no
	 * interval is started or ended.
	 */
	private boolean v4root = false;
	/**
	 * Set for sliders and for combo buttons wider than 25 pixels so their text is drawn with no
	 * clip.
	 */
	private boolean ignoreClipOnText = false;

	public ComponentGraphics(HTMLPage page, AjaxSwingV4Handler handler) {
		super(page);
		this.page = page;
		// Intervals are only supported by AjaxPage
		intervalsEnabled = (page instanceof AjaxPage);
		// A null clip counts as unclipped; beginRender then falls back to the component's own
		// bounds for the div size.
		clip = null;
		this.handler = handler;
	}

	@Override
	public Graphics create() {
		try {
			// The child graphics shares the page and handler, and cloneFrom copies the current
			// component and table state so nested paints stay inside the same context.
			ComponentGraphics g = new ComponentGraphics(page, handler);
			g.cloneFrom(this);
			return g;
		} catch (Exception e) {
			throw new RuntimeException("Failed to create graphics", e);
		}
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Zero-length lines (single points) are dropped only for titled panes; every other line
		// goes to the superclass.
		if (x1 == x2 && y1 == y2 && comp != null
				&& ComponentUtils.isTitledPane(comp)) {
			// single-point lines are skipped on titled panes
		} else
			super.drawLine(x1, y1, x2, y2);
	}


	public void drawString(String str, int x, int y) {

		// For an enabled, editable text component, the first drawString emits an HTML control
		// instead of text. The client property blocks a second control for the same component
		// until beginRender resets it to FALSE.
		if (shouldRenderInput(comp)) {

			if (!Boolean.TRUE.equals(((JTextComponent) comp)
					.getClientProperty("ajaxswing.textComponentInputRendered"))) {

				((JTextComponent) comp).putClientProperty(
						"ajaxswing.textComponentInputRendered", Boolean.TRUE);

				// The control is inset from the component; for example a 100x20 field gives an
				// input 95 wide and 17 high at x=2.
				Rectangle bounds = new Rectangle();
				bounds.x = 2;
				bounds.y = 0;
				bounds.width = comp.getWidth() - 5;
				bounds.height = comp.getHeight() - 3;

				// Inside a viewport, the width comes from the scroll pane two levels up minus 8,
				// and the height from the viewport minus 6.
				if (comp.getParent() instanceof JViewport) {
					bounds.width = comp.getParent().getParent().getWidth() - 5 - 3;
					bounds.height = comp.getParent().getHeight() - 6;
				}

				

				// The cols and rows are fixed; the CSS width and height below set the visible
				// size.
				if (comp instanceof JTextArea) {
					append("<textarea ");
					append("cols=\""+ 20+"\" rows=\""+5+"\" ");
				} else {
					append("<input ");
					if (comp instanceof JPasswordField || ((JTextComponent) comp).getUI() instanceof javax.swing.plaf.basic.BasicPasswordFieldUI) {
						append(" type=\"password\" ");
						// pad a single mask character to the length of the field's text
						try{
							// A single painted mask character is repeated to the text length, for
							// example "*" with a 4-character text becomes "****". Any exception
							// leaves str as it is.
							if (str.length() == 1){
								for(int i=1; i<((JTextComponent) comp).getText().length(); i++){
									str = str + str.charAt(0);
								}
							}
						} catch(Exception ex) {
							// ignore this
						}
					} else {
						append(" type=\"text\" ");
					}
				}

				append("id=\"");
				append(page.getComponentName(comp));
				append("Input\" ");
				append("name=\"");
				append(page.getComponentName(comp));
				append("\" ");
				
				// The property defaults to true; only an explicit false adds noupdate.
				if (!page.getClientAgent().getProps().getBooleanProperty("agent.emulateKeyChange", true)){
					append("noupdate=\"true\" ");
				}

				append("onfocus=\"return onInputFocus(event, this);\" ");
				append("onclick='return onInputMouseClick(event, this);' ");
				append("class=\"htmlInput\" style=\"background-color:transparent;border-width:0px;position:absolute;left:");
				// The position adds the inset to the current translation, so it is relative to the
				// enclosing component div.
				append(getTranslateX() + bounds.x);
				append("px;top:");
				append(getTranslateY() + bounds.y);
				append("px;width:");
				append(bounds.width);
				// Height is set only for text areas or for heights from 7 to 13 pixels; otherwise
				// the browser picks the height.
				if (comp instanceof JTextArea
						|| (bounds.height > 6 && bounds.height < 14)) {
					append("px;height:");
					append(bounds.height);
				}
				append("px;");
				if (!(comp instanceof JTextArea)) {
					append("white-space:nowrap;");
				}
				append("text-align:left;");
				appendFontStyle(getFont());
				append(";color:#");
				appendHexColor(getColor());
				append("\" submittedValue=\"");
				append("\" ");
				appendValidationAttributes(page, (JTextComponent) comp);

			
				// jsText is escaped for a single-quoted JavaScript string literal.
				String jsText = StringEscapeUtils
						.escapeJavaScript(str);

				// use the real document text for password fields
				if (((JTextComponent) comp).getUI() instanceof javax.swing.plaf.basic.BasicPasswordFieldUI) {
					try {
						Document doc = ((JTextComponent) comp).getDocument();
						if (doc != null)
							jsText = StringEscapeUtils.escapeJavaScript(doc.getText(
									doc.getStartPosition().getOffset(),
									doc.getLength()));
					} catch (Exception e) {
						TraceMgr.trace("Failed to get real text", e);
					}
				}
			
				
				// A JPasswordField's getPassword result takes precedence over both earlier values.
				if (comp instanceof JPasswordField) {
					JPasswordField  field = (JPasswordField) comp;
					jsText =  StringEscapeUtils.escapeJavaScript(new String(field.getPassword()));
				}
				
				// A textarea carries the component's full text as escaped HTML body, and uses that
				// same text for the script value.
				if (comp instanceof JTextArea) {
									
					append(">");
					str = ((JTextArea) comp).getText();				
					jsText = StringEscapeUtils.escapeJavaScript(str);
					append(StringEscapeUtils.escapeHtml(str));
					append("</textarea>");			
					
				} else {
					append(" value=\"");
					// Inside a table-like component the value goes straight into the attribute.
					// Elsewhere the attribute stays empty and onInputSetValue fills it on the
					// client.
					if (tableObject != null) {
						append(StringEscapeUtils.escapeHtml(jsText));
					}
					append("\" />");
				}

				if (tableObject == null) {
					page
							.getClientAgent()
							.appendJavaScript(
									"onInputSetValue('"
											+ page.getComponentName(comp)
											+ "', '" + jsText + "');");
				}
				// Registering lets the handler track this component for later updates from the
				// client.
				handler.registerUpdatable(comp);
			}
		} else {
			// The clip is cleared only for this one call and then restored, so later drawing is
			// clipped as before.
			if (ignoreClipOnText) {
				Rectangle oldClip = clip;
				clip = null;
				super.drawString(str, x, y);
				clip = oldClip;
			} else {
				super.drawString(str, x, y);
			}
		}

	}

	public void setIntervalsEnabled(boolean intervalsEnabled) {
		this.intervalsEnabled = intervalsEnabled;
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		// A component value starts a component and null ends it, so the hint calls must nest like
		// the divs they produce.
		if (hintKey instanceof AjaxSwingComponentHint) {
			if (hintValue instanceof Component) {
				beginRender((Component) hintValue);
			} 
			if (hintValue == null) {
				endRender();
			}
		}	
		
		// Raw HTML from this hint is appended without escaping.
		if ((Object) hintKey instanceof AjaxSwingAppendHtmlHint) {
			if (hintValue instanceof String) {
				append((String) hintValue);
			}
		}
		if ((Object) hintKey instanceof AjaxSwingCssClassHint) {
			if (hintValue instanceof String) {
				cssClassHint = (String) hintValue;

				// The "border" hint forces the input to be emitted early, at baseline ascent+2,
				// for an input-capable text component that beginRender marked FALSE.
				if ("border".equals(cssClassHint) && shouldRenderInput(comp)
						&& Boolean.FALSE.equals(((JTextComponent) comp)
						.getClientProperty("ajaxswing.textComponentInputRendered"))) {

					FontMetrics metrics = getFontMetrics(getFont());

					drawString("", 2, metrics.getAscent() + 2);
				}

				// The thumb div stays open until a null css class hint arrives.
				if ("thumb".equals(cssClassHint)) {
					inCssClass = true;
					append("<div class=\"thumb\">");
				}
			} 
			if (hintValue == null) {
				if (inCssClass) {
					inCssClass = false;
					append("</div>");
				}
				cssClassHint = null;
			}
		}
		// Every hint also reaches the superclass, whatever was handled above.
		super.setRenderingHint(hintKey, hintValue);

	}

	public void setV4Root(boolean b) {
		v4root = b;
	}

	/**
	 * Runs only for classes AjaxSwingUIManager reports as custom. It reads fields by reflection,
	 * taking max length from _maximumNumberOfCharacters, then maxLength, then the validator's
	 * maxLength.
	 */
	protected void appendValidationAttributes(HTMLPage page, JTextComponent field) {
		if(	AjaxSwingUIManager.isCustomClass(field.getClass().getName())) {
			Object _maximumNumberOfCharacters = ReflectionUtils.getField(field, "_maximumNumberOfCharacters");
			
			if (_maximumNumberOfCharacters == null) {
				_maximumNumberOfCharacters = ReflectionUtils.getField(field, "maxLength");
			}
			
			Object _allowedExcludedCharacters = ReflectionUtils.getField(field, "_allowedExcludedCharacters");
			// A missing field becomes "", so the checks below see an empty string.
			_allowedExcludedCharacters = _allowedExcludedCharacters == null ? "" : _allowedExcludedCharacters.toString();
					
			
			Object validatior = ReflectionUtils.getField(field, "validator");

			if (validatior != null && _maximumNumberOfCharacters == null) {
				_maximumNumberOfCharacters = ReflectionUtils.getField(validatior, "maxLength");

			}
	
			if (_maximumNumberOfCharacters != null && _maximumNumberOfCharacters.toString().length() > 0){
				append(" maxlength='");
				append(_maximumNumberOfCharacters.toString());
				append("' ");
					
			}
		
			// A space in the excluded set blocks the space key (keyCode 32) on keydown.
			if (_allowedExcludedCharacters.toString().contains(" ")) {
				append(" onkeydown=\"");
				append("if(event.keyCode == 32) return false;");
				append(" return true;\"");
			}
			
			// Keypress rejects any character found in the excluded string; for "ab", typing a or b
			// returns false.
			if (_allowedExcludedCharacters.toString().length() > 0) {
				append(" onkeypress=\"var char = event.charCode || event.keyCode;if('");
				appendText(_allowedExcludedCharacters.toString());
				append("'.indexOf(String.fromCharCode(char)) ");
				append("!=");
				append("-1) return false;");
				append(" return true;\"");
			}
		}
	}

	@Override
	protected void cloneFrom(HtmlGraphics g) {
		super.cloneFrom(g);

		if (g instanceof ComponentGraphics) {
			ComponentGraphics graphics = (ComponentGraphics) g;
			// A false value spreads to the clone, but a true source never re-enables a clone whose
			// page is not an AjaxPage.
			if (graphics.intervalsEnabled == false){
				intervalsEnabled = false;
			}
			comp = graphics.comp;
			ignoreClipOnText = graphics.ignoreClipOnText;
			// Only comp, ignoreClipOnText and tableObject are copied here; the css class state,
			// v4root and componentRendered keep this instance's values.
			tableObject = graphics.tableObject;

		}
	}

	/**
	 * Writes a title attribute only when tooltips are globally enabled and the text is non-empty;
	 * exceptions are traced and no title is written.
	 */
	private void appendTooltip(JComponent jcomp) {
		String tooltip = "";

		try {
			if (ToolTipManager.sharedInstance().isEnabled()) {
				tooltip = jcomp.getToolTipText();
			}
		} catch (Exception e) {
			TraceMgr.trace("WARN: Unable to get tooltip text", e);
		}

		if (tooltip != null && tooltip.length() > 0) {
			append("title=\"");
			appendText(tooltip);
			append("\" ");

		}

	}

	/**
	 * Opens the component's div; endRender must follow to close it. For a JTable, the interval
	 * starts while tableObject is still null and tableObject is set afterwards. endRender clears
	 * it before its own check, so start and end stay paired.
	 */
	private void beginRender(Component comp) {
		this.comp = comp;
		
		
		if (intervalsEnabled && !isV4Root(comp) && tableObject == null && comp.getParent() != null) {					
			((AjaxPage)page).startInterval(comp);
		}

		// The clip and translation are captured before setClip or translateNoClip below change
		// them.
		Rectangle clipRect = getClipBounds();
		Point translate = getTranslate();
		ClientAgent agent = page.getClientAgent();
		Object found = page.getPageRenderer().getComponentRenderer(comp);
		// Anything that is not a ComponentRenderer is treated as no renderer, so the default path
		// is used.
		ComponentRenderer renderer = found instanceof ComponentRenderer ? (ComponentRenderer) found : null;
		append("<div class=\"");
		append(ComponentUtils.getCssClasses(comp));
		append("\" ");
		
		
		if (!isV4Root(comp)) {
			append("id=\"");
			append(page.getComponentName(comp));
			append("\" ");

				
		}

		// Windows get their position, size and, for frames, an escaped title as attributes.
		if (ComponentUtils.isWindow(comp)) {
			Rectangle bounds = comp.getBounds();
			if (bounds == null) {
				bounds = new Rectangle();
			}
			append(" left=\"");
			append(translate.x);
			append("\" top=\"");
			append(translate.y);
			append("\" width=\"");
			append(bounds.width);
			append("\" height=\"");
			append(bounds.height);
			append("\" ");
			if (comp instanceof Frame) {
				Frame window = (Frame) comp;
				append(" windowtitle=\"");
				append(StringEscapeUtils.escapeHtml(page.getPageRenderer()
						.getWindowTitle(window)));
				append("\" ");
			}
		}
		// For the main viewport of a scroll pane with headers, onscroll copies the scroll offset
		// to the column and row header elements.
		if (comp instanceof JViewport && comp.getParent() instanceof JScrollPane) {
			JScrollPane pane = (JScrollPane) comp.getParent();
			if (pane.getViewport() == comp){
				
				if (pane.getColumnHeader() != null || pane.getRowHeader() != null) {
					append(" onscroll=\"");
				}
				
				if (pane.getColumnHeader() != null) {
					append("$('#");
					append(NameUtils.getComponentName(pane.getColumnHeader()));
					append("').scrollLeft($(this).scrollLeft());");
				}
				if (pane.getRowHeader() != null) {
					append("$('#");
					append(NameUtils.getComponentName(pane.getRowHeader()));
					append("').scrollTop($(this).scrollTop());");					
				}
				if (pane.getColumnHeader() != null || pane.getRowHeader() != null) {
					append("\"");
				}
			}
		}
		// A frame icon is wrapped in FrameIcon unless it already is one or is the empty icon.
		if (comp instanceof JInternalFrame) {
			JInternalFrame frame = (JInternalFrame) comp;
			Icon frameIcon = frame.getFrameIcon();
			if (frameIcon != null && !(frameIcon instanceof FrameIcon) &&
					!frameIcon.toString().contains("syveza/ajaxswing/laf/icons/empty.gif")) {
				frame.setFrameIcon(new FrameIcon(frameIcon));
			}
			handler.registerUpdatable(frame);
		}

		// combo box drop button
		if (comp instanceof MetalComboBoxButton) {
			if (comp.getWidth() > 25) {
				ignoreClipOnText = true;
			}
			if (tableObject == null) {
				tableObject = comp;
			}
		}

		// slider labels
		if (comp instanceof JSlider) {
			ignoreClipOnText = true;
		}

		// Moving the selection start to its end leaves a caret with no selection; exceptions are
		// ignored.
		if (comp instanceof JTextComponent) {
			try {
				int selEnd = ((JTextComponent) comp).getSelectionEnd();
				((JTextComponent) comp).setSelectionStart(selEnd);
			} catch (Exception e) {
			}
		}

		if (comp instanceof JComponent) {
			JComponent jcomp = (JComponent) comp;
			appendTooltip(jcomp);
			// paint decides whether a style with size and overflow is written; panes, panels and
			// cell renderers always qualify.
			boolean paint = comp instanceof JScrollPane ||
					comp instanceof JPanel ||
					comp instanceof TableCellRenderer;

			int scrollVerticalWidth = 0;
			int scrollHorizontalHeight = 0;

			boolean includesScrollSize = true;

			// Non scroll pane with sizes.
			JComponent scrollComp = jcomp;

			// A scroll pane measures no scroll bars itself; its viewports are switched to simple
			// scroll mode.
			if (jcomp instanceof JScrollPane) {
				scrollComp = null;
				fixJViewport((JViewport) (((JScrollPane) jcomp).getViewport()));
				fixJViewport(((JScrollPane) jcomp).getColumnHeader());
				fixJViewport(((JScrollPane) jcomp).getRowHeader());

			}
			if (jcomp instanceof JViewport) {
				fixJViewport((JViewport) (jcomp));
			}

			// The main viewport measures the bars of its parent pane, and includesScrollSize=false
			// widens the div by the bar sizes.
			if (jcomp instanceof JViewport
					&& jcomp.getParent() instanceof JScrollPane
					&& ((JScrollPane) jcomp.getParent()).getViewport() == jcomp) {
				scrollComp = (JComponent) jcomp.getParent();
				includesScrollSize = false;
			}

			// Viewports showing a text area get no scroll-bar measurement.
			if (jcomp instanceof JViewport && ((JViewport) jcomp).getView() instanceof JTextArea) {
				scrollComp = null;
			}

			// Only visible bars that belong to a scroll pane or viewport add their thickness.
			if (scrollComp != null && isClientSideScrolling(scrollComp)) {
				for (int i = 0; i < scrollComp.getComponentCount(); i++) {
					if (scrollComp.getComponent(i) instanceof JScrollBar) {
						JScrollBar bar = (JScrollBar) scrollComp.getComponent(i);
						if (bar.isVisible() && !isStandAloneScrollBar(bar)) {
							paint = true;
							if (bar.getOrientation() == JScrollBar.VERTICAL)
								scrollVerticalWidth = bar.getBounds().width;
							if (bar.getOrientation() == JScrollBar.HORIZONTAL)
								scrollHorizontalHeight = bar.getBounds().height;
						}
					}
				}
			}


			boolean isNonEditArea = comp instanceof JTextArea  && !shouldRenderInput(comp);
			
			if (comp instanceof JScrollBar){
				paint = true;
			}
			
			if (isNonEditArea) {
				paint = true;
			}

      		if (comp instanceof JViewport && !isClientSideScrolling(comp)) {
 				paint = true;
			}

			// Header viewports of a client-scrolled pane are painted with no clip so all header
			// content reaches the browser.
			if (comp instanceof JViewport 
					&& comp.getParent() instanceof JScrollPane 
					&& isClientSideScrolling(comp.getParent())) {
				JScrollPane pane = (JScrollPane) comp.getParent();

				if (pane.getColumnHeader() == comp || pane.getRowHeader() == comp) {
					paint = true;
					setClip(null);
				}
			}

			if (paint) {
				// A missing or huge (10000+) clip on these components is replaced by the component
				// size, keeping any clip origin.
				if ((comp instanceof JScrollPane
						|| comp instanceof JPanel
						|| comp instanceof TableCellRenderer || isNonEditArea) &&
						// no explicit clip set then assume it is 0,0 and component bounds
						(clipRect == null
						|| clipRect.width >= 10000 || clipRect.height >= 10000
								 )
						) {
					if (clipRect == null) {
						clipRect = comp.getBounds();
					} else {
						clipRect.width = comp.getBounds().width;
						clipRect.height = comp.getBounds().height;
					}
				}
				// Width and height include the clip origin; for example clip x 0, width 300 plus a
				// 15-pixel vertical bar gives 315px.
				if (clipRect != null // got to avoid drawing fake rectangles
						&& clipRect.width < 10000 &&
						clipRect.height < 10000
						) {

					if (!includesScrollSize) {
						clipRect.width += scrollVerticalWidth;
						clipRect.height += scrollHorizontalHeight;
					}

					append("style=\"position:absolute;top:");
					append(translate.y);
					append("px;left:");
					append(translate.x);
					append("px;");
					append("width:");
					append(clipRect.x + clipRect.width);
					append("px;height:");
					append(clipRect.y + clipRect.height);
					append("px;");
				
					// When a bar is present the clip is cleared, so the whole content is drawn and
					// the browser does the scrolling.
					if (scrollVerticalWidth > 0 && scrollHorizontalHeight > 0) {
						append("overflow:scroll;");
						setClip(null);

					} else if (scrollVerticalWidth > 0) {
						append("overflow-x:hidden;");
						append("overflow-y:scroll;");
						setClip(null);
					} else if (scrollHorizontalHeight > 0) {
						append("overflow-x:scroll;");
						append("overflow-y:hidden;");
						setClip(null);
					} else {
						append("overflow:hidden;");
					}

					// Undoing the translation makes children position themselves relative to this
					// div.
					translateNoClip(-translate.x, -translate.y);
					append("\" ");

					// Dynamic scroll events are sent only with both bars and the agent property
					// set to "true".
					if (scrollVerticalWidth > 0 && scrollHorizontalHeight > 0 &&
							"true".equals(page.getClientAgent().getComponentProperty(scrollComp, "agent.scrollDynamicEvents"))) {
						append(" onScroll=\"onAjaxSwingScroll(this, '"
									+ NameUtils.getComponentName(scrollComp)
									+ "');\" ");
					}

					// The Swing scroll values are saved and zeroed so content paints from the
					// origin. JavaScript restores the browser scroll position, and endRender
					// restores the Swing values.
					if ((scrollVerticalWidth > 0 || scrollHorizontalHeight > 0)
							&& scrollComp instanceof JScrollPane) {

						JScrollPane pane = (JScrollPane) scrollComp;

						if (pane.getHorizontalScrollBar() != null) {
							int scrollLeft = pane.getHorizontalScrollBar().getValue();
							pane.putClientProperty("ajaxswing.scrollLeft",
									Integer.valueOf(scrollLeft));
							pane.getHorizontalScrollBar().setValue(0);

							page.getClientAgent().appendJavaScript(
									"$('#" + NameUtils.getComponentName(comp) + "').scrollLeft(" + scrollLeft
											+ ");");

						}

						if (pane.getVerticalScrollBar() != null) {
							int scrollTop = pane.getVerticalScrollBar().getValue();
							pane.putClientProperty("ajaxswing.scrollTop",
									Integer.valueOf(scrollTop));
							pane.getVerticalScrollBar().setValue(0);
							page.getClientAgent().appendJavaScript(
									"$('#" + NameUtils.getComponentName(comp) + "').scrollTop(" + scrollTop
											+ ");");
						}
						handler.registerUpdatable(scrollComp);
					}

				}
			}
		}

		// A scroll bar the browser draws is suppressed. The tag is closed directly on the body
		// because append is disabled from here on.
		if (comp instanceof JScrollBar && isOutputEnabled() &&
				isClientSideScrolling(comp.getParent())) {
			JScrollBar scrollBar = (JScrollBar) comp;
			if (!isStandAloneScrollBar(scrollBar)) {
				setOutputEnabled(false);
				componentRendered = true;
				page.getBody().append(">");
			}
		}

		{
			// Only a specific ComponentUpdater, not the default processor, makes the component
			// updatable.
			Object updater = agent
					.getWindowUpdater().getComponentUpdater(comp.getClass());
			if (!(updater instanceof ComponentUpdater) || updater instanceof DefaultComponentProcessor) {
			} else {
				handler.registerUpdatable(comp);
			}
		}

		// With no dedicated renderer the tag is closed and children paint normally, and the input
		// flag is reset so drawString may emit the control.
		if (renderer == null
				|| (renderer instanceof DefaultComponentProcessor)) {
			if (shouldRenderInput(comp)) {
				((JTextComponent) comp).putClientProperty(
						"ajaxswing.textComponentInputRendered", Boolean.FALSE);
			}

			append(">");
			if (tableObject == null
					&& (comp instanceof JTableHeader
							|| comp instanceof JTable
							|| comp instanceof JTree
							|| comp instanceof JList)) {
				tableObject = comp;
			}
		} else {
			// A dedicated renderer writes the content itself, and output is then turned off so
			// Swing's own painting is not emitted.
			try {
				append(" style=\"position:absolute;left:");
				append(translate.x);
				append("px;top:");
				append(translate.y);
				append("px;\">");
				renderer.renderComponent(this, comp);
				setOutputEnabled(false);
				componentRendered = true;
			} catch (Exception e) {
				TraceMgr.trace("WARN: Failed to render component with "
						+ renderer, e);
			}
		}

		

	}

	/**
	 * Closes the div opened by beginRender and undoes its temporary state in reverse.
	 */
	private void endRender() {
		if (componentRendered) {
			setOutputEnabled(true);
		}

		// Clearing tableObject before the interval check lets the interval started for a table be
		// ended here.
		if (tableObject == comp)
			tableObject = null;

		if (comp instanceof BasicSplitPaneDivider) {
			BasicSplitPaneDivider divider = (BasicSplitPaneDivider) comp;
			// A divider with two children (its buttons) gets a 10x25 overlay div at the current
			// translation.
			if (divider.getComponentCount() == 2) {
				Point translate = getTranslate();
				// overlay over the divider's buttons
				append("<div style=\"position:absolute;top:");
				append(translate.y);
				append("px;left:");
				append(translate.x);
				append("px;width:10px;height:25px;cursor:default;\"></div>");
			}
		}

		append("</div>");

		// A Swing scroll value still at 0 gets its saved value back; the property is then cleared
		// with "".
		if (comp instanceof JScrollPane && isClientSideScrolling(comp)) {
			JScrollPane pane = (JScrollPane) comp;
			
			if (pane.getHorizontalScrollBar() != null) {
				Object scrollLeft = pane.getClientProperty("ajaxswing.scrollLeft");
				if (scrollLeft instanceof Integer
						&& pane.getHorizontalScrollBar().getValue() == 0) {
					pane.getHorizontalScrollBar().setValue(
							((Integer) scrollLeft).intValue());
				}
				pane.putClientProperty("ajaxswing.scrollLeft", "");				
			}
			if (pane.getVerticalScrollBar() != null) {
				Object scrollTop = pane.getClientProperty("ajaxswing.scrollTop");
				if (scrollTop instanceof Integer
						&& pane.getVerticalScrollBar().getValue() == 0) {
					pane.getVerticalScrollBar().setValue(
							((Integer) scrollTop).intValue());
				}
				pane.putClientProperty("ajaxswing.scrollTop", "");				
			}
		}
		
		if (intervalsEnabled &&  !isV4Root(comp) && tableObject == null && comp.getParent() != null) {					
			((AjaxPage)page).endInterval(comp);
		}
	}

	/**
	 * A null viewport, such as a missing header, is ignored.
	 */
	private void fixJViewport(JViewport jcomp) {
		if (jcomp != null)
			jcomp.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
	}

	/**
	 * Returns false when the viewport or either bar has custom listeners, when the view exceeds
	 * 2200 pixels either way, or when the property is "false". Otherwise it returns true; for
	 * example a 3000x500 view returns false.
	 */
	private boolean isClientSideScrolling(Component comp) {
		if (comp instanceof JScrollPane)
			comp = ((JScrollPane) comp).getViewport();

		if (comp instanceof JViewport) {
			JViewport view = (JViewport) comp;
			Dimension size = view.getViewSize();

			if (AjaxSwingUIManager.hasCustomClasses(view.getChangeListeners())) {
				return false;
			}

			if (view.getParent() instanceof JScrollPane) {
				JScrollBar horizontalBar = ((JScrollPane) view.getParent())
						.getHorizontalScrollBar();
				if (horizontalBar != null && AjaxSwingUIManager.hasCustomClasses(horizontalBar
						.getAdjustmentListeners()))
					return false;

				JScrollBar verticalBar = ((JScrollPane) view.getParent())
						.getVerticalScrollBar();
				if (verticalBar != null && AjaxSwingUIManager.hasCustomClasses(verticalBar
						.getAdjustmentListeners()))
					return false;
			}

			if (size.height > 2200 || size.width > 2200) {
				return false;
			}

			String prop = page.getClientAgent().getComponentProperty(view,
					"isClientSideScrolling");
			if ("false".equals(prop)) {
				return false;
			} else if ("true".equals(prop)) {
				return true;
			}

		}

		return true;
	}

	/**
	 * A bar counts as standalone unless its parent is a scroll pane or viewport.
	 */
	private boolean isStandAloneScrollBar(JScrollBar bar) {
		return !(bar.getParent() instanceof JScrollPane)
				&& !(bar.getParent() instanceof JViewport);
	}
	
	/**
	 * The argument is ignored; the answer is the same for every component.
	 */
	private boolean isV4Root(Component comp) {
		return v4root;
	}

	/**
	 * True only for enabled, editable text components that have a parent and are not inside a
	 * JList.
	 */
	private boolean shouldRenderInput(Component comp) {
		boolean ret = comp instanceof JTextComponent
				&& ((JTextComponent) comp).isEnabled()
				&& ((JTextComponent) comp).isEditable();
		if (ret) {
			// not inside lists, e.g. combo box popups
			ret = SwingUtilities.getAncestorOfClass(JList.class, comp) == null;
		}

		if (ret && comp.getParent() == null) {
			ret = false;
		}

		return ret;
	}

}
