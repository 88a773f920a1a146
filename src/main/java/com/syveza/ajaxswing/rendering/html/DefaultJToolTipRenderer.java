/*
 * Renders a JToolTip as a hidden, absolutely positioned div with fixed padding, colours and
 * border. When the tooltip has no target component, the div holds text: either the raw tooltip
 * text of the JComponent stored in the "ajaxswing.tooltipSource" client property, or the tooltip's
 * own text written through appendText. When it has a target component, its child components are
 * rendered inside the div instead.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class DefaultJToolTipRenderer extends AbstractHTMLComponentRenderer {
    
    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        // Rejects any other type with its value in the message, before the cast below.
        if(!(component instanceof JToolTip))
            throw new IllegalArgumentException("Expected a subclass of JToolTip but got: "+component);
        JToolTip tooltip = (JToolTip) component;
        
        page.getOutput(); 
        
        page.append("<div class=\"tooltip\"");
        page.append(" style=\"");  
        appendStyle(page,tooltip);
        page.append("\" ");

        renderComponentId(page, tooltip);
        
        page.append(">");

        Component source = (Component) tooltip.getClientProperty("ajaxswing.tooltipSource");
        
        if(tooltip.getComponent()==null)
            if(source instanceof JComponent)
                page.append(((JComponent) source).getToolTipText());
            else
                page.appendText(tooltip.getToolTipText());
        else
            appendChildren(page,tooltip); // Render the tooltip's child components
        page.append("</div>");
    }
    

    
    protected void appendStyle(HTMLPage page, JToolTip tooltip)
    {
        page.append("padding:1px 5px;");
        page.append("display:none;position:absolute;");
        page.append("background-color:rgb(220,220,220);");
        page.append("border: solid 1px black;");
    }

    /**
     * Append children; rendering errors are ignored
     */
    protected void appendChildren(HTMLPage page, JComponent tooltip) {
        try {
            // The first child is made visible before the children are rendered. Any exception is
            // swallowed, so the closing div tag is still written.
            if(tooltip.getComponentCount()>0)
                tooltip.getComponent(0).setVisible(true);
            page.getPageRenderer().renderChildren(page, tooltip);
        } catch(Exception e) {
        }
    }

}
