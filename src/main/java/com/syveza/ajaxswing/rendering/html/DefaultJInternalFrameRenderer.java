/*
 * Renders a JInternalFrame through the inherited window rendering. It takes the title and the
 * closable, resizable, maximizable and maximized flags from the frame itself and uses its root
 * pane as the content. After each render it makes sure the client's internal frame listener is on
 * the frame, adding it only when no listener of that type is there yet.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.gui.AjaxSwingInternalFrameListener;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameListener;

/**
 * Renderer for JInternalFrame
 */
public class DefaultJInternalFrameRenderer extends WindowRenderer
{

  @Override
  protected WindowRenderContext getWindowRenderingContext(HTMLPage page, Container window)
  {
    JInternalFrame frame = (JInternalFrame) window;
    WindowRenderContext context = new WindowRenderContext();

    context.setTitle(frame.getTitle());
    context.setClosable(frame.isClosable());
    context.setResizable(frame.isResizable());
    context.setMaximizable(frame.isMaximizable());
    context.setMaximum(frame.isMaximum());

    context.setContentPane(frame.getRootPane());

    return context;
  }

  @Override
  protected void appendWindowStyle(HTMLPage page, Component window, WindowRenderContext windowContext) throws Exception
  {
    page.append(" style=\"");
    // The style is written inside an explicit style attribute, with the second argument set to
    // true.
    page.getPageRenderer().appendComponentStyle(page, window, true);
    // Internet Explorer gets 20 extra pixels of bottom padding in the same attribute.
    if (page.getClientAgent().getBrowserID() == AgentInitData.BROWSER_IE)
    {
      page.append(";padding-bottom:20px");
    }
    page.append("\"");
  }

  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception
  {
    super.renderComponent(page, component);

    JInternalFrame frame = (JInternalFrame) component;

    // Rendering repeats, so the existing listeners are scanned first; without this check each
    // render would add another listener.
    InternalFrameListener[] listeners = frame.getListeners(InternalFrameListener.class);
    boolean ajaxSwingListenerAdded = false;
    for (int i = 0; i < listeners.length; i++)
    {
      if (listeners[i] instanceof AjaxSwingInternalFrameListener)
      {
        ajaxSwingListenerAdded = true;
        break;
      }
    }
    if (!ajaxSwingListenerAdded)
    {
      TraceMgr.trace(this, "Adding internal frame listener", 6);
      frame.addInternalFrameListener(page.getClientAgent().getUIManager().getInternalFrameListener());
    }
  }

}
