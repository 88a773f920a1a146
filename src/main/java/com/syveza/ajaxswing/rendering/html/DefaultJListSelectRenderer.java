/*
 * Renders a JList as an HTML select. On partial updates it sends a script that edits the existing
 * select's options instead of rendering the list again. An item string may end in a color after
 * its last backslash, such as "line1\blue", and both paths split it into shown text and a CSS
 * color. The script handles the update packets from getComponentStateUpdate in order, removing,
 * replacing or appending options by packet id.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.core.FormattedStringBuffer;
import com.syveza.core.StringUtilities;
import com.syveza.core.util.UpdatePacket;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Default renderer for JList. Uses AJAX for partial UI updates
 */
public class DefaultJListSelectRenderer extends AbstractJListRenderer
{

  @Override
  protected void renderComponentPartialUpdate(HTMLPage page, JList list) throws Exception
  {
    // The update script is added to the page header rather than to the component markup.
    page.appendHeaderScript(getUpdateJavaScriptCode(page, list));
  }


  protected String getUpdateJavaScriptCode(HTMLPage page, JList list) throws Exception
  {
    String compName = page.getComponentName(list);
    FormattedStringBuffer script = new FormattedStringBuffer();

    // The script declares its working variables once; removed counts the options deleted so far in
    // this update.
    script.append("var options = $('#" + compName + "')[0].options;");
    script.append("var str = '';");
    script.append("var index = -1;");
    script.append("var strvalue = '';");
    script.append("var color = '';");
    script.append("var removed = 0;");


    List stateList = getComponentStateUpdate(page, list);
    for (int i = 0; i < stateList.size(); i++)
    {
      UpdatePacket packet = (UpdatePacket) stateList.get(i);

      int index = packet.getId();
      String value = packet.getData().toString();
      //NOTE: color of the list item is coded in item as [value]\[color], e.g. for item Update: "line1\blue"
      value = StringUtilities.replaceAll(value, "\\", "\\\\");
      value = StringUtilities.replaceAll(value, "'", "\\'");
      
      // Each removal shifts later options down by one. Removing original items 2 and 3 in that
      // order clears options[2 - 0], then options[3 - 1], which is the same slot after the shift.
      if (packet.getType() == 3)
      { // item removed: its index counts the items before it as they were, before the removals
        script.append("options[" + index + " - removed++] = null;");
      }
      else
      {
        if (packet.getType() == 2)
        { // item changed
          script.append("str = '" + value + "';");

          // In the script, the last backslash splits the text from the color. With no backslash
          // the whole string is the text and color stays empty, so the css call is skipped.
          script.append("var index = str.lastIndexOf('\\\\');");
          script.append("strvalue = str; color = ''; ");
          script.append("if (index != -1) {");
          script.append("strvalue = str.substr(0,index);");
          script.append("color = (str.length > index) ? str.substr(index + 1) : 'black';");
          script.append("}");

          // A changed item replaces the option at its index and takes the index as its value.
          script.append("options[" + index + "] = new Option(strvalue, '"+index+"', false, false);");
          script.append("if (color!='') $('#"+compName+" option[value="+index+"]').css('color',color);");
        }
        else
        {
          if (packet.getType() == 1)
          { // item added
            script.append("str = '" + value + "';");

            script.append("var index = str.lastIndexOf('\\\\');");
            script.append("strvalue = str; color = ''; ");
            script.append("if (index != -1) {");
            script.append("strvalue = str.substr(0,index);");
            script.append("color = (str.length > index) ? str.substr(index + 1) : 'black';");
            script.append("}");

            // An added item is appended at the end with the packet id as its value; packet types
            // other than 1, 2 and 3 add nothing.
            script.append("options[options.length] = new Option(strvalue, '" + index + "', false, false);");
            script.append("if (color!='') $('#"+compName+" option[value="+index+"]').css('color',color);");
          }
        }
      }
    }

    return script.toString();

  }

  @Override
  protected void renderComponentImpl(HTMLPage page, JList list) throws Exception
  {
    page.append("<select name=");
    page.append(page.getComponentName(list));
    renderComponentId(page, list); // Render the ID of the list component

    int minRowCount = page.getClientAgent().getProps().getIntProperty("html.minListVisibleRowCount", 4);
    // The visible row count is never below the configured minimum, which defaults to 4.
    int rowCount = Math.max(list.getVisibleRowCount(), minRowCount);
    page.append(" size=" + rowCount);

    if (list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
    {
      page.append(" multiple");
    }

    // Special handling for a JList that is a child of a JFileChooser
    JFileChooser parentFileChooser = (JFileChooser) SwingUtilities.getAncestorOfClass(JFileChooser.class, list);

    if (parentFileChooser != null)
    {
      page.append(" onChange=\"document.AjaxSwingForm.txfFileName.value=this.options[this.selectedIndex].text\"");
      page.append(" onDblClick=\"if(this.selectedIndex != -1) doSubmit('/doubleClick/' + options[this.selectedIndex].text)\"");
    }
    else if (AjaxSwingUIManager.dynamicEventsEnabled(page, list))
    {
      page.appendEventHandler("onChange", list);
    }

    if (AbstractHTMLComponentRenderer.shouldDisable(page, list))
    {
      page.append(" disabled");
    }

    page.getPageRenderer().appendComponentStyle(page, list, false);
    page.getPageRenderer().appendCommonAttributes(page, list);

    page.appendln(" class=list>");
    page.increaseIndent();

    for (int i = 0; i < list.getModel().getSize(); i++)
    {
      page.append("<option");

      if (list.getSelectionModel().isSelectedIndex(i))
      {
        page.append(" selected");
      }

      String itemValue = WindowUpdater.getItemString(list.getModel().getElementAt(i));
      boolean isDirectory = false;
      if (parentFileChooser != null)
      {
        // Entries that name a directory under the chooser's current directory are colored.
        isDirectory = new File(parentFileChooser.getCurrentDirectory(), itemValue).isDirectory();

        if (isDirectory)
        {
          page.append(" style=\"color:#000084\"");
        }
      }
      // A trailing color after the last backslash is cut from the shown text: "line1\blue" shows
      // line1 with style color:blue, and text without a backslash is shown whole.
      int index = itemValue.lastIndexOf("\\");
      String color = "";
      if (index != -1)
      {
        if (itemValue.length() > index)
        {
          color = itemValue.substring(index + 1);
          color = " style=\"color:" + color + ";\"";
        }
        itemValue = itemValue.substring(0, index);
      }

      // The option value is the model index i.
      page.append(" value=\"" + i + "\"" + color + ">");

      page.append(itemValue);
      page.appendln("</option>");
    }

    page.decreaseIndent();
    page.appendln("</select>");
  }

}
