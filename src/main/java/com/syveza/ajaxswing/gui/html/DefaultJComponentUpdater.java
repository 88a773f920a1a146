/*
 * Applies the values and action strings that a browser submits to the server-side Swing
 * components. updateComponent branches on the component type. It handles tabbed panes, windows and
 * internal frames, scroll panes, menu bars, buttons, combo boxes, tables and table-based lists
 * itself, and passes any other type to the superclass. setValue, which updateComponent calls for
 * toggle-style buttons, changes the state of text components, toggle buttons, plain lists,
 * sliders, split panes, accordion panes, scroll bars and trees, usually calling emulateFocus first
 * so that focus lost and gained events come before the change. Window and internal-frame z-indexes
 * are collected in the action context, keyed by their JLayeredPane parent, and postUpdateComponent
 * reads them back to restack the frames of a JDesktopPane. Table updates run in a fixed order:
 * column resize, saving sort and filter parameters, cell editor values, then selection.
 */
package com.syveza.ajaxswing.gui.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.TableUtils;
import com.syveza.ajaxswing.gui.WindowUpdateContext;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.ajaxswing.rendering.RenderContext;
import com.syveza.ajaxswing.rendering.html.AbstractJListRenderer;
import com.syveza.ajaxswing.rendering.html.AbstractMenuRenderer;
import com.syveza.ajaxswing.rendering.html.DefaultJTableRenderer;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.HTMLPageRenderer;
import com.syveza.ajaxswing.rendering.html.RenderUtils;
import com.syveza.ajaxswing.rendering.html.positioned.PositionedPageRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.FileOpener;
import com.syveza.ajaxswing.support.components.AccordionPane;
import com.syveza.ajaxswing.support.validation.ValidatableInt;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;
import com.syveza.core.util.ObjectUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * Implements default Swing components update logic. The values submitted by the browser are applied to the
 * supported Swing components, and the action object is set for components that are the source of the
 * current action.
 */
public class DefaultJComponentUpdater extends DefaultComponentUpdater
{
  /**
   * Delegate for JTree components in setValue. It receives the tree's submitted value and, when
   * the tree has no component updater registered of its own, also the tree's rows and events.
   */
  protected DefaultJTreeTableUpdater treeUpdater = new DefaultJTreeTableUpdater();

