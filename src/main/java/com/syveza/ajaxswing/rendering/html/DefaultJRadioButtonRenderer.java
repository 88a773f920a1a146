/*
 * Renders toggle buttons as HTML: radio buttons, and check boxes that belong to a ButtonGroup,
 * become radio inputs inside a span, ungrouped check boxes become checkbox inputs inside a div,
 * and any other toggle button goes to renderJButton. Both paths can add a hidden file input under
 * an overlay when a file opener is attached. Without an icon they write a native input, a hidden
 * <name>Enabled field for enabled ungrouped buttons, and the text. With an icon they write the
 * icon and text instead of an input.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.html.structured.StructuredPageRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.ajaxswing.CheckBoxDirtyOnEventListener;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingHelper;

public class DefaultJRadioButtonRenderer extends DefaultJComponentRenderer
{
    public void renderComponent(HTMLPage page, Object component)
        throws Exception
    {
        if (!(component instanceof JToggleButton))
            throw new AjaxSwingException("Internal error in DefaultJRadioButtonRenderer.renderComponent - incorrect component type " + component.getClass().getName());
        JToggleButton comp = (JToggleButton)component;
        if ((component instanceof JRadioButton) || (component instanceof JCheckBox))
        {
            ButtonGroup group = SwingHelper.getButtonGroup(comp);
            // A check box inside a ButtonGroup is rendered as a radio so the browser enforces the
            // group's single selection. Only an ungrouped check box gets checkbox markup.
            if ((group != null) || (component instanceof JRadioButton))
                renderJRadioButton(page, comp, group);
            else
                renderJCheckBox(page, comp);
        }
        else
        {
            renderJButton(page, comp);
        }
    }

    private void renderJRadioButton(HTMLPage page, JToggleButton comp, ButtonGroup group)
        throws Exception
    {
        boolean shouldRenderEnabled = AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp);
        // A file input is added only when the button is rendered enabled and has a file opener.
        // The overlay span opened after it is closed just before the outer span at the end.
        boolean renderFileOpener = shouldRenderEnabled && ComponentUtils.getFileOpener(comp) != null;
        String name = page.getComponentName(comp);
        page.append("<span id=\"");
        page.append(name);
        page.append("\"");
        page.getPageRenderer().appendCommonAttributes(page, comp);
        page.append(" style=\"");
        appendButtonTextAlignment(page.getOutput().getBuffer(), comp);
        page.getPageRenderer().appendComponentStyle(page, comp, true);
        Rectangle rect = page.getPageRenderer().getComponentRect(page, comp);
        // Line-height equals the full component height so the single text line sits within the
        // button's height; for example, a 21px-tall button gets line-height:21px.
        page.append("; line-height:" + (int)rect.getHeight());
        page.append("px;");
        page.append("\"");
        page.append(" class=\"radio\">");
        if (renderFileOpener)
        {
            renderFileInput(page, name);
            page.append("<span style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;z-index:0\">");
        }
        // Dynamic events count as on if this button or any other button in its group has them
        // enabled, and the loop stops at the first match. The result decides both the click
        // handler's form and whether a click submits.
        boolean dynamicEvent = AjaxSwingUIManager.dynamicEventsEnabled(page, comp);
        if (group != null)
            for (Enumeration buttons = group.getElements(); buttons.hasMoreElements() && !dynamicEvent;)
            {
                Object btnRaw = buttons.nextElement();
                if (btnRaw instanceof Component)
                    dynamicEvent = AjaxSwingUIManager.dynamicEventsEnabled(page, (Component)btnRaw);
            }

        if (comp.getIcon() == null)
        {
            page.append("<input type=\"radio\"");
            page.append(" value=\"");
            page.append(name);
            page.append('"');
            page.append(" id=\"");
            page.append(NameUtils.getComponentInputName(comp));
            page.append('"');
            if (comp.isSelected())
                page.append(" checked ");
            appendRadioEventHandler(page, comp, dynamicEvent);
            page.append(" name=\"");
            // Grouped radios share the group's name so the browser lets only one of them be
            // checked at a time. An ungrouped radio is named after itself and marked singleRadio.
            if (group != null)
            {
                page.append(getButtonGroupName(page, group));
            } else
            {
                page.append(NameUtils.getComponentName(comp));
                page.append("\" singleRadio=\"true");
            }
            page.append("\" class=\"radio\"");
            if (!shouldRenderEnabled)
            {
                page.append(" disabled");
                page.append(">");
            }
            else
            {
                page.append(">");
                // like a check box, an ungrouped radio tells the updater it may only be selected (2)
                // or only be unselected (3)
                if (group == null)
                {
                    page.append("<input type=\"hidden\" name=\"");
                    page.append(NameUtils.getComponentName(comp));
                    page.append("Enabled\" value=\"");
                    page.append(comp.isSelected() ? "3" : "2");
                    page.append("\">");
                }
            }
            page.append("<label for=\"");
            page.append(NameUtils.getComponentInputName(comp));
            page.append("\">");
            page.appendText(comp.getText());
            page.append("</label>");
        } else
        {
            // Element ids are switched off while the icon and text are written, and the saved
            // setting is restored afterwards so later rendering sees the caller's value.
            boolean oldAppendElementId = page.getRenderContext().appendElementId;
            page.getRenderContext().appendElementId = false;
            // When the horizontal text position is 4 or 11, only renderButtonIcon is called.
            // Otherwise the text is written first and the icon after it.
            if ((comp.getHorizontalTextPosition() == 4) || (comp.getHorizontalTextPosition() == 11))
            {
                renderButtonIcon(page, comp, comp.isSelected(), false, true);
            } else
            {
                page.appendText(comp.getText(), false, comp);
                renderButtonIcon(page, comp, comp.isSelected(), false, true);
            }
            page.getRenderContext().appendElementId = oldAppendElementId;
        }
        if (renderFileOpener)
            page.append("</span>");
        page.append("</span>");
    }

    /**
     * Without dynamic events the handler returns the result of readioButtonOnClick, which lets
     * that script decide whether the browser's default click goes ahead. With them, the script
     * runs and then submits a click event for this component.
     */
    private void appendRadioEventHandler(HTMLPage page, JToggleButton comp, boolean dynamicEvent)
    {
        page.append(" onClick=\"");
        if (!dynamicEvent)
            page.append("return ");
        page.append("readioButtonOnClick('");
        page.append(NameUtils.getComponentInputName(comp));
        page.append("');");
        if (dynamicEvent)
        {
            page.append("doSubmit('/event/");
            page.append(page.getComponentName(comp));
            page.append("/click');");
        }
        page.append("\"");
    }

    /**
     * The hidden file input is named after the component, and choosing a file triggers a non-Ajax
     * submit to that component's event path.
     */
    private void renderFileInput(HTMLPage page, String name)
    {
        page.append("<input type=\"file\" class=\"file hidden\" name=\"");
        page.append(name);
        page.append("\" onChange=\"doNonAjaxSubmit('/event/");
        page.append(name);
        page.append("')\" ");
        page.append(">");
    }

    protected void appendEventHandler(HTMLPage page, JToggleButton comp)
    {
        if (AjaxSwingUIManager.dynamicEventsEnabled(page, comp))
            page.appendEventHandler("onClick", comp);
    }

    /**
     * Overridable hook giving the name shared by all radios of one group; by default it is the
     * group's component name.
     */
    protected String getButtonGroupName(HTMLPage page, ButtonGroup group)
    {
        return NameUtils.getComponentName(group);
    }

    protected void renderJCheckBox(HTMLPage page, JToggleButton comp)
        throws Exception
    {
        boolean shouldRenderEnabled = AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp);
        boolean renderFileOpener = shouldRenderEnabled && ComponentUtils.getFileOpener(comp) != null;
        // The client property ensures the CheckBoxDirtyOnEventListener is added only once, however
        // often the box is rendered.
        if (comp.getClientProperty("ajaxswing.ChangeListener") == null)
        {
            comp.addChangeListener(new CheckBoxDirtyOnEventListener(comp));
            comp.putClientProperty("ajaxswing.ChangeListener", Boolean.TRUE);
        }
        String name = page.getComponentName(comp);
        boolean oldAppendElementId = page.getRenderContext().appendElementId;
        page.append("<div id=\"");
        page.append(name);
        page.append("\"");
        page.append(" style=\"");
        appendButtonTextAlignment(page.getOutput().getBuffer(), comp);
        page.getPageRenderer().appendComponentStyle(page, comp, true);
        Rectangle rect = page.getPageRenderer().getComponentRect(page, comp);
        // Text containing a <br tag spans several lines, so the full-height line-height used for
        // single-line text is left out.
        if (comp.getText() != null && comp.getText().contains("<br"))
        {
            page.append(";");
        }
        else
        {
            page.append("; line-height:" + (int)rect.getHeight());
            page.append("px;");
        }
        page.append("\" class=\"checkbox\">");
        page.getRenderContext().appendElementId = false;
        if (renderFileOpener)
        {
            renderFileInput(page, name);
            page.append("<div style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;z-index:0\">");
        }
        if (comp.getIcon() == null)
        {
            // A disabled box under the structured page renderer is drawn as a checked or unchecked
            // image instead of a disabled input.
            if (!shouldRenderEnabled && page.getPageRenderer() instanceof StructuredPageRenderer)
            {
                page.append("<img src=\"");
                page.append(page.getThemeDocsURL());
                if (comp.isSelected())
                    page.append("/images/ajaxswing/chkbx_ch.gif");
                else
                    page.append("/images/ajaxswing/chkbx_un.gif");
                page.append("\"/>");
            } else
            {
                page.append("<");
                renderInput(page, "checkbox", comp, null);
                if (comp.isSelected())
                    page.append(" checked");
                if (shouldRenderEnabled && AjaxSwingUIManager.dynamicEventsEnabled(page, comp))
                    page.appendEventHandler("onClick", comp);
                page.append(">");
                // Only an enabled box gets the hidden <name>Enabled field, and its value of 3 or 2
                // follows the selection state as it does for ungrouped radios.
                if (shouldRenderEnabled)
                {
                    page.append("<input type=\"hidden\" id=\"");
                    page.append(NameUtils.getComponentName(comp));
                    page.append("Enabled\"");
                    page.append(" name=\"");
                    page.append(NameUtils.getComponentName(comp));
                    page.append("Enabled\" value=\"");
                    page.append(comp.isSelected() ? "3" : "2");
                    page.append("\">");
                }
            }
            page.appendText(comp.getText(), false, comp, NameUtils.getComponentInputName(comp));
        }
        else if ((comp.getHorizontalTextPosition() == 4) || (comp.getHorizontalTextPosition() == 11))
        {
            renderButtonIcon(page, comp, comp.isSelected(), false, true);
        } else
        {
            page.appendText(comp.getText(), false, comp);
            renderButtonIcon(page, comp, comp.isSelected(), false, true);
        }
        if (renderFileOpener)
            page.append("</div>");
        page.append("</div>");
        // Restores the element-id setting saved before the inner content turned it off.
        page.getRenderContext().appendElementId = oldAppendElementId;
    }
}
