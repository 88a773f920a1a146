/*
 * Renders frames. An undecorated frame is drawn as a maximized div around a table with title, menu
 * and content rows, and any other frame goes to the inherited window rendering. That rendering
 * gets its title and window flags from the context built here and its style from this class.
 * renderMaximizedFrame registers the frame as the window container on the render context before it
 * draws the children.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Renderer for frames; undecorated frames are rendered maximized, all others are rendered by WindowRenderer
 */
public class DefaultJFrameRenderer extends WindowRenderer
{

  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception
  {
    Frame frame = (Frame) component;
    if (frame.isUndecorated())
    {
      renderMaximizedFrame(page, frame);
    }
    else
    {
      super.renderComponent(page, component);
    }
  }

  @Override
  protected WindowRenderContext getWindowRenderingContext(HTMLPage page, Container window)
  {
    Frame frame = (Frame) window;
    WindowRenderContext context = new WindowRenderContext();

    // Frames always report closable and maximizable. They count as maximized only when both
    // maximized bits are set, so MAXIMIZED_HORIZ alone gives false.
    context.setTitle(frame.getTitle());
    context.setClosable(true);
    context.setResizable(frame.isResizable());
    context.setMaximizable(true);
    context.setMaximum((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);

    // A JFrame supplies its root pane as the content; a plain AWT frame supplies itself.
    if (frame instanceof JFrame)
    {
      context.setContentPane(((JFrame) frame).getRootPane());
    }
    else
    {
      context.setContentPane(frame);
    }

    return context;
  }

  @Override
  protected void appendWindowStyle(HTMLPage page, Component window, WindowRenderContext windowContext) throws Exception
  {
    page.getPageRenderer().appendComponentStyle(page, window, false);
    // Frames get a frame attribute on the window element, added after the component style.
    if (window instanceof Frame) page.append(" frame=\"true\"");
  }

  /**
   * @param page       The HTMLPage
   * @param frame      The maximized Frame to be rendered  
   * @throws Exception if rendering fails
   */
  public void renderMaximizedFrame(HTMLPage page, Frame frame) throws Exception
  {
    HTMLPageRenderer pageRenderer = page.getPageRenderer();

    // The window container is set first so that child rendering below can see which window it is
    // in.
    page.getRenderContext().setWindowContainer(frame);

    String customClass = "";
    if (frame instanceof JFrame)
    {
      JRootPane pane = ((JFrame) frame).getRootPane();
      // A cssClass client property on the root pane becomes an extra class on the div; for a plain
      // Frame the extra class is empty.
      Object classObj = pane.getClientProperty("cssClass");
      customClass = classObj == null ? "" : classObj.toString();
    }

    page.append("<div class=\"frame-maximized ");
    page.append(customClass);
    page.append("\" id=\"");
    page.append(page.getComponentName(frame));
    page.append("\" onkeydown=\"return fenOnMazimizedKeydown('");
    page.append(page.getComponentName(frame));
    page.append("', event);");
    page.append("\" style=\"position:absolute;z-index:1;overflow:hidden;");
    // Only the dialogCenter class stretches the div to full width and height.
    if ("dialogCenter".equals(customClass))
    {
      page.append("width:100%;height:100%;");
    }
    page.appendln("\">");
    String windowStyle = pageRenderer.getWindowStyle(page, frame);
    String frameRowProps = pageRenderer.getWindowRowProps(page, frame);
    page.beginTable(0, 0, windowStyle);
    pageRenderer.appendTitle(page, frame, frameRowProps);
    pageRenderer.appendMenu(page, frame, frameRowProps);
    // The content row takes the remaining height and spans two columns, below the title and menu
    // rows.
    page.beginTableRow(" style=\"height:100%;\"" + frameRowProps);
    page.beginTableCell(" align=center colspan=2");

    // When the standard file open dialog applies, the inherited file chooser renderer draws the
    // frame instead of its own children.
    if (AjaxSwingUIManager.shouldRenderStandardFileOpenDialog(page.getClientAgent(), frame))
    {
      fileChooserRenderer.renderComponent(page, frame);
    }
    else
    {
      pageRenderer.renderContainer(page, frame);
    }

    page.endTableCell();
    page.endTableRow();
    page.endTable();
    // The table is closed before the window footer is appended, and the div is closed last.
    page.appendWindowFooter();

    page.appendln("</div>");
  }

}
