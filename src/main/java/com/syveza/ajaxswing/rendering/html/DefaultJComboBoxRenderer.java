/*
 * Renders a Swing JComboBox as HTML into an HTMLPage, choosing one of three forms. A non-editable
 * combo whose cell renderer has no custom classes becomes a native select element. An editable
 * combo with such a renderer becomes a text input with a drop-down button and a list of links. Any
 * combo with a custom renderer gets markup built from its own cell renderer, with a pull-down div
 * of items. The custom and editable forms share the drop-down button, whose handler targets the
 * "<name>_items" div. Several methods overwrite fields of the page's render context around nested
 * rendering and must restore every field they changed, in that save, set, render, restore order.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.core.FormattedStringBuffer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalUIHelper;

/**
 * Default renderer for a <code>JComboBox</code>.
 */
public class DefaultJComboBoxRenderer extends AbstractHTMLComponentRenderer {

    /**
     * Rejects anything that is not a JComboBox, then makes the same custom-renderer test in both
     * branches. Editable and non-editable combos with a custom renderer both take the custom path.
     * With a stock renderer, editable combos get a text input and non-editable ones get a select.
     */
    @Override
    public void renderComponent(HTMLPage p, Object c) throws Exception {
        if (!(c instanceof JComboBox)) {
            throw new AjaxSwingException("Internal error in DefaultJComboBoxRenderer.renderComponent - incorrect component type " + c.getClass().getName());
        }
        JComboBox<?> comp = (JComboBox<?>) c;

        if (comp.isEditable()) {
            boolean hasCustomRenderer = AjaxSwingUIManager.hasCustomClasses(new Object[] { comp.getRenderer() });
            if (hasCustomRenderer)
                renderCustomComboBox(p, c, comp);
            else
                renderEditableComboBox(p, comp);
        } else {
            boolean hasCustomRenderer = AjaxSwingUIManager.hasCustomClasses(new Object[] { comp.getRenderer() });
            if (hasCustomRenderer)
                renderCustomComboBox(p, c, comp);
            else
                renderSimpleComboBox(p, comp);
        }
    }

