/*
 * Renders a JList as a div wrapping a one-column HTML table, with one row per model element,
 * followed by hidden fields, a tableInit script and the rows' context menus. renderComponentImpl
 * drives the full render. It overrides shared render-context flags around beginTable and around
 * the body, calls appendTableBody (which uses renderCell and renderCellValue for each row) and
 * appendTableFooter, and then restores every flag it changed. Partial updates write no HTML:
 * getUpdateJavaScriptCode sorts the list's UpdatePackets into add, update and remove ListItems and
 * passes them to a FreeMarker template. Both full and partial renders may add an autoscroll
 * script, and preRenderComponent handles a one-shot copy-to-clipboard request set as a client
 * property.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.TemplateEngine;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;
import com.syveza.core.util.UpdatePacket;

import freemarker.template.Template;

import java.awt.Component;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Renders a JList as an HTML table, one row per list element.
 */
public class DefaultJListTableRenderer extends AbstractJListRenderer {

    /**
     * Rendering state lives on the shared render context, so each field changed here is saved
     * first and restored before returning. Without that, components rendered after the list would
     * inherit the table-specific settings.
     */
    @Override
    protected void renderComponentImpl(final HTMLPage page, JList list)
        throws Exception {

        String oldTableName = page.getRenderContext().tableName;
        // tableName holds this list's component name until the footer has been written, and the
        // outer value is put back afterwards.
        page.getRenderContext().tableName = NameUtils.getComponentName(list);

        // list
        String name = page.getComponentName(list);
        page.append("<div id=\"");
        page.append(name);
        page.append("\" dynamicEventsEnabled=\"");
        boolean dynamicEventsEnabled = AjaxSwingUIManager.dynamicEventsEnabled(page, list);
        page.append(dynamicEventsEnabled ? "true" : "false");
        page.append("\"");
        page.getPageRenderer().appendCommonAttributes(page, list);
        page.append(" singleSelection=\"");
        boolean singleRowSelection = AbstractJListRenderer.isSingleRowSelection(list);
        page.append(singleRowSelection ? "true" : "false");
        page.appendln("\">");

        boolean oldPreserveHeight = page.getRenderContext().preserveHeight;
        boolean oldAppendId = page.getRenderContext().appendElementId;

        // The table props are built before any flags change; they carry the id "<name>Table" and
        // the class listtable.
        String props = getTableProps(page, list);

        //we need to be aware if we want height to be preserved inside table
        page.getRenderContext().preserveHeight = true;
        // preserveHeight and appendElementId are overridden only for the beginTable call and
        // restored right after it, so the cells rendered below use the outer values.
        page.getRenderContext().appendElementId = false;
        page.beginTable(0, 0, props, list);
        
        page.getRenderContext().preserveHeight = oldPreserveHeight;
        page.getRenderContext().appendElementId = oldAppendId;

        int oldIndent = page.getIndent();
        // Body rows are written at indent 0, and the saved indent is restored before endTable.
        page.setIndent(0);

        boolean oldPosition = page.getRenderContext().positionComponents;
        boolean oldIgnoreBackgroundColor =
            page.getRenderContext().ignoreBackgroundColor;
        boolean oldUseComponentNames =
            page.getRenderContext().useComponentNames;
        JList oldTableListObject = page.getRenderContext().tableListObject;
        JTable oldTableObject = page.getRenderContext().tableObject;

        // While the body renders, cell components are not positioned, their background colour is
        // ignored and component names are not used. tableListObject points at this list and
        // tableObject is cleared, so cell renderers see a list rather than a table.
        page.getRenderContext().positionComponents = false;
        page.getRenderContext().ignoreBackgroundColor = true;
        page.getRenderContext().useComponentNames = false;
        page.getRenderContext().tableObject = null;
        page.getRenderContext().tableListObject = list;

        // The returned set holds each row's context menu once, in the order the rows first used
        // it.
        Set contextMenus = appendTableBody(page, list);

        page.setIndent(oldIndent);
        page.endTable();

        // The footer follows the closed table but still runs with the body's context flags, which
        // are restored only afterwards.
        appendTableFooter(page, list);

        page.getRenderContext().positionComponents = oldPosition;
        page.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
        page.getRenderContext().useComponentNames = oldUseComponentNames;
        page.getRenderContext().tableName = oldTableName;
        page.getRenderContext().tableObject = oldTableObject;
        page.getRenderContext().tableListObject = oldTableListObject;

        // the rows' context menus, each rendered once, after the rows that open them; an empty
        // list renders the one for index 0
        if (list.getModel().getSize() == 0) {
            // An empty model produces no rows, so the menu for index 0 is added explicitly; this
            // keeps a context menu available on an empty list.
            contextMenus.add(getRowContextMenu(list, 0));
        }
        for (Iterator i = contextMenus.iterator(); i.hasNext();) {
            JPopupMenu menu = (JPopupMenu) i.next();
            // Rows without a context menu add null to the set, and those entries are skipped here.
            if (menu != null) {
                RenderUtils.renderContextMenu(page, list, menu);
            }
        }

        page.appendln("</div>");
    }