  /**
   * Returns false for file fields, menus, combo boxes, and children of a tabbed pane that are not
   * shown while dynamic events are on. It returns true for components disabled at render time and
   * for the types handled in the branches below. Other types get the superclass result.
   */
  public boolean updateComponent(Component comp, HttpRequestData data, ActionData actionData) throws Exception
  {
    if (TraceMgr.getCutoffLevel() >= 9)
    {
      // for debugging
      String compName = NameUtils.getComponentName(comp);
      TraceMgr.trace(this, "updateComponent for " + comp.getClass().getName() + ", name = " + compName, 9);
    }

    ClientAgent agent = ClientAgent.getCurrentInstance();
    // A component that was rendered disabled keeps its server state: nothing the browser posted
    // for it is applied.
    if (agent.getHTMLPage().getRenderContext().wasDisabled(comp))
    { // ignore events from components that have been disabled
      return true;
    }

    String compName = NameUtils.getComponentName(comp);
    // The parameter is a String, a String[] when the name was posted more than once, or null when
    // it was not posted.
    Object value = data.getParams().get(compName);

    if (comp.getParent() instanceof JTabbedPane)
    {
      JTabbedPane pane = (JTabbedPane) comp.getParent();
      // The pane's "dynamicEventsEnabled" property overrides the default, which is whether the
      // child has listeners. For example, "false" makes every tab's content get updated even when
      // it is not selected.
      String eventsEnabled = agent.getComponentProperty(pane, "dynamicEventsEnabled");
      boolean dynamicEventsEnabled = AjaxSwingUIManager.componentHasListeners(agent, comp);
      if (eventsEnabled != null)
      {
        dynamicEventsEnabled = "true".equalsIgnoreCase(eventsEnabled);
      }
      // we don't need to call update for components in inactive panes
      if (dynamicEventsEnabled && comp != pane.getSelectedComponent())
      {
        return false;
      }
    }

    // For a component with a FileOpener, the value is the local path of an uploaded file. The path
    // is recorded in the agent's temporary files, the action is marked processed, and the opener
    // gets the file. An empty or missing value opens nothing.
    FileOpener fileOpener = ComponentUtils.getFileOpener(comp);
    if (fileOpener != null)
    { // file field
      TraceMgr.trace(this, "Updating component with FileOpener", 6);
      String fileName = (String) value;
      if (!StringUtilities.isEmpty(fileName))
      { // we have uploaded file
        TraceMgr.trace(this, "Processing file upload of " + fileName, 6);
        if (fileName != null)
        { // mark the uploaded file as temporary
          agent.getTempFiles().add(fileName);
        }
        actionData.setProcessed(true);
        fileOpener.openFile(new File(fileName));
      }
      return false; // file fields don't have contents
    }

    if (comp instanceof JTabbedPane)
    {
      // The value is the selected tab index as text. A non-numeric value throws
      // NumberFormatException out of this method.
      if (value != null && ((String) value).length() > 0)
      {
        JTabbedPane tabbedPane = (JTabbedPane) comp;
        int index = Integer.parseInt(String.valueOf(value));
        // An index that is out of range for the current tab count is ignored and the selection
        // stays as it is.
        if (index >= 0 && index < tabbedPane.getTabCount())
        { // check for ArrayIndexOutOfBoundsException, in case there is a tab change on server
          if (index != tabbedPane.getSelectedIndex())
          {
            tabbedPane.setSelectedIndex(index);
          }
        }
      }
      // the /tab/ prefix indicates that the event comes from pane
      String action = data.getAction();
      // The tab selection above is applied for every action. Only "/tab/" actions go on to set the
      // action object.
      if (!action.startsWith("/tab/"))
      {
        return true;
      }

      // The action has the form "/tab/<pane>/<param>". For example, "/tab/tabs1/close" gives the
      // name "tabs1" and the param "close". A missing slash after the name makes indexOf return
      // -1, and substring then throws.
      int paneNameEnd = action.indexOf('/', "/tab/".length());
      String name = data.getAction().substring("/tab/".length(), paneNameEnd);
      if (compName.equals(name))
      {
        actionData.setActionObject(comp);
        actionData.setActionParam(action.substring(paneNameEnd + 1));
      }
    }
    else if (comp instanceof JInternalFrame || comp instanceof Window)
    {
      // The value passed here is replaced inside updateWindow by the "<name>Value" parameter,
      // which carries the geometry.
      updateWindow(comp, (String) value, data, actionData, agent);
    }
    else if (comp instanceof JScrollPane)
    {
      // The value is "x,y" in browser pixels. For example, "120,40" scrolls the view to (120, 40)
      // before any zoom correction. A value without a comma makes substring(0, -1) throw.
      String sValue = (String) value;
      JViewport viewport = ((JScrollPane) comp).getViewport();
      if (value != null && sValue.length() > 0 && viewport != null)
      {
        int commaIndex = sValue.indexOf(',');
        int x = Integer.parseInt(sValue.substring(0, commaIndex));
        int y = Integer.parseInt(sValue.substring(commaIndex + 1));
        if (agent.getHTMLPage().getDocumentRenderer() instanceof PositionedPageRenderer)
        {
          PositionedPageRenderer pageRenderer = (PositionedPageRenderer) agent.getHTMLPage()
              .getDocumentRenderer();
          // adjust the scroll pane offsets back with respect to the browser zoom level
          x = pageRenderer.getDeflatedWidth(x);
          y = pageRenderer.getDeflatedHeight(y);
        }
        // for a paginated table only the horizontal scroll position is taken from the client,
        // the vertical position is retained
        if (viewport.getComponentCount() == 1 && viewport.getComponent(0) instanceof JTable
            && DefaultJTableRenderer.getJTableData((HTMLPage) agent.getHTMLPage(), (JTable) viewport.getComponent(0)).isPagable())
        {
          // The server keeps the vertical position because pagination, not the viewport, decides
          // which rows are shown.
          Point currentPosition = viewport.getViewPosition();
          viewport.setViewPosition(new Point(x, currentPosition.y));
        }
        else
        {
          viewport.setViewPosition(new Point(x, y));
        }
      }
    }
    else if (comp instanceof JMenuBar)
    {
      String action = data.getAction();
      if (action.startsWith("/menu/"))
      {
        // The action has the form "/menu/<bar>/<path>". Only the bar whose name matches resolves
        // the path against its own sub-elements.
        int nameEnd = action.indexOf('/', "/menu/".length());
        String name = data.getAction().substring("/menu/".length(), nameEnd);
        if (compName.equals(name))
        {
          // this is menu that we have on the action
          String menuString = data.getAction().substring(nameEnd + 1);
          Object object = AbstractMenuRenderer.findJMenuElement(((JMenuBar) comp).getSubElements(),
              menuString);
          actionData.setActionObject(object); // this could be the JMenu or the JMenuItem
        }
      }
    }
    else if (comp instanceof JMenu)
    {
      return false; // no data in menus
    }
    else if (comp instanceof AbstractButton)
    {
      // onClickSubmit is true when the action is exactly "/button/<this name>". Such a click is
      // taken from the action string, and the posted value is not applied.
      boolean onClickSubmit = false;
      if (data.getAction().startsWith("/button/"))
      {
        String actionStr = data.getAction().substring("/button/".length());
        if (compName.equals(actionStr))
        {
          actionData.setActionObject(comp);
          onClickSubmit = true;
          if (TraceMgr.getCutoffLevel() >= 6)
            TraceMgr.trace(this, "Action set to button (onClickSubmit) "
                + NameUtils.getComponentName(comp));
        }
      }
      if (!onClickSubmit)
      {
        if (comp instanceof JButton)
        {
          // A plain button is posted only when it was clicked, so any non-null value counts as a
          // click.
          if (value != null) // if it was clicked
          {
            actionData.setActionObject(comp);
            if (TraceMgr.getCutoffLevel() >= 6)
              TraceMgr.trace(this, "Action set to Button " + NameUtils.getComponentName(comp));
          }
        }
        else
        {
          // radio buttons need special treatment to detect their original button group
          if (comp instanceof JRadioButton
              || (comp instanceof JToggleButton && !(comp instanceof JCheckBox)))
          {
            // For grouped radio and toggle buttons, the posted value is the name of the selected
            // button, found under the group's name. A toggle button without a group keeps the
            // value looked up under its own name.
            ButtonGroup group = SwingHelper.getButtonGroup((JToggleButton) comp);
            if (group != null)
            {
              // the value is submitted under the name of the button group, not of the individual button
              value = data.getParams().get(NameUtils.getComponentName(group));
            }
            else if (comp instanceof JRadioButton)
            {
              value = data.getParams().get(NameUtils.getComponentName(comp));
            }
          }
          // Check boxes and toggle buttons that are not the direct click target get their state
          // from setValue.
          setValue(comp, value, data, actionData);
        }
      }
      else
      {
        // a check box clicked inside a table or table based list emulates the action
        if (comp instanceof JCheckBox
            && (actionData.getTableObject() != null
                || ClientAgent.getCurrentInstance().getHTMLPage().getRenderContext().tableListObject != null))
        {
          // A check box that submitted its click from inside a table or a table-based list gets
          // the action emulated by the window updater rather than by setValue.
          WindowUpdater updater = agent.getWindowUpdater();
          updater.emulateAction(agent.getHTMLPage(), actionData);
        }
      }
    }
    else if (comp instanceof JComboBox)
    {
      JComboBox combo = (JComboBox) comp;
      if (combo.isEditable())
      {
        // The "<name>Enabled" flag must be "1" for an editable combo's text to be applied. When
        // the name was posted more than once, the first entry decides.
        Object enabled = data.getParams().get(compName + "Enabled");
        if (enabled instanceof String[])
        {
          enabled = ((String[]) enabled)[0];
        }
        if ("1".equals(enabled) && !ObjectUtilities.safeCompare(value, combo.getSelectedItem()))
        {
          if (value == null)
          {
            // A missing value counts as empty text. So an enabled editable combo with no posted
            // text is cleared, unless its selected item already equals "".
            value = "";
          }
          if (!ObjectUtilities.safeCompare(value, combo.getSelectedItem()))
          {
            // The editor text and the selected item are both set, so the visible editor and the
            // model agree. Focus is emulated first, so focus listeners run before the change.
            emulateFocus(comp, actionData);
            combo.getEditor().setItem(value);
            combo.setSelectedItem(value);
          }
        }
      }
      else
      {
        if (value != null && value != null && ((String) value).length() > 0)
        {
          // For a non-editable combo, the value is a selection index. Per JComboBox, -1 clears the
          // selection and an index outside the list throws IllegalArgumentException.
          int selIndex = Integer.parseInt((String) value);
          if (combo.getSelectedIndex() != selIndex)
          {
            emulateFocus(comp, actionData); // we have a selection of a new item
            combo.setSelectedIndex(selIndex);
          }
        }
      }
      return false;
    }
    else if (comp instanceof JTable)
    {
      updateJTable((JTable) comp, data, actionData, compName);
    }
    else if (comp instanceof JList && checkIfTableBasedList((JList) comp, data))
    {
      // Lists reach this branch only when checkIfTableBasedList confirms a table-based rendering.
      // Other lists fall to the superclass.
      updateJList((JList) comp, data, actionData, compName);
    }
    else
    {
      return super.updateComponent(comp, data, actionData);
    }
    return true;
  }

  protected void setAccordionPaneValue(AccordionPane accordion, ActionData actionData, String value)
  {
    if (value != null && value.length() > 0)
    {
      // A non-numeric value throws NumberFormatException before the event check runs.
      accordion.setSelectedIndex(Integer.parseInt(value));
    }
    // The three greedy groups split on the last two slashes. For example, "/event/acc1/click/42"
    // gives the target "acc1" and "42" as the value passed to doClick.
    Pattern pattern = Pattern.compile("/event/" + "(.*)/(.*)/(.*)");
    Matcher m = pattern.matcher(actionData.getActionString());
    if (m.matches())
    {
      String targetName = m.group(1);
      if (NameUtils.getComponentName(accordion).equals(targetName))
      { // we have event coming from the accordion
        String hashCode = m.group(3);
        accordion.doClick(hashCode);
        actionData.setProcessed(true);
      }
    }
  }

