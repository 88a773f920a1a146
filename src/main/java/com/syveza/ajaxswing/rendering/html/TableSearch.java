/*
 * Container-iteration listener that looks for the first JTable whose component name equals the
 * name given at construction and keeps it for getFoundTable, which stays null if nothing matched.
 * processComponent returns true to keep iterating and false once a table is found.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;

import javax.swing.JTable;

class TableSearch implements ContainerIterator.Listener {
	public TableSearch(String expectedTableName) {
		this.expectedTableName = expectedTableName;
	}
	private JTable foundTable = null;
	private String expectedTableName;

	public JTable getFoundTable() {
		return foundTable;
	}

	public void postProcessComponent(Component comp) {
		// not used
	}

	public boolean processComponent(Component comp) throws Exception {
		if (foundTable == null) {
			if (comp instanceof JTable) {
				// Does it have the expected name ?
				String tableName = NameUtils.getComponentName(comp);
				if (expectedTableName.equals(tableName)) {
					foundTable = (JTable) comp;
					return false; // No more iteration needed
				}

			}
			return true;
		} else
			return false; // Effectively stops the iteration
	}

}
