package com.syveza.ajaxswing.rendering.html.structured;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.HTMLPageRenderer;
import com.syveza.ajaxswing.rendering.html.LayoutRenderer;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This class is used to render a HTML page
 * 
 */
public class StructuredPageRenderer
  extends HTMLPageRenderer
{
  /** default layout renderer */
  protected LayoutRenderer defaultLayoutRenderer = new StructuredLayoutRenderer();

  /** maps layouts (keyed by class name) to the renderer to call to
      render them */
  protected Hashtable layoutMap = new Hashtable();

  /**
   * registerLayoutRenderer - will tell the page renderer to use the
   * specified LayoutRenderer when rendering a layout with the given
   * class name
   *
   * @param layoutName
   * @param renderer
   */
  public void registerLayoutRenderer(String layoutName, LayoutRenderer renderer)
  {
    // The key is the exact class name, so subclasses are not matched. Registering the same name
    // again replaces the old renderer. "null" is the key for containers without a layout.
    layoutMap.put(layoutName, renderer);
  }

  /*
   * renderContainer
   *
   * @param page
   * @param cont
   */
  public void renderContainer(HTMLPage    page,
                              Container   cont)
    throws Exception
  {
    LayoutManager layout = cont.getLayout();
    TraceMgr.trace(this, "renderContainer, layout = "+layout);

    // The lookup happens before any border markup, so a bad registration throws before the page is
    // partly written.
    LayoutRenderer renderer = getLayoutRenderer(layout);

    checkBeginBorder(page, cont);
    // An empty container still gets its border but no layout output.
    if (cont.getComponentCount()>0)
      renderer.renderLayout(page, cont);
    checkEndBorder(page, cont);
  }

  /**
   * A component's element takes its size and is positioned relative, so the parts that its
   * renderer places absolutely stay in the layout table's cell; a window's div takes its size and
   * the client script places it.
   */
  public void appendComponentStyle(HTMLPage page, Object component, boolean renderingStyle)
  {
    if (component instanceof Component)
    {
      Rectangle rect = getComponentRect(page, (Component) component);
      if (component instanceof Window)
      { // the title bar and an AWT menu bar's row lie inside the div, as on the positioned page
        rect.height += getWindowRowsHeight((Window) component);
      }
      page.append(renderingStyle ? ";" : " style=\"");
      page.append(component instanceof Window ? "" : "position:relative;display:inline-block;vertical-align:top;");
      page.append("width:" + rect.width + "px;height:" + rect.height + "px");
      page.append(renderingStyle ? "" : "\"");
    }
  }

  /** render any borders present */
  protected void checkBeginBorder(HTMLPage page, Object comp)
  {
    if (comp instanceof JComponent)
    {
      Border border = ((JComponent)comp).getBorder();
      // EmptyBorder draws nothing, so it gets no table. checkEndBorder uses the same test, so the
      // opening and closing tags stay paired.
      if ((border != null) && !(border instanceof EmptyBorder))
      {
        page.beginTable(1,0);
        page.beginTableRow();
        page.append("<td>");

        if (border instanceof TitledBorder)
        {
          TitledBorder tborder = (TitledBorder)border;

          page.append("<p style=\"margin-bottom: 0\" align=\"");
          switch (tborder.getTitleJustification())
          {
            case TitledBorder.CENTER:
              page.append("center");
              break;
            case TitledBorder.RIGHT:
              page.append("right");
              break;
            case TitledBorder.LEFT:
            default:
              page.append("left");
              break;
          }
          page.append("\">&nbsp;");
          page.append(tborder.getTitle());
          page.append("<p style=\"margin-top: 0\">");
        }
      }
    }
  }

  /** render any borders present */
  protected void checkEndBorder(HTMLPage page, Object comp)
  {
    if (comp instanceof JComponent)
    {
      Border border = ((JComponent)comp).getBorder();
      if ((border != null) && !(border instanceof EmptyBorder))
      {
        page.appendln("</td>");
        page.endTableRow();
        page.endTable();
      }
    }
  }

  /**
   * getLayoutRenderer - returns the renderer registered for the class of
   * the given layout, or the default renderer if none is registered
   *
   * @param layout
   */
  public LayoutRenderer getLayoutRenderer(LayoutManager layout) throws Exception
  {
    // "null" is the lookup key when there is no layout, matching registerLayoutRenderer.
    String layoutName = (layout != null) ? layout.getClass().getName() : "null";
    Object renderer = layoutMap.get(layoutName);

    if (renderer != null)
    {
      // The Hashtable is untyped, so the value's type is only checked here at lookup.
      if (renderer instanceof LayoutRenderer)
        return (LayoutRenderer)renderer;
      else
        throw new AjaxSwingException("PageRenderer: renderer, registered for Layout class "+layoutName+" doesn't implement LayoutRenderer");
    }
    else
      return getDefaultLayoutRenderer();
  }

  public LayoutRenderer getDefaultLayoutRenderer()
  {
    return defaultLayoutRenderer;
  }
}