    @Override
    protected void postRenderComponent(HTMLPage page, JList list)
        throws Exception {

        // Only non-blank script is appended; with autoscroll disabled the code is an empty string.
        String code = getScrollUpdateJavaScriptCode(page, list);
        if (code.trim().length() > 0)
            page.appendScript(code);
    }

    // -- TABLE ----------------------------------------------------------------
    /**
     * @param list JList
     * @return String
     */
    private String getTableProps(HTMLPage page, JList list) {

        // Example: for a list named list1 the result is ' id="list1Table" class="listtable"', with
        // a leading space so it can follow other attributes in the table tag.
        FormattedStringBuffer props = new FormattedStringBuffer();
        props.append(" id=\"");
        props.append(page.getComponentName(list));
        props.append("Table\"");

        String classes = "listtable";
        // append component classes if any.
        if (classes.length() != 0) {
            props.append(" class=\"");
            props.append(classes);
            props.append("\"");
        }
        return props.toString();
    }

    /** Creates table rows; gives the context menus they open */
    protected Set appendTableBody(HTMLPage output, JList list)
        throws Exception {
        // A LinkedHashSet keeps one entry per distinct menu, so a popup shared by many rows is
        // rendered only once, and it keeps the order in which rows first used each menu.
        Set contextMenus = new LinkedHashSet();
        
        boolean dynamicEventsEnabled = AjaxSwingUIManager.dynamicEventsEnabled(output, list);
        
        if (TraceMgr.getCutoffLevel() > 5)
            TraceMgr.trace(this, "Rendering table "+output.getComponentName(list)+", dynamicEventsEnabled = "+dynamicEventsEnabled);

        JFileChooser parentFileChooser = null;
        
        // TBODY
        output.append("<tbody>");
        // Foreach row
        for (int row = 0; row < list.getModel().getSize(); row++) {
            // TR
            output.append("<tr id=\"");
            output.append(output.getComponentName(list));
            output.append("_");
            // A row id is the component name, an underscore and the model index, e.g. list1_3 for
            // the fourth element.
            output.append(row);
            output.append("\"");

            // Row classes alternate by index: index 0 gets row-odd, index 1 gets row-even, and so
            // on.
            String rowClass = (row % 2 == 0 ? "row-odd" : "row-even");
            // A selected row gets tableSelRow plus its stripe class in one class attribute;
            // clearing rowClass stops a second class attribute from being written below.
            if (list.isSelectedIndex(row)) {
                output.append(" class=\"tableSelRow ");
                output.append(rowClass);
                output.append("\" ");
                rowClass = null;
            }

            output.append(" onMouseDown=\"return tableClick(this,event)\"");
            if (rowClass != null) {
                output.append(" class=\"");
                output.append(rowClass);
                output.append("\" ");
            }

            // This is called while the tr start tag is still open, before the style attribute and
            // the closing '>'. Its return value, which may be null, is collected so the menu can
            // be rendered after the table.
            contextMenus.add(appendContextMenu(output, list, row, dynamicEventsEnabled));

            // A positive fixed cell height on the JList becomes an inline row height in pixels.
            // The JList default of -1, or zero, leaves the row without a height style.
            if (list.getFixedCellHeight() > 0) {
                output.append(" style=\"height:" + list.getFixedCellHeight());
                output.append("px\"");
            }
            output.appendln(">");
            // TD
            for (int col = -1; col < 1; col++) {
                // The loop covers col -1 and 0, and only col 0 renders, so each row holds exactly
                // one cell.
                if (col != -1) {
                    renderCell(output, list, row);
                }
            }
            output.endTableRow();
        } // next row
        output.append("</tbody>");
        return contextMenus;
    }