  /**
   * Updates the component with the new value coming from the browser.
   * 
   * @param comp
   *          The updated component
   * @param value
   *          The value as submitted by the client
   * @param data
   *          Parameters of the request
   * @param actionData
   *          Data of the current action
   */
  public void setValue(Component comp, Object value, HttpRequestData data, ActionData actionData)
      throws Exception
  {
    // Dispatches on the component type and changes the component only when the posted value
    // differs from its current state. Events, listeners and focus emulation are therefore
    // triggered only by real changes.
    String compName = NameUtils.getComponentName(comp);
    if (TraceMgr.getCutoffLevel() >= 6)
      TraceMgr.trace(this, "setValue, name = " + compName + ", value = " + value, 6);

    ClientAgent agent = ClientAgent.getCurrentInstance();
    // Unlike updateComponent, this check can be turned off with the ignoreDisabledState property.
    if (agent.getHTMLPage().getRenderContext().wasDisabled(comp)
        && !agent.getProps().ignoreDisabledState)
    {
      return;
    }
    if (comp instanceof JTextComponent)
    {
      JTextComponent tc = (JTextComponent) comp;
      // Values for read-only fields, or for fields not rendered enabled, are dropped, so the
      // client cannot change them.
      if (!tc.isEditable() || !AjaxSwingUIManager.shouldRenderEnabled(agent, comp))
      { // set value only for editable fields!!!
        return;
      }
      if (value instanceof String[] && ((String[]) value).length == 1)
      {
        value = ((String[]) value)[0];
      }
      // Without this step, a text area holding "a\nb" would compare unequal to the posted "a\r\nb"
      // and be updated on every request.
      if (value instanceof String)
      { // browsers post the line breaks of a text area as CR LF
        value = ((String) value).replace("\r\n", "\n");
      }

      if (value != null && !tc.getText().equals((String) value))
      {
        emulateFocus(comp, actionData);
        // Validation specs take the place of the component in the ValidatableInt test when
        // present. A non-integer such as "12a" is dropped, and the field keeps its old text.
        Object specs = ComponentUtils.getValidationSpecs(comp);
        if ((specs != null ? specs : comp) instanceof ValidatableInt)
        {
          // only accept the client value if it is an int
          try
          {
            Integer.parseInt((String) value);
            // The submitted text is stored as a client property before setText, so code reacting
            // to the change can read what the browser sent.
            tc.putClientProperty("ajaxswing.textFieldValue", (String) value);
            tc.setText((String) value);
          }
          catch (NumberFormatException ex)
          { // do nothing, the value is ignored
          }
        }
        else
        {
          tc.putClientProperty("ajaxswing.textFieldValue", (String) value);
          tc.setText((String) value);
          // A document filter or listener may change the text during setText. The field is then
          // marked dirty, so the browser receives the text the server kept, which is stored under
          // "ajaxswing.forcedText".
          if (!value.equals(tc.getText()))
          { // the component decided to force a different text
            agent.getHTMLPage().setComponentDirty(tc, true); // notify client immediately!!
            tc.putClientProperty("ajaxswing.forcedText", tc.getText());
          }
        }
      }

      // An "/event/<field>/action" action, usually Enter pressed in the field, is delivered here
      // rather than by the generic emulation, and is marked processed so it is not delivered
      // twice.
      String fieldString = "/event/" + NameUtils.getComponentName(tc) + "/action";
      if (fieldString.equals(actionData.getActionString()) && tc instanceof JTextField)
      {
        // the action event is intended for this field, so its action listeners are notified directly
        actionData.setProcessed(true);
        JTextField tf = (JTextField) tc;
        ActionListener[] list = tf.getActionListeners();
        // Key code 13 is VK_ENTER. The event's action command is therefore the key text of Enter,
        // not the field's own action command.
        int keyCode = 13;
        String keyText = KeyEvent.getKeyText(keyCode);
        ActionEvent actionEvent = new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, keyText);
        for (int i = 0; i < list.length; i++)
        {
          list[i].actionPerformed(actionEvent);
        }
      }
    }
    else if (comp instanceof JToggleButton)
    {
      JToggleButton button = (JToggleButton) comp;
      // The state before the update is kept so that, at the end, a click posted for this button is
      // marked processed only when it actually changed the selection.
      boolean wasSelected = button.isSelected();
      // radio buttons need special treatment to detect their original button group
      ButtonGroup group = SwingHelper.getButtonGroup(button);
      if (group != null)
      { // value returned is the name of the button that is pressed
        // A duplicated name posts a one-element array. Comparing with its single element treats it
        // like a plain string.
        boolean equals = compName.equals(value);
        if (value instanceof String[] && ((String[]) value).length == 1)
        {
          equals = compName.equals(((String[]) value)[0]);
        }
        if (equals)
        {
          if (!button.isSelected())
          {
            emulateFocus(comp, actionData);
            // doClick(0) fires the button's action and item listeners with no visible press delay,
            // as a real click would.
            button.doClick(0);
          }
        }
        else
        {
          if (!button.isSelected())
          {
            // An unselected group member whose name was not posted is still clicked when the
            // action is its own click event.
            String eventStr = "/event/" + NameUtils.getComponentName(comp) + "/click";
            if (actionData.getActionString().equals(eventStr))
            {
              emulateFocus(comp, actionData);
              button.doClick(0);
            }
          }
        }
      }
      else
      {
        // Browsers post a check box only when it is checked, so presence of the parameter means
        // selected.
        boolean isSelected = value != null;
        Object enabled = data.getParams().get(compName + "Enabled");
        if (enabled instanceof String[])
        { // it's possible to have duplicate checkboxes with same name
          enabled = ((String[]) enabled)[0];
        }
        // Mode "1" syncs the button both ways. Mode "2" clicks when the value is present, and mode
        // "3" clicks when it is absent. Any other flag, including a missing one, leaves the button
        // alone.
        if ("1".equals(enabled))
        { // forced mode
          if (button.getIcon() == null && button.isSelected() != isSelected)
          {
            emulateFocus(comp, actionData);
            button.doClick(0);
          }
        }
        else
        { // conditional mode
          if (button.getIcon() == null) // we don't deal with images
          {
            if ("2".equals(enabled) && isSelected)
            {
              emulateFocus(comp, actionData);
              button.doClick(0);
            }
            if ("3".equals(enabled) && !isSelected)
            {
              emulateFocus(comp, actionData);
              button.doClick(0);
            }
          }
        }
      }
      // the click posted as /event/<button>/click is done: the action emulation must not click again
      if (button.isSelected() != wasSelected && actionData.getActionString().equals("/event/" + compName + "/click"))
      {
        // Marking the click as processed stops the later action emulation from toggling the button
        // back.
        actionData.setProcessed(true);
      }
    }
    else if (comp instanceof JList && !checkIfTableBasedList((JList) comp, data))
    {
      // table based lists are updated in updateJList
      emulateFocus(comp, actionData);
      // The selection is applied through setListValue, which takes a single index or an array of
      // indices.
      setListValue((JList) comp, value);
    }
    else if (comp instanceof JSlider)
    {
      if (value != null)
      {
        emulateFocus(comp, actionData);
        JSlider c = (JSlider) comp;
        // For example, "150" on a 0..100 slider sets 100. A non-numeric value raises
        // AjaxSwingException from convertRangedValue.
        c.setValue(convertRangedValue((String) value, c.getMinimum(), c.getMaximum()));
      }
    }
    else if (comp instanceof JSplitPane)
    {
      String pos = (String) value;
      if (pos != null && pos.length() > 0)
      {
        JSplitPane pane = (JSplitPane) comp;
        int newLocation = Integer.parseInt(pos);
        // The divider position arrives in browser pixels. It is deflated along the axis the
        // divider moves on: width for a horizontal split, height for a vertical one.
        if (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
        {
          newLocation = agent.getPageRenderer().getDeflatedWidth(newLocation);
        }
        else
        {
          newLocation = agent.getPageRenderer().getDeflatedHeight(newLocation);
        }
        emulateFocus(comp, actionData);
        pane.setDividerLocation(newLocation);
      }
    }
    else if (comp instanceof AccordionPane)
    {
      setAccordionPaneValue((AccordionPane) comp, actionData, (String) value);
    }
    else if (comp instanceof JScrollBar)
    {
      if (value != null)
      {
        emulateFocus(comp, actionData);
        JScrollBar c = (JScrollBar) comp;
        c.setValue(convertRangedValue((String) value, c.getMinimum(), c.getMaximum()));
      }
    }
    else if (comp instanceof AccordionPane.Tree)
    {
      // accordion trees are not updated here
    }
    else if (comp instanceof JTree)
    {
      // Focus moves to the tree only when the tree is the action's target. Other posted tree state
      // does not steal focus.
      if (actionData.getActionObject() == comp)
      {
        emulateFocus(comp, actionData);
      }
      // The tree's own rows and events go through the tree updater only when the window updater
      // has no dedicated updater for this tree class.
      treeUpdater.setTreeValue((JTree) comp, (String) value, data, actionData);
      // a tree without an updater of its own: its rows and its own events go through the tree updater
      if (agent.getWindowUpdater().getComponentUpdater(comp.getClass()).equals(agent.getWindowUpdater().getDefaultComponentUpdater()))
        treeUpdater.updateComponent(comp, data, actionData);
    }
    else
    {
      super.setValue(comp, value, data, actionData);
    }
  }

