package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.rendering.html.ScrollPaneContext;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Per-page rendering state. Callers set the public flags while rendering one page, and reset()
 * puts them back to their defaults before the next page.
 */
public class RenderContext {
	/** default construtor*/
	public RenderContext() {
        // Field initializers run before this body, so the maps that reset() clears are never null
        // here.
        reset();
    }
	public Map getAttributes(){
        return attributes;
    }

    /** reset the context for a new page*/
	public void reset() {
		horizontalFill = false;
		verticalFill = false;
		positionComponents=false;
		inheritPosition=false;
		useComponentNames = false;
		ignoreBackgroundColor=false;
        ignoreForegroundColor=false;

		//reset the tables info
		renderingTableCell = false;
		// A row or column of -1 means no table cell is being rendered.
		tableRow = -1;
		tableCol = -1;
		tableName = null;
		tableObject = null;
		
		tabbedPaneStylesAppended = false;
		treeStylesAppended=false;
		ajaxSwingInternalEvent=false;
		windowContainer=null;
        offsetX = 0;
        offsetY = 0;
        preserveWidthAndHeight=false;
        useMinimalWidthAndHeight=false;
        preserveWidth=false;
        preserveHeight=false;
        renderInvisibleComponents=false;
        // This is the only flag whose default is true; every other boolean here defaults to false.
        appendElementId=true;
        renderTitledBorder=false;
		disabledComponents.clear();
        componentOffsets.clear();
        scrollPaneContext = null;
        // reset() leaves blockedWindows, the error message fields, stopOnMissingValue,
        // tableTreeObject and tableListObject untouched, so their values carry over from one page
        // to the next.
        getAttributes().clear();
	}
	
	public java.awt.Window  getWindow(){
		// If the container is not itself a Window, this walks up to the nearest Window ancestor.
		// The result is null when there is no such ancestor or no container.
		if(getWindowContainer()!=null && !(getWindowContainer() instanceof java.awt.Window)){
			return (java.awt.Window)SwingUtilities.getAncestorOfClass( java.awt.Window.class, getWindowContainer() );
		}else{
			return (java.awt.Window)getWindowContainer();
		}
	}
	
	public Container getWindowContainer(){
		return windowContainer;
	}
	public void setWindowContainer(Container win){
		windowContainer=win;
	}
	/** set the override for label fil for IE browsers*/
	public void setFill(AbstractDocument page, boolean hor,boolean ver){
		// On any browser other than IE this does nothing, so earlier fill values stay as they
		// were.
		if(page.getClientAgent().isBrowserIE()){
			horizontalFill=hor;
			verticalFill=ver;
		}
	}
	
	/** use for IE only - read explanation for setFill*/
	public void resetFill(){
		horizontalFill=false;
		verticalFill=false;
	}
	
	public boolean wasDisabled(Object comp){		
		// Only the presence of the key counts; the value stored for it is ignored.
		if(disabledComponents.containsKey(comp)){
			return true;
		}else{
			return false;
		}
	}

    /**
     * The key is the window's hash as an Integer, so callers must put keys of that same type.
     */
    public boolean wasWindowBlocked(Integer windowHash){
		return blockedWindows.containsKey(windowHash);
    }


	/**
	 * if tru the component object has to position themselves, for unintelligent grid types
	 */
    public boolean positionComponents;
	/**
	 * if tru the component object has to receive the parent posittion hint before applying theirs
	 */
    public boolean inheritPosition;
 	/**
	 * if true the component object has to look for the getClientName method to define their id
	 */
	public boolean useComponentNames;
    
    public boolean ignoreForegroundColor;
    public boolean ignoreBackgroundColor;
    
    /**
     * has issue only with IE, at the end of the document, the component shrinks
     * a too fill size ?????
     * a timer from there to resize the component to zero and back
     */
	public boolean horizontalFill;
	public boolean verticalFill;
	
	public boolean renderingTableCell;
	public JTable tableObject; 
	public JTree  tableTreeObject;
	public JList  tableListObject;
	public int tableRow;
	public int tableCol;
	public String tableName;
	
	public HashMap disabledComponents= new HashMap();
	public HashMap componentOffsets= new HashMap();
	
	public boolean tabbedPaneStylesAppended;
	public boolean treeStylesAppended;
	
	public boolean preserveWidthAndHeight;
	public boolean useMinimalWidthAndHeight;
	public boolean preserveWidth;
	public boolean preserveHeight;
	public boolean renderInvisibleComponents;
	public boolean appendElementId;
	public boolean renderTitledBorder;
	
	public boolean ajaxSwingInternalEvent;
	

	
	protected Container windowContainer;//description of the asoctated window

    public int offsetX;
    public int offsetY;
	
	public String errorMessage;
	public String errorMessageTitle;
	public String errorMessageAutoRefreshText;
	public int errorRefreshTime;
	public Map blockedWindows = new HashMap(); //children windows with blockContainer that where visible
	public boolean stopOnMissingValue;
	protected Map attributes = new HashMap();
    public ScrollPaneContext scrollPaneContext = null;

}