    protected void appendTableFooter(HTMLPage page, JList list) {
        String compName = page.getComponentName(list);

        // Hidden field to share the selected row index with the servlet.
        page.append("<input type=hidden id=\"");
        // With no selection (index -1) the value attribute is left out entirely, so the field
        // carries no value.
        page.append(compName);
        page.append("Value\" name=\"");
        page.append(compName);
        if (list.getSelectedIndex() != -1) {
            page.append("\" value=\"");
            page.append(list.getSelectedIndex());
        }
        page.appendln("\">");

        // Hidden field to indicate table is table based
        page.append("<input type=hidden id=\"");
        page.append(compName);
        page.append("Type\" name=\"");
        page.append(compName);
        page.append("\" value=\"");
        // The Type field marks this list as rendered in table form.
        page.append("TABLEBASED");// table based
        page.appendln("\">");

        // Register table at initialization
        FormattedStringBuffer script = new FormattedStringBuffer();
        // The script calls tableInit with the component name, e.g. tableInit('list1').
        script.append("tableInit('");
        script.append(compName);
        script.appendln("')");
        if (script.length() > 0) {
            page.appendScript(script.toString());
        }
    }

    /** Render a table cell */
    protected void renderCell(HTMLPage page, JList list, int row) {

        // renderingTableCell is saved and restored at the end, so a cell rendered inside another
        // table cell leaves the outer flag as it was.
        boolean isRenderingTableCell =
            page.getRenderContext().renderingTableCell;
        page.getRenderContext().renderingTableCell = true;
        // tableCol is fixed at 1 because a list has a single column, and tableRow carries the
        // model index for components rendered in this cell.
        page.getRenderContext().tableCol = 1;
        page.getRenderContext().tableRow = row;

        Object rawValue = list.getModel().getElementAt(row);

        Object colorize = list.getClientProperty("ajaxswing.action.colorize");

        if (colorize != null && colorize instanceof Boolean) {
            colorize = (Boolean) colorize;
        }

        Object value = rawValue;
        // When the colorize client property is Boolean.TRUE, the raw model element is rendered
        // directly and the list's cell renderer is bypassed. Otherwise the renderer's component is
        // used, with the selection state passed in and focus always false.
        if (!Boolean.TRUE.equals(colorize)) {
            value =
                    list.getCellRenderer().getListCellRendererComponent(list,
                                                                        rawValue,
                                                                        row,
                                                                        list.isSelectedIndex(row),
                                                                        false);
        }
        // If value is a Java component.
        if (value instanceof Component || value instanceof Icon) {
            // A renderer component or an Icon is rendered by the page renderer inside a nowrap
            // cell with class tableListElementContent. A failure is traced and not rethrown, so
            // one bad cell does not abort the list.
            try {

                StringBuffer propsBuf = new StringBuffer();
                propsBuf.append(" style='");
                propsBuf.append("white-space:nowrap;");
                propsBuf.append("'");
                propsBuf.append(" class='tableListElementContent'");
                page.beginTableCell(propsBuf.toString());
                page.getPageRenderer().renderComponent(page, value);
                page.endTableCell();
            } catch (Exception ex) {
                TraceMgr.trace("page.getPageRenderer().renderComponent(page, value)",
                               ex);
            }
        } else {
            // value is something else. May be String, date, numeric, etc.
            renderCellValue(page, list, value);
        }
        // Restores the outer flag saved at the start of this method.
        page.getRenderContext().renderingTableCell = isRenderingTableCell;
    }