    /**
     * Builds an outer div styled like the component. Inside it go either the rendered selected
     * item or a text input, a hidden index field for non-editable combos, the drop-down button,
     * and then the pull-down item list.
     */
    private void renderCustomComboBox(HTMLPage p, Object component, JComboBox<?> comp) throws Exception {
        ComboBoxModel<?> comboBoxModel = comp.getModel();
        // The list of the combo's own popup is handed to the combo's cell renderer as its JList
        // argument. A UI without such a popup gives null, which is still handed on.
        Object popup = comp.getUI().getAccessibleChild(comp, 0);
        JList<?> listBox = popup instanceof ComboPopup ? ((ComboPopup) popup).getList() : null;

        // Width in pixels reserved for the drop-down button. The value field is the component
        // width minus this, so a 120 px combo gets a 102 px input.
        int imageWidth = 18;
        String componentName = p.getComponentName(comp);
        // The same string is passed as both componentName and name to the button helper, so both
        // of its handlers target the same "_items" id.
        String name = componentName;

        p.append("<div");
        renderComponentId(p, comp);
        p.append(" style=\"");
        p.getPageRenderer().appendComponentStyle(p, component, true);
        p.appendln(";z-index:5\" class=\"combobox\">");
        p.appendln("<div style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;padding:0\">");
        p.increaseIndent();
        p.appendln("<div style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;padding:0\" class=\"menuButton\">");
        p.increaseIndent();

        Rectangle rect = p.getPageRenderer().getComponentRect(p, comp);
        // The flag is cleared while the inner value fields are written, since they set their own
        // id attributes. It is restored before the button is written.
        boolean oldAppendId = p.getRenderContext().appendElementId;
        p.getRenderContext().appendElementId = false;

        Object selectedItem = comboBoxModel.getSelectedItem();
        // The selected item is rendered with index -1 and isSelected true, unlike the list rows,
        // which use their real index.
        Object selectedItemRenderer = getListCellComponent(comp, listBox, selectedItem);
        // render the selected item, or the text input when the combo box is editable
        if (!comp.isEditable()) {
            renderCustomComboBoxSelectedItem(p, comp, imageWidth, rect, selectedItem, selectedItemRenderer);
        } else {
            p.append("<");
            // The input's initial text is the editor's current item, which can differ from the
            // model's selected item while the user is typing.
            renderInput(p, "text", comp, comp.getEditor().getItem().toString(), false);
            p.append(" id=\"");
            p.append(name);
            p.append("Value\"");
            p.append(" style=\"position:absolute;left:0px;top:0px;width:");
            p.append((int) rect.getWidth() - imageWidth);
            p.append("px;height:");
            p.append((int) rect.getHeight());
            p.append("px");
            if (p.getRenderContext().renderingTableCell) {
                p.append(";border:none");
                // let the selected table row show through
                JTable table = (JTable) p.getRenderContext().tableObject;
                // Inside a table cell, tableObject is cast to JTable, so the caller must have set
                // it whenever renderingTableCell is true.
                if (table.getRowSelectionAllowed() && table.isRowSelected(p.getRenderContext().tableRow))
                    p.append(";background-color:transparent");
            }
            p.append("\"");
            // Remembers the field that last received a key so focus can be put back there; onBlur
            // clears it again.
            p.append(" onKeyDown=\"ajaxSwingFocusBackElement=this;ajaxSwingFocusBackElement.id=this.id;");
            p.append("return true;\"");
            p.append(" onBlur=\"ajaxSwingFocusBackElement=null;return true;\" ");
            if (AjaxSwingUIManager.dynamicEventsEnabled(p, comp)) {
                p.appendEventHandler("onChange", comp);
            }
            p.appendln(">");
            // hidden field marking the combo box as enabled
            if (!shouldDisable(p, comp)) {
                p.append("<input type=\"hidden\" id=\"");
                p.append(NameUtils.getComponentName(comp));
                p.append("Enabled\"");
                p.append(" name=\"");
                p.append(NameUtils.getComponentName(comp));
                p.append("Enabled\" value=\"");
                // The constant "1" only appears when the combo is not disabled, so its presence
                // marks the combo as enabled.
                p.append("1");
                p.append("\">");
            }
        }

        // create hidden value field that holds the combo box value
        if (!comp.isEditable())
            renderHiddenSelectedIndexValueHolder(p, comp, imageWidth, name, rect);
        p.getRenderContext().appendElementId = oldAppendId;
        // let's render the 'drop down' menu button
        renderComboBoxDropDownButton(p, comp, imageWidth, componentName, name, rect);

        p.decreaseIndent();
        p.appendln("</div>"); // menu button
        p.decreaseIndent();
        p.appendln("</div>");

        // now output the pull-down menu items
        renderComboBoxPullDownMenuItems(p, comp, comboBoxModel, listBox, componentName, rect);

        p.appendln("</div>");
    }

    /**
     * Shortcut for the selected item: index -1 and isSelected true.
     */
    private Object getListCellComponent(JComboBox<?> comp, JList<?> listBox, Object selectedItem) {
        return getListCellComponent(comp, listBox, selectedItem, -1, true, true);
    }

    /**
     * Writes the pull-down div whose id matches the "_items" target of the drop-down button, then
     * fills it with the custom item markup.
     */
    private void renderComboBoxPullDownMenuItems(HTMLPage p, JComboBox<?> comp, ComboBoxModel<?> comboBoxModel, JList<?> listBox, String componentName,
            Rectangle rect) throws Exception {

        FormattedStringBuffer out = p.getOutput();

        // now output the items
        out.append("<div id=\"" + componentName + "_items" + "\" ");
        out.append("class=\"wcPulldownMenu\"");
        out.append(" style=\"width:");
        out.append((int) rect.getWidth());
        out.append("px;");
        // height is based on the maximum row count
        out.append("height:");
        // Row height is fixed at 14 px, so the default of 8 visible rows gives a 112 px tall list
        // that scrolls vertically beyond that.
        out.append(comp.getMaximumRowCount() * 14);
        out.append("px;");
        out.append("overflow-x:hidden; overflow-y:auto");
        out.append("\">");
        out.newLine();
        out.increaseIndent();

        renderCustomComboBoxItems(p, comp, comboBoxModel, listBox, componentName, out);

        p.decreaseIndent();
        p.appendln("</div>"); // pulldown menu
    }

