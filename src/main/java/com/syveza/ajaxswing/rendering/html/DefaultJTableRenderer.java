/*
 * Renders a Swing JTable as HTML for the browser. The output is a wrapper div holding a
 * fixed-layout table with column widths, a header row, the body rows of the current page and
 * optional page links, followed by hidden form fields for selection, filter and sort state and a
 * closing init script. renderComponent drives the whole pass, and the page window from
 * getJTableData decides which rows are written and whether page links run along a bottom row or
 * down a vertical strip beside the table. While the body is written, several flags on the page's
 * shared render context are switched and later put back, so nested cell renderers see
 * table-specific settings. Context menus opened by rows are gathered during the body pass and
 * written once after the table.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.TableUtils;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.TableSupport;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renderer for JTable components; it has no fields, so all per-pass data travels in the page's
 * render context and in a JTablePaginationData object.
 */
public class DefaultJTableRenderer extends AbstractHTMLComponentRenderer {

    /**
     * Writes the table in a fixed order: wrapper div attributes, the optional vertical scroller
     * div, hidden filter and sort fields, then the table with colgroup, header, body and
     * horizontal page row. After that come the footer fields and script, the vertical page strip,
     * the collected context menus and popup children, and the closing div. The component must be a
     * JTable two levels below a container whose rectangle gives the display size; any other object
     * fails with AjaxSwingException.
     */
    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        if ( ! (component instanceof JTable ) )
            throw new AjaxSwingException("DefaultJTableRenderer error: given component is not JTable");
        JTable table = (JTable) component;
        String name = page.getComponentName(table);
        page.append("<div class=\"table-wrapper\" id=\"").append(name).append("\" dynamicEventsEnabled=\"");

        boolean dynamicEventsEnabled = AjaxSwingUIManager.dynamicEventsEnabled(page, table);
        page.append( dynamicEventsEnabled ? "true" : "false").append("\"");
        // The grandparent, normally the scroll pane around the viewport, supplies the visible area
        // used to size the wrapper and, later, the page strip.
        Container tableContainer = table.getParent().getParent();
        Rectangle viewportRect = page.getPageRenderer().getComponentRect(page, tableContainer);
        if( dynamicEventsEnabled ){
            // With dynamic events on, the wrapper takes the container's size less 18 pixels of
            // width, e.g. a 400x300 rectangle gives width 382px and height 300px.
            page.append(" style=\"width:").append((viewportRect.width - 18)).append("px;").append("height:")
                    .append(viewportRect.height).append("px;\" ");
        }

        // Only a String client property "cssClass" adds a class attribute; values of other types
        // are ignored.
        Object cssClass = table.getClientProperty("cssClass");
        if(cssClass instanceof String){
            page.append(" class=\"").append((String)cssClass).append("\" ");
        }

        page.getPageRenderer().appendCommonAttributes(page, table);
        
        // Row -1 marks this handler as belonging to the whole table rather than to one row.
        appendDynamicContextMenu(page, table, -1);
        
        page.append(" singleSelection=\"");
        boolean singleRowSelection = isSingleRowSelection(table);
        page.append(singleRowSelection ? "true" : "false" ).appendln("\">");

        // Computed before any table markup, because the page count decides the scroller div,
        // whether client sorting and filters apply, and the table's class list.
        JTablePaginationData tableData = getJTableData(page, table);
        // This is a JScrollPane scroller/wrapper for TABLEs with pagination and vertical pages
        if(tableData.isPagable() && tableData.pageCount > 1 && tableData.pagesVertical){
            page.append("<div style=\"overflow:auto;overflow-y:hidden;"); // disable vertical scrolling
            // The scroller gets the same width-minus-18 size as the wrapper and the id
            // "<name>_scroll"; its closing tag is written after the footer, under the same
            // page-count test.
            page.append("width:").append((viewportRect.width - 18)).append("px;")
                .append("height:").append(viewportRect.height).append("px;")
                .append("position:absolute;left:0px;top:0px;\" id=\"" + name + "_scroll\" class=\"tableScroller\">");
        }

        // javascript sorting is only used when the table is not pagable
        boolean isSortable = !tableData.isPagable() && isSortable(page, table );

        // Saved so the two flags can be changed just for beginTable and restored straight after
        // it, leaving the rest of the pass with the caller's settings.
        boolean oldPreserveHeight = page.getRenderContext().preserveHeight;
        boolean oldAppendId = page.getRenderContext().appendElementId;
        TableColumnModel colModel = table.getColumnModel();
        // Built once and reused: it is passed to beginTable and also searched by
        // appendTableFilterHiddens for the "filtered" class.
        String props = getTableProps(page, table, tableData);
        // hidden form fields holding the filter and sort state
        if(!tableData.isPagable()){
            appendTableFilterHiddens(page, table, props);
            appendTableSortHiddens(page, table, props);
        }

        // Height preservation is on and element ids are off only while the table element opens;
        // the table's id is already in the props string.
        page.getRenderContext().preserveHeight = true;
        page.getRenderContext().appendElementId = false;

        page.beginTable(0, 0, props, component, "table-layout:fixed");

        page.getRenderContext().preserveHeight = oldPreserveHeight;
        page.getRenderContext().appendElementId = oldAppendId;

        appendColumnWidths(page, table);
        if (table.getTableHeader() != null)
            appendTableHeader(page, table, isSortable);
        // The body rows are written at indent 0, and the old indent is put back before endTable.
        int oldIndent = page.getIndent();
        page.setIndent(0);
        boolean oldIgnoreBackgroundColor = page.getRenderContext().ignoreBackgroundColor;
        boolean oldUseComponentNames = page.getRenderContext().useComponentNames;
        JTable oldTableObject = page.getRenderContext().tableObject;
        String oldTableName =  page.getRenderContext().tableName;

        // Cell renderers reached from appendTableBody read these context fields: background colors
        // are ignored, component names are not used, and the table and its name are published; all
        // four are restored only after the footer and vertical strip.
        page.getRenderContext().ignoreBackgroundColor = true;
        page.getRenderContext().useComponentNames = false;
        page.getRenderContext().tableObject = table;
        page.getRenderContext().tableName = NameUtils.getComponentName(table);

        appendTableBody(page,table,colModel,tableData);