    /** Render a given cell value */
    protected void renderCellValue(HTMLPage page, JList list, Object value) {
        StringBuffer propsBuf = new StringBuffer();
        propsBuf.append(" style='");
        propsBuf.append("white-space:nowrap;");
        propsBuf.append("'");
        page.beginTableCell(propsBuf.toString());

        // Cell is not itself a Java component
        if (value == null) {
            // A null or blank value becomes &nbsp; so the cell still gets a visible height in the
            // browser.
            page.append("&nbsp;"); // Ensure cell is rendered.
        } else {
            // value is String
            String strValue = updateCellValue(value.toString().trim());
            // The text is trimmed before updateCellValue, and an empty result, as from "   ", is
            // written as &nbsp; just like null.
            if (strValue.length() == 0) 
                page.append("&nbsp;"); // Ensure cell is rendered.
            else
                page.append(strValue);
        }
        // Terminate cell.
        page.endTableCell();
    }

    @Override
    protected String updateCellValue(String rawValue, boolean isHtmlText) {
        FormattedStringBuffer buffer = new FormattedStringBuffer();

        // HTML text is added through appendText, and then each newline becomes <br/>. Empty HTML
        // text becomes &nbsp;. Non-HTML text is appended unchanged.
        if (isHtmlText) {
            // For example, HTML text a\nb comes out as a<br/>b once the newline is replaced below.
            buffer.appendText(rawValue);

            // Text contains newlines
            buffer.replaceAll("\n", "<br/>");
            if (buffer.length() == 0)
                buffer.append("&nbsp;"); // Ensure cell is rendered.
        } else {
            buffer.append(rawValue);
        }

        return buffer.toString();
    }

    @Override
    protected void preRenderComponent(HTMLPage page, JList list) {

        Object value = list.getClientProperty("ajaxswing.action.copy");

        // The copy action is one-shot. It runs only when the client property is Boolean.TRUE, and
        // the property is reset to FALSE below so later renders do not copy again.
        if (value != null && value instanceof Boolean && ((Boolean)value).booleanValue()) {
            
            String copyText = getSelectedItemsString(list);
            
            // Backslashes are escaped first so the backslashes added for quotes and newlines are
            // not doubled. For example, the text a"b becomes a\"b inside the JavaScript string
            // literal.
            copyText = StringUtilities.replaceAll(copyText, "\\", "\\\\");
            copyText = StringUtilities.replaceAll(copyText, "\"", "\\\"");
            copyText = StringUtilities.replaceAll(copyText, "\n", "\\n");
            page.appendScript("copyToClipboard(\"" + copyText + "\");");
            list.putClientProperty("ajaxswing.action.copy", Boolean.FALSE);
        }
    }

    @Override
    protected void renderComponentPartialUpdate(HTMLPage page, JList list)
        throws Exception {
        // A partial update sends only header scripts: the row-diff script and, when enabled, the
        // autoscroll call. No table HTML is re-rendered.
        page.appendHeaderScript(getUpdateJavaScriptCode(page, list));
        String code = getScrollUpdateJavaScriptCode(page, list);
        if (code.trim().length() > 0)
            page.appendHeaderScript(code);
    }

    protected String getScrollUpdateJavaScriptCode(HTMLPage page, JList list)
        throws Exception {

        String compName = page.getComponentName(list);

        // Autoscroll is on by default, and only a Boolean value of the ajaxswing.action.autoscroll
        // client property can switch it off.
        boolean autoscroll = true;
        Object scrollProperty =
            list.getClientProperty("ajaxswing.action.autoscroll");
        if (scrollProperty != null && scrollProperty instanceof Boolean) {
            autoscroll = (Boolean) scrollProperty;
        }

        // Schedule autoscroll of the table
        FormattedStringBuffer script = new FormattedStringBuffer();

        if (autoscroll) {
            // The call is delayed by 50 ms and guarded by a typeof check, so pages without
            // doTableAutoscroll raise no script error.
            script.append("setTimeout(\"if(typeof doTableAutoscroll == 'function') doTableAutoscroll('" +
                          compName + "');\", 50);");
        }
        return script.toString();
    }

