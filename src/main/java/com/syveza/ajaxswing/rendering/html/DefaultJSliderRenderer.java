/*
 * Renders a JSlider as an HTML track with a handle, optional tick marks and labels, a hidden value
 * field, and a script that turns the track into a client-side slider. A throwaway BasicSliderUI
 * subclass is installed on the slider so that Swing computes the geometry of the track, ticks and
 * labels. Its tick and label paint hooks are overridden to append positioned divs to the page
 * instead of drawing. The script passes the model's minimum, maximum and current value, an
 * optional step and the orientation, and it disables the slider when the component should not
 * render as enabled.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.FormattedStringBuffer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class DefaultJSliderRenderer extends AbstractHTMLComponentRenderer {

  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception {
    if (!(component instanceof JSlider)) {
      throw new AjaxSwingException("Internal error in DefaultJSliderRenderer.renderComponent - incorrect component type " + component.getClass().getName());
    }

    JSlider comp = (JSlider) component;
    String name = page.getComponentName(comp);
    // The client slider plugin is bound to this "-track" div, while the hidden input below uses
    // the plain component name, so the two ids must stay distinct.
    String sliderTrackName = page.getComponentName(comp) + "-track";
    boolean horizontal = comp.getOrientation() == JSlider.HORIZONTAL;

    // installUI lets BasicSliderUI lay out the track, ticks and labels for the slider's current
    // size. The page must be set before paintTicks or paintLabels runs, because the overridden
    // hooks append straight to it.
    FakeBasicSliderUI fakeSliderUI = new FakeBasicSliderUI(comp);
    fakeSliderUI.installUI(comp);
    fakeSliderUI.setPage(page);
    // The graphics is only passed through the UI's paint entry points, and it is disposed once the
    // script has been queued.
    Graphics graphics = page.getRenderContext().getWindow().getGraphics();

    page.append("<div class=\"slider-wrapper\" ");
    renderComponentId(page, comp);
    page.getPageRenderer().appendComponentStyle(page, comp, false);
    page.append(">");

    page.append("<div");
    page.append(" id='");
    page.append(sliderTrackName);
    page.append("'");

    page.append(horizontal ? " class=\"ui-slider-h\"" : " class=\"ui-slider-v\"");

    // The track rectangle is in the slider's own coordinates. Both sizes are emitted, but only the
    // sliding axis is positioned: left for a horizontal slider and top for a vertical one.
    int trackX = fakeSliderUI.getTrackRect().x;
    int trackY = fakeSliderUI.getTrackRect().y;
    int trackWidth = fakeSliderUI.getTrackRect().width;
    int trackHeight = fakeSliderUI.getTrackRect().height;

    // Start position render
    page.append(" style='");
    page.append("position:absolute;");
    page.append("width:");
    page.append(trackWidth);
    page.append("px; ");
    page.append("height:");
    page.append(trackHeight);
    page.append("px;");

    if (horizontal) {
      page.append(" left:");
      page.append(trackX);
      page.append("px;");
    } else {
      page.append(" top:");
      page.append(trackY);
      page.append("px;");
    }
    page.append("'");
    // End of position render

    // Start event render
    if (AjaxSwingUIManager.dynamicEventsEnabled(page, comp)) {
      // The bare "submit" attribute marks the track so that changes are sent to the server when
      // dynamic events are on.
      page.append(" submit");
    }
    page.appendln(">");         // eo JSlider div
    
    // Render the track handle
    page.append("<div class=\"ui-slider-handle ");
    page.append(horizontal ? "ui-slider-handle-h" : "ui-slider-handle-v");
    page.append("\"></div>");
    page.appendln("</div>");
    
    // Render ticks
    if (comp.getPaintTicks()) {
      // BasicSliderUI walks the tick values and calls the tick hooks below, so the tick divs land
      // inside the wrapper after the track div.
      fakeSliderUI.paintTicks(graphics);
    }

    // Render labels
    if (comp.getPaintLabels()) {
      fakeSliderUI.paintLabels(graphics);
    }

    // Render data
    page.append("<input id=\"");
    page.append(name);
    page.append("Value\" name=\"");
    page.append(name);
    page.append("\" value=\"");
    page.append(comp.getValue());
    page.append("\" type=\"hidden\">");

    page.appendln("</div>");

    // Builds a call like
    // $('#s-track').slider({min:0,max:100,startValue:40,axis:'horizontal',change:onSliderChange}).
    // The step is inserted before axis only when snapping applies.
    FormattedStringBuffer script = new FormattedStringBuffer();
    script.append("$('#");
    script.append(sliderTrackName);
    script.append("').slider(");
    script.append("{min:");
    script.append(comp.getMinimum());
    script.append(",max:");
    script.append(comp.getMaximum());
    script.append(",startValue:");
    script.append(comp.getValue());
    // A step is sent only with snap-to-ticks and uses the minor spacing, or the major spacing when
    // no minor spacing is set. For example, min 0, max 100 and spacing 5 allow 0, 5, 10 and so on.
    int step = comp.getMinorTickSpacing() > 0 ? comp.getMinorTickSpacing() : comp.getMajorTickSpacing();
    if (comp.getSnapToTicks() && step > 0) {
      script.append(",step:");
      script.append(step);
    }
    script.append(",axis:");
    script.append((comp.getOrientation() == JSlider.HORIZONTAL) ? "'horizontal'" : "'vertical'");
    script.append(",change:onSliderChange");

    script.append("}");
    script.append(");");

    // When the component should not render as enabled, a disable call on the same track is
    // appended to the same script.
    if (!AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp)){
      script.append("$('#");
      script.append(sliderTrackName);
      script.append("').slider('disable')");
    }
    page.appendScript(script.toString());
    
    graphics.dispose();
  }

  /**
   * Reuses BasicSliderUI's layout math but replaces drawing with HTML output. The color and the
   * page are the only state the overridden hooks read.
   */
  class FakeBasicSliderUI extends BasicSliderUI {

    private HTMLPage page;
    private Color color;

    /**
     * The color is fixed when the object is built: black for an enabled slider and gray otherwise.
     * renderComponent builds a new instance on every render, so the color follows the slider's
     * current state.
     */
    FakeBasicSliderUI(JSlider slider){
      super(slider);

      // Initialize rendering color
      if (slider.isEnabled()) {
        color = Color.black;
      } else {
        color = Color.gray;
      }
    }

    public HTMLPage getPage() {
      return page;
    }

    public void setPage(HTMLPage page) {
      this.page = page;
    }

    @Override
    protected void paintMinorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
        page.append("<div ");
        page.append("class='horizontalTick'");
        page.append(" style='left:");
        page.append(x);
        page.append("px;'");
        page.append(">");

        int height = 5;

        page.append("<div class='horizontalTickMinorInner'");
        page.append(" style='position:absolute; top:0; left:0; width:1px; height:");
        page.append(height);
        page.append("px; ");
        page.append("background-color:#");
        ColorFontMap.appendHexColor(page, color);
        page.append(";");
        page.append("'></div>");

        page.append("</div>");
    }

    @Override
    protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
        page.append("<div ");
        page.append("class='horizontalTick'");
        page.append(" style='font-weight:bold; left:");
        page.append(x);
        page.append("px;'");
        page.append(">");

        int height = 10;
        
        page.append("<div class='horizontalTickMajorInner'");
        page.append(" style='position:absolute; top:0; left:0; width:1px; height:");
        page.append(height);
        page.append("px; ");
        page.append("background-color:#");
        ColorFontMap.appendHexColor(page, color);
        page.append(";");
        page.append("'></div>");

        page.append("</div>");
    }

    @Override
    protected void paintMinorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
        page.append("<div ");
        page.append("class='verticalTick'");
        page.append(" style='top:");
        page.append(y);
        page.append("px;'");
        page.append(">");

        int width = 5;

        page.append("<div class='verticalTickMinorInner'");
        page.append(" style='position:absolute; top:0; left:0; width:");
        page.append(width);
        page.append("px; ");
        page.append("background-color:#");
        ColorFontMap.appendHexColor(page, color);
        page.append(";");
        page.append("height:1px; '></div>");

        page.append("</div>");
    }

    @Override
    protected void paintMajorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
        // A major vertical tick is the same as a minor one, except that the line is 10px wide and
        // the outer div is bold.
        page.append("<div ");
        page.append("class='verticalTick'");
        page.append(" style='font-weight:bold; top:");
        page.append(y);
        page.append("px;'");
        page.append(">");

        int width=10;
        
        page.append("<div class='verticalTickMajorInner'");
        page.append(" style='position:absolute; top:0; left:0; width:");
        page.append(width);
        page.append("px; ");
        page.append("background-color:#");
        ColorFontMap.appendHexColor(page, color);
        page.append(";");
        page.append("height:1px; '></div>");

        page.append("</div>");
    }

    @Override
    protected void paintHorizontalLabel(Graphics g, int value, Component label) {

      // Centers the label on the value's x position. For example, a value at x 100 with a label
      // 20px wide gives left 100 - 10 = 90.
      int labelCenter = xPositionForValue(value);
      int labelLeft = labelCenter - label.getPreferredSize().width / 2;

      page.append("<div ");
      page.append("class='horizontalLabel'");
      page.append(" style='left:");
      page.append(labelLeft);
      page.append("px; ");
      page.append("color:#");
      ColorFontMap.appendHexColor(page, color);
      page.append("'>");
      // A JLabel's text is appended unchanged. Any other component is replaced by a 10px marker
      // line.
      if (label instanceof JLabel){
        page.append(((JLabel) label).getText());
      } else {
        page.append("<div class='horizontalTickMajorInner'");
        page.append(" style='position:absolute; top:0; left:0; width:1px; height:10px;'></div>");
      }
      page.append("</div>");
    }

    @Override
    protected void paintVerticalLabel(Graphics g, int value, Component label) {
      // Centers the label vertically. For example, a value at y 60 with a label 14px tall gives
      // top 60 - 7 = 53.
      int labelCenter = yPositionForValue(value);
      int labelTop = labelCenter - label.getPreferredSize().height / 2;

      page.append("<div ");
      page.append("class='verticalLabel'");
      page.append(" style='top:");
      page.append(labelTop);
      page.append("px;");
      page.append("color:#");
      ColorFontMap.appendHexColor(page, color);
      page.append("'>");
      if (label instanceof JLabel){
        page.append(((JLabel) label).getText());
      } else {
        page.append("<div class='verticalTickMajorInner'");
        page.append(" style='position:absolute; top:0; left:0; width:10px; height:1px;'></div>");
      }
      page.append("</div>");
    }

    /**
     * Exposes BasicSliderUI's protected trackRect so that renderComponent can size and place the
     * track div.
     */
    public Rectangle getTrackRect() {
      return trackRect;
    }

  };


}
