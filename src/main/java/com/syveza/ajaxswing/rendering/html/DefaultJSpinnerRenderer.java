/*
 * Renders a JSpinner through a template and applies its submitted value back to the model.
 * getTemplateData adds type, value and disabled entries for number and date models, plus max, min
 * and step for numbers. updateComponent reads a text-box parameter for number models and a
 * milliseconds parameter for date models, and it writes the parsed value only when it differs from
 * the current one. It also marks the spinner's own event action as processed.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.ComponentUpdater;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.rendering.Document;

import java.awt.Component;
import java.util.Date;
import java.util.Map;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

public class DefaultJSpinnerRenderer extends TemplateRendererImpl implements ComponentRenderer, ComponentUpdater {

  public DefaultJSpinnerRenderer() {
  }

  /**
   * @see com.syveza.ajaxswing.rendering.ComponentRenderer#initializeDocument(com.syveza.ajaxswing.rendering.Document)
   */
  @Override
  public void initializeDocument(Document doc) {
  }

  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception {
    // The cast fails with a ClassCastException for any component that is not a JSpinner, before
    // any template output is produced.
    JSpinner spinner = (JSpinner) component;
    super.renderComponent(page, component);
  }

  /* (non-Javadoc)
   * @see com.syveza.ajaxswing.rendering.html.TemplateRendererImpl#getTemplateData(com.syveza.ajaxswing.rendering.html.HTMLPage, java.lang.Object)
   */
  @Override
  protected Map getTemplateData(HTMLPage page, Object component) {
    // Models other than number or date models get only the base template data, with no type entry.
    Map data = super.getTemplateData(page, component);
    JSpinner spinner = (JSpinner) component;
    if (spinner.getModel() instanceof SpinnerNumberModel) {
      data.put("type", "numeric");
      SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
      // An unbounded model has no maximum or minimum; the template then leaves the bound out.
      String max = model.getMaximum() == null ? "" : model.getMaximum().toString();
      String min = model.getMinimum() == null ? "" : model.getMinimum().toString();

      data.put("max", max);
      data.put("min", min);
      // The step is sent through its toString, so an integer step of 2 becomes "2".
      data.put("step", model.getStepSize().toString());
      
      String value = spinner.getValue().toString();
      data.put("value", value);

      // The "disabled" entry is an empty string for an active spinner and "disabled" otherwise,
      // ready to drop into the input tag.
      if (!shouldDisable(page, spinner)) {
        data.put("disabled", "");
      } else {
        data.put("disabled", "disabled");
      }

    } else if (spinner.getModel() instanceof SpinnerDateModel) {
      data.put("type", "date");
      SpinnerDateModel model = (SpinnerDateModel) spinner.getModel();

      // A date value is sent as the Date's toString form.
      String value = spinner.getValue().toString();
      data.put("value", value);

      if (!shouldDisable(page, spinner)) {
        data.put("disabled", "");
      } else {
        data.put("disabled", "disabled");
      }
    }
    return data;
  }

  /* (non-Javadoc)
   * @see com.syveza.ajaxswing.gui.ComponentUpdater#postUpdateComponent(java.awt.Component, com.syveza.ajaxswing.core.HttpRequestData, com.syveza.ajaxswing.core.ActionData)
   */
  public void postUpdateComponent(Component component, HttpRequestData data, ActionData actionData) {
  }

  /* (non-Javadoc)
   * @see com.syveza.ajaxswing.gui.ComponentUpdater#updateComponent(java.awt.Component, com.syveza.ajaxswing.core.HttpRequestData, com.syveza.ajaxswing.core.ActionData)
   */
  @Override
  public boolean updateComponent(Component component, HttpRequestData data, ActionData actionData) throws Exception {

    JSpinner control = (JSpinner) component;
    if (control.getModel() instanceof SpinnerNumberModel) {
      // The number is read from the "<name>TextBox" parameter and parsed as an int. A missing or
      // unparsable value becomes null, and the model is then left unchanged.
      String tbName = NameUtils.getComponentName(control) + "TextBox";

      Object value = data.getParams().get(tbName);
      try {
        if (value != null) {
          value = Integer.parseInt(value.toString());
        }
      } catch (Exception e) {
        value = null;
      }

      // The value is written only when it differs, so resubmitting the current value does not
      // touch the model.
      if (!control.getValue().equals(value) && value != null) {
        control.setValue(value);
      }
    }
    if (control.getModel() instanceof SpinnerDateModel) {
      // The date parameter holds epoch milliseconds. A missing parameter makes parseLong throw a
      // NumberFormatException, which also yields null and skips the update.
      String dateSpinnerValueParameter = NameUtils.getComponentName(control) + "-dateSpinnerValue";

      Object dateValue = data.getParams().get(dateSpinnerValueParameter);
      Date value;
      try {
        value = new Date(Long.parseLong((String) dateValue));
      } catch (NumberFormatException e) {
        value = null;
      }

      if (!control.getValue().equals(value) && value != null) {
        control.setValue(value);
      }

    }

    // At this point simple JSpinners events are processed.
    if (actionData.getActionString().equals("/event/" + NameUtils.getComponentName(control))){
      actionData.setProcessed(true);
    }

    return false;
  }

}