    /**
     * Writes an invisible text field carrying the selected index, or "-1" when nothing is
     * selected. Item clicks on non-editable combos post an index, which matches this field.
     */
    private void renderHiddenSelectedIndexValueHolder(HTMLPage p, JComboBox<?> comp, int imageWidth, String name, Rectangle rect) throws Exception {
        p.append("<");
        // the selected index, as the items post it and the updater reads it
        String val = String.valueOf(comp.getSelectedIndex());
        renderInput(p, "text", comp, val, false);
        p.append(" id=\"");
        p.append(name);
        p.append("Value\"");
        p.append(" style=\"visibility:hidden; position:absolute;left:0px;top:0px;width:");
        p.append((int) rect.getWidth() - imageWidth);
        p.append("px;height:");
        p.append((int) rect.getHeight());
        p.append("px");
        if (p.getRenderContext().renderingTableCell) {
            p.append(";border:none");
            // let the selected table row show through
            JTable table = (JTable) p.getRenderContext().tableObject;
            if (table.getRowSelectionAllowed() && table.isRowSelected(p.getRenderContext().tableRow))
                p.append(";background-color:transparent");
        }
        p.append("\"");
        // Unlike the visible editable input, the onChange handler here is added without checking
        // dynamicEventsEnabled.
        p.appendEventHandler("onChange", comp);
        p.appendln(">");
    }

    /**
     * When the combo is enabled, onClick and onmouseover call the page scripts with the "_items"
     * div id. When disabled, the button gets the disabled attribute and no handlers.
     */
    private void renderComboBoxDropDownButton(HTMLPage p, JComboBox<?> comp, int imageWidth, String componentName, String name, Rectangle rect) {
        p.append("<button type=\"button\" class=\"comboBoxDropDownButton\" ");

        if (!shouldDisable(p, comp)) {
            p.append(" onClick=\"return buttonClick(offsetParent, '");
            p.append(componentName);
            p.append("_items");
            p.append("');\" onmouseover=\"buttonMouseover(offsetParent, '");
            p.append(name);
            p.append("_items");
            p.append("');\"");
        } else {
            p.append(" disabled=\"true\" ");
        }
        p.append(" >");

        p.append("<img src=\"");
        p.append(p.getThemeDocsURL());
        p.append("/images/ajaxswing/comboButton.gif\"");

        p.append(" alt=\"&darr;\"");

        // Browsers other than Internet Explorer get a small negative margin on the arrow image.
        if (!ClientAgent.getCurrentInstance().isBrowserIE())
            p.append(" style=\"margin-top:-2px; margin-left:-1px;\" ");

        p.append("/>");

        // Close the <button>
        p.append("</button>");
        p.newLine();
    }

    /**
     * Writes the selected item's renderer component inside an inset box. Nothing is written when
     * the renderer returned neither a Component nor an Icon, or returned the item object itself.
     */
    private void renderCustomComboBoxSelectedItem(HTMLPage p, JComboBox<?> comp, int imageWidth, Rectangle rect, Object selectedItem, Object selectedItemRenderer)
            throws Exception {
        if ((selectedItemRenderer instanceof Component || selectedItemRenderer instanceof Icon) && selectedItemRenderer != selectedItem) {
            boolean oldPosition = p.getRenderContext().positionComponents;
            boolean oldIgnoreBackgroundColor = p.getRenderContext().ignoreBackgroundColor;
            boolean oldUseComponentNames = p.getRenderContext().useComponentNames;
            boolean oldRenderingTableCell = p.getRenderContext().renderingTableCell;
            String oldTableName = p.getRenderContext().tableName;
            JTable oldTableObject = p.getRenderContext().tableObject;
            int oldTableCol = p.getRenderContext().tableCol;
            int oldTableRow = p.getRenderContext().tableRow;
            // The renderer is rendered like a table cell with no absolute positioning. Row -1
            // distinguishes this slot from list rows, which use their element index.
            p.getRenderContext().positionComponents = false;
            p.getRenderContext().ignoreBackgroundColor = true;
            p.getRenderContext().useComponentNames = false;
            p.getRenderContext().tableName = NameUtils.getComponentName(selectedItemRenderer);
            p.getRenderContext().renderingTableCell = true;
            p.getRenderContext().tableCol = 1;
            p.getRenderContext().tableRow = -1;
            ((Component) selectedItemRenderer).setBounds(comp.getBounds());

            p.append("<div ");
            p.append("class='comboBoxCustomInput'");
            p.append(" style=\"position:absolute;border-style:inset; left:0px;top:0px;width:");
            // The box leaves room for the button and 3 px of border. For example, a 120 x 22 rect
            // gives 120 - 18 - 3 = 99 px width and 19 px height.
            p.append((int) rect.getWidth() - imageWidth - 3);
            p.append("px;height:");
            p.append((int) rect.getHeight() - 3);
            p.append("px");
            p.append("\"");
            p.append(" >");
            p.getPageRenderer().renderComponent(p, selectedItemRenderer);
            p.append("</div>");

            // All eight saved context fields are restored, including tableObject, which this
            // method reads but never sets.
            p.getRenderContext().renderingTableCell = oldRenderingTableCell;
            p.getRenderContext().positionComponents = oldPosition;
            p.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
            p.getRenderContext().useComponentNames = oldUseComponentNames;
            p.getRenderContext().tableName = oldTableName;
            p.getRenderContext().tableObject = oldTableObject;
            p.getRenderContext().tableCol = oldTableCol;
            p.getRenderContext().tableRow = oldTableRow;
        }
    }

