/*
 * Renders a JList as an HTML select. Each option takes the item's model index as its value and is
 * marked selected from the list's selection model. Inside a JFileChooser, script handlers copy the
 * chosen name into the file name field and submit double clicks, and directory entries are
 * colored. Otherwise a change handler is added only when dynamic events are enabled.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.WindowUpdater;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Renderer for JList
 */
public class DefaultJListRenderer extends AbstractHTMLComponentRenderer
{
  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception
  {
    if (!(component instanceof JList))
    {
      throw new AjaxSwingException("Internal error in DefaultJListRenderer.renderComponent - incorrect component type " + component.getClass().getName());
    }
    JList comp = (JList) component;

    page.append("<select name=");
    page.append(page.getComponentName(comp));
    renderComponentId(page, comp); // Render the ID of the list component

    int minRowCount = page.getClientAgent().getProps().getIntProperty("html.minListVisibleRowCount", 4);
    // The visible row count is raised to the configured minimum, 4 by default: a list showing 8
    // rows keeps 8, and one showing 2 gets 4.
    int rowCount = Math.max(comp.getVisibleRowCount(), minRowCount);
    page.append(" size=" + rowCount);
    // Any mode other than single selection allows several options to be selected.
    if (comp.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
    {
      page.append(" multiple");
    }

    // Special handling for a JList that is a child of a JFileChooser
    JFileChooser parentFileChooser = (JFileChooser) SwingUtilities.getAncestorOfClass(JFileChooser.class, comp);
    if (parentFileChooser != null)
    {
      // Choosing an option writes its text into txfFileName, and a double click submits
      // /doubleClick/ followed by that text.
      page.append(" onChange=\"document.AjaxSwingForm.txfFileName.value=this.options[this.selectedIndex].text\"");
      page.append(" onDblClick=\"if(this.selectedIndex != -1) doSubmit('/doubleClick/' + options[this.selectedIndex].text)\"");
    }
    else if (AjaxSwingUIManager.dynamicEventsEnabled(page, comp))
    {
      page.appendEventHandler("onChange", comp);
    }

    if (DefaultComponentRenderer.shouldDisable(page, comp)) page.append(" disabled");

    page.getPageRenderer().appendComponentStyle(page, comp, false);
    page.getPageRenderer().appendCommonAttributes(page, comp);

    page.appendln(" class=list>");
    page.increaseIndent();

    for (int i = 0; i < comp.getModel().getSize(); i++)
    {
      page.append("<option");
      if (comp.getSelectionModel().isSelectedIndex(i))
      {
        page.append(" selected");
      }
      String itemValue = WindowUpdater.getItemString(comp.getModel().getElementAt(i));

      boolean isDirectory = false;
      if (parentFileChooser != null)
      {
        // An item counts as a directory when the file of that name in the chooser's current
        // directory is one.
        isDirectory = new File(parentFileChooser.getCurrentDirectory(), itemValue).isDirectory();
        if (isDirectory)
        {
          page.append(" style=\"color:#000084\"");
        }
      }
      // The option value is the model index i, not the item text.
      page.append(" value=\"" + i + "\">");
      page.append(itemValue);
      page.appendln("</option>");
    }

    page.decreaseIndent();
    page.appendln("</select>");
  }
}