  /**
   * Emulates the focus transfer to the given component by sending focus lost to the previous focus owner
   * and focus gained to the component.
   */
  protected void emulateFocus(Component comp, ActionData actionData)
  {
    // File chooser text fields and containers known to the renderer are skipped. Otherwise
    // FOCUS_LOST goes to the recorded owner and FOCUS_GAINED to comp, and comp becomes the owner
    // in actionData, so repeated calls for the same component within one action send nothing.
    boolean emulateFocus = true;

    if (comp instanceof JTextField && comp.getClass().getName().indexOf("FileChooserUI$") != -1)
    {
      emulateFocus = false; // file chooser editor should not capture focus
    }
    if (ClientAgent.getCurrentInstance().getHTMLPage().getDocumentRenderer().knownContainer(comp))
    {
      emulateFocus = false; // known containers should not capture focus
    }
    if (emulateFocus && actionData.getFocusOwner() != comp)
    {
      if (actionData.getFocusOwner() != null)
      { // send focus lost to the previous owner of the focus
        FocusEvent event = new FocusEvent(actionData.getFocusOwner(),
            FocusEvent.FOCUS_LOST);
        actionData.getFocusOwner().dispatchEvent(event);
      }
      FocusEvent event = new FocusEvent(comp, FocusEvent.FOCUS_GAINED);
      comp.dispatchEvent(event);
      actionData.setFocusOwner(comp);
    }
  }

