/*
 * Builds the component that stands for a JTable cell. An editable cell gets its editor component,
 * prepared in place and set editable. Otherwise, or if no editor component results, the cell gets
 * its renderer component, set non-editable. It also maps editor click counts and wraps editor
 * lookup so that Swing exceptions can be suppressed through a property.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.awt.Choice;
import java.awt.Component;
import java.awt.TextField;

import javax.swing.AbstractButton;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableUtils {
	
	/**
	 * Computes cell that should be edited using current cell editor. The resulting component is edited to look like
	 * editable so that the browser won't be rendering it as disabled
	 */
	public static Component getCellComponent(JTable table, int row, int col){
		Component cellComponent=null;
		
		// The editing row and column are saved because prepareEditor runs with them set to the
		// target cell. They are restored afterwards so the table's real editing state is
		// unchanged.
		int oldEditingRow = table.getEditingRow();
		int oldEditingColumn = table.getEditingColumn();
		// An editor is only tried when the table is enabled, the cell is editable and the
		// AjaxSwingUIManager check passes.
		if (table.isEnabled() && table.isCellEditable(row, col) && AjaxSwingUIManager.checkForDisabled(table.getParent(), table)){
			CellEditor editor=getCellEditor(table, row,col);
			// the first column of a table inside a file chooser is not edited
			if (editor!=null && (col!=0 || SwingUtilities.getAncestorOfClass(JFileChooser.class, table)==null)){
				if (editor instanceof TableCellEditor){
					TableCellEditor tableEditor=(TableCellEditor)editor;
					table.setEditingRow(row);
					table.setEditingColumn(col);
					cellComponent=table.prepareEditor(tableEditor,row,col);
					TableUtils.setComponentEditable(cellComponent, true);
					table.setEditingRow(oldEditingRow);
					table.setEditingColumn(oldEditingColumn);
				}else{
					// Editors that are not TableCellEditor are only traced, and the renderer
					// fallback below is used.
					TraceMgr.trace(TableUtils.class,"*** WARNING: unknown cell editor class "+editor.getClass().getName(), 2);
				}
			}
		}
		// Covers every path with no editor component, including a null result from prepareEditor.
		if (cellComponent==null){
			cellComponent=TableUtils.getCellRendererComponent(table,row,col);
		}
		return cellComponent;
	}
	
	/**
	 * Only DefaultCellEditor counts. With html.tableEditorDoubleClick set, its real count is
	 * returned. Otherwise any positive count becomes 1, so a count of 2 gives 1 and 0 stays 0.
	 */
	public static int getClickCountToEdit(JTable table, int row, int col){
		CellEditor editor = table.getCellEditor(row, col);
		if (editor!=null && editor instanceof DefaultCellEditor){
			if ( Boolean.TRUE.equals(ClientAgent.getCurrentInstance().getProps().getBooleanProperty("html.tableEditorDoubleClick", Boolean.FALSE)) ){
				return ((DefaultCellEditor)editor).getClickCountToStart();
			}else{
				return ((DefaultCellEditor)editor).getClickCountToStart()>0?1:0;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns null when the table yields no renderer.
	 */
	public static Component getCellRendererComponent(JTable table, int row, int col){
		Component cellComponent=null;
		TableCellRenderer r=table.getCellRenderer(row,col);
		if (r!=null){
			cellComponent=table.prepareRenderer(r,row,col);
			TableUtils.setComponentEditable(cellComponent, false);
		}
		return cellComponent;
	}
	
	/**
	 * Buttons, Choice and JComboBox are switched through enabled, while text fields use editable.
	 * Any other component is left as it is.
	 */
	public static void setComponentEditable(Component comp, boolean editable){
		if (comp instanceof AbstractButton){
			((AbstractButton)comp).setEnabled(editable);
		}else if (comp instanceof TextField){
			((TextField)comp).setEditable(editable);
		}else if (comp instanceof JTextField){
			((JTextField)comp).setEditable(editable);			
		}else if (comp instanceof Choice){
			((Choice)comp).setEnabled(editable);
		}else if (comp instanceof JComboBox){
			((JComboBox)comp).setEnabled(editable);			
		}
	}

	/**
	 * Any Throwable from the lookup gives null when agent.ignoreSwingExceptions is true, which is
	 * the default. Otherwise it is rethrown wrapped in a RuntimeException.
	 */
	public static CellEditor getCellEditor(JTable table, int row, int col) {
		Component editorComponent=null;
		CellEditor editor=null;
		try {
			editor=table.getCellEditor(row,col);
		}catch (Throwable th){
			if (!ClientAgent.getCurrentInstance().getProps().getBooleanProperty("agent.ignoreSwingExceptions", true)){
				throw new RuntimeException("Error in cell editor", th);
			}
			editor=null;
		}
		return editor;
	}
	
}
