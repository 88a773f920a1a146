package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.html.structured.StructuredPageRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.TreeSupport;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.TraceMgr;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingHelper;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Legacy renderer for the JTree component. Renders the tree as HTML
 * together with a client-side script describing its folders and items.
 */
public class DefaultJTreeLegacyRenderer extends AbstractHTMLComponentRenderer
{
	/**
	 * Container for tree rendering data
	 */
	public static class TreeRenderData 
    {
		/** HTMLPage being rendered */
	    public HTMLPage page;
	    /** Tree being rendered */
	    public JTree tree;
	    /** Name of tree component */
	    public String treeName;
	    /** Tree node index */
	    public int iNode;
	    /** Java script buffer */
	    public FormattedStringBuffer script;
	    /** Tree path */
	    public TreePath path;
	    /**True if this tree node is an expanded folder */
	    public boolean isNodeExpanded;
	    /** True if this tree node is the last node of its parent */
	    public boolean isLastNode = true;
	    /**Left side */
	    public StringBuffer leftSide = new StringBuffer(100);
	    /**Combination of tree name and tree node info */
	    public String nodeHTMLName;
	    /**Is this node visible */
	    public boolean isVisible = true;
	    /**Value for selected id */
	    public int selectedId;
	    /**Render lines */
	    public boolean renderLines = true;
	    /** Node or folder levels*/
	    public int level;
	    /** Popup menus of the tree and its nodes, rendered after the tree's table */
	    public java.util.Set contextMenus = new java.util.LinkedHashSet();

	    /**
	     * @param path   a TreePath object
	     */
	    public void setPath(TreePath path) 
        {
	        // Always set the path through this method, because the expanded flag must match the
	        // path.
	        this.path = path;
	        isNodeExpanded = SwingHelper.isTreePathExpanded( tree, path );
	    }
    }

    /**
     * Call the render functionality
     * @param page   the HTMLPage object to which to write html
     * @param component  the JTree component to render
     * @throws Exception any error occurred
     */
    @Override
        public void renderComponent(HTMLPage page,Object component)
        throws Exception 
        {
        JTree tree = (JTree)component;
        
        if( tree.getName() == null || tree.getName().length() == 0 ) {
            page.getComponentName( tree );
        }
        
        // A null root still writes the tree's div with its id and common attributes, so the
        // element exists on the page.
        if(tree.getModel().getRoot() == null)
        {
            //Nothing in the tree so don't need to render it
            page.append("<div");
            renderComponentId(page, tree);
            page.getPageRenderer().appendCommonAttributes(page, tree);
            page.appendln("></div>");
            return;
        }
        
        // A root that is not a TreeNode is traced and nothing is written, not even the div.
        if( !( tree.getModel().getRoot() instanceof TreeNode )) {
            TraceMgr.trace( this, "*** WARNING: unknown tree node class " + tree.getModel().getRoot().getClass().getName(), 1);
            return;
        }

        generateTreeScriptAndHTML( page, tree);
    }
    