    /**
     * Walks every model index, asks the cell renderer for a component with that index and
     * selection state, and emits either the rendered component or a plain text link.
     */
    private void renderCustomComboBoxItems(HTMLPage p, JComboBox<?> comp, ComboBoxModel<?> comboBoxModel, JList<?> listBox, String componentName,
            FormattedStringBuffer out) throws Exception {
        for (int elementIndex = 0; elementIndex < comp.getItemCount(); elementIndex++) {
            Object value = comboBoxModel.getElementAt(elementIndex);
            boolean isSelected = (elementIndex == comp.getSelectedIndex());
            Object renderer = getListCellComponent(comp, listBox, value, elementIndex, isSelected, false);
            // Render the component only if it is a Component or an icon, otherwise
            // fall back to a plain text link.
            if ((renderer instanceof Component || renderer instanceof Icon) && renderer != value) {
                // out is reassigned because the nested component rendering may leave the page
                // writing to a different buffer.
                out = renderCustomComboBoxItem(p, comp, componentName, out, elementIndex, renderer);
            } else {
                p.append("<a href=\"#\" ");
                p.append("onclick=\"setComboValue(");
                p.append("'");
                p.append(componentName);
                p.append("', '");
                // The same item string is written twice: once escaped as the script argument and
                // once as the visible link text.
                String itemString = WindowUpdater.getItemString(comp.getItemAt(elementIndex));
                p.appendHTMLText(itemString, false, true);
                p.append("');\"");
                p.append(" class=menuText>");
                p.appendText(itemString, false, true);
                p.append("</a>");
                p.newLine();
            }
        }
    }

    /**
     * Calls the combo's own cell renderer with the popup list, which may be null, and always
     * passes false for cell focus. The last parameter is not read.
     */
    @SuppressWarnings("unchecked")
    private Object getListCellComponent(JComboBox<?> comp, JList<?> listBox, Object value, int elementIndex, boolean isSelected, boolean b) {
        Object obj = ((ListCellRenderer<Object>) comp.getRenderer()).getListCellRendererComponent((JList<Object>) listBox, value, elementIndex, isSelected, false);
        // for Metal file chooser we need to set the text of the label
        if (MetalUIHelper.isMetalFileChooserLabel(obj) && obj instanceof JLabel) {
            JLabel label = (JLabel) obj;
            if (label.getText() == null || label.getText().length() == 0)
                label.setText(value == null ? "" : value.toString());
        }
        return obj;
    }

