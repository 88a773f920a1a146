/*
 * Renders AWT components as HTML. renderComponent tries renderKnownComponent and falls back to
 * renderUnknown. Label, TextField, TextArea and Button are passed to the Swing delegate held by
 * their AjaxSwing peer, which is drawn by whatever renderer the page renderer picks for it. A
 * Checkbox, grouped or not, and a Choice are written directly as input or select markup.
 * Unsupported components become a snapshot or, when snapshots are turned off, a link to an admin
 * page.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.peer.AjaxSwingButtonPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingLabelPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingTextAreaPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingTextFieldPeer;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Implements the Component Renderer for AWT Components
 */
public class DefaultComponentRenderer extends AbstractHTMLComponentRenderer {

  // The peers' Swing delegates are drawn by their renderers directly: their output is the AWT
  // component's own, so that a change of the delegate updates the AWT component in the browser.

  public void renderComponent(HTMLPage page, Object comp) throws Exception {
    if (!renderKnownComponent(page, comp)) {
      renderUnknown(page, comp);
    }
  }

  public boolean renderKnownComponent(HTMLPage page, Object comp) throws Exception {
    if (comp instanceof Label) {
      renderLabel(page, (Label) comp);
    } else if (comp instanceof TextField) {
      renderTextField(page, (TextField) comp);
    } else if (comp instanceof TextArea) {
      renderTextArea(page, (TextArea) comp);
    } else if (comp instanceof Button) {
      renderButton(page, (Button) comp);
    } else if (comp instanceof Checkbox) {
      renderCheckbox(page, (Checkbox) comp);
    } else if (comp instanceof Choice) {
      renderChoice(page, (Choice) comp);
    } else {
      // Any other type, AWT List included, returns false, so renderComponent falls back to
      // renderUnknown.
      return false;
    }
    return true;
  }

  protected void renderLabel(HTMLPage page, Label comp) throws Exception {
    // Unlike the other delegates, the label delegate is not given the AWT component's page name.
    JLabel label = (JLabel) (( AjaxSwingLabelPeer ) AWTHelper.getPeer(comp)).getDelegateComponent();
    page.getPageRenderer().getComponentRenderer(label).renderComponent(page, label);
  }

  protected void renderTextField(HTMLPage page, TextField comp) throws Exception {
    String name = page.getComponentName(comp);
    JTextField delegate = ( JTextField )(( AjaxSwingTextFieldPeer ) AWTHelper.getPeer(comp)).getDelegateComponent();
    // The name is reassigned on every render, so the delegate always carries the name the page
    // currently gives the AWT component.
    delegate.setName(name);
    page.getPageRenderer().getComponentRenderer(delegate).renderComponent(page, delegate);
     
  }

  protected void renderTextArea(HTMLPage page, TextArea comp) throws Exception {
    String name = page.getComponentName(comp);
    JTextArea delegate = ( JTextArea )(( AjaxSwingTextAreaPeer ) AWTHelper.getPeer(comp)).getDelegateComponent();
    delegate.setName(name);
    page.getPageRenderer().getComponentRenderer(delegate).renderComponent(page, delegate);
  }

  protected void renderButton(HTMLPage page, Button comp) throws Exception {
  	String name = page.getComponentName(comp);
  	JButton delegate = ( JButton )(( AjaxSwingButtonPeer ) AWTHelper.getPeer(comp)).getDelegateComponent();
  	delegate.setName(name);
  	page.getPageRenderer().getComponentRenderer(delegate).renderComponent(page, delegate);
  }