    /**
     * Generate tree script and HTML and append to the page buffer
     * @param page    the HTMLPage is the current page object
     * @param tree    the JTree component
     * @throws Exception any error occurred
     */
    void generateTreeScriptAndHTML(HTMLPage page, JTree tree) throws Exception 
    {
        FormattedStringBuffer script = new FormattedStringBuffer();
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        TreeRenderData data = new TreeRenderData();
        data.page = page;
        data.script = script;
        data.tree = tree;
        data.setPath( new TreePath( root ));
        data.treeName = NameUtils.getComponentName(tree);
        
        // The indent is forced to 0 while the tree is written and restored at the end.
        int oldIndent = page.getIndent();
        page.setIndent( 0 );
        page.newLine();


        boolean oldPreserveWidthAndHeight = page.getRenderContext().preserveWidthAndHeight;
        // preserveWidthAndHeight is switched on only inside a JViewport, and only while the outer
        // div's style is written. It is restored right after.
        if(tree.getParent() instanceof JViewport)
            page.getRenderContext().preserveWidthAndHeight=true;

        page.append("<div" );
        renderComponentId(page, tree);
        page.getPageRenderer().appendCommonAttributes(page, tree);
        page.append(" tree=\"true\""+" style=\"text-align:left");
        page.getPageRenderer().appendComponentStyle(page, tree, true);
        page.append("\"");
        appendTreeContextMenu( page, data );
        page.appendln(" class=\"tree\">");
        
        page.getRenderContext().preserveWidthAndHeight=oldPreserveWidthAndHeight;

		page.beginTable( 0, 0, " style=\"line-height:100%\"" );
		page.beginTableRow();
        page.appendln("<td valign=top>");
        // The root is passed a null parent name, which makes its script name "N_0".
        appendNode( root, null,  data );
        page.appendln("</td>");
		page.endTableRow();
		page.endTable();
        for (java.util.Iterator i = data.contextMenus.iterator(); i.hasNext();)
            renderContextMenu(data, (JPopupMenu) i.next());
        
        // The script must follow the node HTML, because renderNodeLink sets selectedId while the
        // HTML is written.
        appendScript( page, root, data );

        appendTreeInput(page,data);
        page.appendln("</div>");
        page.setIndent(oldIndent);
    }

    /**
     * Generate a java script
     * @param page   the HTMLPage is the current page object
     * @param root   the root TreeNode from where to start
     * @param data   the TreeRenderData to which to write out the script
     */
    private void appendScript( HTMLPage page, TreeNode root, TreeRenderData data ) {

        // iNode is reset so the root name is computed for index 0, as it was during rendering.
        data.iNode = 0;
        String rootNodeName = getNodeHTMLName( null,root, data );

        FormattedStringBuffer script = data.script;
        // The script reads, for example, new AjaxSwingTree("t",N_0,true,3,false) for tree "t" with
        // a visible root, node 3 selected and no dynamic events.
        script.append("new AjaxSwingTree(\"");

        script.append( data.treeName );
        script.append("\",");

        script.append(rootNodeName);
        if( data.tree.isRootVisible() )
            script.append(",true,");
        else script.append(",false,");

        script.append( data.selectedId );
        
	    if( AjaxSwingUIManager.dynamicEventsEnabled( page, data.tree ))
	        script.append( ",true" );
	    else script.append( ",false" );

        script.appendln(")");
        script.appendln( "expandImagesUrls();\n" );
	    
	    page.appendScript(script.toString());
    }

    /**
     * Append the hidden input holding the tree value
     * @param page   the HTMLPage is the current page object
     * @param data   the TreeRenderData structure with all the tree rendering information 
     */
    private void appendTreeInput(HTMLPage page, TreeRenderData data) {
       page.newLine();
       // The hidden input has id "<tree>Value" and name "<tree>". Its value starts empty.
       page.append("<input type=\"hidden\" id=\"");
       page.append(data.treeName);
       page.append("Value\" name=\"");
       page.append(data.treeName);
       page.appendln("\" value=\"\">");
    }

