/*
 * Renders a JTree as HTML plus a client-side script. The output is a container div holding a
 * one-cell table in which each node except a hidden root becomes a div row with connector images,
 * an optional selection checkbox and its cell component. Hidden form inputs follow, along with a
 * script that builds an AjaxSwingTree from Folder and Item objects. renderComponent checks the
 * model, then generateTreeScriptAndHTML creates one TreeRenderData that the depth-first appendNode
 * walk mutates and restores: counters, current path, visibility, the leftSide connector buffer,
 * the script and queued context menus. When the submitOnExpand property is on, collapsed folders'
 * children are skipped and a DynamicExpandCollapseData stored on the tree maps row numbers to
 * TreePaths.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.structured.StructuredPageRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.TreeSupport;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingHelper;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DefaultJTreeTableRenderer extends AbstractHTMLComponentRenderer {
	
	/**
	 * One instance is shared by every folder this renderer draws, and it keeps the last folder's
	 * component, data and node, so setup must run before each use.
	 */
	DynamicExpandCollapseRenderer collapseRenderer = new DynamicExpandCollapseRenderer();
	DefaultJTreeLegacyRenderer legacyRenderer = new DefaultJTreeLegacyRenderer();

	
        /**
         * Applies the selection-mode property, then writes an empty placeholder, gives up on an
         * unknown root type, or renders the full tree.
         */
        public void renderComponent(HTMLPage page, Object component) throws Exception {

		JTree tree = (JTree) component;
		
		// When present, the client-side property overrides the Swing selection mode before
		// anything is written. A value matching none of the three names, compared
		// case-insensitively, leaves the mode unchanged. The mode later decides whether rows get
		// selection checkboxes.
		Object val = ClientAgent.getCurrentInstance().getComponentProperty(tree,"tree.selectionModel");
		if (val != null) {
			if ("SINGLE_TREE_SELECTION".equalsIgnoreCase(String.valueOf(val)))
				tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			if ("DISCONTIGUOUS_TREE_SELECTION".equalsIgnoreCase(String.valueOf(val)))
				tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			if ("CONTIGUOUS_TREE_SELECTION".equalsIgnoreCase(String.valueOf(val)))
				tree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
		}


	
		// setup the tree name, if not already set
		if(tree.getName() == null || tree.getName().length() == 0) {
			page.getComponentName(tree);
		}

		// With no model or no root there is nothing to walk, so only an empty div carrying the
		// tree's id and common attributes is written.
		if(tree.getModel() == null || tree.getModel().getRoot() == null) {
                	page.append("<div");
			renderComponentId(page, tree);
			page.getPageRenderer().appendCommonAttributes(page, tree);
	                page.appendln("></div>");
			return;	
		}
                // The walk casts every node to TreeNode, so a root of any other type is only
                // traced and nothing at all is emitted for the tree.
                if (!(tree.getModel().getRoot() instanceof TreeNode)) {
                        TraceMgr.trace(this,"*** WARNING: unknown tree node class "+tree.getModel().getRoot().getClass().getName(),1);
                        return;
                }


		generateTreeScriptAndHTML(page, tree);

	}

	void generateTreeScriptAndHTML(HTMLPage page,JTree tree) throws Exception {
		// Collects the Folder and Item statements from the walk plus the final AjaxSwingTree
		// constructor call, which appendScript emits together.
		FormattedStringBuffer script = new FormattedStringBuffer();

		// Setup the tree HTML block and tree script
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		TreeRenderData data = new TreeRenderData();
		data.page = page;
		data.script = script;
		data.tree = tree;
		// setPath also computes isNodeExpanded for the root from the tree's current expansion
		// state.
		data.setPath(new TreePath(root));
		data.treeName = NameUtils.getComponentName(tree);
		// For treeName tree1 this gives tree1Dirty, the id and name of the hidden input written by
		// appendTreeInput and passed to every cell rendering call.
		data.dirtyInputId = data.treeName + "Dirty";
		data.customRenderer = null;
		// Must run before the walk, because appendNode reads submitOnExpand and relies on the row
		// map being emptied here.
		setSubmitOnExpand(data);

		// whipe-off any indentation factor at the begining of the tree HTML block
		int oldIndent = page.getIndent();
		page.setIndent(0);
		page.newLine();				// ...move to a new line
		// this is the container for the tree which is a simple DIV element
		boolean oldUseMinimalWidthAndHeight = page.getRenderContext().useMinimalWidthAndHeight;
		// Tree rendered in a scrollpane has fixed height to allow scrolling
		if (tree.getParent() instanceof JViewport) {
			// Only the attributes and style written for the opening tag see this flag; it is
			// restored right after that tag.
			page.getRenderContext().useMinimalWidthAndHeight = true;
		}
		page.append("<div");
		renderComponentId(page, tree);
		page.getPageRenderer().appendCommonAttributes(page, tree);
		page.append(" tree=\"true\" style=\"text-align:left");
		page.getPageRenderer().appendComponentStyle(page, tree, true);
		page.append("\"");
		// May add a context-menu handler to the container and queue the tree's popup in
		// data.contextMenus.
		appendTreeContextMenu(page, data);
		Object customClass = tree.getClientProperty("cssClass");
		page.append(" class=\"tree");
		if (customClass != null) {
			page.append(" ");
			page.append(customClass.toString());
		}
		page.appendln("\">");
		page.getRenderContext().useMinimalWidthAndHeight = oldUseMinimalWidthAndHeight;

		// the tree is internally represented as a table, so the rows and columns are control directly
		page.beginTable(0, 0, " style=\"line-height:100%\"");

		// begin the table row
		page.beginTableRow();
		page.appendln("<td valign=top>");
		// The root's path string; each child appends an underscore and its child index.
		data.pathString = "0";
		// The walk writes each row straight into the page, adds its Folder or Item statements to
		// data.script and records the selected node's index in data.selectedId.
		appendNode(root, null, data);
		page.appendln("</td>");
		page.endTableRow();						// end the row

		// finish the table
		page.endTable();
		// Menus are queued during the walk and rendered after the table; the LinkedHashSet drops
		// repeats, so a menu shared by many nodes is rendered once, in first-seen order.
		for (java.util.Iterator i = data.contextMenus.iterator(); i.hasNext();)
			renderContextMenu(data, (JPopupMenu) i.next());

		// Must follow the walk: appendScript reads data.selectedId, which renderNodeLink sets, and
		// refers to the root Folder variable the walk already declared.
		appendScript(page, root, data); // append the tree script
		appendTreeInput(page, data); // append the hidden tree inputs
		// Checking to see if there is a popup menu to render
		for (int i=0; i<tree.getComponentCount(); i++) {
			// Popup menus added as children of the tree are rendered inside the tree's container
			// div.
			if (tree.getComponent(i) instanceof JPopupMenu) {
				page.getDocumentRenderer().renderComponent(page,tree.getComponent(i));
			}
		}

		// complete tree rendering
		page.appendln("</div>");

		// restore indentation factor
		page.setIndent(oldIndent);
	}

	private void setSubmitOnExpand(TreeRenderData data) {
		// Only the string true, in any case, turns the mode on; a missing property or any other
		// text leaves data.submitOnExpand false.
		Object value = ClientAgent.getCurrentInstance().getComponentProperty(data.tree,"tree.submitOnExpand");
		if (value == null) {
			value = Boolean.FALSE;
		} else {
			value = Boolean.valueOf((String)value);
		}
		if (((Boolean) value).booleanValue())
			data.submitOnExpand = true;

		if (data.submitOnExpand) {
			// The row-to-path map lives on the tree as a client property across renders. It is
			// created on first use and emptied here so appendNode refills it with this render's
			// nodes only. A non-null value of another type is left untouched, and then no rows are
			// recorded.
			Object model = data.tree.getClientProperty("tree.pathForRowModel");
			if (model == null) {
				model = new DynamicExpandCollapseData();				
				data.tree.putClientProperty("tree.pathForRowModel",model);
			}
			if (model instanceof DynamicExpandCollapseData) {
				((DynamicExpandCollapseData)model).clear();
			} 
		}
	}
	
	private void appendScript(HTMLPage page, TreeNode root, TreeRenderData data) {
		// The counters are reset after the walk so getNodeHTMLName yields the root's name again:
		// with a null parent and iNode 0 it returns N_0, the variable the walk declared for the
		// root.
		data.iNode = 0;
		data.iVisibleNode = 0;

		String rootNodeName = getNodeHTMLName(null, root, data);

		FormattedStringBuffer script = data.script;
		script.append("var ajaxTree");
		script.append(page.getComponentName(data.tree));
		script.append("= new AjaxSwingTree(\"");
		script.append(data.treeName);
		script.append("\",");
		script.append(rootNodeName);
		if (data.tree.isRootVisible())
			script.append(",true,");
		else
			script.append(",false,");
		// The index recorded by renderNodeLink for the last selected node visited; it stays 0 when
		// nothing is selected.
		script.append(data.selectedId);
		
		if (AjaxSwingUIManager.dynamicEventsEnabled(page, data.tree))
			script.append(",true");
		else
			script.append(",false");
		
		script.appendln(");");

		script.append("ajaxTree");
		script.append(page.getComponentName(data.tree));
		// The blockUI flag is true only when the component property treeSelectionBlockUI equals
		// true, ignoring case.
		if ("true".equalsIgnoreCase(page.getClientAgent().getComponentProperty(data.tree,"treeSelectionBlockUI")))
			script.appendln(".blockUI = true;");
		else
			script.appendln(".blockUI = false;");

		script.appendln("expandImagesUrls();\n");

		page.appendScript(script.toString());
	}

	private void appendTreeInput(HTMLPage page, TreeRenderData data) {
		// Two hidden fields follow the tree: one named after the tree with id treeName plus Value
		// and an empty value, and the dirty input starting at 0.
		page.newLine();
		page.append("<input type=\"hidden\" id=\"");
		page.append(data.treeName);
		page.append("Value\" name=\"");
		page.append(data.treeName);
		page.appendln("\" value=\"\">");

		page.append("<input type=\"hidden\" id=\"");
		page.append(data.dirtyInputId);
		page.append("\" name=\"");
		page.append(data.dirtyInputId);
		page.appendln("\" value=\"0\">");
	}

	protected void appendNode(TreeNode node, String parentName, TreeRenderData data) throws Exception {
		// Computed from iNode before it is incremented, so this node's script name, row id and
		// checkbox name all share one index.
		data.nodeHTMLName = getNodeHTMLName(parentName, node, data);

		// Saved so the connector image that renderFolderHTML adds for this node's descendants is
		// dropped again once the subtree is done.
		int oldLeftSideLen = data.leftSide.length();

		appendNodeScript(node, parentName, data);
		appendNodeHTML(node, data);

		// Both counters start at 0 and advance together once per node passed here, hidden ones
		// included, so in this walk iVisibleNode equals iNode.
		data.iNode++;
		data.iVisibleNode++;

	
		if (data.submitOnExpand) {
			Object model = data.tree.getClientProperty("tree.pathForRowModel");
			// Rows are recorded after the increment, so they are one-based: the root goes to row 1
			// while its HTML id uses index 0, and its first child goes to row 2.
			if (model instanceof DynamicExpandCollapseData) {
				((DynamicExpandCollapseData)model).setPathForRow(data.iNode,data.path);
			} 
		}

		// descend
		int childCount = data.tree.getModel().getChildCount(node);
		if (childCount != 0) {
			TreePath oldPath = data.path;
			String nodeHTMLName = data.nodeHTMLName;
			boolean oldVisible = data.isVisible;

		
			// Children are hidden when this node is hidden or collapsed; isNodeExpanded still
			// describes this node here because setPath for the first child has not run yet.
			data.isVisible = oldVisible && data.isNodeExpanded;
			data.level++;
			// If submitOnExpand is enabled, children are rendered only once their node has been expanded
			if (data.isNodeExpanded || !data.submitOnExpand) {
				for (int i = 0; i < childCount; ++i) {					
					Object child = data.tree.getModel().getChild(node, i);
					if (child instanceof TreeNode) {
						// setPath updates isNodeExpanded for the child, which appendNodeScript and
						// the image choice then read.
						data.setPath(oldPath.pathByAddingChild(child));
						// The last-sibling flag counts all children, including any non-TreeNode
						// child that is skipped below.
						data.isLastNode = (i == childCount - 1);
						data.pathString+="_"+i;
						appendNode((TreeNode) child, nodeHTMLName, data);
					} else 
                        			TraceMgr.trace(this,"Tree node class "+child.getClass().getName()+" does not implement javax.swing.TreeNode interface");
				}
			}

			data.level--;

			// Assigned directly rather than through setPath, so isNodeExpanded keeps the last
			// child's value; the caller's next setPath refreshes it.
			data.path = oldPath;
			data.isVisible = oldVisible;
		}

		// Truncating rather than clearing keeps the connector columns contributed by ancestors for
		// the remaining siblings.
		data.leftSide.setLength(oldLeftSideLen);
	}

	protected void iterateNode(TreeNode node, TreeRenderData data) {
		// Counts a subtree without output: iNode advances once per TreeNode visited depth-first,
		// and children of other types are skipped along with their descendants.
		data.iNode++;

		// descend
		int childCount = data.tree.getModel().getChildCount(node);
		if (childCount != 0) {
			for (int i = 0; i < childCount; ++i) {
				Object child = data.tree.getModel().getChild(node, i);
				if (child instanceof TreeNode)
					iterateNode((TreeNode) child, data);
			}
		}
	}

	protected void appendNodeScript(TreeNode node, String parentName, TreeRenderData data) {
		String bundleName = null;
		// A TreeSupport tree may name an image bundle per node, which is passed as an extra quoted
		// argument to Item or Folder.
		if (data.tree instanceof TreeSupport)
			bundleName = ((TreeSupport) data.tree).getNodeImageBundleName(node);
		// The root is always written as a Folder, even with no children, so the N_0 variable given
		// to AjaxSwingTree always exists.
		if (data.tree.getModel().getChildCount(node) == 0 && node != data.tree.getModel().getRoot()) { // is leaf
			// Leaves are added anonymously to their parent's Folder; in this walk parentName is
			// null only for the root, which never takes this branch.
			if (parentName != null) {
				data.script.append(parentName);
				data.script.append(".add(new Item(");
				if (bundleName != null) {
					data.script.append("'");
					data.script.append(bundleName);
					data.script.append("'");
				}
				data.script.appendln("))");
			}
		} else { // has children
			// Example: an expanded folder tree1_4 with bundle b under the root writes tree1_4=new
			// Folder(true,'b') and then N_0.add(tree1_4).
			data.script.append(data.nodeHTMLName);
			data.script.append("=new Folder(");
			if (data.isNodeExpanded)
				data.script.append("true");
			else
				data.script.append("false");
			if (bundleName != null) {
				data.script.append(",'");
				data.script.append(bundleName);
				data.script.append("'");
			}
			data.script.appendln(")");

			if (parentName != null) {
				data.script.append(parentName);
				data.script.append(".add(");
				data.script.append(data.nodeHTMLName);
				data.script.appendln(")");
			}
		}
	}


	protected void appendNodeHTML(TreeNode node, TreeRenderData data) throws Exception {
		// A hidden root still gets its script and counters, so index 0 has no row and the first
		// visible row id ends in _N1.
		if (node != data.tree.getModel().getRoot() || data.tree.isRootVisible()) {
			if (data.tree.getModel().getChildCount(node) > 0)
				renderFolderHTML(node, data);
			else
				renderItemHTML(node, data);
			data.page.appendln("");
		}
	}

	
	protected void renderFolderHTML(TreeNode node, TreeRenderData data)  throws Exception {
		StringBuffer buf = new StringBuffer(100);
		int iImg = getImageIdForNode(node, data);

		appendImage(buf, data, iImg, node);
		renderNodeHTML(node, buf.toString(), data);

		// Added after this folder's own row is written, so the column image shows only in
		// descendants' rows. It uses image index 0 when this folder is the last sibling and 1
		// otherwise, and its onclick toggles this folder because iVisibleNode has not advanced
		// yet.
		if (data.isLastNode)
			appendImage(data.leftSide, data, 0, node);
		else {
			appendImage(data.leftSide, data, 1, node);
		}
	}
	
        protected void renderItemHTML(TreeNode node, TreeRenderData data)  throws Exception {
                // The index is chosen here rather than by getImageIdForNode: a root with no
                // children gets 10, where getImageIdForNode would give 0.
                StringBuffer buf = new StringBuffer(100);
                // Special case: root must always display an image
                if (node == data.tree.getModel().getRoot())
                  appendImage(buf, data, 10, node);
                else {
                  if (data.isLastNode)
                    appendImage(buf, data,3, node);
                  else
                    appendImage(buf, data,2, node);
                }
                renderNodeHTML(node, buf.toString(), data);
        }

	protected void renderNodeHTML(TreeNode node, String myLeft, TreeRenderData data) throws Exception {
		// Example: tree tree1 at iNode 5 gets a row div with id tree1_N5.
		data.page.append("<div");
		data.page.append(" id=\"");
		data.page.append(data.treeName);
		data.page.append("_N");
		data.page.append(data.iNode);
		data.page.append("\" class=\"tableTreeElement");
		if(data.tree.isPathSelected(data.path))
			data.page.append(" treeSelOuter");
		data.page.append("\" ");
		if(data.isVisible) {
			data.page.append("style=\"height:");
			Rectangle pathBounds = data.tree.getPathBounds(data.path);
			// Example: bounds of height 18 give 22px, 30 gives 30px, and 1200 is reset to 22px.
			// When getPathBounds returns null because the JTree is not showing the path, 22 is
			// used.
			int height = (pathBounds == null ? 22 : pathBounds.height);
			// Guard against bogus heights while collapsing tree elements
			if(height > 1000) {
				height = 22;
			}
			data.page.append(height < 22 ? 22 : height);
			data.page.append("px;\"");
		}
		appendTooltip(data);
		// A row gets either the height style or the display:none style, never both, since the two
		// branches test opposite values of isVisible.
		if(!data.isVisible) {
			data.page.append(" style=\"display:none;\"");
		}
		data.page.append(">");

		if (data.leftSide != null)
			data.page.append(data.leftSide.toString());
	
		if (myLeft != null)
			data.page.append(myLeft);

		// Checkboxes appear only in multi-selection modes; the name, such as tree1_S5 for node 5,
		// is the one renderNodeLink's onclick clicks.
		if (data.customRenderer == null && data.tree.getSelectionModel().getSelectionMode()!=TreeSelectionModel.SINGLE_TREE_SELECTION) {
			data.page.append("<input type=\"checkbox\" style=\"top:0px\" name=\"");
			data.page.append(data.treeName);
			data.page.append("_S");
			data.page.append(data.iNode);
			data.page.append("\"");
			if(data.tree.isPathSelected(data.path)) 
				data.page.append(" checked");
			if(AjaxSwingUIManager.dynamicEventsEnabled(data.page, data.tree))
				data.page.appendEventHandler("onClick", data.tree);
	
			data.page.append(" class=checkbox>");
		}

		data.page.append("<span><div class=\"tableTreeElementContent\" style=\"display:inline;\">");
		
		renderNodeLink(node, data);	

		data.page.append("</div></span></div>");
	}

	private void appendTooltip(TreeRenderData data) {
		// The renderer is asked for an unselected, unfocused component only to read its tooltip,
		// which is escaped so quotes in the text cannot end the title attribute.
		TreeCellRenderer cellRenderer = data.tree.getCellRenderer();
		
		boolean isExpanded = data.tree.isExpanded(data.path);
		boolean isLeaf = data.tree.getModel().isLeaf(data.path.getLastPathComponent());
		
		Component component = cellRenderer.getTreeCellRendererComponent(data.tree, data.path.getLastPathComponent(), false, isExpanded, isLeaf, data.iVisibleNode, false);
		if (component instanceof JComponent) {
			JComponent jComponent = (JComponent) component;
			if (jComponent.getToolTipText() != null) {
				data.page.append(" title=\"");
				data.page.append(escapeAttribute(jComponent.getToolTipText()));
				data.page.append("\"");
			}
		}
	}

	private static String escapeAttribute(String text) {
		// Example: Say "Hi" & <b> becomes Say &quot;Hi&quot; &amp; &lt;b&gt;; single quotes are
		// escaped as well.
		StringBuffer buf = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	protected void renderDynamicEvents(TreeRenderData data) {
		// Example: tree tree1 at node 3 gets ;doSubmit('/event/tree1/3'); nothing is added when
		// dynamic events are off.
		if (AjaxSwingUIManager.dynamicEventsEnabled(data.page, data.tree)) {
			data.page.append(";doSubmit('/event/");
			data.page.append(data.page.getComponentName(data.tree));
			data.page.append("/");
			data.page.append(data.iNode);
			data.page.append("')");			
		}
	}
	
	/**
	 * Same output as the page variant, written to a caller's buffer so it can be placed inside an
	 * attribute being assembled.
	 */
	protected void renderDynamicEvents(TreeRenderData data, StringBuffer buffer) {
		if (AjaxSwingUIManager.dynamicEventsEnabled(data.page, data.tree)) {
			buffer.append(";doSubmit('/event/");
			buffer.append(data.page.getComponentName(data.tree));
			buffer.append("/");
			buffer.append(data.iNode);
			buffer.append("')");			
		}
	}

	/**
	 * Unlike renderDynamicEvents, this submit carries no node index. A tree with dynamic events
	 * gets none, as ClFl posts its change itself.
	 */
	protected void renderDynamicSubmitEvents(TreeRenderData data, StringBuffer buffer) {
		if (AjaxSwingUIManager.dynamicEventsEnabled(data.page, data.tree))
			return;
		// Example output: ;doSubmit('/event/tree1/'). Placed after a ClFl call, it makes the
		// toggle also submit to the tree's event path.
		buffer.append(";doSubmit('/event/");
		buffer.append(data.page.getComponentName(data.tree));
		buffer.append("/");
		buffer.append("')");
	}
	
	
	protected void renderNodeLink(TreeNode node, TreeRenderData data) throws Exception {
		data.page.append("<span onclick=\"");
		
		// With checkboxes shown, clicking the label clicks the row's checkbox first; ClIt then
		// gets the tree name and node index, for example ClIt('tree1',5).
		if (data.customRenderer == null && data.tree.getSelectionModel().getSelectionMode()!=TreeSelectionModel.SINGLE_TREE_SELECTION) {
			data.page.append("document.AjaxSwingForm.");
			data.page.append(data.treeName);
			data.page.append("_S");
			data.page.append(data.iNode);
			data.page.append(".click();");
		}

		data.tree.getRowForPath(data.path);

		data.page.append("ClIt('");
		data.page.append(data.treeName);
		data.page.append("',");
		data.page.append(data.iVisibleNode);
		data.page.append(")");

		data.page.append("\"");

		// Only non-leaf nodes, as TreeNode.isLeaf reports them, get a double-click toggle, which
		// also submits when submitOnExpand is on.
		if(!node.isLeaf()) {
			data.page.append(" ondblClick=\"ClFl('");
			data.page.append(data.treeName);
			data.page.append("',");
			data.page.append(data.iVisibleNode);
			data.page.append(")");
			if (data.submitOnExpand) {
				StringBuffer buffer = new StringBuffer();
				renderDynamicSubmitEvents(data, buffer);
				data.page.append(buffer.toString());
			}
			data.page.append("\"");
		}

		appendNodeContextMenu(node, data);
		data.page.append(" id=\"");
		data.page.append(data.treeName);
		data.page.append("_T");
		data.page.append(data.iNode);
		data.page.append("\" class=");
		// The last selected node visited sets selectedId. Under StructuredPageRenderer, selected
		// and plain labels share the tree class, while the row div still gets treeSelOuter from
		// renderNodeHTML.
		if(data.tree.isPathSelected(data.path)) { // selected node
			data.selectedId = data.iVisibleNode;
			if (data.page.getPageRenderer() instanceof StructuredPageRenderer) { 
				data.page.append("tree>");
			} else {
				data.page.append("treeSel>");
			}
		}
		else {
			if (data.page.getPageRenderer() instanceof StructuredPageRenderer) { 
				data.page.append("tree>");
			} else {
				data.page.append("treeReg>");
			}
		}

		// The editor's component when the path is editable, otherwise the renderer's; null only
		// when neither exists, and then the node's text is written.
		Component value = getRowComponent(node, data);
		if(value != null && (value instanceof Component || value instanceof Icon)) {
			// These render-context fields are switched to table-cell mode for the nested rendering
			// and restored in the finally block, so later components on the page see the old
			// values even when rendering fails.
			boolean oldPosition = data.page.getRenderContext().positionComponents;
			boolean oldIgnoreBackgroundColor = data.page.getRenderContext().ignoreBackgroundColor;
			boolean oldUseComponentNames = data.page.getRenderContext().useComponentNames;
			JTable oldTableObject = data.page.getRenderContext().tableObject;
			JTree oldTreeObject = data.page.getRenderContext().tableTreeObject;
			String oldTableName = data.page.getRenderContext().tableName;
			boolean oldRenderingTableCell = data.page.getRenderContext().renderingTableCell;

			try {
              			data.page.getRenderContext().positionComponents = false;
				data.page.getRenderContext().ignoreBackgroundColor = true;
				data.page.getRenderContext().useComponentNames = false;
				data.page.getRenderContext().tableObject = null; 
				data.page.getRenderContext().tableTreeObject = data.tree;
				data.page.getRenderContext().tableName = NameUtils.getComponentName(data.tree);
				data.page.getRenderContext().renderingTableCell = true;
				data.page.getRenderContext().tableCol = 1;
				data.page.getRenderContext().tableRow = data.iNode;
				// A fully transparent color, so the row's own styling shows through the cell
				// component.
				value.setBackground(new Color(0,0,0,0));

				// Editor markup is used only with a DefaultTreeCellEditor, whose click count is 2.
				// When value came from the renderer itself, rendererComp equals value and the
				// plain path is taken.
				if (getClickCountToEdit(data.tree) > 0) {
					Component rendererComp = getRowRendererComponent(node, data);
					rendererComp.setBackground(new Color(0,0,0,0));
					if (rendererComp != null && rendererComp != value) {
						// The path being edited right now gets an active editor; other rows get an
						// in-place editor pairing the editor and renderer components. Folders pass
						// collapseRenderer so both expansion states are drawn, except in-place
						// rows whose component holds a checkbox or combo.
						if (data.path.equals(data.tree.getEditingPath())) {
							if(!node.isLeaf()) {
								collapseRenderer.setup(rendererComp, data, node);
								RenderUtils.renderActiveEditor(data.page, data.dirtyInputId, value, rendererComp, getClickCountToEdit(data.tree),collapseRenderer);
							} else {	
								RenderUtils.renderActiveEditor(data.page, data.dirtyInputId, value, rendererComp, getClickCountToEdit(data.tree));
							}
						} else { // InPlaceEditor
							if (!node.isLeaf() && !RenderUtils.containtsCheckBoxOrCombo(rendererComp)) {
								collapseRenderer.setup(rendererComp, data, node);
								RenderUtils.renderInPlaceEditor(data.page, data.dirtyInputId, value, rendererComp, getClickCountToEdit(data.tree), collapseRenderer);
							} else {
								RenderUtils.renderInPlaceEditor(data.page, data.dirtyInputId, value, rendererComp, getClickCountToEdit(data.tree));
							}
						}
					} else {
						// Rendering node without editor
						renderNodeInner(value, data, node);
					}
				} else {
					// Rendering node without editor
					renderNodeInner(value, data, node);
				}

      			} catch (Exception ex) {
                		// A rendering failure is traced and the row falls back to the node's
                		// toString text, so one bad cell does not abort the whole tree.
                		TraceMgr.trace("page.getPageRenderer().renderComponent(page, value)",ex);
				data.page.appendText(node.toString(),false,false);
			} finally {
				data.page.getRenderContext().renderingTableCell = oldRenderingTableCell;
				data.page.getRenderContext().positionComponents = oldPosition;
				data.page.getRenderContext().ignoreBackgroundColor = oldIgnoreBackgroundColor;
				data.page.getRenderContext().useComponentNames = oldUseComponentNames;
				data.page.getRenderContext().tableName = oldTableName;
				data.page.getRenderContext().tableObject = oldTableObject;
				data.page.getRenderContext().tableTreeObject = oldTreeObject;
        		}			
		} else {
			data.page.appendText(node.toString(),false,false);
		}

		data.page.append("</span>");
	}

	// Just render the value component, without any inplace editor or renderer
	protected void renderNodeInner(Component rowComponent, TreeRenderData data,TreeNode node) throws Exception {
		// Folders get both expansion states from collapseRenderer, the inactive one hidden. With
		// submitOnExpand, or when the component holds a checkbox or combo, only the current state
		// is rendered.
		if (!node.isLeaf() && !data.submitOnExpand && !RenderUtils.containtsCheckBoxOrCombo(rowComponent)) {
			collapseRenderer.setup(rowComponent,data,node);
			collapseRenderer.renderComponent(data.page, null);
		} else {
			RenderUtils.renderTreeComponent(data.page, data.dirtyInputId, rowComponent);
		}
	}

	protected void appendTreeContextMenu(HTMLPage page, TreeRenderData data) throws Exception {
		// A tree-level popup takes precedence. The dynamic right-click handler, with row -1
		// standing for the whole tree, is used only when there is no popup and the tree is
		// enabled.
		JPopupMenu contextMenu = ComponentUtils.getPopupMenu(data.tree);
		if (contextMenu != null) {
			page.append(" oncontextmenu=\"return RClTree('");
			page.append(data.treeName);
			page.append("',this,'");
			page.append(data.page.getComponentName(contextMenu));
			page.append("', event)\"");
			data.contextMenus.add(contextMenu);
		} else if (data.tree.isEnabled()) {
			appendDynamicContextMenu(data, -1);
		}
	}

        protected void appendNodeContextMenu(TreeNode node, TreeRenderData data) throws Exception {
		// A TreeSupport tree's node-specific menu wins, falling back to the tree's popup. Each
		// menu found is queued so generateTreeScriptAndHTML renders it once after the table.
		JPopupMenu contextMenu = getNodeContextMenu(data.tree, node);
		if (contextMenu != null) {
			data.page.append(" oncontextmenu=\"return RClIt('");
			data.page.append(data.treeName);
			data.page.append("',");
			data.page.append(data.iNode);
			data.page.append(",this,'");
			data.page.append(data.page.getComponentName(contextMenu));
			data.page.append("', event)\"");
			data.contextMenus.add(contextMenu);
		} else {	
                	contextMenu = ComponentUtils.getPopupMenu(data.tree);
			if (contextMenu == null && data.tree.isEnabled()) {	
				appendDynamicContextMenu(data,data.iNode);
			}
		}
        }


	private void appendDynamicContextMenu(TreeRenderData data, int raw) {
		// The handler attribute name comes from the tree's component property, or else from a
		// property keyed by a mouse listener's class name, where the last matching listener wins.
		// The default ignore writes nothing. Example: handler H on row 3 writes H="return
		// submitMouseMenuTable('tree1', event, 3);".
		String eventRightHandlerName = "ignore";
                String listenerRight = ClientAgent.getCurrentInstance().getComponentProperty(data.tree,"mouseRightEventListener");
                if (listenerRight != null) {
			eventRightHandlerName = listenerRight;
                } else {
                        MouseListener[] mouseListeners = data.tree.getMouseListeners();
                        for (int i=0;i<mouseListeners.length;i++) {
                                String val = ClientAgent.getCurrentInstance().getProps().getProperty("mouseRightEventListener."+mouseListeners[i].getClass().getName());
                                if (val != null) eventRightHandlerName = val;
                        }
                }
                if (!"ignore".equals(eventRightHandlerName)) {
			data.page.append(" ");
        		data.page.append(eventRightHandlerName);
			data.page.append("=\"return submitMouseMenuTable('");
			data.page.append(NameUtils.getComponentName(data.tree));
			data.page.append("', event, ");
			data.page.append(raw);
			data.page.append(");\" ");
		}
	}

	protected void renderContextMenu(TreeRenderData data, JPopupMenu contextMenu) throws Exception {
		// This text is spliced into a single-quoted script string, so the '+...+' pieces insert
		// the active menu's tree id and item id at click time. The previous property value, even
		// null, is put back after rendering.
		String actionString = "/event/'+activeButton.context.treeId+'/'+activeButton.context.itemId+'/menu";
		Object oldActionString = contextMenu.getClientProperty("ajaxswing.actionString");
		contextMenu.putClientProperty("ajaxswing.actionString",actionString);
		RenderUtils.renderContextMenu(data.page, data.tree, contextMenu);
		contextMenu.putClientProperty("ajaxswing.actionString",oldActionString);
	}

        public static JPopupMenu getNodeContextMenu(JTree tree, TreeNode node) {
                // Returns the per-node menu of a TreeSupport tree, else the tree's popup, else
                // null.
                JPopupMenu menu = null;
                if (tree instanceof TreeSupport) {
                        menu = ((TreeSupport)tree).getNodeContextMenu(node);
                }
                if (menu == null)
                        menu = ComponentUtils.getPopupMenu(tree);

                return menu;
        }

	protected void appendImage(StringBuffer buffer, TreeRenderData data, int imageIndex, TreeNode node) {
		// The src is the theme docs URL followed by the image path. Every image, node icon or
		// connector column, toggles a folder on click through ClFl with the iVisibleNode current
		// when the image is built.
		buffer.append("<img src=\"");
		buffer.append(data.page.getThemeDocsURL());
		String path = getNodeImagePath(data.tree, node, imageIndex);
                buffer.append(path);
		buffer.append("\"");

		buffer.append(" onclick=\"ClFl('");
                buffer.append(data.treeName);
                buffer.append("',");
                buffer.append(data.iVisibleNode);
                buffer.append(")");
		if (data.submitOnExpand) {
			renderDynamicSubmitEvents(data, buffer);			
		}
		buffer.append("\"");
		
		buffer.append(" align=absbottom style=\"float:left\"/>");
	}

	protected String getNodeImagePath(JTree tree, TreeNode node, int imageIndex) {
		// A TreeSupport tree may supply its own path per node and index. A null answer falls back
		// to the default name table at the same index, which this class indexes from 0 to 11.
		String path = null;
		if (tree instanceof TreeSupport)
			path = ((TreeSupport) tree).getNodeImagePath(node, imageIndex);
		if (path == null)
			path = TreeSupport.DEFAULT_NODE_IMAGE_NAMES[imageIndex];
		return path;
	}

	protected String getNodeHTMLName(String parentName, TreeNode node, TreeRenderData data) {
		// Example: treeName tree1 at iNode 4 gives tree1_4. The root, with no parent name, gets
		// N_0, which appendScript reproduces after resetting iNode.
		if (parentName != null) {
			StringBuffer buf = new StringBuffer(12);
			buf.append(data.treeName);
			buf.append('_');
			buf.append(data.iNode);
			return buf.toString();
		}
		return "N_" + data.iNode;
	}

	protected int getImageIdForNode(TreeNode node, TreeRenderData data) {
		// Index table: leaves get 3 if they are the last sibling, else 2, and a childless root
		// gets 0. Non-root folders get 6 or 4 when expanded and 7 or 5 when collapsed; root
		// folders get 10 or 8 expanded and 11 or 9 collapsed. The root keeps the default
		// isLastNode of true, so a root folder gets 10 or 11. Example: a collapsed folder that is
		// not its parent's last child gets 5.
		if (data.tree.getModel().getChildCount(node) == 0) {
			if (node != data.tree.getModel().getRoot())
				return (data.isLastNode ? 3 : 2);
			else
				return 0;
		} else {
			int iImg = 0;
			if (node != data.tree.getModel().getRoot()) {
				if (data.isNodeExpanded) {
					if (data.isLastNode)
						iImg = 6;
					else
						iImg = 4;
				} else {
					if (data.isLastNode)
						iImg = 7;
					else
						iImg = 5;
				}
			} else {
				if (data.isNodeExpanded) {
					if (data.isLastNode)
						iImg = 10;
					else
						iImg = 8;
				} else {
					if (data.isLastNode)
						iImg = 11;
					else
						iImg = 9;
				}
			}

			return iImg;
		}
	}


	/**
	 * Mutable state for one render, shared by the recursive walk. appendNode saves and restores
	 * path, isVisible, level and leftSide around each subtree, while the counters, script,
	 * selectedId and contextMenus only accumulate.
	 */
	public static class TreeRenderData {
		public HTMLPage page;
                public JTree tree;
		public String treeName;		// name of the tree ("tree1")
		public int iNode;				// running node counter
		public int iVisibleNode;		// node position in a vector of visible nodes
		public FormattedStringBuffer script;		// script
		public TreePath path;				// path relative to tree.root
        	public String pathString;			// pathString
		public boolean isNodeExpanded;	// true if node is exoanded (if neither leaf nor exoanded, it's collapsed)
		public boolean isLastNode = true;	// true if node is last from others on same level
		public boolean submitOnExpand = false;
		/**
		 * Each ancestor folder adds one column image here, and appendNode truncates it back after
		 * that folder's subtree.
		 */
		public StringBuffer leftSide = new StringBuffer(100);// formatted buffer for images on left side (|)
		public String nodeHTMLName;			// name of some HTMLElement assigned to the node (JavaScript reference; see Item)
		public boolean isVisible = true;	// true if node is on a visible path (if any ancestor is exoanded=false, will set isVisible=false)
		public int selectedId;        // visible index of the selected node
		public boolean renderLines = true;
		public int level;					// depth
		public TreeCellRenderer customRenderer;
		public String dirtyInputId = null;	// input id set to 1 if dirty
		public java.util.Set contextMenus = new java.util.LinkedHashSet();	// popup menus of the tree and its nodes, rendered after the tree's table

		/**
		 * Assigning the path field directly skips this refresh of isNodeExpanded.
		 */
		public void setPath(TreePath path) {
			this.path = path;
			isNodeExpanded = SwingHelper.isTreePathExpanded(tree, path);
		}
	}

	private Component getRowComponent(TreeNode node, TreeRenderData data) {
		Component cellComponent = null;
		// The editor's component is used only for an editable path when checkForDisabled on the
		// tree and its parent passes. Otherwise, or when the editor or its component is null, the
		// renderer's component is used with hasFocus false.
		if (data.tree.isPathEditable(data.path) && AjaxSwingUIManager.checkForDisabled(data.tree.getParent(),data.tree)) {
			TreeCellEditor editor = data.tree.getCellEditor();
			
			if (editor != null) {
				cellComponent = editor.getTreeCellEditorComponent(
						data.tree,
						node,
						data.tree.isPathSelected( data.path ),
						data.isNodeExpanded,
						node.isLeaf(),
						data.iVisibleNode);
			}
		}
		if (cellComponent == null) {
			TreeCellRenderer renderer = data.tree.getCellRenderer();
			if (renderer != null) {
				cellComponent = renderer.getTreeCellRendererComponent(
						data.tree,
						node,
						data.tree.isPathSelected( data.path ),
						data.isNodeExpanded,
						node.isLeaf(),
						data.iVisibleNode,
						false);
			}
		}
		return cellComponent;
	}
	
	private Component getRowRendererComponent(TreeNode node, TreeRenderData data) {
		// Always the renderer's component, even for editable paths; renderNodeLink compares it
		// with getRowComponent's result to tell whether an editor component is in play.
		TreeCellRenderer renderer = data.tree.getCellRenderer();
		if (renderer != null) {
			return renderer.getTreeCellRendererComponent(
					data.tree,
					node,
					data.tree.isPathSelected( data.path ),
					data.isNodeExpanded,
					node.isLeaf(),
					data.iVisibleNode,
					false);
		 }
		return null;
	}
	
	
	public static int getClickCountToEdit(JTree tree) {
		// Returns 2 for any DefaultTreeCellEditor, subclasses included, and 0 otherwise, including
		// when there is no editor; 0 turns off editor markup in renderNodeLink.
		TreeCellEditor editor = tree.getCellEditor();
		if (editor != null && editor instanceof DefaultTreeCellEditor) {
			return 2;
		}
		return 0;
	}

	/**
	 * Writes a folder's cell twice: the current expansion state visible and the opposite state
	 * hidden, each in a treeFolderState div whose expand attribute names its state.
	 */
	public class DynamicExpandCollapseRenderer implements ComponentRenderer {
	
		private boolean isExpanded;
		private Component currentStateComponent;
		private Component toggledStateComponent;
		private TreeRenderData data;
		private TreeNode node;
		
		/**
		 * Must be called before each renderComponent, since these fields carry over from the
		 * previous folder.
		 */
		public void setup(Component currentStateComponent, TreeRenderData data, TreeNode node) {
			this.currentStateComponent = currentStateComponent;
			this.data = data;
			this.node = node;
		}
		
		public void initializeDocument(Document document) {
		}
				
		/**
		 * The component argument is ignored; what is rendered is the component given to setup plus
		 * one fetched for the toggled state.
		 */
		public void renderComponent(Document document, Object component) throws Exception {
			if (document instanceof HTMLPage) {
				HTMLPage page = (HTMLPage)document;
				page.append("<div class=\"treeFolderState\" expand=\"");
				page.append(String.valueOf(data.isNodeExpanded));
				page.append("\">");
				RenderUtils.renderTreeComponent(data.page, data.dirtyInputId, currentStateComponent);
				page.append("</div>");
				// render the node once more in the opposite expansion state
				data.isNodeExpanded = !data.isNodeExpanded;
				toggledStateComponent = getRowRendererComponent(node, data);
				data.isNodeExpanded = !data.isNodeExpanded;
				toggledStateComponent.setBackground(new Color(0,0,0,0));
				page.append("<div class=\"treeFolderState\" expand=\"");
				page.append(String.valueOf(!data.isNodeExpanded));
				page.append("\" style=\"display:none\">");
				RenderUtils.renderTreeComponent(data.page, data.dirtyInputId, toggledStateComponent);
				page.append("</div>");
			}
		}
	}
	
	/**
	 * Row-to-path map filled by appendNode when submitOnExpand is on, indexed by the one-based row
	 * appendNode assigns; getPathForRow returns null for rows never set or past the end.
	 */
	public class DynamicExpandCollapseData {
				
		private ArrayList pathForRow = new ArrayList();
		
		public TreePath getPathForRow(int row) {
			if (row >= pathForRow.size()) {
				return null;
			}
			if (pathForRow.get(row) != null) {
				return (TreePath)pathForRow.get(row);
			} else {
				return null;
			}
		}
		
		public void clear() {
			pathForRow.clear();			
		}
		
		/**
		 * Grows the list with null gaps first. Example: on an empty list, setPathForRow(3, p)
		 * gives [null, null, null, p].
		 */
		public void setPathForRow(int row, TreePath path) {
			if (row >= pathForRow.size()) {
				pathForRow.ensureCapacity(row + 1);
				while(row >= pathForRow.size()) {
					pathForRow.add(null);
				}				
			} 
			pathForRow.set(row, path);
		}

	}
	
}
