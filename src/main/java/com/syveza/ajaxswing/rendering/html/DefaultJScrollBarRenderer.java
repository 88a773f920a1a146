/*
 * Renders a JScrollBar as a jQuery slider: a div classed by orientation, holding a handle div and
 * a hidden input that carries the current value. A script then builds the slider with the bar's
 * minimum, maximum and value, its axis, and onSliderChange as change callback. The script also
 * disables the slider when the bar is disabled.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.FormattedStringBuffer;

import javax.swing.JScrollBar;

public class DefaultJScrollBarRenderer
    extends AbstractHTMLComponentRenderer
{
    public void renderComponent(HTMLPage page, Object component)
        throws Exception
    {
        if (!(component instanceof JScrollBar))
            throw new AjaxSwingException("Internal error in DefaultJScrollBarRenderer.renderComponent - incorrect component type " + component.getClass().getName());
        JScrollBar comp = (JScrollBar)component;
        String name = page.getComponentName(comp);
        // Orientation 0 is treated as horizontal and any other value as vertical, for both the CSS
        // classes and the slider's axis.
        boolean horizontal = comp.getOrientation() == 0;
        page.append("<div");
        renderComponentId(page, comp);
        page.append(horizontal ? " class=\"ui-slider-h\"" : " class=\"ui-slider-v\"");
        page.getPageRenderer().appendComponentStyle(page, comp, false);
        // The bare submit attribute is written only when dynamic events are enabled for the bar.
        if (AjaxSwingUIManager.dynamicEventsEnabled(page, comp))
            page.append(" submit");
        page.appendln(">");
        page.append("<div class=\"ui-slider-handle ");
        page.append(horizontal ? "ui-slider-handle-h" : "ui-slider-handle-v");
        page.append("\"></div>");
        // The hidden input's id is the name plus Value, while its form name is the plain component
        // name, so the value is posted under that name.
        page.append("<input id=\"");
        page.append(name);
        page.append("Value\" name=\"");
        page.append(name);
        page.append("\" value=\"");
        page.append(comp.getValue());
        page.append("\" type=\"hidden\">");
        page.appendln("</div>");
        FormattedStringBuffer script = new FormattedStringBuffer();
        script.append("$('#");
        script.append(name);
        script.append("').slider(");
        script.append("{min:");
        script.append(comp.getMinimum());
        script.append(",max:");
        script.append(comp.getMaximum());
        script.append(",startValue:");
        script.append(comp.getValue());
        script.append(",axis:");
        script.append(comp.getOrientation() == 0 ? "'horizontal'" : "'vertical'");
        script.append(",change:onSliderChange");
        script.append("}");
        script.append(");");
        if (!comp.isEnabled())
        {
            script.append("$('#");
            script.append(name);
            script.append("').slider('disable')");
        }
        page.appendScript(script.toString());
    }
}