    /**
     * Append tree node
     * @param parentName  the parent node name as String
     * @param node        the TreeNode which is the current node
     * @param data        the TreeRenderData 
     * @throws Exception   any error occurred
     */
	protected void appendNode(TreeNode node, String parentName, TreeRenderData data)
        throws Exception 
        {
        // Nodes are numbered in preorder: the root is 0 and each node gets iNode before it is
        // incremented. Script, HTML and later nodes all rely on this order.
        data.nodeHTMLName = getNodeHTMLName( parentName, node, data );
        // The leftSide prefix length is saved so this subtree's images can be trimmed off before
        // the next sibling.
        int oldLeftSideLen = data.leftSide.length();

        appendNodeScript(node, parentName,data);
        appendNodeHTML(node, data);
        data.iNode++;
        int childCount = data.tree.getModel().getChildCount( node );
        if( childCount != 0 ) {
            TreePath oldPath = data.path;
            String nodeHTMLName = data.nodeHTMLName;
            // Children are visible only when this node is expanded. The previous visibility is
            // restored after the loop.
            boolean oldVisible = data.isVisible;
            data.isVisible = oldVisible && data.isNodeExpanded;
            data.level++;

            Object child; 
            // A child that is not a TreeNode is traced and skipped, and it takes no index.
            for(int i=0;i<childCount;i++) {
                child = data.tree.getModel().getChild(node,i); 
                //Really want to check that it is a TreeNode
                if( !( child instanceof TreeNode ))
                    TraceMgr.trace( this, "Tree node class " + child.getClass().getName() + " does not implement javax.swing.TreeNode interface");
                else
                {
                    data.setPath( oldPath.pathByAddingChild( child ));
                    // Only the child at the last index is marked as the last node.
                    data.isLastNode = (i==(childCount-1));
                    appendNode((TreeNode)child, nodeHTMLName, data);
                }
            }
            data.level--;
            data.path = oldPath;
            data.isVisible = oldVisible;
        }
        // leftSide is truncated back here so sibling subtrees do not inherit this folder's prefix
        // images.
        data.leftSide.setLength(oldLeftSideLen);
    }

    /**
     * Create java script for the node, declaring it as a client-side Folder or Item
     * @param node       the node for which to create script
     * @param parentName for the parent of the current node
     * @param data       the TreeRenderData 
     */
    protected void appendNodeScript(TreeNode node, String parentName, TreeRenderData data)
    {
        String bundleName = null;
        if(data.tree instanceof TreeSupport)
            bundleName = ((TreeSupport)data.tree).getNodeImageBundleName(node);

        // A non-root leaf becomes an Item added to its parent, for example N_0.add(new Item('b')).
        // A root without children still becomes a Folder.
        if( data.tree.getModel().getChildCount( node ) == 0 && node != data.tree.getModel().getRoot() ) {
            if( parentName != null ) {
                data.script.append( parentName );
                data.script.append( ".add(new Item(");
    	    
		        if(bundleName!=null) {
		            data.script.append("'");
		            data.script.append(bundleName);
		            data.script.append("'");
		        }

                data.script.appendln("))" );
            }
            return;
        }
        // A folder is declared and then added to its parent, for example "t_4=new
        // Folder(true,'b')" followed by "N_0.add(t_4)".
        data.script.append( data.nodeHTMLName );
        data.script.append( "=new Folder(" );
        
        if( data.isNodeExpanded )
        	data.script.append( "true" );
        else data.script.append( "false" );

        if(bundleName!=null) {
            data.script.append(",'");
            data.script.append(bundleName);
            data.script.append("'");
        }

        data.script.appendln( ")" );

        if( parentName != null ) {
            data.script.append( parentName );
            data.script.append( ".add(" );
            data.script.append( data.nodeHTMLName );
            data.script.appendln(")" );
        }
    }

    /**
     * Append the node HTML
     * @param node     the node for which to append HTML
     * @param data     the TreeRenderData 
     * @throws Exception   any error occurred
     */
	protected void appendNodeHTML(TreeNode node, TreeRenderData data)
        throws Exception 
        {
        // A hidden root writes no HTML but still takes index 0 and its script.
        if( node == data.tree.getModel().getRoot() && !data.tree.isRootVisible() )
            return;

        if( data.tree.getModel().getChildCount( node )  > 0 ) {
        		renderFolderHTML( node, data );
        } else renderItemHTML( node, data );
        data.page.appendln("");
    }

    /***
     * Render folder nodes
     * @param node    a TreeNode object
     * @param data    the TreeRenderData 
     * @throws Exception  any error occurred
     */
	protected void renderFolderHTML(TreeNode node, TreeRenderData data)
        throws Exception
        {
        StringBuffer buf = new StringBuffer(100);

        int iImg = getImageIdForNode( node, data );
        appendImage( buf, data, iImg, node);

        renderNodeHTML( node, buf.toString(), data);

        // Image index 0 or 1 is added to leftSide, so every descendant of this folder is prefixed
        // with it.
        if(data.isLastNode)
            appendImage( data.leftSide, data, 0, node);
        else
            appendImage( data.leftSide, data, 1, node);
    }