        // The pagination row is only used for horizontal page mode (vertical pages are rendered separately)
        if(!tableData.pagesVertical){
            appendPaginationRow(page, table, tableData);
        }

        page.setIndent(oldIndent);
        page.endTable();
        appendTableFooter(page,table, isSortable, tableData);
        // The scroller div is closed first, so the vertical page strip sits beside it in the
        // wrapper rather than inside the scrolled area.
        if(tableData.isPagable() && tableData.pagesVertical){
            if(tableData.pageCount > 1)
                page.append("</div>"); // scroller div
            appendPaginationVertical(page, table, tableData);
        }
        page.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
        page.getRenderContext().useComponentNames = oldUseComponentNames;
        page.getRenderContext().tableName = oldTableName;
        page.getRenderContext().tableObject = oldTableObject;
        // the rows' context menus, each written once, after the table whose rows open them
        for(Iterator i = tableData.contextMenus.iterator(); i.hasNext();){
            RenderUtils.renderContextMenu(page, table, (JPopupMenu) i.next());
        }
        // Popup menus added to the table as child components go through the document renderer,
        // separately from the row menus above.
        for(int i = 0; i < table.getComponentCount(); i++){
            if(table.getComponent(i) instanceof JPopupMenu){
                page.getDocumentRenderer().renderComponent(page, table.getComponent(i) );
            }
        }