    /**
     * Wraps one rendered item in a clickable div and returns the page's current output buffer so
     * the caller keeps writing to the right place.
     */
    private FormattedStringBuffer renderCustomComboBoxItem(HTMLPage p, JComboBox<?> comp, String componentName, FormattedStringBuffer out, int elementIndex,
            Object renderer) throws Exception {
        boolean oldPosition = p.getRenderContext().positionComponents;
        boolean oldIgnoreBackgroundColor = p.getRenderContext().ignoreBackgroundColor;
        boolean oldUseComponentNames = p.getRenderContext().useComponentNames;
        boolean oldRenderingTableCell = p.getRenderContext().renderingTableCell;
        String oldTableName = p.getRenderContext().tableName;
        JTable oldTableObject = p.getRenderContext().tableObject;
        int oldTableCol = p.getRenderContext().tableCol;
        int oldTableRow = p.getRenderContext().tableRow;
        p.getRenderContext().positionComponents = false;
        p.getRenderContext().ignoreBackgroundColor = true;
        p.getRenderContext().useComponentNames = false;
        p.getRenderContext().tableName = NameUtils.getComponentName(renderer);
        p.getRenderContext().renderingTableCell = true;
        p.getRenderContext().tableCol = 1;
        // Each item is rendered as a cell in row elementIndex, column 1, so nested renderers see a
        // distinct row per item.
        p.getRenderContext().tableRow = elementIndex;
        ((Component) renderer).setBounds(comp.getBounds());

        out.append("<div onclick=\"setComboValue(");
        out.append("'");
        out.append(componentName);
        out.append("', '");
        // Non-editable combos post the index, matching the hidden index field. Editable combos
        // post the item text, since their input holds text.
        String itemString = String.valueOf(elementIndex);
        if (comp.isEditable())
            itemString = WindowUpdater.getItemString(comp.getItemAt(elementIndex));
        out.appendText(itemString, false, true, true);
        out.append("');\"");
        out.append(" class=\"menuText\" ");
        out.append(" style=\"");
        p.getPageRenderer().appendComponentStyle(p, renderer, true);
        out.append(" cursor:pointer;\"");
        // The renderer's tooltip, when present, becomes the div's title attribute.
        if (renderer instanceof JComponent && ((JComponent) renderer).getToolTipText() != null) {
            p.append(" title=\"");
            p.appendText(((JComponent) renderer).getToolTipText(), false, true);
            p.append("\"");
        }
        out.append(">");
        ((JComponent) renderer).putClientProperty("mouseEventListener", "onclick");
        p.getPageRenderer().renderComponent(p, renderer);
        // The output is fetched again after the nested render; this buffer is the one returned to
        // the caller.
        out = p.getOutput();
        out.append("</div>");
        out.newLine();

        p.getRenderContext().renderingTableCell = oldRenderingTableCell;
        p.getRenderContext().positionComponents = oldPosition;
        p.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
        p.getRenderContext().useComponentNames = oldUseComponentNames;
        p.getRenderContext().tableName = oldTableName;
        p.getRenderContext().tableObject = oldTableObject;
        p.getRenderContext().tableCol = oldTableCol;
        p.getRenderContext().tableRow = oldTableRow;
        return out;
    }

    /**
     * Writes a text input holding the editor's item, the drop-down button and, only when the combo
     * is enabled, a link list of all items.
     */
    protected void renderEditableComboBox(HTMLPage p, JComboBox<?> component) throws Exception {
        int imageWidth = 18;
        String name = p.getComponentName(component);
        p.append("<div");
        renderComponentId(p, component);
        p.append(" style=\"");
        p.getPageRenderer().appendComponentStyle(p, component, true);
        p.appendln(";z-index:5\" class=\"combobox\">");
        p.appendln("<div style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;padding:0\">");
        p.increaseIndent();
        p.appendln("<div style=\"position:absolute;left:0px;top:0px;width:100%;height:100%;padding:0\" class=\"menuButton\">");
        p.increaseIndent();

        Rectangle rect = p.getPageRenderer().getComponentRect(p, component);
        boolean oldAppendId = p.getRenderContext().appendElementId;
        p.getRenderContext().appendElementId = false;
        p.append("<");
        renderInput(p, "text", component, component.getEditor().getItem().toString(), false);
        p.append(" id=\"");
        p.append(name);
        p.append("Value\"");
        p.append(" style=\"position:absolute;left:0px;top:0px;width:");
        p.append((int) rect.getWidth() - imageWidth);
        p.append("px;height:");
        p.append((int) rect.getHeight());
        p.append("px");
        if (p.getRenderContext().renderingTableCell) {
            p.append(";border:none");
            // let the selected table row show through
            JTable table = (JTable) p.getRenderContext().tableObject;
            if (table.getRowSelectionAllowed() && table.isRowSelected(p.getRenderContext().tableRow))
                p.append(";background-color:transparent");
        }
        p.append("\"");
        if (AjaxSwingUIManager.dynamicEventsEnabled(p, component)) {
            p.appendEventHandler("onChange", component);
            p.append(" ");
            // The client property html.dynamicTextboxOnKeyDown, true by default, chooses between
            // the inputFieldOnActionDown key handler and plain focus tracking. Neither is written
            // when dynamic events are disabled.
            if (p.getClientAgent().getProps().getBooleanProperty("html.dynamicTextboxOnKeyDown", Boolean.TRUE)) {
                p.append(" onKeyDown=\"");
                p.append("return ");
                p.append("inputFieldOnActionDown(this,event);\"");
            } else {
                p.append(" onKeyDown=\"ajaxSwingFocusBackElement=this;ajaxSwingFocusBackElement.id=this.id;");
                p.append("return ");
                p.append("true;\"");
                p.append(" onBlur=\"ajaxSwingFocusBackElement=null;return true;\" ");
            }
        }
        p.appendln(">");
        // hidden field marking the combo box as enabled
        if (!shouldDisable(p, component)) {
            p.append("<input type=\"hidden\" id=\"");
            p.append(NameUtils.getComponentName(component));
            p.append("Enabled\"");
            p.append(" name=\"");
            p.append(NameUtils.getComponentName(component));
            p.append("Enabled\" value=\"");
            p.append("1");
            p.append("\">");
        }
        p.getRenderContext().appendElementId = oldAppendId;
        // end of input
        renderComboBoxDropDownButton(p, component, imageWidth, p.getComponentName(component), name, rect);

        // end of the combo box
        p.decreaseIndent();
        p.appendln("</div>"); // menu button
        p.decreaseIndent();
        p.appendln("</div>");

        // A disabled combo still gets its disabled button but no item list, so the button has
        // nothing to open.
        if (!shouldDisable(p, component))
            appendComboItems(p, component, rect);

        // end of border
        p.appendln("</div>");
    }

