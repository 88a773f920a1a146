/*
 * Renders a JProgressBar as an outer div of class indeterminate-bar, sized from its component
 * rectangle. For a determinate bar, the outer div holds an inner div whose width is the completed
 * percentage.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JProgressBar;

public class DefaultJProgressBarRenderer extends DefaultJComponentRenderer {
  public void renderComponent(HTMLPage page, Object component) throws Exception {
    if (!(component instanceof JProgressBar)) {
      throw new AjaxSwingException("Internal error in DefaultJProgressBarRenderer.renderComponent - incorrect component type " + component.getClass().getName());
    }
    JProgressBar comp = (JProgressBar)component;
    // The client property records that the hierarchy listener is attached, so repeated renders add
    // it only once. The listener asks the current client agent to update the browser whenever the
    // bar's hierarchy changes.
    if (comp.getClientProperty("ajaxswing.HierarchyListener") == null) {
      comp.addHierarchyListener(new HierarchyListener() {
        public void hierarchyChanged(HierarchyEvent e) {
          ClientAgent.getCurrentInstance().setUpdateBrowser(true);
        }
      });
      comp.putClientProperty("ajaxswing.HierarchyListener", Boolean.TRUE);
    }

    page.append("<div");
    renderComponentId(page, comp);
    page.getPageRenderer().appendCommonAttributes(page, comp);
    page.append(" style=\"");
    page.getPageRenderer().appendComponentStyle(page, comp, true);
    Rectangle componentRect = page.getPageRenderer().getComponentRect(page, comp);
    // Two pixels come off each dimension, and the height is forced only when the result is 11 or
    // less. For example, a 12px-tall rect gives height:10px!important, while a 20px rect gives 18
    // and the height is left to the style.
    int height = componentRect.height - 2;
    if (height <= 11) {
      page.append(";height:");
      page.append(height);
      page.append("px!important");
    }
    page.append(";width:");
    page.append(componentRect.width - 2);
    page.append("px!important");
    page.append("\" ");
    page.append(" class=\"indeterminate-bar\">");
    // a determinate bar fills its share
    if (!comp.isIndeterminate()) {
      // getPercentComplete is a fraction from 0 to 1, so 0.456 becomes round(45.6) = 46%.
      page.append("<div style=\"width:" + Math.round(comp.getPercentComplete() * 100) + "%\"></div>");
    }
    page.append("</div>");
  }
}