  /**
   * The value holds list indices as text. A non-numeric entry throws NumberFormatException.
   */
  private void setListValue(JList list, Object value)
  {
    String[] sel = null;
    if (value instanceof String[])
    {
      sel = (String[]) value;
    }
    else if (value instanceof String)
    {
      sel = new String[] { (String) value };
    }
    if (sel != null)
    {
      // Multi-interval lists get a diff, so only indices that changed fire selection events. For
      // example, a current selection {1,3} with {1,5} posted deselects 3 and selects 5.
      if (list.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
      {
        // curSel starts as the current selection. Each posted index that matches an entry is
        // removed from it, so what remains afterwards is to be deselected, while addSel collects
        // indices that are not yet selected.
        ArrayList curSel = new ArrayList(sel.length);
        ArrayList addSel = new ArrayList(sel.length);
        int[] currentSel = list.getSelectedIndices();
        for (int i = 0; i < currentSel.length; i++)
        {
          curSel.add(new Integer(currentSel[i]));
        }
        for (int i = 0; i < sel.length; i++)
        {
          Integer selIndex = new Integer(sel[i]);
          int c = 0;
          for (; c < curSel.size(); c++)
          {
            if (selIndex.equals(curSel.get(c)))
            {
              curSel.remove(c);
              break;
            }
          }
          if (c == curSel.size())
          { // we have a new selection
            addSel.add(selIndex);
          }
        }
        if (curSel.size() != 0 || addSel.size() != 0)
        {
          // Wrapping the changes in valueIsAdjusting lets listeners that check it treat the batch
          // as one change.
          list.setValueIsAdjusting(true);
          for (int i = 0; i < curSel.size(); i++)
          {
            int index = ((Integer) curSel.get(i)).intValue();
            list.getSelectionModel().removeSelectionInterval(index, index);
          }
          for (int i = 0; i < addSel.size(); i++)
          {
            int index = ((Integer) addSel.get(i)).intValue();
            list.getSelectionModel().addSelectionInterval(index, index);
          }
          list.setValueIsAdjusting(false);
        }
      }
      else
      {
        // Other modes select the contiguous range spanning the posted indices. For example,
        // {"4","2"} selects 2..4, and nothing happens when that range already matches.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int i = 0; i < sel.length; i++)
        {
          int selIndex = Integer.parseInt(sel[i]);
          if (selIndex < min)
          {
            min = selIndex;
          }
          if (selIndex > max)
          {
            max = selIndex;
          }
        }
        if (min != list.getMinSelectionIndex() || max != list.getMaxSelectionIndex())
        {
          list.setSelectionInterval(min, max);
        }
      }
    }
  }

  /**
   * The value argument is overwritten from the "<name>Value" parameter. Its geometry is applied by
   * the overload for the window's type.
   */
  protected void updateWindow(Component window, String value, HttpRequestData data, ActionData actionData,
      ClientAgent agent) throws Exception
  {
    String compName = NameUtils.getComponentName(window);
    String action = data.getAction();
    value = (String) data.getParams().get(compName + "Value");
    TraceMgr.trace(this, "updateComponent for window, value = " + value);

    // The /window/ prefix indicates that the event comes from internal frame/JDialog
    if (action.startsWith("/window/"))
    {
      // The action has the form "/window/<name>/<param>". The param, for example "maximize", is
      // read later by updateWindow(Window, ...).
      int windowNameStart = "/window/".length();
      int windowNameEnd = action.indexOf('/', windowNameStart);
      String name = data.getAction().substring(windowNameStart, windowNameEnd);
      if (compName.equals(name))
      {
        actionData.setActionObject(window);
        actionData.setActionParam(action.substring(windowNameEnd + 1));
      }
    }

    // An action on a window without posted geometry still sets the action object above, but no
    // bounds or z-order are changed.
    if (value != null && value.length() > 0)
    { // we can have actions over internal frames without sending the geometry info of them
      WindowUpdateContext updateContext = new WindowUpdateContext();
      updateContext.agent = agent;
      // Seven comma-separated fields are expected: x, y, width, height, z-index, maximum, active.
      // For example, "10,20,300,200,,false,true" gives a z-index of -1 and an active,
      // non-maximized window.
      String[] attributes = value.split(",");
      updateContext.x = Integer.parseInt(attributes[0]);
      updateContext.y = Integer.parseInt(attributes[1]);
      updateContext.width = Integer.parseInt(attributes[2]);
      updateContext.height = Integer.parseInt(attributes[3]);
      if (attributes[4] != null && attributes[4].length() != 0)
      { // there is a specific z-order for this frame
        updateContext.zIndex = Integer.parseInt(attributes[4]);
      }
      else
      {
        updateContext.zIndex = -1;
      }
      updateContext.maximum = "true".equalsIgnoreCase(attributes[5]);
      updateContext.active = "true".equalsIgnoreCase(attributes[6]);
      if (window instanceof JInternalFrame)
      {
        updateInternalFrame((JInternalFrame) window, actionData, updateContext);
      }
      else if (window instanceof Window)
      {
        updateWindow((Window) window, actionData, updateContext);
      }
      else
      {
        throw new AjaxSwingException("Internal error, unsupported window type " + window);
      }
    }
  }

  /**
   * A "maximize" param toggles maximization of a Frame. Any other param applies the posted size,
   * z-index and activation.
   */
  protected void updateWindow(Window window, ActionData actionData, WindowUpdateContext updateContext)
  {
    if ("maximize".equals(actionData.getActionParam()))
    { // this is a maximize/restore action
      TraceMgr.trace(this, "Maximizing window", 6);
      if (window instanceof Frame)
      {
        Frame frame = (Frame) window;
        // When already maximized, the frame is restored. A JFrame gets back the bounds saved in
        // its root pane property "ajaxswingNormalBounds".
        if ((frame.getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH)
        {
          frame.setExtendedState(java.awt.Frame.NORMAL); // restore window to its normal size
          if (frame instanceof JFrame)
          { // restore the normal bounds of the frame
            Rectangle normalBounds = (Rectangle) ((JFrame) frame).getRootPane().getClientProperty(
                "ajaxswingNormalBounds");
            frame.setBounds(normalBounds);
          }
        }
        else
        { // set the extended state first, then do the actual maximization on the server side
          // Other window types with a "maximize" param are left unchanged and the action is not
          // marked processed.
          frame.setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
          updateContext.agent.getUIManager().maximizeFrame(frame);
        }
        actionData.setProcessed(true);
      }
    }
    else
    {
      // The posted size covers only what the browser draws as content. Rows drawn by the client,
      // such as the title bar and an AWT menu bar row, are subtracted, and the insets are added
      // back before the bounds are adjusted.
      if (updateContext.width > 0 && updateContext.height > 0)
      {
        // the title bar and the row of an AWT menu bar are client side, not taken into account when setting layout bounds
        updateContext.height -= HTMLPageRenderer.getWindowRowsHeight(window);
        if (window.getInsets() != null)
        {
          Insets insets = window.getInsets();
          updateContext.width += insets.left + insets.right;
          updateContext.height += insets.top + insets.bottom;
        }
        Rectangle bounds = window.getBounds();
        updateContext.adjustBounds(updateContext.agent, bounds);
        // setBounds is skipped when the adjusted bounds equal the current ones. The 45x10 minimum
        // applies only when the bounds change.
        if (!bounds.equals(window.getBounds()))
        {
          // Minimal size protection
          if (bounds.width < 45)
          {
            bounds.width = 45;
          }
          if (bounds.height < 10)
          {
            bounds.height = 10;
          }
          window.setBounds(bounds);
        }
      }

      if (updateContext.zIndex != -1 && window.getParent() instanceof JLayeredPane)
      {
        JLayeredPane parent = (JLayeredPane) window.getParent();
        // Z-indexes are collected per layered pane in the action context. A later window with the
        // same z-index replaces the earlier one in the map.
        Map framesZIndexes = (Map) actionData.getActionContext().get(parent);
        if (framesZIndexes == null)
        {
          framesZIndexes = new HashMap();
          actionData.getActionContext().put(parent, framesZIndexes);
        }
        framesZIndexes.put(new Integer(updateContext.zIndex), window);
      }

      // An active window is brought to the front right away. Its stacking among other frames is
      // handled by postUpdateComponent.
      if (updateContext.active)
      {
        window.toFront();
      }
    }
  }

  protected void updateInternalFrame(JInternalFrame frame, ActionData actionData,
      WindowUpdateContext updateContext)
  {
    ClientAgent agent = ClientAgent.getCurrentInstance();

    // Activation uses the nearest enclosing desktop pane. A frame outside any desktop pane is not
    // selected.
    if (updateContext.active)
    {
      JDesktopPane desktop = (JDesktopPane) SwingUtilities.getAncestorOfClass(JDesktopPane.class, frame);
      if (desktop != null)
      {
        desktop.setSelectedFrame(frame);
      }
    }

    // The posted size includes what the client draws around the frame. Palettes lose 10 pixels of
    // height, other frames 2, and every frame loses 2 of width. For example, a 302x202 unbordered
    // frame becomes 300x200 before the adjustment.
    if (updateContext.width > 0 && updateContext.height > 0)
    {
      if (Boolean.TRUE.equals(frame.getClientProperty("JInternalFrame.isPalette")))
      { // palette windows
        updateContext.height -= 10;
      }
      else
      {
        updateContext.height -= 2;
      }
      updateContext.width -= 2;
      if (frame.getBorder() != null && !(frame.getBorder() instanceof EmptyBorder))
      {
        Insets insets = frame.getInsets();
        updateContext.width += (insets.left + insets.right);
        updateContext.height += (insets.top + insets.bottom);
      }
      // Normal bounds are updated even for a maximized frame, so restoring it later uses the size
      // last posted by the client.
      Rectangle bounds = frame.getNormalBounds();
      updateContext.adjustBounds(agent, bounds);
      if (!bounds.equals(frame.getNormalBounds()))
      {
        frame.setNormalBounds(bounds);
      }
      // setMaximum may be vetoed by a VetoableChangeListener. The veto is traced and the frame
      // keeps its current state.
      try
      {
        if (updateContext.maximum)
        {
          frame.setMaximum(true);
        }
        else
        {
          frame.setMaximum(false);
          frame.setBounds(bounds);
        }
      }
      catch (PropertyVetoException e)
      {
        TraceMgr.trace(this, "Warning, setMaximum() failed", e);
      }
    }

    if (updateContext.zIndex != -1 && frame.getParent() instanceof JLayeredPane)
    {
      // remember the z-index so the frames can be reordered in postUpdateComponent
      JLayeredPane parent = (JLayeredPane) frame.getParent();
      // The frame is recorded for restacking, and it is marked dirty when its server z-order
      // differs from the client's, so the browser receives the server order.
      Map framesZIndexes = (Map) actionData.getActionContext().get(parent);
      if (framesZIndexes == null)
      {
        framesZIndexes = new HashMap();
        actionData.getActionContext().put(parent, framesZIndexes);
      }
      framesZIndexes.put(new Integer(updateContext.zIndex), frame);
      int currentZOrder = RenderUtils.getComponentZOrder(frame);
      if (updateContext.zIndex != currentZOrder)
      { // the client z-order differs, so the frame has to be rendered again
        updateContext.agent.getHTMLPage().setComponentDirty(frame, true);
      }
    }
  }

  public void postUpdateComponent(Component comp, HttpRequestData data, ActionData actionData)
  {
    super.postUpdateComponent(comp, data, actionData);
    // The map filled during this action's frame updates is read here. A pane whose frames posted
    // no z-index is left as it is.
    if (comp instanceof JDesktopPane)
    {
      JDesktopPane pane = (JDesktopPane) comp;

      // the order of the internal frames that we get from the layout is random
      // so we need to manually set the z-order in the order specified by their z-index
      Map framesZIndexes = (Map) actionData.getActionContext().get(comp);
      if (framesZIndexes != null)
      {
        Collection indexes = framesZIndexes.keySet();
        List indexList = new ArrayList(indexes);
        // Frames are moved to the front from lowest to highest z-index, so the highest ends up
        // frontmost. For example, {3:A, 1:B} brings B forward, then A, leaving A on top.
        Collections.sort(indexList);
        for (int i = 0; i < indexList.size(); i++)
        {
          JInternalFrame frame = (JInternalFrame) framesZIndexes.get(indexList.get(i));
          pane.moveToFront(frame);
        }
      }
    }
  }

  protected void updateJTable(JTable table, HttpRequestData data, ActionData actionData, String tableName)
      throws Exception
  {
    String compName = NameUtils.getComponentName(table);

    // The event has the form "/event/<table>/resizeColumn/<col>_<width>". For example, a final
    // segment "2_150" sets view column 2 to width 150.
    if (actionData.getActionString().startsWith("/event/" + compName + "/resizeColumn/"))
    {
      // column resize event
      try
      {
        // format of event is columnIndex_newWidth
        String eventStr = actionData.getActionString().substring(
            actionData.getActionString().lastIndexOf('/') + 1);
        // The auto-resize mode stays AUTO_RESIZE_SUBSEQUENT_COLUMNS after the event. Bad indices
        // or numbers are traced and ignored.
        String[] vals = eventStr.split("_");
        // set the resize mode or the column width could not be set
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.getTableHeader().setResizingColumn(table.getColumnModel().getColumn(Integer.parseInt(vals[0])));
        table.getColumnModel().getColumn(Integer.parseInt(vals[0])).setWidth(Integer.parseInt(vals[1]));
      }
      catch (Exception ex)
      {
        TraceMgr.trace("Failed to resize column", ex);
      }
    }

    String value = (String) data.getParams().get(compName);
    if (TraceMgr.getCutoffLevel() >= 5)
      TraceMgr.trace(this, "updateJTable, value = " + value);
    // the client's sort and filter state (srtIdx_, srtCls_, flt<col>_<table>_hidden), which the renderer writes back
    for (Iterator i = data.getParams().entrySet().iterator(); i.hasNext();)
    {
      Map.Entry param = (Map.Entry) i.next();
      // Parameters ending in "_<table>_hidden" are copied into the session under the same keys, so
      // they outlive this request.
      if (((String) param.getKey()).endsWith("_" + compName + "_hidden"))
        ClientAgent.getCurrentInstance().getSession().put(param.getKey(), param.getValue());
    }

    // eventFromCell is true for any action containing the table name, except the plain selection
    // event and page clicks.
    String selectionAction = "/event/" + compName;
    // the tablename is contained in /event/
    boolean eventFromCell = data.getAction().indexOf(compName) != -1
        && !data.getAction().equals(selectionAction)
        && !data.getAction().startsWith("/tablePageClick/");
    // Cell editors are visited only when the client reports changes or the event concerns a cell,
    // which saves a pass over every visible cell on other requests.
    if (data.hasClientChanges() || eventFromCell)
    {
      setJTableValues(table, tableName, data, actionData);
    }
    // The form "/tableHeaderClick/<table>/<param>" makes the table the action object and passes
    // the rest as the param.
    if (data.getAction().startsWith("/tableHeaderClick/"))
    {
      int tableNameStart = "/tableHeaderClick/".length();
      int tableNameEnd = data.getAction().indexOf('/', tableNameStart);
      tableName = data.getAction().substring(tableNameStart, tableNameEnd);
      if (compName.equals(tableName))
      {
        actionData.setActionObject(table);
        actionData.setActionParam(data.getAction().substring(tableNameEnd + 1));
      }
    }
    else if (data.getAction().startsWith("/tablePageClick/"))
    {
      // The form "/tablePageClick/<table>/<firstRow>" passes the first row of the requested page
      // as an Integer param.
      int tableNameStart = "/tablePageClick/".length();
      int tableNameEnd = data.getAction().indexOf('/', tableNameStart);
      tableName = data.getAction().substring(tableNameStart, tableNameEnd);
      if (compName.equals(tableName))
      {
        int firstRow = Integer.parseInt(data.getAction().substring(tableNameEnd + 1));
        actionData.setActionObject(table);
        actionData.setActionParam(new Integer(firstRow));
      }
    }

    // Emulate the selection event on the server side
    setJTableSelection(table, value, data);
  }

  /**
   * Selection is applied after cell values are written, so it refers to rows as they are after
   * editing.
   */
  private void setJTableSelection(JTable table, String value, HttpRequestData data)
  {
    // A posted row index of -1 means the client has no row selected.
    final int noRowsSelectedSelectionValue = -1;

    if (DefaultJTableRenderer.isSingleRowSelection(table))
    {
      if (value != null && value.length() > 0)
      {
        // In single selection, the value is one row index. For example, "3" selects row 3 unless
        // it is already selected.
        int selRow = Integer.parseInt(value);
        boolean isNoRowSelected = selRow == noRowsSelectedSelectionValue;

        if (!isNoRowSelected)
        {
          if (!table.isRowSelected(selRow))
          {
            table.getSelectionModel().setSelectionInterval(selRow, selRow);
          }
        }
        else
        {
          table.getSelectionModel().clearSelection();
        }
        // The property records that the client changed the selection. It is set whenever a value
        // was posted, even when the selection already matched.
        table.putClientProperty("component.table.selectionChangedOnClient", Boolean.TRUE);
      }
    }
    else
    {
      String compName = NameUtils.getComponentName(table);
      // Boolean.valueOf yields false for a missing parameter, so the selection is merged unless
      // "true" was posted.
      String selectionResetValue = (String) data.getParams().get(compName + "SelectionReset");
      boolean selectionReset = Boolean.valueOf(selectionResetValue);

      List selectedRowIdx = getSelectedRowIndex(table);
      // The current selection is serialized in the same comma format the client uses, so an
      // unchanged selection can be detected by string comparison.
      String tableSelection = obtainJTableSelectionValue(selectedRowIdx);

      if (value != null && value.length() > 0)
      {
        // remove the row index of the first selected row
        String submittedSelection = value.substring(value.indexOf(",") + 1);
        // The value is "<first>,<row>,<row>...", with the leading entry dropped. For example,
        // "2,2,5" gives "2,5". A value without a comma, such as "-1", is used whole.
        if (submittedSelection.length() > 0 && !tableSelection.equals(submittedSelection))
        {
          String[] ids = submittedSelection.split(",");
          List submittedIds = getSubmittedIndexes(ids);

          // A reset replaces the whole selection with the posted rows, including selections on
          // other pages.
          if (selectionReset)
          {
            table.getSelectionModel().clearSelection();
            addSubmittedRowsToSelectionIfRequired(table, submittedIds);
          }
          else
          {
            DefaultJTableRenderer.JTablePaginationData paginationData = DefaultJTableRenderer
                .getJTablePaginationData(table);
            // A lone -1 means nothing is selected on the page. A paginated table clears only rows
            // firstRow..lastRow, so selections on other pages survive.
            boolean isNoRowsSelected = ids.length == 1
                && Integer.parseInt(ids[0]) == noRowsSelectedSelectionValue;
            if (!isNoRowsSelected)
            {
              addSubmittedRowsToSelectionIfRequired(table, submittedIds);
              // A merge adds the posted rows and deselects rows on the current page that were not
              // posted, leaving rows outside the page untouched.
              removeUnselectedRowsFromSelection(table, selectedRowIdx, submittedIds, paginationData);
            }
            else
            {
              if (!paginationData.isPagable())
              {
                table.getSelectionModel().clearSelection();
              }
              else
              {
                for (int rowIndex = paginationData.firstRow; rowIndex <= paginationData.lastRow; rowIndex++)
                {
                  table.getSelectionModel().removeSelectionInterval(rowIndex, rowIndex);
                }
              }
            }
          }
          table.putClientProperty("component.table.selectionChangedOnClient", Boolean.TRUE);
        }
      }
    }
  }

  /**
   * Joins the indices with commas. For example, [2, 5] gives "2,5", and an empty list gives "".
   */
  private String obtainJTableSelectionValue(List selectedIds)
  {
    StringBuffer tableSelectionBuffer = new StringBuffer();
    for (int idxIndex = 0; idxIndex < selectedIds.size(); idxIndex++)
    {
      if (tableSelectionBuffer.length() != 0)
      {
        tableSelectionBuffer.append(",");
      }
      tableSelectionBuffer.append(selectedIds.get(idxIndex));
    }
    return tableSelectionBuffer.toString();
  }

  private void removeUnselectedRowsFromSelection(JTable table, List selectedIds, List submittedIds,
      DefaultJTableRenderer.JTablePaginationData paginationData)
  {
    for (int rowIndex = 0; rowIndex < selectedIds.size(); rowIndex++)
    {
      Integer selectedRow = (Integer) selectedIds.get(rowIndex);
      int selectedRowValue = selectedRow.intValue();
      // Only rows inside the pagination range can be deselected, because only those were shown to
      // the client.
      if (selectedRowValue >= paginationData.firstRow && selectedRowValue <= paginationData.lastRow)
      {
        // the row is in the paginated area
        if (!submittedIds.contains(selectedRow) && table.isRowSelected(selectedRowValue))
        {
          table.getSelectionModel().removeSelectionInterval(selectedRowValue, selectedRowValue);
        }
      }
    }
  }

  private void addSubmittedRowsToSelectionIfRequired(JTable table, List submittedIds)
  {
    for (int submittedRowIndex = 0; submittedRowIndex < submittedIds.size(); submittedRowIndex++)
    {
      int submittedRow = ((Integer) submittedIds.get(submittedRowIndex)).intValue();
      // Rows already selected are skipped, so no redundant selection events fire.
      if (!table.isRowSelected(submittedRow))
      {
        table.getSelectionModel().addSelectionInterval(submittedRow, submittedRow);
      }
    }
  }

  /**
   * Converts posted row indices to Integers in order. A non-numeric entry throws
   * NumberFormatException.
   */
  private List getSubmittedIndexes(String[] ids)
  {
    List submittedIdx = new ArrayList(ids.length);
    for (int i = 0; i < ids.length; i++)
    {
      String id = ids[i];
      int rowIndex = Integer.parseInt(id);
      submittedIdx.add(new Integer(rowIndex));
    }
    return submittedIdx;
  }

  /**
   * Every view row is scanned, so the cost grows with the table's row count.
   */
  private List getSelectedRowIndex(JTable table)
  {
    List selectedIdx = new ArrayList();
    for (int i = 0; i < table.getRowCount(); i++)
    {
      if (table.isRowSelected(i))
      {
        selectedIdx.add(new Integer(i));
      }
    }
    return selectedIdx;
  }

  protected boolean checkIfTableBasedList(JList list, HttpRequestData data)
  {
    TraceMgr.trace(this, "checkIfTableBasedList");
    String compName = NameUtils.getComponentName(list);

    // An absent parameter leaves the value empty, so the result is false.
    String value = "";
    Object objValue = data.getParams().get(compName);
    if (objValue != null)
    {
      value = objValue.toString(); // a parameter may contain two values
      if (objValue instanceof String[])
      {
        String[] valueArray = (String[]) objValue;
        // The second entry of a multi-valued parameter is the marker. A single-element array's
        // toString is the array's identity string, not its element, so it never matches.
        if (valueArray.length > 1)
        {
          value = valueArray[1]; // for lists the second value marks a table based list
        }
      }
    }

    // The match ignores case, so "tablebased" is accepted as well.
    return value.equalsIgnoreCase("TABLEBASED");
  }

  protected void updateJList(JList list, HttpRequestData data, ActionData actionData, String tableName)
      throws Exception
  {
    TraceMgr.trace(this, "updateJList");

    String compName = NameUtils.getComponentName(list);
    Object objValue = data.getParams().get(compName);

    // Callers reach this method only after checkIfTableBasedList returned true, which requires the
    // parameter to be present, so objValue is not null.
    String value = objValue.toString();
    if (objValue instanceof String[])
    {
      value = ((String[]) objValue)[0];
    }
    // The first posted entry is the selection. In single selection it is one row index.
    if (AbstractJListRenderer.isSingleRowSelection(list))
    {
      if (value != null && value.length() > 0)
      {
        int selRow = Integer.parseInt(value);
        list.getSelectionModel().setSelectionInterval(selRow, selRow);
      }
    }
    else
    {
      // The current selection is built as "i,j,..." to compare with the posted list.
      StringBuffer tableSelection = new StringBuffer();
      for (int i = 0; i < list.getModel().getSize(); i++)
      {
        if (list.isSelectedIndex(i))
        {
          if (tableSelection.length() != 0)
          {
            tableSelection.append(",");
          }
          tableSelection.append(i);
        }
      }

      if (value != null && value.length() > 0)
      {
        // remove the row index of the first selected row
        String submittedSelection = value.substring(value.indexOf(",") + 1);
        // For example, "3,1,3" compares "1,3" with the current selection. On a difference, the
        // selection is cleared and indices 1 and 3 are added, skipping the leading entry.
        if (!tableSelection.toString().equals(submittedSelection))
        {
          list.getSelectionModel().clearSelection();
          String[] ids = value.split(",");
          for (int i = 1; i < ids.length; i++)
          {
            int id = Integer.parseInt(ids[i]);
            list.getSelectionModel().addSelectionInterval(id, id);
          }
        }
      }
    }
  }

  /**
   * Updates the cell components of the Swing table by redirecting the calls to the cell editor components
   * of the visible rows and writes changed editor values back to the table.
   */
  void setJTableValues(JTable table, String compName, HttpRequestData data, ActionData actionData)
      throws Exception
  {
    // Runs over the visible cells of the current page. For each cell it points the render context
    // and editing row and column at the cell, runs the editor's component through the normal
    // update path, and writes the edited value back with setValueAt only when it differs from what
    // the cell showed.
    ClientAgent agent = ClientAgent.getCurrentInstance();
    RenderContext ctx = agent.getHTMLPage().getRenderContext();
    String tableName = NameUtils.getComponentName(table);
    StringBuffer cellNamePattern = new StringBuffer();
    cellNamePattern.append(".*");
    cellNamePattern.append(tableName);
    cellNamePattern.append("_.*_.*");
    // An action string like ".../<table>_<row>_<col>" shows that the event targets a cell of this
    // table. The exact cell is matched later with the per-cell name.
    boolean actionIsForCell = actionData.getActionString().matches(cellNamePattern.toString());

    // The "<table>_pagination" parameter selects which rows were on the client's page.
    DefaultJTableRenderer.JTablePaginationData tableData = DefaultJTableRenderer.getJTableData(table,
        (String) data.getParams().get(tableName + "_pagination"));
    for (int row = tableData.firstRow; row <= tableData.lastRow; row++)
    {
      // Rows beyond the current row count are skipped, in case rows were removed on the server
      // since rendering.
      if (row < table.getRowCount())
      {
        for (int col = 0; col < table.getColumnModel().getColumnCount(); col++)
        {
          // The context fields make NameUtils and nested updaters resolve names for this cell.
          // They are reset after the loop.
          ctx.tableObject = table;
          ctx.tableName = tableName;
          ctx.renderingTableCell = true;
          ctx.tableRow = row;
          ctx.tableCol = col;
          // Setting the editing row and column lets editors and renderers that query the table see
          // the current cell.
          table.setEditingRow(row);
          table.setEditingColumn(col);
          if (!table.isCellEditable(row, col))
          { // check if the event is for this particular cell
            if (actionIsForCell)
            {
              // The event of a non-editable cell is matched against this cell's name pattern. A
              // match marks it processed, which drops the event.
              String currentCellNamePattern = NameUtils.toCellComponentName(".*", ".*", ctx);
              if (actionData.getActionString().matches(currentCellNamePattern))
              {
                // the event of a non-editable cell is discarded
                actionData.setProcessed(true);
                if (TraceMgr.getCutoffLevel() >= 6)
                  TraceMgr.trace(this, "Action for non-editable cell " + row + ":" + col + " is marked as processed", 6);
              }
            }
            continue;
          }

          TableColumn tableColumn = table.getColumnModel().getColumn(col);
          int modelCol = tableColumn.getModelIndex();
          // The old value is read from the model through the view-to-model row and column mapping,
          // so sorted or reordered tables compare the right value.
          Object oldValue = table.getModel().getValueAt(table.convertRowIndexToModel(row), modelCol);
          Component editorComponent = null;
          CellEditor editor = TableUtils.getCellEditor(table, row, col);
          editorComponent = TableUtils.getCellComponent(table, row, col);
          if (TraceMgr.getCutoffLevel() >= 10)
          {
            String editorName = (editorComponent != null) ? NameUtils.getComponentName(editorComponent)
                : "null";
            TraceMgr.trace(this, "[" + row + ":" + col + "] editor = " + editorName + ", value = "
                + oldValue, 10);
          }

          boolean callStopEditing = true;

          Object valueOld = null;
          if (editor != null)
          {
            // The editor value before the update is compared later, to decide whether
            // stopCellEditing is needed.
            valueOld = editor.getCellEditorValue();
          }

          boolean componentUpdated = false;
          // Editor components are updated only when the table's own parameter was posted. Without
          // it the cell keeps its value.
          if (editorComponent != null && data.getParams().containsKey(tableName))
          {
            WindowUpdater updater = agent.getWindowUpdater();
            updater.updateComponentTreeData(editorComponent, data, actionData);
            // check for events coming from that table unless the update already processed the event
            if (actionIsForCell && !actionData.isProcessed())
            {
              // The cell event is checked right after the editor update, and componentUpdated
              // stops a second check at the end of the cell.
              agent.getWindowUpdater().checkAndUpdateEventComponent(data, actionData);
              componentUpdated = true;
            }

            Object valueNew = editor.getCellEditorValue();
            // The later type checks override this result in order. Check boxes and buttons never
            // stop editing, while text components always do, even when unchanged.
            if (valueOld != null && valueOld.equals(valueNew) || valueOld == null && valueNew == null)
            {
              callStopEditing = false;
            }

            if (editorComponent instanceof JCheckBox)
            {
              callStopEditing = false;
            }
            if (editorComponent instanceof JTextComponent)
            {
              callStopEditing = true;
            }
            if (editorComponent instanceof JButton)
            {
              callStopEditing = false;
            }
            boolean doNotUpdateValue = false;
            // A container holding just one button is treated as a rendered button, not an editor,
            // and its value is never written back.
            if (editorComponent instanceof Container
                && ((Container) editorComponent).getComponentCount() == 1
                && ((Container) editorComponent).getComponents()[0] instanceof JButton)
            { // custom renderers likely to have a button on, NOT an editor!
              doNotUpdateValue = true;
            }

            // A stopCellEditing call that returns false, as when the editor rejects its input,
            // leaves the model value unchanged.
            if (!doNotUpdateValue && (!callStopEditing || editor.stopCellEditing()))
            {
              // Actually check if the value of the cell is changed
              Object newValue = editor.getCellEditorValue();
              if (TraceMgr.getCutoffLevel() >= 10)
                TraceMgr.trace(this, "Checking cell values, old = " + oldValue + ", new = " + newValue, 10);

              // an editor's text is compared with the text of the cell's value, which the editor showed
              Object shownValue = !(newValue instanceof String) ? oldValue : oldValue == null ? "" : oldValue.toString();
              // A text editor is compared with the text of the old value, and null reads as "".
              // For example, an Integer 5 shown as "5" is not rewritten when the text is still
              // "5", but "6" is written with setValueAt.
              if (!ObjectUtilities.safeCompare(shownValue, newValue))
              {
                table.setValueAt(newValue, row, col);
              }
            }
          }
          else
          {
            // Without an editor update, a cell whose value is itself a Component still gets its
            // component tree updated.
            if (oldValue instanceof Component)
            {
              WindowUpdater updater = agent.getWindowUpdater();
              updater.updateComponentTreeData((Component) oldValue, data, actionData);
            }
          }

          if (actionIsForCell && !actionData.isProcessed())
          {
            // Cells whose event was not checked during the editor update check it here. Each
            // cell's event is therefore checked at most once.
            if (!componentUpdated)
            {
              agent.getWindowUpdater().checkAndUpdateEventComponent(data, actionData);
            }
            else
            {
              componentUpdated = false;
            }
          }

        }
      }
    }

    // The render context and editing state are cleared, so later rendering and updates do not see
    // the last visited cell.
    ctx.tableObject = null;
    ctx.tableName = null;
    ctx.tableRow = -1;
    ctx.tableCol = -1;
    ctx.renderingTableCell = false;
    table.setEditingRow(-1);
    table.setEditingColumn(-1);
  }

  /**
   * Parses the value sent from the client and limits it to the range [min - max]
   * 
   * @param value
   * @param min
   * @param max
   */
  int convertRangedValue(String value, int min, int max) throws AjaxSwingException
  {
    // Parses the text and clamps it. For example, "-5" with the range 0..100 gives 0, and "abc"
    // raises AjaxSwingException.
    int v = 0;
    try
    {
      v = Integer.parseInt(value);
    }
    catch (NumberFormatException x)
    {
      throw new AjaxSwingException("Input error, invalid integer " + value);
    }

    // Clamping to max first and then to min means min wins if min is greater than max.
    v = Math.min(v, max);
    v = Math.max(v, min);
    return v;
  }

}