    /***
     * Render item nodes
     * @param node    a TreeNode object
     * @param data    the TreeRenderData 
     * @throws Exception  any error occurred
     */
    protected void renderItemHTML(TreeNode node, TreeRenderData data ) throws Exception {
        StringBuffer buf = new StringBuffer(100);
        // A root with no children uses image index 10.
        if( node == data.tree.getModel().getRoot() ) {
            appendImage(buf, data, 10, node);
        } else if( data.isLastNode )
            appendImage(buf,data,3, node);
        else appendImage(buf,data,2, node);

        renderNodeHTML( node, buf.toString(), data );
    }

    /**
     * Render node HTML
     * @param node   the TreeNode to render
     * @param myLeft value for the left side node
     * @param data   the TreeRenderData 
     * @throws Exception  any error occurred
     */
    protected void renderNodeHTML(TreeNode node,String myLeft, TreeRenderData data) throws Exception {
    
        data.page.append("<div");

        // Element ids use the node index: the div is "<tree>_N<i>", the checkbox is "<tree>_S<i>"
        // and the label is "<tree>_T<i>".
        data.page.append(" id=");
        data.page.append( data.treeName );
        data.page.append("_N");
        data.page.append( data.iNode );

        appendTooltip(data);
        
        if(!data.isVisible)
            data.page.append(" style=display:none");
        data.page.append(">");

        data.page.append(data.leftSide.toString());
        if(myLeft!=null)
            data.page.append(myLeft);

        // Checkboxes are written only for trees that allow more than single selection. Each
        // checkbox is checked from the node's path.
        if(data.tree.getSelectionModel().getSelectionMode()!=TreeSelectionModel.SINGLE_TREE_SELECTION)
        {
            data.page.append("<input type=\"checkbox\" name=\"");
            data.page.append( data.treeName );
            data.page.append("_S");
            data.page.append( data.iNode );
            data.page.append("\"");
            if(data.tree.isPathSelected( data.path ))   data.page.append(" checked");

            if( AjaxSwingUIManager.dynamicEventsEnabled( data.page, data.tree ))
                data.page.appendEventHandler("onClick",data.tree);

            data.page.append(" class=checkbox");
            data.page.append(">");
        }

        data.page.append("<span>");
        renderNodeLink(node, data);
        data.page.append("</span></div>");
    }

	/**
	 * Appends title attribute to the node's markup if the cell renderer has a 
	 * toolTipText set.
	 */
    private void appendTooltip(TreeRenderData data)
    {
        TreeCellRenderer cellRenderer = data.tree.getCellRenderer();
        boolean isExpanded = data.tree.isExpanded(data.path);
        boolean isLeaf = data.tree.getModel().isLeaf(data.path.getLastPathComponent());
        // The cell renderer is asked for an unselected, unfocused component, with the node index
        // passed as the row.
        Component component = cellRenderer.getTreeCellRendererComponent(data.tree, data.path.getLastPathComponent(), false, isExpanded, isLeaf, data.iNode, false /*hasFocus*/);
        if (component instanceof JComponent) {
			JComponent jComponent = (JComponent) component;
			if (jComponent.getToolTipText() != null) {
			    data.page.append(" title=\"");
	            data.page.append(escapeAttribute(jComponent.getToolTipText()));
			    data.page.append("\"");
			}
		}
    }

