/*
 * Applies the tree state posted by a client to a JTree: a comma-separated list of ids, where the
 * first is the selection target in single selection mode and the rest are expanded nodes. Without
 * submit on expand, setTreeValue walks the whole model in pre-order, numbering each node, and sets
 * each folder's expansion and the selection during that walk. With submit on expand, the ids are
 * treated as visible rows, resolved through a row model the renderer stores on the tree when one
 * is present. Static helpers map between ids, nodes and paths.
 */
package com.syveza.ajaxswing.gui.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.html.DefaultJTreeTableRenderer;
import com.syveza.core.TraceMgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.SwingHelper;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DefaultJTreeUpdater {

    /**
     * Does nothing for an empty value, or when the request carries no client changes and this tree
     * is not the action object.
     */
    void setTreeValue(JTree tree, String value, HttpRequestData data,
            ActionData actionData) throws Exception {
        TraceMgr.trace(this, "setTreeValue, value = " + value);
        if (value == null || value.length() == 0)
            return;

        if (!(data.hasClientChanges() || (actionData.getActionObject() == tree)))
            return;

        int expandedIds[] = getExpandedIds(value);

        // Remember the current selection.
        TreePath oldSelection[] = tree.getSelectionPaths();
        TreeIterationData iterationData = null;
        if (isSubmitOnExpand(tree)) {
            // expandedPathsBoolean marks which listed paths may still be expanded; it starts all
            // true and is cleared for paths under a node collapsed below.
            TreePath expandedPaths[] = new TreePath[expandedIds.length];
            boolean expandedPathsBoolean[] = new boolean[expandedIds.length];
            for (int i = 0; i < expandedPaths.length; i++) {
                expandedPathsBoolean[i] = true;
            }

            Object model = tree.getClientProperty("tree.pathForRowModel");
            // In single selection mode the first id is the selected row, so expansion work starts
            // at index 1; otherwise every id is an expanded row.
            int startIndex = tree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION ? 0
                    : 1;
            if (model instanceof DefaultJTreeTableRenderer.DynamicExpandCollapseData) {
                // Resolve the client's row indexes through the row model
                // stored by the renderer.
                for (int i = 0; i < expandedPaths.length; i++) {
                    // The renderer's row model is queried at the id plus one.
                    expandedPaths[i] = ((DefaultJTreeTableRenderer.DynamicExpandCollapseData) model)
                            .getPathForRow(expandedIds[i] + 1);

                }
            } else {
                // Subtracting -1 adds one, so id 5 maps to tree row 6, while id 0 maps to the root
                // path.
                int di = -1;
                for (int i = 0; i < expandedPaths.length; i++) {
                    if (expandedIds[i] == 0)
                        expandedPaths[i] = new TreePath(tree.getModel()
                                .getRoot());
                    else
                        expandedPaths[i] = tree.getPathForRow(expandedIds[i]
                                - di);
                }
            }
            // Any currently expanded path missing from the list is collapsed, and listed paths
            // strictly below it are then not expanded again.
            Enumeration expandedDescendants = tree
                    .getExpandedDescendants(new TreePath(tree.getModel()
                            .getRoot()));
            if (expandedDescendants != null)
                while (expandedDescendants.hasMoreElements()) {
                    Object path = expandedDescendants.nextElement();
                    if (path instanceof TreePath) {
                        // Need to check that the expanded nodes are all still
                        // in the expandedIds
                        boolean found = false;
                        for (int i = startIndex; i < expandedPaths.length; i++) {
                            if (expandedPaths[i] != null
                                    && expandedPaths[i].equals(path))
                                found = true;
                        }
                        if (!found) {
                            tree.collapsePath((TreePath) path);
                            // Descendants of a collapsed path are not expanded again.
                            for (int i = startIndex; i < expandedPaths.length; i++) {
                                if (expandedPaths[i] != null
                                        && ((TreePath) path)
                                                .isDescendant(expandedPaths[i])
                                        && !expandedPaths[i].equals(path)) {
                                    expandedPathsBoolean[i] = false;
                                }
                            }
                        }
                    }
                }
            // Listed paths still allowed and not yet expanded are expanded here.
            for (int i = startIndex; i < expandedPaths.length; i++) {
                if (expandedPaths[i] != null && expandedPathsBoolean[i]
                        && !tree.isExpanded(expandedPaths[i]))
                    tree.expandPath(expandedPaths[i]);
            }
            boolean changeSelection = true;
            // Under submit on expand, the walk descends only into nodes whose ids are listed as
            // expanded.
            iterationData = getTreePathsForIndexes(tree, data, expandedIds);
            if (tree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION) {
                // Each row index with a request parameter named prefix plus index (for example,
                // t_S4 for row 4 of tree t) adds that row's path if visible. These are added to
                // the paths the walk already collected.
                for (int i = 0; i < tree.getVisibleRowCount(); i++) {
                    if (data.getParams().get(iterationData.selParamPrefix + i) != null) {
                        TreePath path = null;
                        if (model instanceof DefaultJTreeTableRenderer.DynamicExpandCollapseData) {
                            path = ((DefaultJTreeTableRenderer.DynamicExpandCollapseData) model)
                                    .getPathForRow(i);
                        } else
                            path = tree.getPathForRow(i);
                        if (tree.isVisible(path))
                            iterationData.selectedPaths.add(path);
                    }
                }
            } else if (!tree.isVisible(expandedPaths[0])) {
                // In single selection mode, a selected path that is not visible leaves the
                // selection untouched.
                changeSelection = false;
            }
            // Paths resolved from rows replace those found by the walk, so setSelection reads the
            // selection target at index 0.
            iterationData.expandedPaths = expandedPaths;
            if (changeSelection)
                setSelection(tree, oldSelection, iterationData);
        } else {
            // Without submit on expand, the expansion state is set from the ids during the walk.
            iterationData = getTreePathsForIndexes(tree, data, expandedIds);
            setSelection(tree, oldSelection, iterationData);
        }
    }

    /**
     * In single mode, selects expandedPaths[0] unless the tree already holds that same path
     * instance; if the root is hidden and is the target, any selection is cleared instead. In
     * other modes, the selection is replaced by selectedPaths only if the count differs or an old
     * path is missing, ignoring order.
     */
    protected void setSelection(JTree tree, TreePath[] oldSelection,
            TreeIterationData iterationData) {
        if (tree.getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
            TreePath selPath = tree.getSelectionPath();
            if (selPath == null || selPath != iterationData.expandedPaths[0]) {
                if (!tree.isRootVisible() && new TreePath(tree.getModel().getRoot()).equals(iterationData.expandedPaths[0])) {
                    if (selPath != null) {
                        tree.clearSelection();
                    }
                } else {
                    TraceMgr.trace(this, "Changing tree selection", 6);
                    tree.setSelectionPath(iterationData.expandedPaths[0]);
                }
            }
        } else {
            boolean selectionChanged = false;
            // A missing old selection counts as empty, so an empty new selection causes no change.
            if (oldSelection == null)
                oldSelection = new TreePath[0];

            if (oldSelection == null && iterationData.selectedPaths.size() != 0)
                selectionChanged = true;
            else {
                if (iterationData.selectedPaths.size() == oldSelection.length) {
                    for (int i = 0; i < oldSelection.length; i++) {
                        if (!iterationData.selectedPaths
                                .contains(oldSelection[i])) {
                            selectionChanged = true;
                            break;
                        }
                    }
                } else
                    selectionChanged = true;
            }
            if (selectionChanged) {
                tree.clearSelection();
                TreePath newSelection[] = new TreePath[iterationData.selectedPaths
                            .size()];
                    iterationData.selectedPaths.toArray(newSelection);
                    tree.setSelectionPaths(newSelection);
            }
        }
    }

    /**
     * Splits on commas and parses each token as an int, so 3,1,4 gives {3, 1, 4}. A value of only
     * commas yields no tokens and throws AjaxSwingException; a non-numeric token throws
     * NumberFormatException.
     */
    protected int[] getExpandedIds(String string) throws Exception {
        StringTokenizer tok = new StringTokenizer(string, ",");
        List idStrings = new ArrayList();
        while (tok.hasMoreTokens())
            idStrings.add(tok.nextToken());

        if (idStrings.size() == 0)
            throw new AjaxSwingException(
                    "Internal error in DefaultJComponentUpdater.setTreeValue, selected id was expected");

        int expandedIds[] = new int[idStrings.size()];
        for (int i = 0; i < idStrings.size(); i++)
            expandedIds[i] = Integer.parseInt((String) idStrings.get(i));
        return expandedIds;
    }
    
    /**
     * Counters for the pre-order search in getNodeForIndex: the id sought and the id of the node
     * being visited.
     */
    static class TreeNodeContext {
        
        public int targetNodeIndex;
        public int currentNodeIndex;
        
    }
    
    /**
     * State shared across one recursive walk of getNodePathForIndex: the current path and
     * pre-order id, which expanded id is matched next, and the paths and selections found.
     */
    static class TreeIterationData {

        TreeIterationData(JTree tree, TreeNode root, HttpRequestData requestData, int[] expandedIndexes) {
            this.tree = tree;
            this.selParamPrefix = NameUtils.getComponentName(tree) + "_S";
            this.requestData = requestData;
            this.expandedIndexes = expandedIndexes;
            this.expandedPaths = new TreePath[expandedIndexes.length];
        }


        /**
         * Starts a new path at the first node, then extends it by one node per call.
         */
        public void addChildToPath(Object child) {
            if (curPath == null) {
                curPath = new TreePath(child);
            } else {
                curPath = curPath.pathByAddingChild(child);
            }
        }

        /**
         * Slot 0 holds the selected id, so matching starts at 1, and the expanded ids must come in
         * ascending walk order because only the next one is compared.
         */
        public int expandedIndex = 1;

        public TreePath[] expandedPaths;

        public JTree tree;

        public String selParamPrefix;

        public ArrayList selectedPaths = new ArrayList();

        public HttpRequestData requestData;

        public int[] expandedIndexes;

        /**
         * Pre-order id of the next node visited, starting at 0 for the root.
         */
        public int curIndex;

        public TreePath curPath;
    }

    TreeIterationData getTreePathsForIndexes(JTree tree, HttpRequestData requestData, int[] indexes) {

        TreeNode root = (TreeNode) tree.getModel().getRoot();
        TreeIterationData data = new TreeIterationData(tree, root, requestData, indexes);
        getNodePathForIndex(root, data);
        return data;
    }

    /**
     * Gives a node the next id and records its path when that id equals the selected id or the
     * next expected expanded id. For example, with root 0, children A 1 (child A1 2) and B 3, and
     * ids 3,1, it records B at slot 0 and A at slot 1. Returns true when, under submit on expand,
     * the descent stopped at an unlisted node in this subtree.
     */
    boolean getNodePathForIndex(Object node, TreeIterationData data) {
        TreePath oldPath = data.curPath;
        TreeModel model = data.tree.getModel();
        data.addChildToPath(node);
        if (data.curIndex == data.expandedIndexes[0])
            data.expandedPaths[0] = data.curPath;
        boolean isExpanded = false;
        if (data.expandedIndex < data.expandedIndexes.length && data.curIndex == data.expandedIndexes[data.expandedIndex]) {
            data.expandedPaths[data.expandedIndex++] = data.curPath;
            isExpanded = true;
        }
        // Selection parameters are keyed by the same pre-order id.
        if (data.tree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION && data.requestData.getParams().get(data.selParamPrefix + data.curIndex) != null) {
            data.selectedPaths.add(data.curPath);
        }
        data.curIndex++;
        // Only a folder whose own state differs is changed, expanded before its children and
        // collapsed after them: expanding or collapsing a node also expands its parents, and a
        // collapsed parent keeps its children's state for when it reopens.
        boolean folder = !isSubmitOnExpand(data.tree) && model.getChildCount(node) > 0;
        if (folder && isExpanded && !SwingHelper.isTreePathExpanded(data.tree, data.curPath)) {
            data.tree.expandPath(data.curPath);
        }
        boolean done = false;
        if (isSubmitOnExpand(data.tree) && !isExpanded) {
            done = true;
        } else {
            for (int i = 0; i < model.getChildCount(node); i++) {
                if (getNodePathForIndex(model.getChild(node, i), data)) {
                    done = true;
                }
            }
        }
        if (folder && !isExpanded && SwingHelper.isTreePathExpanded(data.tree, data.curPath)) {
            data.tree.collapsePath(data.curPath);
        }
        // curPath is restored so that the next sibling extends its parent's path.
        data.curPath = oldPath;
        return done;
    }


    /**
     * Under submit on expand, the id is a visible row: the renderer's row model is read at id plus
     * one when present, otherwise tree row id. Otherwise the id is the pre-order position over the
     * whole model, with the root at 0.
     */
    public static TreeNode getNodeForIndex(JTree tree, int nodeIndex) {
        if (isSubmitOnExpand(tree)) {
            Object model = tree.getClientProperty("tree.pathForRowModel");
            int startIndex = tree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION ? 0
                    : 1;
            if (model instanceof DefaultJTreeTableRenderer.DynamicExpandCollapseData) {
                // Resolve the row index through the row model stored by the
                // renderer.
                TreePath path = ((DefaultJTreeTableRenderer.DynamicExpandCollapseData) model)
                        .getPathForRow(nodeIndex + 1);
                return (TreeNode)path.getLastPathComponent();
            }
            return (TreeNode)tree.getPathForRow(nodeIndex).getLastPathComponent();
        } else {
            TreeNodeContext context = new TreeNodeContext();
            context.targetNodeIndex = nodeIndex;
            return getNodeForIndex((TreeNode) tree.getModel().getRoot(), context);
        }
    }

    /**
     * Increments the counter before each child and returns null when the id lies outside this
     * subtree. For example, the root is 0, its first child 1, and that child's first child 2.
     */
    private static TreeNode getNodeForIndex(TreeNode node, TreeNodeContext context) {
        if (context.currentNodeIndex == context.targetNodeIndex)
            return node;
        TreeNode foundNode = null;
        for (int i = 0; i < node.getChildCount(); i++) {
            context.currentNodeIndex++;
            foundNode = getNodeForIndex(node.getChildAt(i), context);
            if (foundNode != null)
                break;
        }
        return foundNode;
    }

    /**
     * Follows getParent up to the model root, compared by identity, so the node must lie under
     * that root.
     */
    public static TreePath getPathForNode(JTree tree, TreeNode node) {
        if (node == tree.getModel().getRoot()) {
            return new TreePath(tree.getModel().getRoot());
        } else {
            return getPathForNode(tree, node.getParent()).pathByAddingChild(node);
        }
    }
    /**
     * Reads the tree.submitOnExpand component property as a String. Boolean.valueOf gives true
     * only for "true" in any letter case, and a missing property means false.
     */
    public static boolean isSubmitOnExpand(JTree tree) {
        Object value = ClientAgent.getCurrentInstance().getComponentProperty(tree, "tree.submitOnExpand");
        if (value == null) {
            value = Boolean.FALSE;
        } else {
            value = Boolean.valueOf((String)value);
        }
        if (((Boolean)value).booleanValue()) {
            return true;
        } else {
            return false;
        }
    }

}