    /**
     * Emits every item as a link whose onclick passes the item text to setComboValue. The div
     * height follows the same 14 px per row rule as the custom list.
     */
    protected void appendComboItems(HTMLPage p, JComboBox<?> comp, Rectangle rect) {
        FormattedStringBuffer out = p.getOutput();

        // now output the items
        out.append("<div id=\"" + p.getComponentName(comp) + "_items" + "\" ");
        out.append("class=\"wcPulldownMenu\"");
        out.append(" style=\"width:");
        out.append((int) rect.getWidth());
        out.append("px;");
        // height is based on the maximum row count
        out.append("height:");
        out.append(comp.getMaximumRowCount() * 14);
        out.append("px;");
        out.append("overflow-x:hidden; overflow-y:auto");
        out.append("\">");

        out.newLine();
        out.increaseIndent();

        // output all items as links with a setComboValue onclick handler

        for (int i = 0; i < comp.getItemCount(); i++) {
            out.append("<a href=\"#\" ");

            out.append("onclick=\"setComboValue(");
            out.append("'");
            out.append(p.getComponentName(comp));
            out.append("', '");

            String itemString = WindowUpdater.getItemString(comp.getItemAt(i));
            // The four-argument appendText escapes the text for use inside the quoted script
            // argument; the three-argument call below writes the visible text.
            out.appendText(itemString, false, true, true);
            out.append("');\"");
            out.append(" class=menuText>");
            out.appendText(itemString, false, true);
            out.append("</a>");
            out.newLine();
        }

        out.decreaseIndent();
        out.appendln("</div>"); // pulldown menu
    }

    /**
     * Produces a native select whose option values are model indices, so a submitted value is an
     * index and not the item text.
     */
    protected void renderSimpleComboBox(HTMLPage p, JComboBox<?> component) {

        p.append("<select name=");
        p.append(p.getComponentName(component));
        renderComponentId(p, component);
        p.append(" class=\"choice\"");
        if (AjaxSwingUIManager.dynamicEventsEnabled(p, component)) {
            p.appendEventHandler("onChange", component);
        }
        if (shouldDisable(p, component)) {
            p.append(" disabled");
        }
        p.getPageRenderer().appendComponentStyle(p, component, false);
        p.getPageRenderer().appendCommonAttributes(p, component);
        p.appendln(">");
        p.increaseIndent();

        for (int i = 0; i < component.getItemCount(); i++) {
            p.append("<option");
            // When nothing is selected the index is -1, so no option is marked selected.
            if (i == component.getSelectedIndex()) {
                p.append(" selected");
            }
            p.append(" value=");
            p.append(i);
            p.append(">");
            // Option labels come from WindowUpdater.getItemString, the same conversion the link
            // lists use.
            String itemString = WindowUpdater.getItemString(component.getItemAt(i));
            p.appendText(itemString, false, true);
            p.appendln("</option>");
        }
        p.decreaseIndent();
        p.appendln("</select>");

    }

}