  protected void renderCheckbox(HTMLPage page, Checkbox comp) throws Exception {
    // A Checkbox that belongs to a CheckboxGroup is rendered as a radio button instead.
    if (comp.getCheckboxGroup() != null) {
      renderRadioButton(page, comp);
    } else {
      page.append("<nobr");
      renderComponentId(page, comp);
      page.getPageRenderer().appendComponentStyle(page, comp, false);
      page.append('>');
      page.append("<");
      // The previous flag is saved and restored right after renderInput, so later elements keep
      // the caller's setting.
      boolean oldAppendElementId = page.getRenderContext().appendElementId;
      page.getRenderContext().appendElementId = false; // the id stands on the nobr
      renderInput(page, "checkbox", comp, null);
      page.getRenderContext().appendElementId = oldAppendElementId;
      if (comp.getState()) {
        page.append(" checked");
      }
      if( AjaxSwingUIManager.dynamicEventsEnabled( page, comp)){
        page.appendEventHandler("onClick", comp);
      }
      page.append(">");
      if( comp.isEnabled()){
        // An unchecked checkbox is not sent with the form, so an enabled checkbox
        // also gets a hidden field that is always posted
        page.append("<input type=\"hidden\" id=\"");
        page.append( NameUtils.getComponentName(comp));
        page.append("Enabled\"");
        page.append( " name=\"");
        page.append( NameUtils.getComponentName(comp));
        page.append( "Enabled\" value=\"1\">");
        
      }
      // The label text goes after the hidden field and inside the nobr, so the box and its text
      // stay on one line.
      page.appendText(comp.getLabel(), comp);
      page.append("</nobr>");
    }
  }

  /**
   * The value is the checkbox's page name and the name is generated from its CheckboxGroup, so all
   * members of a group share one radio name. No id or style attribute is written for radios.
   */
  protected void renderRadioButton(HTMLPage page, Checkbox comp) {
    // The radio group works this way:
    // <input type="radio" value="aa" name="group1"> Selection object
    page.setNoBreak(true, comp);
    CheckboxGroup group = comp.getCheckboxGroup();

    page.append("<input type=radio class=\"radio\" value=\"");
    page.append(page.getComponentName(comp));
    page.append('\"');
    if (comp.getState())
      page.append(" checked");

    page.append(" name=");
    page.append(HTMLPage.generateName(group));

    if( AjaxSwingUIManager.dynamicEventsEnabled( page, comp)){
      page.appendEventHandler("onClick", comp);
    }
    
    page.append(">");
    page.appendText(comp.getLabel(), comp);

    page.setNoBreak(false);
  }

  protected void renderChoice(HTMLPage page, Choice comp) {

    page.append("<select name=\"");
    page.append(page.getComponentName(comp));
    page.append("\"");
    renderComponentId(page, comp);
    if( AjaxSwingUIManager.dynamicEventsEnabled( page, comp)){
      page.appendEventHandler("onChange", comp);
    }
    page.append(" class=\"choice\"");
    page.getPageRenderer().appendComponentStyle(page, comp, false);
    page.appendln(">");
    // The indent is raised for the options and lowered again after the loop.
    page.increaseIndent();

    // Option values are item indexes, not item text. With items "a" and "b" and index 1 selected,
    // the output is <option value="0">a</option> and <option selected value="1">b</option>.
    for (int i = 0; i < comp.getItemCount(); i++) {
      page.append("<option");
      if (i == comp.getSelectedIndex()) {
        page.append(" selected");
      }
      page.append(" value=\"");
      page.append(i);
      page.append("\">");
      page.append(comp.getItem(i));
      page.appendln("</option>");
    }

    page.decreaseIndent();
    page.appendln("</select>");
  }

  /**
   * Renders components that have no known mapping, either as a snapshot or, when the
   * snapshot renderer is disabled, as a link to the unsupported class administrative page.
   */
  protected void renderUnknown(HTMLPage page, Object comp) throws Exception {
    TraceMgr.trace(this, "*** WARNING *** Unsupported component " + comp.getClass().getName(),
        3);

    // The snapshot renderer is used unless html.snapshotRenderer.enable is set to false.
    if( page.getClientAgent().getProps().getBooleanProperty( "html.snapshotRenderer.enable", true )){
       snapshotRenderer.renderComponent( page, comp );
    }else{
      // The admin link carries the component's class name as a query parameter.
      page.append( "<a href=\"/ajaxswing/admin/WCUnsupportedClass.jsp?classname=" );
      page.append( comp.getClass().getName());
      page.append("\"");
      page.getPageRenderer().appendComponentStyle(page, comp, false );
      page.append( ">unsupported class...</a>" );
    }
  }

  /**
   * @return Returns the snapshotRenderer.
   */
  public SnapshotRenderer getSnapshotRenderer() {
    return snapshotRenderer;
  }

  /**
   * Each renderer instance holds its own SnapshotRenderer, exposed through getSnapshotRenderer.
   */
  protected SnapshotRenderer snapshotRenderer = new SnapshotRenderer();
}
