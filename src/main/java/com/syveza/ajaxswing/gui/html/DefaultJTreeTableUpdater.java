/*
 * Applies a client request to a tree drawn as a table of cell components. It marks the tree's own
 * selection events as processed and forwards the request to popup menus and, when the tree class
 * has its own updater, to the default updater. Only when the client flagged the tree as dirty does
 * it walk the nodes in row order: for each row it builds the editor or renderer component and runs
 * every nested component's updater under a table-cell render context, recording toggle buttons
 * whose state changed. The recorded buttons are then replayed as mouse clicks to the tree's
 * listeners, and the earlier expansion and selection are put back.
 */
package com.syveza.ajaxswing.gui.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DefaultJTreeTableUpdater extends DefaultJTreeUpdater implements ComponentUpdater {

    /**
     * Toggle buttons whose selected state changed while a row was updated; filled by doAction,
     * read by updateClickBoxes, and cleared at the start of each dirty pass.
     */
    private final List clickedBoxes = new ArrayList();

    /**
     * Tree path for the entry at the same index in clickedBoxes, so the two lists must always grow
     * and clear together.
     */
    private final List clickedBoxesPath = new ArrayList();

    public void postUpdateComponent(Component comp, HttpRequestData data,
            ActionData actionData) {
    }

    @Override
    public boolean updateComponent(Component comp, HttpRequestData data,
            ActionData actionData) throws Exception {
        // Actions raised by this tree start with /event/ followed by its component name.
        String selectionAction = "/event/" + NameUtils.getComponentName(comp);
        if (actionData.getActionString().startsWith(selectionAction)) {
            // this is the action that originated this call - don't execute it
            // again
            if (actionData.getActionString().equals(selectionAction + "/")) { // whole tree selection
                // An action string of exactly the prefix plus a slash is the tree's own selection
                // event, which has already been applied, so it is marked processed here.
                actionData.setProcessed(true);
            } else {
                // Check if it's an event that comes from inside the cells -
                // don't reprocess it
                StringBuffer cellNamePattern = new StringBuffer();
                // The pattern matches any string holding the tree name followed by two
                // underscore-separated parts. For example, for a tree named t, /event/t_3_1
                // matches, which marks an event from a component inside a cell.
                cellNamePattern.append(".*");
                cellNamePattern.append(NameUtils.getComponentName(comp));
                cellNamePattern.append("_.*_.*");
                boolean actionIsForCell = actionData.getActionString().matches(
                        cellNamePattern.toString());
                if (actionIsForCell)
                    actionData.setProcessed(true);
            }
        }
        JTree tree = (JTree) comp;
        // Popup menus held as children of the tree are updated by the JPopupMenu updater before
        // any rows are touched.
        for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof JPopupMenu) {
                ClientAgent.getCurrentInstance().getWindowUpdater()
                        .getComponentUpdater(JPopupMenu.class).updateComponent(
                                tree.getComponent(i), data, actionData);
            }
        }

        // if the tree class has its own updater - also process it like an
        // ordinary component
        if (!ClientAgent.getCurrentInstance().getWindowUpdater()
                .getDefaultComponentUpdater().equals(
                        ClientAgent.getCurrentInstance().getWindowUpdater()
                                .getComponentUpdater(tree.getClass()))) {
            ClientAgent.getCurrentInstance().getWindowUpdater()
                    .getDefaultComponentUpdater().updateComponent(comp, data,
                            actionData);
        }

        // The flag is the request parameter named after the tree plus Dirty; a missing value or 0
        // skips all row processing.
        Object dirty = data.getParams().get(NameUtils.getComponentName(comp)
                + "Dirty");
        // Rows are only processed when the client marked the tree as dirty
        if (dirty != null && !dirty.equals("0")) {
            // Selection rows are captured here so they can be restored if the row updates change
            // them.
            int selectedRows[] = tree.getSelectionRows();

            // Remember the expansion state of the tree before the rows are
            // updated.
            Enumeration expandedDescendants = tree
                    .getExpandedDescendants(new TreePath(tree.getModel()
                            .getRoot()));
            clickedBoxes.clear();
            clickedBoxesPath.clear();
            // Walks from the model root at row 0, so every row's components get the request before
            // any clicks are replayed.
            updateRow(data, actionData, tree, tree.getModel().getRoot(), 0);

            updateClickBoxes(data, actionData, tree);

            // getExpandedDescendants returns null when the root is not expanded; in that case the
            // root is just collapsed again.
            if (expandedDescendants != null) {
                // Need to collapse all
                collapseAll(tree);
                // Then expand the original nodes
                while (expandedDescendants.hasMoreElements()) {
                    Object path = expandedDescendants.nextElement();
                    if (path instanceof TreePath)
                        tree.expandPath((TreePath) path);
                }
            } else
                tree.collapsePath(new TreePath(tree.getModel().getRoot()));

            // When the request was not a selection of this tree, any selection change caused by
            // the update is reverted to the rows captured before.
            if (!actionData.getActionString().startsWith(selectionAction)) {
                int selectedAfterUpdate[] = tree.getSelectionRows();
                if (!Arrays.equals(selectedRows, selectedAfterUpdate))
                    tree.setSelectionRows(selectedRows);
            }
        }
        return true;
    }

    /**
     * Replays each recorded toggle change as a click on the tree. Only mouse listeners whose class
     * AjaxSwingUIManager.isCustomClass accepts receive mouseClicked.
     */
    private void updateClickBoxes(HttpRequestData data, ActionData actionData,
            JTree tree) {

        for (int j = 0; j < clickedBoxes.size(); j++) {
            JToggleButton comp = (JToggleButton) clickedBoxes.get(j);

            TreePath pathForRow = (TreePath) clickedBoxesPath.get(j);
            // This is the state the button would have after being toggled once more.
            boolean isSelected = !comp.isSelected();

            // makeVisible expands the row's ancestors, so that getPathBounds has bounds for the
            // row.
            tree.makeVisible(pathForRow);

            Rectangle bounds = getClickedBounds(comp, tree, comp.getBounds());

            Rectangle rowBounds = tree.getPathBounds(pathForRow);

            // Simulate a click at the centre of the toggle button

            MouseEvent ev = new MouseEvent(tree, 500, System
                    .currentTimeMillis(), 0, rowBounds.x + bounds.x
                    + bounds.width / 2, rowBounds.y + bounds.y + bounds.height
                    / 2, 1, false, 1);
            // Event id 500 is MouseEvent.MOUSE_CLICKED with click count 1. For example, row bounds
            // at (20, 40) and a 12 by 12 button at (2, 3) give a click at (28, 49).
            MouseListener l2[] = tree.getMouseListeners();
            for (int i = 0; i < l2.length; i++)
                if (AjaxSwingUIManager.isCustomClass(l2[i].getClass().getName()))
                    l2[i].mouseClicked(ev);
            // If a listener flipped the button, it is flipped back, so the button keeps the state
            // taken from the request.
            if (isSelected == comp.isSelected())
                comp.setSelected(!comp.isSelected());
        }
    }

    /**
     * Adds the parent's positive offset to the given bounds, one level up only, changing and
     * returning the passed rectangle. Nothing is added when the parent is absent, is the stop
     * component, or is a tree cell editor or renderer.
     */
    private Rectangle getClickedBounds(Component comp, Component stop,
            Rectangle bounds) {
        if (comp.getParent() == null || comp.getParent() == stop
                || comp.getParent() instanceof TreeCellEditor
                || comp.getParent() instanceof TreeCellRenderer)
            return bounds;

        Rectangle rect = comp.getParent().getBounds();
        bounds.x += rect.x > 0 ? rect.x : 0;
        bounds.y += rect.y > 0 ? rect.y : 0;

        return bounds;
    }

    /**
     * Visits nodes in pre-order, giving each a consecutive row number, and returns the next unused
     * row. For example, a root with two leaf children uses rows 0, 1 and 2 and returns 3. A node
     * that is not a TreeNode still takes a row but is not updated.
     */
    private int updateRow(HttpRequestData data, ActionData actionData,
            JTree tree, Object node, int row) throws Exception {
        if (!(node instanceof TreeNode))
            return row + 1;

        TreeNode treeNode = (TreeNode) node;

        TreePath pathForRow = getPathForNode(tree, treeNode);

        Component ecomp = getRowComponent(treeNode, tree, pathForRow, row);
        // When an editor is set, editing is started on the row so its editor component is live
        // while the children are updated, and it is stopped afterwards.
        if (tree.getCellEditor() != null)
            tree.startEditingAtPath(pathForRow);

        doAction(ecomp, actionData, data, row, tree, pathForRow);

        if (tree.getCellEditor() != null)
            tree.stopEditing();

        row++;

        // If submit on expand - we only need to process children based on what
        // is expanded.
        if (!isSubmitOnExpand(tree) || tree.isExpanded(pathForRow)) {
            // With submit on expand, children of collapsed nodes take no row numbers.
            for (int i = 0; i < treeNode.getChildCount(); i++)
                row = updateRow(data, actionData, tree, treeNode.getChildAt(i),
                        row);
        }
        return row;
    }

    /**
     * Runs the updater of every component inside one row's cell component. The shared render
     * context switches to table-cell mode, with the tree name as table name, column 1 and the
     * given row; the saved fields are restored in finally even if an updater throws.
     */
    private void doAction(Component ecomp, ActionData actionData,
            HttpRequestData data, int row, JTree tree, TreePath pathForRow)
            throws Exception {
        final AbstractDocument page = ClientAgent.getCurrentInstance()
                .getHTMLPage();
        boolean oldPosition = page.getRenderContext().positionComponents;
        boolean oldIgnoreBackgroundColor = page.getRenderContext().ignoreBackgroundColor;
        boolean oldUseComponentNames = page.getRenderContext().useComponentNames;
        JTable oldTableObject = page.getRenderContext().tableObject;
        String oldTableName = page.getRenderContext().tableName;

        page.getRenderContext().positionComponents = false;
        page.getRenderContext().ignoreBackgroundColor = true;

        page.getRenderContext().useComponentNames = false;

        page.getRenderContext().tableObject = null;

        page.getRenderContext().tableName = NameUtils.getComponentName(tree);

        boolean isRenderingTableCell = page.getRenderContext().renderingTableCell;
        page.getRenderContext().renderingTableCell = true;
        page.getRenderContext().tableCol = 1;
        page.getRenderContext().tableRow = row;

        ContainerIterator iterator = new ContainerIterator(
                new ContainerIterator.Listener() {
                    public void postProcessComponent(Component comp) {
                    }

                    public boolean processComponent(Component comp)
                            throws Exception {
                        ComponentUpdater updater = ClientAgent
                                .getCurrentInstance().getWindowUpdater()
                                .getComponentUpdater(comp.getClass());
                        // Each component gets its own ActionData, copying the string and parameter
                        // of the request action, with the component itself as the action object.
                        ActionData action = new ActionData();
                        action.setActionObject(comp);
                        Object param = actionData.getActionParam();
                        action.setActionParam(param);
                        String string = actionData.getActionString();
                        action.setActionString(string);

                        // Toggle state is read before the update, so a change made by the updater
                        // can be detected.
                        boolean isSelected = false;
                        if (comp instanceof JToggleButton) {
                            isSelected = ((JToggleButton) comp).isSelected();
                        }
                        // Disabled components skip their updater; enabled ones are first removed
                        // from disabledComponents.
                        if (comp.isEnabled()) {
                            ClientAgent.getCurrentInstance().getHTMLPage()
                                    .getRenderContext().disabledComponents
                                    .remove(comp);

                            updater.updateComponent(comp, data, action);

                        }
                        if (comp instanceof JToggleButton) {
                            if (isSelected != ((JToggleButton) comp)
                                    .isSelected()) {

                                clickedBoxes.add(comp);
                                clickedBoxesPath.add(pathForRow);

                            }
                        }

                        return true;
                    }
                }, true);
        try {
            iterator.iterate(ecomp);
        } finally {
            page.getRenderContext().renderingTableCell = isRenderingTableCell;

            page.getRenderContext().positionComponents = oldPosition;
            page.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
            page.getRenderContext().useComponentNames = oldUseComponentNames;
            page.getRenderContext().tableName = oldTableName;
            page.getRenderContext().tableObject = oldTableObject;
        }

    }

    public static void collapseAll(JTree tree) {
        collapseNode(tree, tree.getModel().getRoot(), new TreePath(tree
                .getModel().getRoot()));
    }

    /**
     * Works in post-order, so children are collapsed before their parent and each descendant's own
     * expansion is cleared. Leaves and non-TreeNode values end the recursion.
     */
    private static void collapseNode(JTree tree, Object node, TreePath path) {
        if (!(node instanceof TreeNode) || ((TreeNode) node).isLeaf())
            return;

        for (int i = 0; i < ((TreeNode) node).getChildCount(); i++)
            collapseNode(tree, ((TreeNode) node).getChildAt(i), path
                    .pathByAddingChild(((TreeNode) node).getChildAt(i)));

        if (tree.isExpanded(path))
            tree.collapsePath(path);

    }

    public static void expandAll(JTree tree) {
        expandNode(tree, tree.getModel().getRoot(), 0);
    }

    /**
     * Expands by row number while walking in pre-order, passing each child the row after the last
     * one used. For example, the root gets 0, its first child 1, and, if that child is a leaf, the
     * second child 2.
     */
    private static int expandNode(JTree tree, Object node, int row) {
        if (!(node instanceof TreeNode))
            return row;

        tree.expandRow(row);

        for (int i = 0; i < ((TreeNode) node).getChildCount(); i++)
            row = expandNode(tree, ((TreeNode) node).getChildAt(i), ++row);

        return row;
    }

    /**
     * Parses underscore-separated child indexes, ignoring the first token. For example, t_0_2
     * yields the root, then its child 0, then that child's child 2. A non-numeric token throws
     * NumberFormatException.
     */
    public static TreePath getPath(JTree tree, String path) {
        String nodes[] = path.split("_");
        TreePath r = new TreePath(tree.getModel().getRoot());
        for (int i = 1; i < nodes.length; i++) {
            int nodesI = Integer.parseInt(nodes[i]);
            r = r.pathByAddingChild(((TreeNode) r.getLastPathComponent())
                    .getChildAt(nodesI));
        }

        return r;
    }

    /**
     * Returns the editor component when the path is editable and an editor is set, otherwise the
     * renderer component, or null if neither exists. iNode is passed as the row, and the renderer
     * is asked without focus.
     */
    private Component getRowComponent(TreeNode node, JTree tree,
            TreePath path, int iNode) {
        Component cellComponent = null;
        if (tree.isPathEditable(path)) {
            TreeCellEditor editor = tree.getCellEditor();
            if (editor != null) {

                cellComponent = editor.getTreeCellEditorComponent(tree, node,
                        tree.isPathSelected(path), tree.isExpanded(path), node
                                .isLeaf(), iNode);
            }
        }

        if (cellComponent == null) {
            TreeCellRenderer renderer = tree.getCellRenderer();
            if (renderer != null) {
                cellComponent = renderer.getTreeCellRendererComponent(tree,
                        node, tree.isPathSelected(path), tree.isExpanded(path),
                        node.isLeaf(), iNode, false);
            }
        }
        return cellComponent;
    }
}