    /**
     * Escape the HTML special characters of an attribute value
     * @param text the text to escape
     * @return the escaped text
     */
    private static String escapeAttribute(String text) {
        // The text must not be null; appendTooltip calls this only for non-null tooltip text.
        StringBuilder buf = new StringBuilder(text.length() + 16);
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

    /***
     * Render link for each node
     * @param node    a TreeNode object
     * @param data    the TreeRenderData 
     * @throws Exception  any error occurred
     */
    protected void renderNodeLink(TreeNode node, TreeRenderData data)
        throws Exception 
        {
        data.page.append("<span onclick=\"");
        // In multi-selection mode a label click first toggles the node's checkbox, then calls
        // ClIt.
        if( data.tree.getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION ) {
            data.page.append( "document.AjaxSwingForm." );
            data.page.append( data.treeName );
            data.page.append( "_S" );
            data.page.append( data.iNode );
            data.page.append( ".click();" );
        }
        
        data.page.append( "ClIt('" );
        data.page.append( data.treeName );
        data.page.append( "'," );
        data.page.append( data.iNode );

        data.page.append(")\"");

        appendNodeContextMenu( node, data );

        data.page.append(" id=");
        data.page.append( data.treeName );
        data.page.append("_T");
        data.page.append( data.iNode );
        data.page.append(" class=");
        if(data.tree.isPathSelected( data.path )) {
            // When several paths are selected, the one last in preorder becomes selectedId.
            data.selectedId = data.iNode;
            // The structured renderer uses class "tree" whether or not the node is selected.
            if(data.page.getPageRenderer() instanceof StructuredPageRenderer)        	
            	data.page.append("tree>");
            else
                data.page.append("treeSel>");
        }else{
        	if(data.page.getPageRenderer() instanceof StructuredPageRenderer)
        		data.page.append("tree>");
        	else
        		data.page.append("treeReg>");
        }
        
        data.page.appendText(node.toString(),false, false);
        data.page.append("</span>");
	}

    /***
     * Append tree context menu attributes
     * @param page    the HTMLPage 
     * @param data    the TreeRenderData 
     * @throws Exception  any error occurred
     */
    protected void appendTreeContextMenu( HTMLPage page, TreeRenderData data ) throws Exception {
        JPopupMenu contextMenu = ComponentUtils.getPopupMenu(data.tree);
        if(contextMenu != null) {
            page.append( " oncontextmenu=\"return RClTree('" );
            page.append( data.treeName );
            page.append( "',this,'" );
            page.append( data.page.getComponentName( contextMenu ));
            page.append( "', event)\"" );

            // The menu itself is rendered after the tree's table.
            data.contextMenus.add(contextMenu);
        }
    }

    /***
     * Append tree node context menu attributes
     * @param node    a TreeNode object
     * @param data    the TreeRenderData 
     * @throws Exception  any error occurred
     */
    protected void appendNodeContextMenu( TreeNode node, TreeRenderData data ) 
        throws Exception {
        JPopupMenu contextMenu = getNodeContextMenu( data.tree, node );
        if( contextMenu != null ) {
            data.page.append( " oncontextmenu=\"return RClIt('" );
            data.page.append( data.treeName );
            data.page.append( "'," );
            data.page.append( data.iNode );
            data.page.append( ",this," );
            data.page.append( "'" );
            data.page.append( data.page.getComponentName( contextMenu ));
            data.page.append( "'" );
            data.page.append( ", event)\"" );

            data.contextMenus.add(contextMenu);

        }
    }

	protected void renderContextMenu(TreeRenderData data, JPopupMenu contextMenu)
			throws Exception {
		// The string splices the client-side tree and item ids through quote-concatenation, so it
		// only works inside a single-quoted script string.
		String actionString = "/event/'+activeButton.context.treeId+'/"
				+ "'+activeButton.context.itemId+'/menu";
		Object oldActionString = contextMenu.getClientProperty("ajaxswing.actionString");
		// The menu's own action string is replaced only while the menu is rendered, then restored.
		contextMenu.putClientProperty("ajaxswing.actionString",actionString);
		RenderUtils.renderContextMenu( data.page, data.tree, contextMenu );
		contextMenu.putClientProperty("ajaxswing.actionString",oldActionString);
	}

    /**
     * Use the TreeSupport interface for support.
     * @param tree a JTree object
     * @param node a TreeNode object
     * @return instance of JPopupMenu
     */
    public static JPopupMenu getNodeContextMenu( JTree tree, TreeNode node ) {
        JPopupMenu menu = null;
        // A per-node menu from TreeSupport comes first; otherwise the tree's popup is used. The
        // result may be null.
        if( tree instanceof TreeSupport )
            menu = ((TreeSupport)tree).getNodeContextMenu( node );
        if( menu == null )
            menu = ComponentUtils.getPopupMenu( tree );
        return menu;
    }

    /**
     * Append an image to string buffer
     * @param buffer     a StringBuffer to which to add the image
     * @param data       TreeRenderData object
     * @param imageIndex an indexing integer
     * @param node       the node for which to add the image
     */
    protected void appendImage(StringBuffer buffer,TreeRenderData data, int imageIndex, TreeNode node) {
        buffer.append("<img src=\"");
        buffer.append(data.page.getThemeDocsURL());
        buffer.append( getNodeImagePath( data.tree, node, imageIndex ));
        buffer.append("\"");

        // Every image, including those added to leftSide, calls ClFl with the current node index.
        buffer.append(" onclick=\"ClFl('");
        buffer.append(data.treeName);
        buffer.append("',");
        buffer.append(data.iNode);
        buffer.append(")\"");
        buffer.append(" align=absbottom />");
    }

    /**
     * Get the node image path
     * @param tree       a JTree object
     * @param node       the node for which to get the node image path
     * @param imageIndex an indexing integer
     * @return String image path for the node
     */
    protected String getNodeImagePath(JTree tree, TreeNode node, int imageIndex) { 

        String path = null;
        if( tree instanceof TreeSupport )
            path = ((TreeSupport) tree).getNodeImagePath( node, imageIndex );
        if( path == null )
            path = TreeSupport.DEFAULT_NODE_IMAGE_NAMES[ imageIndex ];
        return path;
    }

    /**
     * Get the html node name as string
     * @param parentName node parent name
     * @param node       node for which to get the name
     * @param data       TreeRenderData
     * @return String html node name
     */
    protected String getNodeHTMLName( String parentName, TreeNode node, TreeRenderData data ) {
        // A child's name is the tree name plus its index, for example "t_2" for node 2 of tree
        // "t". A node with a null parent name is "N_<index>".
        if( parentName != null ) {
            StringBuffer buf = new StringBuffer(12);
            buf.append(data.treeName);
            buf.append('_');
            buf.append( data.iNode );
            return buf.toString();
        }
        return "N_" + data.iNode;
    }        

    /**
     * Get the rendered image index for each node
     * @param node    a TreeNode for which to get the image index
     * @param data    TreeRenderData
     * @return int the image index
     */
    protected int getImageIdForNode( TreeNode node, TreeRenderData data ) {

        // Leaves use 2, or 3 when last; a root leaf uses 0. Non-root folders use 4 to 7, and the
        // root folder uses 8 to 11, depending on expanded and last.
        if( data.tree.getModel().getChildCount( node ) == 0 ) {
            if( node != data.tree.getModel().getRoot() ) {
                return data.isLastNode ? 3 : 2;
            }
            return 0;
        }

        int iImg = 0;
        if( node != data.tree.getModel().getRoot() ) {
            if( data.isNodeExpanded ) {
                if( data.isLastNode ) {
                    iImg = 6;
                } else {
                    iImg = 4;
                }
            } else {
                if( data.isLastNode ) {
                    iImg = 7;
                } else {
                    iImg = 5;
                }
            }
        } else {
            if( data.isNodeExpanded ) {
                if( data.isLastNode ) {
                    iImg = 10;
                } else {
                    iImg = 8;
                }
            } else {
                if( data.isLastNode )
                    iImg = 11;
                else iImg = 9;
            }
        }
        return iImg;
    }

}