        page.appendln("</div>");
    }

    /**
     * The y and height come from getCellRect with column -1, then x and width are replaced by the
     * table's inner area, e.g. a 500-pixel table with insets of 1 on each side gives x 1 and width
     * 498. Rows outside 0..rowCount-1 throw IndexOutOfBoundsException.
     */
    public Rectangle getRowBounds(JTable table, int row) {
        checkRow(table, row);
        Rectangle result = table.getCellRect(row, - 1, true);
        Insets i = table.getInsets();
        result.x = i.left;
        result.width = table.getWidth() - i.left - i.right;
        return result;
    }

    /**
     * Accepts 0 <= row < rowCount; for a 5-row table, -1 and 5 both throw, with the messages "-1 <
     * 0" and "5 >= 5".
     */
    protected void checkRow(JTable table, int row) {
        if (row < 0) throw new IndexOutOfBoundsException(row + " < 0");
        if (row >= table.getRowCount())
            throw new IndexOutOfBoundsException(row + " >= " + table.getRowCount());
    }

    /**
     * Writes one tr per view row from firstRow to lastRow inclusive; for an empty table lastRow is
     * -1 and nothing is written. Each row's id is "<name>_<row>" with the view row index.
     */
    protected void appendTableBody(HTMLPage page, JTable table, TableColumnModel colModel, JTablePaginationData tableData) throws Exception {
        boolean dynamicEventsEnabled = AjaxSwingUIManager.dynamicEventsEnabled(page, table);
        String componentName = page.getComponentName(table);
        if(TraceMgr.getCutoffLevel() > 5)
            TraceMgr.trace(this, "Rendering table " + componentName + ", dynamicEventsEnabled = " + dynamicEventsEnabled);
        // Non-null only when the table sits inside a JFileChooser; each row then also gets a
        // double-click handler.
        JFileChooser parentFileChooser = (JFileChooser)SwingUtilities.getAncestorOfClass(JFileChooser.class, table);

        // Render the rows of the current page
        for(int row = tableData.firstRow; row <= tableData.lastRow; row++){
            page.append("<tr id=\"").append(componentName).append("_").append(row).append("\"");
            // Classes count rows from one, so view row 0 is "row-odd" and row 1 is "row-even".
            String rowClass = row %2 == 0 ? "row-odd" : "row-even";
            if( table.getRowSelectionAllowed() ){
                // A selected row folds the parity class into its selected class and clears
                // rowClass, so the later class attribute is not written a second time.
                if( table.isRowSelected(row) ){
                    page.append(" class=\"tableSelRow ").append(rowClass).append("\" ");
                    rowClass = null;
                }
                // Written for every row whenever row selection is allowed, whether or not the row
                // is selected.
                page.append(" onMouseDown=\"return tableClick(this,event)\"");
            }
            // The returned menu goes into a set, so a menu shared by many rows is rendered just
            // once after the table.
            JPopupMenu contextMenu = appendContextMenu(page, table, row, dynamicEventsEnabled);
            if(contextMenu != null)
                tableData.contextMenus.add(contextMenu);
            if(parentFileChooser != null)
                appendFileChooserHandler(page, table, row, parentFileChooser);

            if(rowClass != null){
                page.append(" class=\"").append(rowClass).append("\" ");
            }

            // Each row uses its own height, so rows with individual heights keep them in the
            // browser.
            page.append(" style=\"height:").append(table.getRowHeight(row)).append("px\"").appendln(">");
            // Iterates view columns; renderCell maps each one to its model column.
            for(int col = 0; col < colModel.getColumnCount(); col++){
                renderCell(page, table, row, col);
            }
            page.endTableRow();
        }
    }

    /**
     * Written only when the page shows fewer rows than the table holds, e.g. rows 0..8 of 100. The
     * hidden "<name>_pagination" field returns that range as "first,last", here "0,8", in the form
     * getJTableData(JTable, String) parses.
     */
    private void appendPaginationRow(HTMLPage page, JTable table, JTablePaginationData tableData){
        String componentName = page.getComponentName(table);
        if( (tableData.lastRow - tableData.firstRow + 1) < table.getRowCount()) {
            // Its 16-pixel height is the space getJTablePaginationData reserves by subtracting 16
            // from the visible height in horizontal mode.
            page.appendln("<tr style=\"height:16px\">").append("<td colspan=").append(table.getColumnCount()).append(" class='tablePages'><div>");
            appendPages(page, table, componentName, tableData);
            page.append("<input type='hidden' name='").append(componentName)
                    .append("_pagination' value='").append(tableData.firstRow).append(",").append(tableData.lastRow).append("'>");
            page.append("</div></td>");
            page.endTableRow();
        }
    }

    /**
     * Vertical counterpart of appendPaginationRow, written after the table as a 16-pixel-wide
     * absolutely positioned strip, with the same hidden range field.
     */
    private void appendPaginationVertical(HTMLPage page, JTable table, JTablePaginationData tableData){
        String componentName = page.getComponentName(table);
        if( (tableData.lastRow - tableData.firstRow + 1) < table.getRowCount()) {
            page.append("<div style=\"width:16px;z-index:1001;");
            page.append("position:absolute;left:");
            Container tableContainer = table.getParent().getParent();
            Rectangle viewportRect = page.getPageRenderer().getComponentRect(page, tableContainer);
            // The strip's left edge is the container width minus 18, the same width given to the
            // wrapper and scroller, e.g. 382px for a 400-pixel container.
            page.append((viewportRect.width - 18)).append("px;height:" + viewportRect.height + "px;top:0px");
            page.appendln("\" class=\"tablePagesVertical\">");
            appendPages(page, table, componentName, tableData);
            page.append("<input type='hidden' name='").append(componentName)
                    .append("_pagination' value='").append(tableData.firstRow).append(",").append(tableData.lastRow).append("'>");
            page.append("</div>");
        }
    }

    /**
     * Returns pagination data for the Table from the string provided. String has this format: firstRow,lastRow
     */
    public static JTablePaginationData getJTableData(JTable table, String requestParamValue){
        // Parses "first,last" into row bounds, e.g. "20,29" gives firstRow 20 and lastRow 29,
        // while null selects every row. Page count, page size and current page stay 0, so
        // isPagable() reports false. A value without a comma throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        JTablePaginationData paginationData = new JTablePaginationData();
        if(requestParamValue == null){
            paginationData.firstRow = 0;
            paginationData.lastRow = table.getRowCount() - 1;
        }else{
            String[] values = requestParamValue.split(",");
            paginationData.firstRow = Integer.parseInt(values[0]);
            paginationData.lastRow = Integer.parseInt(values[1]);
        }
        return paginationData;
    }
    
    /**
     * Returns pagination data for the table. Meaning, what is the current page, firstRow, lastRow, etc.
     * If the table is not pagable then the result will always be: firstRow = 0, lastRow = table.getRowCount() - 1, currentPage = 0, pageCount = 1, rowsPerPage = table.getRowCount()
     * which essentially means, that when not pagable, all rows are always rendered, but no paging will happen.
     */
    public static JTablePaginationData getJTableData(HTMLPage page, JTable table) {
        JTablePaginationData paginationData = new JTablePaginationData();
        // A "pagable" property is a string read through Boolean.valueOf, so only "true" in any
        // letter case turns paging on; with no property, the agent's default table pagination
        // setting applies.
        Object value = page.getClientAgent().getComponentProperty(table, "pagable");
        if(value == null) // no property was set, use defaults
            value = page.getClientAgent().getProps().isDefaultTablePagination();
        else
            value = Boolean.valueOf((String)value);
        if(!(Boolean) value) {
            paginationData.firstRow = 0;
            paginationData.lastRow = table.getRowCount() - 1;
            paginationData.currentPage = 0;
            paginationData.pageCount = 1;
            paginationData.rowsPerPage = table.getRowCount();
            return paginationData;
        }
        // Even with paging on, this result collapses to a single page holding all rows when
        // everything fits in the visible area.
        paginationData = getJTablePaginationData(table);
        
        return paginationData;
    }

    /**
     * Derives the page window from the table's visible rectangle: the page size is how many rows
     * fit, the first row is the one at the top of the view, and page count and current page follow
     * from these. For example, 100 rows of height 20 in a 200-pixel vertical view give 10 rows per
     * page and 10 pages; a view starting at y 800 shows rows 40..49 as page index 4.
     */
    public static JTablePaginationData getJTablePaginationData(JTable table) {
        JTablePaginationData paginationData = new JTablePaginationData();
        // Vertical page links are chosen only for a table in a viewport inside a JScrollPane;
        // otherwise the links go in a bottom row.
        paginationData.pagesVertical = (table.getParent() instanceof JViewport) && (((JViewport)table.getParent()).getParent() instanceof JScrollPane);
        // get this container's size and rowHeight so we can figure out how much to render
        Rectangle visibleRect = table.getVisibleRect();
        Point point = visibleRect.getLocation();
        // NOTE: table.rowAtPoint(point) returns exact row of the Y in at point.
        // table.rowAtPoint(point) returns -1 when no row lies at the point
        paginationData.firstRow = Math.max(0, table.rowAtPoint(point)); // this is the first row in the current visible part of JTable.
        // A zero row height would divide by zero, so one row per page is assumed in that case.
        paginationData.rowsPerPage = (table.getRowHeight() == 0) ? 1 : visibleRect.height / table.getRowHeight(); // num of rows visible in the current visible view with rowHeight;
        // make sure rowsPerPage is at least 1 :
        if(paginationData.rowsPerPage == 0)
            paginationData.rowsPerPage = 1;

        // make sure firstRow is correct if last row is visible.
        boolean isLastRowVisible = false;
        if(paginationData.rowsPerPage < table.getRowCount()){
            // Compares the bottom of the view with the y of the rectangle for index rowCount, one
            // past the last row; when the view reaches it, the page is pinned to the end of the
            // data.
            isLastRowVisible = (visibleRect.y + visibleRect.height) >= table.getCellRect(table.getRowCount(), -1, true).y;
            if(!paginationData.pagesVertical) { // reserve room for HORIZONTAL pagination
                // Horizontal mode leaves 16 pixels for the pagination row, so a 200-pixel view
                // with 20-pixel rows holds 9 rows instead of 10.
                paginationData.rowsPerPage = Math.max((visibleRect.height - 16)/table.getRowHeight(), 1); // rows per page without the pagination row
                // make sure rowsPerPage is at least 1 :
                if(paginationData.rowsPerPage == 0)
                    paginationData.rowsPerPage = 1;
            }
            if(isLastRowVisible){
                // Scrolled to the bottom, the last page is filled backwards: 100 rows at 9 per
                // page start at row 91 rather than at a page boundary.
                paginationData.firstRow = Math.max(table.getRowCount() - paginationData.rowsPerPage, 0); // firstRow based on last row visible on last page
            }
        }
        paginationData.lastRow = Math.min(paginationData.firstRow + paginationData.rowsPerPage - 1, table.getRowCount() - 1); // this is the last rendered row on current page
        // The page count is the ceiling of rows over page size: 100 rows at 9 per page give 11
        // full pages plus 1 for the leftover row, 12 in all.
        int leftowerPage = table.getRowCount()%paginationData.rowsPerPage == 0? 0 : 1; // an extra page for leftower rows after pagination
        paginationData.pageCount = Math.max(1, table.getRowCount()/paginationData.rowsPerPage + leftowerPage); // total page count of data
        // A view pinned to the bottom always counts as the last page, even when firstRow is not a
        // multiple of the page size (91 / 9 would give 10, not 11).
        paginationData.currentPage = isLastRowVisible ? paginationData.pageCount-1 : paginationData.firstRow/paginationData.rowsPerPage ; // current page of data
        // One page or fewer means no paging, so the result becomes the same as the non-pagable one
        // and all rows are rendered.
        if(!paginationData.isPagable()){
            paginationData.firstRow = 0;
            paginationData.lastRow = table.getRowCount() - 1;
            paginationData.currentPage = 0;
            paginationData.pageCount = 1;
            paginationData.rowsPerPage = table.getRowCount();
        }
        return paginationData;
    }

    /**
     * Writes a previous arrow, a window of numbered pages around the current one, links to the
     * first and last pages when they fall outside the window, blank spacers for skipped ranges,
     * and a next arrow. Each link takes 17 pixels of the strip, and two slots are kept for the
     * arrows. Tracing 12 pages, current 0 and a 200-pixel vertical container: 200/17 = 11 minus 2
     * gives 9 slots and window 0..8. The last-page link trims it to 0..7 and the spacer to 0..6,
     * so the links read prev, 1..7, blank, 12, next.
     */
    protected void appendPages(HTMLPage page, JTable table, String componentName, JTablePaginationData tableData){
        int currentPage = tableData.currentPage;
        int pageCount = tableData.pageCount;
        int maxPagesToShow = 0;
        if(tableData.pagesVertical){
            Container tableContainer = table.getParent().getParent();
            Rectangle viewportRect = page.getPageRenderer().getComponentRect(page, tableContainer);
            maxPagesToShow = Math.max((viewportRect.height)/17, 1) - 2;
        }else{
            maxPagesToShow = Math.max((table.getVisibleRect().width)/17, 1) - 2;
        }
        appendPageLink(page, table, currentPage - 1, false, componentName,"&nbsp;", tableData.pagesVertical ? "tablePageUp" : "tablePageLeft", tableData);
        int start = 0, end = 0;
        // In the first half the window starts half a window before the current page; in the second
        // half it ends half a window after it, so it leans toward whichever end is nearer.
        if(currentPage < pageCount/2){
            start = Math.max(0, currentPage - maxPagesToShow/2);
            end = Math.min(start + maxPagesToShow - 1, pageCount - 1);
        }else{
            end = Math.min(currentPage + maxPagesToShow/2, pageCount - 1);
            start = Math.max(0, end - maxPagesToShow + 1);
        }
        // When the window does not begin at page 0, its first slot is given to a link to page 1.
        if(start > 0){
            appendPageLink(page, table, 0, 0 == currentPage, componentName, String.valueOf(1), null, tableData);
            start++;
        }
        // A disabled spacer (index -1) takes one more slot when pages are skipped after page 1,
        // but only if the window still keeps more than three pages.
        if(start > 1 && end - start > 2){
            appendPageLink(page, table, -1, false, componentName, "&nbsp;", null, tableData);
            start++;
        }
        // The last slot likewise becomes a link to the final page, and the slot before it becomes
        // a spacer when pages are skipped before that link.
        boolean showEnd = end < pageCount - 1;
        if(showEnd)
            end--;
        boolean showEndBlank = end < pageCount - 2 && end - start > 2;
        if(showEndBlank)
            end--;
        for(int i = start; i <= end; i++){
            appendPageLink(page, table, i, i == currentPage, componentName, String.valueOf(i+1), null, tableData);
        }
        if(showEndBlank)
            appendPageLink(page, table, -1, false, componentName, "&nbsp;", null, tableData);
        if(showEnd)
            appendPageLink(page, table, pageCount-1, pageCount-1 == currentPage, componentName, String.valueOf(pageCount-1+1), null, tableData);
        // Once the table's last row is on this page, pageCount + 1 is passed so the next arrow is
        // disabled; otherwise it points to the following page.
        appendPageLink(page, table, tableData.lastRow == table.getRowCount() - 1? tableData.pageCount + 1 : currentPage + 1, false, componentName, "&nbsp;", tableData.pagesVertical ? "tablePageDown" : "tablePageRight", tableData);
    }

    /**
     * Appends a page link; enabled links request the data of the given page from the server.
     * @param paginationData gets other necessary info from the paginationData, such as PageCount, RowsPerPage. Note: this is NOT pageIndex.
     */
    protected void appendPageLink(HTMLPage page, JTable table, int pageIndex, boolean selected, String componentName, String readablePage, String additionalClass, JTablePaginationData paginationData){
        // Only 0 <= pageIndex < pageCount is enabled, so spacers and out-of-range arrows render as
        // inert links. The submitted value is the page's first row, pageIndex times rowsPerPage,
        // e.g. page index 3 at 9 rows per page sends 27 and gets the title "#4".
        boolean enabled = pageIndex >= 0 && pageIndex < paginationData.pageCount;
        if(enabled)
            page.append("<b onclick=\"return tableSubmitPageClick('/tablePageClick/").append(componentName).append('/').append(pageIndex*paginationData.rowsPerPage).append("')\"");
        else
            page.append("<b onclick=\"return false\"");
        page.append(" class=\"tablePage ");
        if(selected)
            page.append("tablePageSelected");
        page.append(" tablePage").append(enabled ? "Enabled" : "Disabled");
        if(additionalClass != null)
            page.append(" ").append(additionalClass);
        page.append("\"");
        if(enabled)
            page.append(" title='#" + (pageIndex + 1) + "'");
        page.append(">").append(readablePage).append("</b>");
    }

    /** Writes the row's context menu handler; gives the menu it opens, if any. */
    protected JPopupMenu appendContextMenu(HTMLPage page, JTable table, int row, boolean dynamicEventsEnabled) throws Exception {
        // A row with a menu opens it through tableRClick on right click. With no menu, an enabled
        // table for which AWTHelper.hasMoreThenTwoMouseListeners holds gets the server-side
        // handler instead, tagged with this row.
        JPopupMenu contextMenu = getRowContextMenu(table, row);
        if (contextMenu != null) {
            page.append(" onContextMenu=\"");
            page.append("return tableRClick(this, '").append(page.getComponentName(contextMenu)).append("', event);\"");
        }
        if(contextMenu == null &&
           AWTHelper.hasMoreThenTwoMouseListeners(table) &&
           table.isEnabled()){
            appendDynamicContextMenu(page, table, row);
        }
        return contextMenu;
    }
    
    
    /**
     * Add additional "on contextmenu" hidden handler for Table when there is no context menu.
     * This will result in a post event to catch server-side contextmenu on a table
     */
    private void appendDynamicContextMenu(HTMLPage page, JTable table, int row) {
        // The handler's attribute name comes first from the table's "mouseRightEventListener"
        // property, and otherwise from agent properties keyed by "mouseRightEventListener." plus
        // each mouse listener's class name, where a later listener with a setting overrides an
        // earlier one. The value "ignore", also the default, writes nothing.
        String eventRightHandlerName = "ignore";
        String listenerRight = (String)page.getClientAgent().getComponentProperty(table, "mouseRightEventListener");
        if( listenerRight != null){
            eventRightHandlerName = listenerRight;
        }else{
            MouseListener[] mouseListeners = table.getMouseListeners();
            for(int i = 0; i < mouseListeners.length; i++){
                String val = page.getClientAgent().getProps().getProperty("mouseRightEventListener." + mouseListeners[i].getClass().getName());
                if(val != null)
                    eventRightHandlerName = val;
            }
        }

        if( ! ("ignore".equals(eventRightHandlerName)) ){
            // The call passes the table name, the element and the row, which is -1 when the
            // handler sits on the wrapper div.
            page.append(" ").append(eventRightHandlerName).append("=\"return submitMouseMenuTableR('").append(NameUtils.getComponentName(table)).append("', this, event, ").append(row).append(")\" ");
        }
        
    }


    /**
     * A per-row menu from a TableSupport table takes precedence; otherwise the table's general
     * popup menu applies to every row.
     */
    public static JPopupMenu getRowContextMenu(JTable table, int row) {
        JPopupMenu contextMenu = null;
        if (table instanceof TableSupport) {
            contextMenu = ((TableSupport) table).getContextMenu(row);
        }
        if (contextMenu == null) {
            contextMenu = ComponentUtils.getPopupMenu(table);
        }
        return contextMenu;
    }

    /**
     * One col element per view column, sized from the column's inflated width less one pixel.
     */
    protected void appendColumnWidths(HTMLPage page, JTable table) {
        TableColumnModel model = table.getColumnModel();
        page.appendln("<colgroup>");
        page.increaseIndent();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            page.append("<col width=\"").append(page.getPageRenderer().getInflatedWidth(column.getWidth()) - 1).appendln("\">");
        }
        page.decreaseIndent();
    }

    /**
     * The table element's id is the component name plus "Table", and its class list always starts
     * with "table".
     */
    private String getTableProps(HTMLPage page, JTable table, JTablePaginationData tableData) {
        StringBuffer props = new StringBuffer();
        props.append(" id=\"");
        props.append(page.getComponentName(table));
        props.append("Table\"");

        String value,classes = "table";
        // The filter and client-sort classes are added only for tables that are not paged;
        // filtering also needs an IE or NS browser id and a "filtered" property other than
        // "false".
        if(!tableData.isPagable() && (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE ||
           page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_NS) ){
            value = page.getClientAgent().getComponentProperty(table, "filtered");
            if(value != null && !"false".equalsIgnoreCase(value))
                classes += " filtered";
        }
        // Yields something like "sortable-onload-3", or "" when the table is not client-sorted, in
        // which case nothing is added.
        value = tableData.isPagable() ? null :getSortTableClass(page, table);
        if(value != null && !value.equals("")){
            classes += " "+value;
        }
        if(classes.length() != 0)
            props.append(" class=\"").append(classes).append("\"");
        return props.toString();
    }
    
    /**
     * The model value is fetched by mapping the view row and column to model indexes, so sorting
     * and column reordering show the right data. The cell then takes one of three forms: a
     * component supplied by TableUtils, a Component or Icon value rendered directly, or escaped
     * text.
     */
    protected void renderCell(HTMLPage page, JTable table, int row, int col) throws Exception {
        TableColumn tableColumn = table.getColumnModel().getColumn(col);
        int modelCol = tableColumn.getModelIndex();
        Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row),modelCol);
        // The renderingTableCell flag is set for nested renderers and restored afterwards, so a
        // cell rendered inside another cell keeps its earlier setting.
        boolean oldRenderingTableCell = page.getRenderContext().renderingTableCell;
        page.getRenderContext().renderingTableCell = true;
        Component cellComponent = TableUtils.getCellComponent(table, row, col);
        if(TraceMgr.getCutoffLevel() >= 10){
            String compClass = cellComponent == null ? "null" : cellComponent.getClass().getName();
            TraceMgr.trace(this, "Cell component for ["+row+","+col+"] = " + compClass);
        }
        if(cellComponent != null){
            renderCellComponent(page, table, row, col, cellComponent);
        }else if(value instanceof Component || value instanceof Icon){
            page.getPageRenderer().renderComponent(page, value );
        }else{
            renderCellValue(page, table, row, col, value);
        }
        page.getRenderContext().renderingTableCell = oldRenderingTableCell;
    }
    
    protected void renderCellComponent(HTMLPage page, JTable table, int row, int col, Component comp) throws Exception {
        // The component is sized to its cell at the origin, two pixels narrower when wider than 2
        // (an 80-pixel cell gives 78), and validated so its layout matches that size before
        // rendering.
        Rectangle cellRect = table.getCellRect(row, col, false);
        cellRect.setLocation(0, 0);
        if(cellRect.width > 2)
            cellRect.width -= 2;
        comp.setBounds(cellRect.x, cellRect.y, cellRect.width, cellRect.height);

        if( comp instanceof Container && page.getPageRenderer().knownContainer(comp))
            AWTHelper.validateTree((Container) comp);
        comp.validate();



        page.beginTableCell(" style=\"overflow:hidden\" ");
        // The cell coordinates stay in the render context for the renderers below; they are not
        // reset after the cell.
        page.getRenderContext().tableRow = row;
        page.getRenderContext().tableCol = col;
        boolean oldPositionComponents = page.getRenderContext().positionComponents;
        // A cell with no area is rendered without component positioning; the earlier setting is
        // restored before the cell closes.
        if(cellRect.isEmpty())
            page.getRenderContext().positionComponents = false;
        // Editable cells with a distinct renderer component are written as an editor paired with
        // that renderer: the cell being edited gets the active editor and the others an in-place
        // editor, both given the click count to edit.
        if( (TableUtils.getClickCountToEdit(table, row, col) > 0) ) {
            Component rendererComp = TableUtils.getCellRendererComponent(table, row, col);
            
            if( rendererComp != null && rendererComp != comp ){
            
                rendererComp.setBounds(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
                if( rendererComp instanceof Container && page.getPageRenderer().knownContainer(rendererComp))
                    AWTHelper.validateTree((Container) rendererComp);
                rendererComp.validate();            

                // Clears the "positionRelative" flag from direct JComponent children of the
                // renderer, the same flag renderComponentInner puts on parented components.
                if(rendererComp instanceof JComponent)
                    for(int i = 0; i < ((JComponent)rendererComp).getComponentCount(); i++){
                        if(((JComponent)rendererComp).getComponent(i) instanceof JComponent)
                            ((JComponent)((JComponent)rendererComp).getComponent(i)).putClientProperty("positionRelative", null);
                    }
                if( row == table.getEditingRow() && col == table.getEditingColumn() ) {
                    RenderUtils.renderActiveEditor(page, null, comp, rendererComp, TableUtils.getClickCountToEdit(table, row, col));
                } else {
                    RenderUtils.renderInPlaceEditor(page, null, comp, rendererComp, TableUtils.getClickCountToEdit(table, row, col));
                }
            } else {
                renderComponentInner(page, comp);
            }            
        } else {
            renderComponentInner(page, comp);                
        }
        page.getRenderContext().positionComponents = oldPositionComponents;
        page.endTableCell();
    }
    
    private void renderComponentInner(HTMLPage page, Component comp) throws Exception {
        // Only components that already have a parent are flagged for relative positioning before
        // the page renderer draws them.
        if( comp.getParent() != null && comp instanceof JComponent ){
            ((JComponent)comp).putClientProperty("positionRelative", Boolean.TRUE);
        }
        page.getPageRenderer().renderComponent(page, comp);                            
    }    

    /**
     * Writes the value's trimmed toString as escaped text; null or whitespace-only values give a
     * non-breaking space, so the cell is never empty.
     */
    protected void renderCellValue(HTMLPage page, JTable table, int row, int col, Object value) {
        page.beginTableCell();
        if (value == null) {
            page.append("&nbsp;");
        } else {
            String sValue = value.toString().trim();
            if (sValue.length() == 0) {
                page.append("&nbsp;");
            } else {
                page.append(escapeAttribute(sValue));
            }
        }    	    	
        page.endTableCell();
    }
    
    /**
     * Writes the thead with one th per column. The row height is the tallest header cell, and
     * below 19 pixels the header text is kept on one line. Column text comes from the header
     * renderer's component, from a JLabel value or from toString, with a non-breaking space for a
     * null value.
     */
    protected void appendTableHeader(HTMLPage page, JTable table, boolean isSortable) throws Exception {
        JTableHeader header = table.getTableHeader();
        TableColumnModel model = header.getColumnModel();
        int maxHeight = 0;
        for (int i = 0; i < model.getColumnCount(); i++) {
            int headerColumnHeight = (int) header.getHeaderRect(i).getHeight();
            if(headerColumnHeight > maxHeight)
                maxHeight = headerColumnHeight;
        }
        page.appendln("<thead>");
        page.append("<tr");
        page.append(" class=\"tableHeader\"");
        if(maxHeight > 0)
            page.append(" style='height:" + maxHeight + "px;'");
        page.appendln(">");
        page.increaseIndent();
        for (int i = 0; i < model.getColumnCount(); i++) {
            int headerColumnWidth = (int) header.getHeaderRect(i).getWidth();
            int headerColumnHeight = (int) header.getHeaderRect(i).getHeight();
            if(isSortable){
                page.append("<th class=\"sortable\" ");
                page.append(" >");
            }else{
                if( !page.getClientAgent().isBrowserIE() ){
                    page.append("<th class=\"tableHeader\" ");
                    page.append("style=\"overflow:hidden;\" >");
                }else{
                    page.append("<th style=\"overflow:hidden;\"");
                    page.append(" >");
                }
            }

            if(page.getRenderContext().positionComponents){
                if(!page.getClientAgent().isBrowserIE()){
                    page.append("<div style=\"position:relative;width:100%;height:100%;overflow:hidden;\">");
                }
                else
                {
                    page.append("<div style=\"position:relative;width:100%;height:100%;\">");
                }
            }
            String headerText = "&nbsp;";
            Object value = model.getColumn(i).getHeaderValue();
            Component headerComponent = null; 
            if (value != null) {
                TableCellRenderer renderer = model.getColumn(i).getHeaderRenderer();
                if (renderer != null) {
                    // The renderer is asked for an unselected, unfocused cell in row -1, the
                    // header row.
                    headerComponent = renderer.getTableCellRendererComponent(table, value, false, false, -1, i);
                    if (headerComponent instanceof JLabel) {
                        headerText = ((JLabel)headerComponent).getText();
                    } else if (headerComponent instanceof AbstractButton) {
                        headerText = ((AbstractButton)headerComponent).getText();                                        
                    } else if (headerComponent instanceof JTextComponent) {
                        headerText = ((JTextComponent)headerComponent).getText();                                        
                    }
                } else if (value instanceof JLabel) {
                    headerText = ((JLabel)value).getText();
                } else {
                    headerText = value.toString();
                }
            }
            // The header becomes a submit link when AWTHelper.hasMoreThenTwoMouseListeners holds
            // for the header or the table has a RowSorter, and the table is enabled. A
            // client-sorted table never gets the link, since its sorting is set up in the browser
            // through fdTableSort.
            boolean renderLink = (AWTHelper.hasMoreThenTwoMouseListeners(header) || table.getRowSorter() != null) && table.isEnabled();
            if(isSortable) renderLink = false;
            String headerWrap = null;
            if(maxHeight < 19)
                headerWrap = "white-space:nowrap;";
            if (renderLink) {
                // Submits "/tableHeaderClick/<name>/<i>" with the view column index i.
                page.append("<a href=\"#\" onclick=\"return doSubmit('/tableHeaderClick/");
                page.append(page.getComponentName(table));
                page.append('/');
                page.append(i).append("')\"");
                appendHeaderStyle(page, table, headerColumnWidth - 2, headerColumnHeight, headerWrap);
                page.append(">");
            } else {
                page.append("<span");
                appendHeaderStyle(page, table, headerColumnWidth - 2, headerColumnHeight, headerWrap);
                page.append(">");

            }            
            if (headerComponent != null) {
                // The header component gets the cell size less two pixels, the same width as its
                // link or span, and its background is cleared before it is rendered.
                Rectangle cellRect = new Rectangle(0, 0, headerColumnWidth - 2, headerColumnHeight);
                cellRect.setLocation(0, 0);
                headerComponent.setBounds(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
                headerComponent.setBackground(null);
                if( headerComponent instanceof Container && page.getPageRenderer().knownContainer(headerComponent))
                	AWTHelper.validateTree((Container) headerComponent);
                headerComponent.validate();
                page.getPageRenderer().renderComponent(page, headerComponent);
            } else {
                page.appendText(headerText, false, false);                
            }
            if (renderLink) {
                page.append("</a>");
            } else {
                page.append("</span>");
            }
            if( page.getRenderContext().positionComponents){
                page.append("</div>");
            }
            // A resizable column gets a handle carrying its minimum and maximum widths and its
            // view index; IE version 8 also gets a zero top margin.
            if(table.getColumnModel().getColumn(i).getResizable()){
                String min = String.valueOf(table.getColumnModel().getColumn(i).getMinWidth());
                String max = String.valueOf(table.getColumnModel().getColumn(i).getMaxWidth());
                page.append("<div minColWidth=\"").append(min).append("\" maxColWidth=\"").append(max)
                        .append("\" columnIndex=\"").append(i).append("\"");
                page.append(" class=\"tableColumnResize\" style=\"height:").append(headerColumnHeight);
                if(page.getClientAgent().isBrowserIE() && page.getClientAgent().getBrowserVersion() == 8.0)
                    page.append("px;margin-top:0");
                page.appendln("px\">-</div>");
            }
            page.appendln("</th>");

           
        }
        page.endTableRow();
        page.appendln("</thead>");
    }

    protected void appendHeaderStyle(HTMLPage page, JTable table, int width, int height) {
        appendHeaderStyle(page, table, width, height, null);
    }

    /**
     * Places the header content absolutely at the cell's top-left with the given size;
     * customStyle, such as the nowrap rule, goes inside the same style attribute.
     */
    protected void appendHeaderStyle(HTMLPage page, JTable table, int width, int height, String customStyle) {
        page.append(" style=\"position:absolute;left:0px;top:0px;width:")
                .append(width).append("px;height:").append(height).append("px;margin-top:0px;");
        if( customStyle != null){
            page.append(customStyle);
        }
        page.append("\" class=\"tableHeader\"");
    }

    
    /**
     * Writes hidden selection fields, then a script that starts client sorting and filtering where
     * they apply, and always ends with tableInit.
     */
    protected void appendTableFooter(HTMLPage page, JTable table, boolean isSortable, JTablePaginationData paginationData) {
        String compName = page.getComponentName(table);
        page.append("<input type=hidden id=\"").append(compName).append("Value\"");
        page.append(" tableSelection=\"\" name=\"");

        boolean singleRowSelection = isSingleRowSelection(table);
        page.append(compName);
        
        // The "<name>Value" field holds the selection: the selected row for single selection, no
        // value when nothing is selected, and for other modes "0," followed by each selected row
        // and a comma, e.g. rows 2 and 5 give "0,2,5,".
        if (singleRowSelection && table.getSelectedRow() != -1) { 
            page.append("\" value=\"").append(table.getSelectedRow());
        } else if(!singleRowSelection) {
            page.append("\" value=\"");
            page.append("0,");
            int[] selectedRows = table.getSelectedRows();
            for(int selectedRowIndex = 0; selectedRowIndex < selectedRows.length; selectedRowIndex++)
                page.append(selectedRows[selectedRowIndex]).append(",");
        }
        page.appendln("\">");
        // Tables that allow several selected rows also get a "<name>SelectionReset" field that
        // starts at "false".
        if(!singleRowSelection){
            page.append("<input type=hidden id=\"").append(compName).append("SelectionReset\"").append("name=\"").append(compName).append("SelectionReset\" value=\"false\"");
            page.appendln("\">");
        }

        FormattedStringBuffer script = new FormattedStringBuffer();
        String value = null;
        if(page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE || page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_NS)
            value = page.getClientAgent().getComponentProperty(table, "filtered");

        if(isSortable) {
            script.append("window.fdTableSort.init('");
            script.append(compName).appendln("Table');");
        }
	   
        // The "filtered" property is written as the body of a JavaScript object literal for the
        // filter grid; it is read only for IE or NS browsers, so elsewhere value stays null and no
        // filter script is written.
        if(!paginationData.isPagable() && value != null &&  !"false".equalsIgnoreCase(value ) ){
            script.append("var ").append(compName).append("_props = {").append(value).appendln("};");
            script.append("setFilterGrid(\"").append(compName).append("Table\",").append(compName).appendln("_props);");
        }


        script.append("tableInit('").append(compName);
        // For vertical paging, tableInit receives the first row of the previous and next pages, or
        // -1 at either end; page 2 of 12 at 9 rows per page gives 9 and 27. Otherwise both are -1.
        if(paginationData.isPagable() && paginationData.pagesVertical){
            int prevPage = paginationData.currentPage - 1;
            int nextPage = paginationData.currentPage + 1;
            if(prevPage < 0)
                prevPage = -1;
            else
                prevPage = prevPage*paginationData.rowsPerPage;
            if(nextPage >= paginationData.pageCount)
                nextPage = -1;
            else
                nextPage = nextPage*paginationData.rowsPerPage;
            script.appendln("',true,'" + page.getComponentName(table.getParent().getParent()) + "'," + prevPage + "," + nextPage + ");");
        }else{
            String scrollPaneId = page.getComponentName(table.getParent().getParent());
            script.appendln("',false,'" + scrollPaneId + "',-1,-1);");
        }
        if(script.length() > 0)
            page.appendScript(script.toString());
    }    

    /**
     * True only for SINGLE_SELECTION; a table without a selection model returns false.
     */
    public static boolean isSingleRowSelection(JTable table) {
        if (table.getSelectionModel() != null && table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
            return true;
        } else {
            return false;
        }
    }

    protected void appendFileChooserHandler(HTMLPage page, JTable table, int row, JFileChooser parentFileChooser) {
        // The item text comes from model column 0 of the row, whatever view columns are shown.
        String itemValue = WindowUpdater.getItemString(table.getModel().getValueAt(table.convertRowIndexToModel(row),0));

        // JavaScript-escaped for the string literal, then HTML-escaped for the attribute; the
        // browser undoes the HTML escaping first, so this order yields a valid JavaScript string.
        page.append(" ondblclick=\"return doSubmit('/doubleClick/").append(escapeAttribute(StringEscapeUtils.escapeJavaScript(itemValue))).append("')\"");
    }

    private void appendTableFilterHiddens(HTMLPage page, JTable table, String props) {
        // Runs only when the props contain "filtered", which getTableProps adds for a filtered
        // table. Each view column gets a hidden field "flt<col>_<name>_hidden", refilled from the
        // session entry of the same name so the previous filter text is sent back to the browser.
        if(props != null && props.indexOf("filtered") > -1){
            TableColumnModel colModel= table.getColumnModel();
            ClientAgent agent = page.getClientAgent();
            for(int colIndex = 0; colIndex < colModel.getColumnCount(); colIndex++){
                String filterHiddenName = "flt"+colIndex+"_"+page.getComponentName(table)+"_hidden";
                page.append("<input type='hidden' id='" + filterHiddenName + "' name='" + filterHiddenName + "' ");
                if(agent.getSession().containsKey(filterHiddenName)){
                    page.append(" value = '" + escapeAttribute(agent.getSession().get(filterHiddenName)) + "' ");
                }
                page.appendln(" class='hidden' >");
            }
        }
    }

    /**
     * Client sorting needs an IE or NS browser id and a ".sortable" property other than "false" in
     * any letter case, so "TRUE" or "yes" both enable it.
     */
    private boolean isSortable(HTMLPage page, JTable table ) {
        String value = null;
        if(page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE || page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_NS)
            value = (String)page.getClientAgent().getComponentProperty(table, ".sortable");
        return  value != null && !"false".equalsIgnoreCase( value );
    }

    /**
     * Two hidden fields carry the sort column index and sort class in the form, each refilled from
     * the session entry of the same name.
     */
    private void appendTableSortHiddens(HTMLPage page, JTable table, String props) {
        if(isSortable(page, table)){
            ClientAgent agent = page.getClientAgent();
            // rendering the hidden for CT sorting paramaters.
            String sortIndexHiddenName = "srtIdx_"+page.getComponentName(table)+"_hidden";
            page.append("<input type='hidden' id='" + sortIndexHiddenName + "' name='" + sortIndexHiddenName + "' ");
            if(agent.getSession().containsKey(sortIndexHiddenName)){
                page.append(" value = '" + escapeAttribute(agent.getSession().get(sortIndexHiddenName)) + "' ");
            }
            page.appendln(" class='hidden' >");
            String sortClassHiddenName = "srtCls_"+page.getComponentName(table)+"_hidden";
            page.append("<input type='hidden' id='" + sortClassHiddenName + "' name='" + sortClassHiddenName + "' "); 
            if(agent.getSession().containsKey(sortClassHiddenName)){
                page.append(" value = '" + escapeAttribute(agent.getSession().get(sortClassHiddenName)) + "' ");
            }
            page.appendln(" class='hidden' >");
        }
    }

    // Escapes a value for use inside an HTML attribute
    private static String escapeAttribute(Object value) {
        // Converts through String.valueOf, so null becomes "null"; each of the five HTML-special
        // characters becomes its entity, e.g. a"b becomes a&quot;b, and every other character
        // passes through unchanged.
        String text = String.valueOf(value);
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Builds the onload sort class from the session: a stored index "2" gives "sortable-onload-3",
     * with "-reverse" added when the stored class is "reverseSort". A table that is not
     * client-sorted gives "", and a non-numeric stored index throws NumberFormatException.
     */
    private String getSortTableClass(HTMLPage page, JTable table) {
        String tableSortClass = "";
        if(isSortable(page, table)){
            ClientAgent agent = page.getClientAgent();
            // according the sort parameters put update table classes to properly implement the onload sorting
            String sortIndexHiddenName = "srtIdx_"+page.getComponentName(table)+"_hidden";
            String sortIndex = (String)agent.getSession().get(sortIndexHiddenName);
            if(sortIndex != null && sortIndex.length() > 0){
                tableSortClass = "sortable-onload-"+(Integer.parseInt(sortIndex)+1);
            }
            String sortClassHiddenName = "srtCls_"+page.getComponentName(table)+"_hidden";
            if(agent.getSession().containsKey(sortClassHiddenName)){
                if("reverseSort".equals(agent.getSession().get(sortClassHiddenName))){
                    tableSortClass += "-reverse";
                }
            }
        }
        return tableSortClass;
    }

    /**
     * Page window shared by the pagination methods, the body loop and the footer script; firstRow
     * and lastRow are inclusive view row indexes and currentPage is zero-based.
     */
    public static class JTablePaginationData{
        public int lastRow;
        public int firstRow;
        public int rowsPerPage;
        public int pageCount;
        public int currentPage;
        public boolean pagesVertical;
        /** The context menus the rendered rows open. */
        public Set contextMenus = new LinkedHashSet();

        /**
         * Paging counts as on only with more than one page, so single-page results, and those
         * parsed from a request string whose pageCount stays 0, count as not paged.
         */
        public boolean isPagable(){
            return pageCount > 1;
        }
    }
}
