package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.ListSupport;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.util.ComponentUpdateManager;

import java.util.List;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

/**
 * Base class for JList renderers. renderComponent picks either a partial update or the
 * pre/impl/post full render. All hooks do nothing here, so subclasses must override them to emit
 * anything.
 */
public class AbstractJListRenderer extends AbstractHTMLComponentRenderer 
{
	
  public void renderComponent(HTMLPage page, Object component) throws Exception
	{
    if (!(component instanceof JList)) 
      {
        throw new AjaxSwingException("Internal error in DefaultJListRenderer.renderComponent - incorrect component type "+
            component.getClass().getName());
      }
    JList list = (JList) component;
    
    // On a partial-update ping, only changes are sent and the list is marked clean.
    if(this.isPingActionInCase(page))
      {
      this.renderComponentPartialUpdate(page, list);
      page.setComponentDirty(list,false);
      }
    else
      {
      this.preRenderComponent(page, list);
      this.renderComponentImpl(page, list);
      this.postRenderComponent(page, list);
      }
    // The model state is recorded after either path, so the next getComponentStateUpdate diffs
    // against what was just rendered.
    ComponentUpdateManager consistencyMgr = page.getClientAgent().getComponentUpdateManager();
    consistencyMgr.updateComponentState(page.getComponentName(list), list.getModel());
  }

  
  /**
   * this method will return the data changes of a JList
   * @param page - the actual rendering page
   * @param list - the list to update
   * @return - a list of element changes
   * @throws Exception in case of render error
   */
  protected List getComponentStateUpdate(HTMLPage page,JList list ) throws Exception
    {
    // Keyed by the page component name, which must match the key renderComponent records under.
    String realInputName = page.getComponentName(list);
    ComponentUpdateManager consistencyMgr = page.getClientAgent().getComponentUpdateManager();
    List modelChanges = consistencyMgr.getComponentStateUpdate(realInputName, 
                                                               list.getModel()); 
    return modelChanges;
    }

  
  /**
	 * to be overriden in extensions
   * @param page - the actual page
   * @param list - the component to render
   * @throws Exception in Case of problem
   */
  protected void renderComponentPartialUpdate(HTMLPage page,JList list ) throws Exception
    {
    }

  /**
	 * to be overriden in extensions
   * @param page - the page
   * @param list - the component to render
   * @throws Exception in case of render problem
   */
  protected void preRenderComponent(HTMLPage page,JList list ) throws Exception
      {
      }

  /**
   * to be overriden in extensions
   * @param page - the page
   * @param list - the component to render
   * @throws Exception in case of render problem
   */
  protected void renderComponentImpl(HTMLPage page,JList list ) throws Exception
      {
      }

  /**
   * to be overriden in extensions
   * @param page - the page
   * @param list - the component to render
   * @throws Exception in case of render problem
   */
  protected void postRenderComponent(HTMLPage page,JList list ) throws Exception
      {
      }
  
	/**
	 * A ListSupport list gives the row's menu; otherwise, or when it gives none, every row gets
	 * the list's own popup menu.
	 */
	public static JPopupMenu getRowContextMenu(JList listContext,int row) {
      JPopupMenu result = null;
      if (listContext instanceof ListSupport)
            result = ((ListSupport) listContext).getContextMenu(row);
		if (result == null)
            result = ComponentUtils.getPopupMenu(listContext);
		
		return result;
	}
	
	/** Writes the row's context menu handler; gives the menu it opens, if any. */
	protected JPopupMenu appendContextMenu(HTMLPage page, JList list, int row, boolean createEventCode)
		throws Exception
		{
		JPopupMenu jpm = getRowContextMenu(list, row); 
		page.append(getContextMenuCode(page, jpm));
		return jpm;
		}
	
	protected String getContextMenuCode(HTMLPage page, JList list, int row)
		{
		return getContextMenuCode(page, getRowContextMenu(list, row));
		}

	private String getContextMenuCode(HTMLPage page, JPopupMenu jpm)
		{
		FormattedStringBuffer rb = new FormattedStringBuffer();
		
		// Returns an empty string when there is no popup menu, so callers can append the result
		// unconditionally.
		if (jpm != null)
			{
      rb.append(" onContextMenu='");
      rb.append("return tableRClick(this, \""+page.getComponentName(jpm)+"\", event);'");
			}
		
		return rb.toString();
		}
	
	
  /**
   * A null selection model counts as not single-selection.
   */
  public static boolean isSingleRowSelection(JList list) {
	    if ( (null !=list.getSelectionModel() )
                    && ( ListSelectionModel.SINGLE_SELECTION ==list.getSelectionModel().getSelectionMode() )
               )
	    {   
            return true;
	    } else {
            return false;
        }
    }
 
  protected String updateCellValue(String cellvalue)
  {
      return updateCellValue(cellvalue, true);
  }

  /**
   * Returns the value unchanged whatever escapeCarefully says. Subclasses supply any escaping.
   */
  protected String updateCellValue(String cellvalue, boolean escapeCarefully)
  {
      return cellvalue;
  }

	public String getSelectedItemsString(JList list)
	{
        FormattedStringBuffer sbuf = new FormattedStringBuffer();
		// Selected values are joined with newlines, and null values become empty strings.
		Object[] sels = list.getSelectedValues();
        for (int i = 0; i < sels.length; i++)
            {
            if (i > 0)
                sbuf.append("\n");
            String cvalue = (sels[i] != null ? sels[i].toString() : "");
              cvalue = updateCellValue(cvalue, false);
            sbuf.append(cvalue);
            }
		
        // Backslashes are doubled after joining, and the newline separators are unaffected. Values
        // a\b and c give a\\b, a newline, then c.
        sbuf.replaceAll("\\", "\\\\");

        return sbuf.toString();
	}
  
  
}