    protected String getUpdateJavaScriptCode(HTMLPage page, JList list)
        throws Exception {

        List delitems = new ArrayList();
        List updateitems = new ArrayList();
        List additems = new ArrayList();

        // Each UpdatePacket carries the model index as its id, a change type and the element's new
        // data.
        List stateList = getComponentStateUpdate(page, list);

        for (int i = 0; i < stateList.size(); i++) {

            UpdatePacket packet = (UpdatePacket)stateList.get(i);
            int index = packet.getId();

            String rawValue = packet.getData().toString();
            // The value goes through the same updateCellValue as a full render, and then its
            // backslashes are doubled so the text survives inside a JavaScript string.
            String value = updateCellValue(rawValue);
            
            //escape all backslashes in JS string:
            value = StringUtilities.replaceAll(value, "\\", "\\\\");

            // packet types: 3 = remove, 2 = update, 1 = add
            if (packet.getType() == 3) {
                delitems.add(new ListItem(index, value));
            } else if (packet.getType() == 2) {
                updateitems.add(new ListItem(index, value));
            } else if (packet.getType() == 1) {
                // An added row whose value is blank or &nbsp; gets a fixed 14px row height.
                String rowStyle =
                    (value.equals("&nbsp;") || (value.trim().length() == 0)) ? "height:14px;line-height:14px;" :
                    "";

                String cellStyle = " style='white-space:nowrap;'";
                // The context menu code for an added row has its double quotes escaped so it can
                // be embedded in a double-quoted string.
                String contextMenu = getContextMenuCode(page, list, index);                
                contextMenu = StringUtilities.replaceAll(contextMenu, "\"", "\\\"");
                
                // Added rows carry their own row style, cell style and context menu, while updated
                // and removed rows need only an index and a value. Packets of any other type are
                // dropped.
                additems.add(new ListItem(index, value, rowStyle, cellStyle,
                                          contextMenu));
            }
        }

        // The template receives componentName and the three item lists under these keys, and the
        // ListItem getters expose each item's fields to it.
        Map rootMap = new HashMap();

        rootMap.put("componentName", page.getComponentName(list));
        rootMap.put("additems", additems);
        rootMap.put("updateitems", updateitems);
        rootMap.put("delitems", delitems);

        String templateName =
            "default-component/com.syveza.ajaxswing.rendering.html.DefaultJListTableRenderer.html";
        // The template is looked up by its fixed name in the shared engine configuration on every
        // call.
        freemarker.template.Template template =
            TemplateEngine.getInstance().getConfiguration().getTemplate(templateName);
        StringWriter writer = new StringWriter();

        template.process(rootMap, writer);

        return writer.toString();
    }

    /**
     * Holds one changed row for the update template. The two-argument constructor sets row style,
     * cell style and context menu to empty strings, which is what updated and removed rows use.
     */
    public class ListItem {
        private int index;
        private String value;
        private String rowStyle;
        private String cellStyle;
        private String contextMenu;

        public ListItem(int index, String value) {
            this(index, value, "", "", "");
        }

        public ListItem(int index, String value, String rowStyle,
                        String cellStyle, String contextMenu) {
            this.index = index;
            this.value = value;
            this.rowStyle = rowStyle;
            this.cellStyle = cellStyle;
            this.contextMenu = contextMenu;
        }

        public int getIndex() {
            return index;
        }

        public String getValue() {
            return value;
        }

        public String getRowStyle() {
            return rowStyle;
        }

        public String getCellStyle() {
            return cellStyle;
        }

        public String getContextMenu() {
            return contextMenu;
        }
    }
    
}
