package com.syveza.ajaxswing.rendering.html.structured;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.LayoutRenderer;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;
import javax.swing.JRootPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingHelper;
import javax.swing.ViewportLayout;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * This class is used to render the layout of a container as HTML
 *
 */
public class StructuredLayoutRenderer
  implements LayoutRenderer
{
  /** components whose maximum size exceeds these values are treated as
      filling horizontally or vertically */
  public static final int COMPONENT_WIDTH_FOR_FILL = 640;
  /**
   * Both limits are strict: a maximum size of exactly 640 wide or 480 high does not count as
   * filling.
   */
  public static final int COMPONENT_HEIGHT_FOR_FILL = 480;

  /*
   * renderLayout - render the layout manager located for the container
   *
   * @param page
   * @param cont
   */
  public void renderLayout(HTMLPage page, Container cont) throws Exception
  {
    // The caller's fill flags and positioning flag are saved here and restored at the end, so
    // settings a layout method makes for its children do not carry over to the caller's later
    // siblings.
    LayoutManager layout = cont.getLayout();
    boolean oldHorizontalFill = page.getRenderContext().horizontalFill;
    boolean oldVerticalFill = page.getRenderContext().verticalFill;
    boolean oldPositionComponents = page.getRenderContext().positionComponents;
    // Positioning is off unless a layout turns it on; only the null-layout path on IE does.
    page.getRenderContext().positionComponents = false;

    // These are instanceof tests, so a subclass of a listed layout takes the first matching
    // branch. A JRootPane is reached only when its layout matches none of them.
    if (layout == null)
      renderNullLayout(page, cont);
    else
    if (layout instanceof FlowLayout)
      renderFlowLayout(page, cont);
    else
    if (layout instanceof BorderLayout)
      renderBorderLayout(page, cont);
    else
    if (layout instanceof GridLayout)
      renderGridLayout(page, cont);
    else
    if (layout instanceof GridBagLayout)
      renderGridBagLayout(page, cont);
    else
    if (layout instanceof BoxLayout)
      renderBoxLayout(page, cont);
    else
    if (layout instanceof CardLayout)
      renderCardLayout(page, cont);
    else
    if (layout instanceof ViewportLayout)
      renderViewportLayout(page, cont);
    else
    if (layout instanceof ScrollPaneLayout)
      renderScrollPaneLayout(page, cont);
    else
    if (layout instanceof BasicOptionPaneUI.ButtonAreaLayout)
      renderButtonAreaLayout(page, cont);
    else
    if (cont instanceof JRootPane)
    {
      // special handling when we find a JRootPane, just skip to the
      // real content, which scrolls inside the window when it is larger
      page.append("<div style=\"position:absolute;left:0px;top:0px;right:0px;bottom:0px;overflow:auto\">");
      page.getPageRenderer().renderComponent(page, ((JRootPane)cont).getContentPane());
      page.appendln("</div>");
    }
    else
      renderUnknownLayout(page, cont);

    // This must run after every branch, including ones that called setFill themselves.
    page.getRenderContext().setFill(page, oldHorizontalFill, oldVerticalFill);
    page.getRenderContext().positionComponents = oldPositionComponents;
  }

  /** render flow layout */
  protected void renderFlowLayout(HTMLPage page, Container cont)
    throws Exception
  {
    // always set fill to false for a flow layout

    page.getRenderContext().setFill(page, false, false);

    // LEADING and TRAILING are neither CENTER nor RIGHT, so they get no alignment wrapper and
    // render as left.
    FlowLayout layout = (FlowLayout)cont.getLayout();
    doRenderFlowLayout(page, cont, layout.getAlignment());
  }

  /** render viewport layout */
  protected void renderViewportLayout(HTMLPage page, Container cont)
    throws Exception
  {
    page.getRenderContext().setFill(page, true, true);
    // 0 is FlowLayout.LEFT, so no alignment wrapper is written.
    doRenderFlowLayout(page, cont, 0);
  }

  /** render scroll pane layout */
  protected void renderScrollPaneLayout(HTMLPage page, Container cont)
    throws Exception
  {
    page.getRenderContext().setFill(page, true, true);
    doRenderFlowLayout(page, cont, 0);
  }

  /** render flow layout */
  protected void doRenderFlowLayout(HTMLPage page, Container cont, int alignment)
    throws Exception
  {
    // The closing tags below test the same two values, so the wrapper is always balanced.
    if (alignment == FlowLayout.CENTER)
      page.append("<center>");
    else if (alignment == FlowLayout.RIGHT)
      page.append("<div align=right>");

    for (int i=0; i<cont.getComponentCount(); i++)
    {
      page.getPageRenderer().renderComponent(page, cont.getComponent(i));
      page.appendln("");
    }

    if (alignment == FlowLayout.CENTER)
      page.append("</center>");
    else if (alignment == FlowLayout.RIGHT)
      page.append("</div>");
  }

  /** render button area layout */
  protected void renderButtonAreaLayout(HTMLPage page, Container cont)
    throws Exception
  {
    BasicOptionPaneUI.ButtonAreaLayout layout = (BasicOptionPaneUI.ButtonAreaLayout)cont.getLayout();
    page.getRenderContext().setFill(page, false, false);

    // If children are not centered, they are always rendered left, whatever the container's
    // orientation.
    if (layout.getCentersChildren())
      doRenderFlowLayout(page, cont, FlowLayout.CENTER);
    else
      doRenderFlowLayout(page, cont, FlowLayout.LEFT);  // yes, this is what the area layout does
  }

  /** render box layout */
  protected void renderBoxLayout(HTMLPage page, Container cont)
    throws Exception
  {
    BoxLayout layout = (BoxLayout)cont.getLayout();
    int axis = SwingHelper.getBoxLayoutAxis(cont, layout);

    // A single child needs no table; its fill comes only from its own maximum size.
    if (cont.getComponentCount()==1)
    {
      Component comp = cont.getComponent(0);
      setBoxLayoutFill(page, comp);
      page.getPageRenderer().renderComponent(page, comp);
      return;
    }

    Dimension fills = new Dimension();
    Totals    totals = new Totals();
    // fills counts the children whose maximum size passes the fill limits. totals sums current
    // pixel sizes for the percentage widths and heights.
    computeFillsAndTotals(cont.getComponents(), fills, totals);

    if (axis==BoxLayout.X_AXIS)
    {
      TraceMgr.trace(this, "Rendering horizontal box layout");

      page.beginTable(0,1);
      page.beginTableRow();

      for (int i=0; i<cont.getComponentCount(); i++)
      {
        Component comp = cont.getComponent(i);
        // This sets the fill that appendFillAttributes reads on the next call, so it must come
        // first.
        setBoxLayoutFill(page, comp);
        page.append("<td");
        appendFillAttributes(page, comp, totals);

        // With no horizontally filling child, the last cell takes the spare width so the row still
        // spans the table.
        if ((fills.width==0) && (i==cont.getComponentCount()-1))
          // if no fills, and it's the last component, force the last
          // component to grab extra horizontal space
          page.append(" width=100%");

        page.append('>');

        page.getPageRenderer().renderComponent(page, comp);
        page.appendln("</td>");
      }

      page.endTableRow();
      page.endTable();
    }
    else
    {
      TraceMgr.trace(this, "Rendering vertical box layout");

      page.beginTable(0,1);

      for (int i=0; i<cont.getComponentCount(); i++)
      {
        setBoxLayoutFill(page, cont.getComponent(i));

        page.beginTableRow();
        page.append("<td");
        appendFillAttributes(page, cont.getComponent(i), totals);
        page.append('>');

        page.getPageRenderer().renderComponent(page, cont.getComponent(i));

        page.appendln("</td>");
        page.endTableRow();
      }
      page.endTable();
    }
  }

  /** set fill properties for the given component to use when rendering
      a box layout */
  protected void setBoxLayoutFill(HTMLPage page, Component comp)
  {
    // The fill is decided per child from its maximum size, not its current size.
    boolean horizontalFill = comp.getMaximumSize().width > COMPONENT_WIDTH_FOR_FILL;
    boolean verticalFill = comp.getMaximumSize().height > COMPONENT_HEIGHT_FOR_FILL;
    page.getRenderContext().setFill(page, horizontalFill, verticalFill);
  }

  /** totals of component widths and heights, kept as doubles */
  static class Totals
  {
    double width, height;
  }

  /** compute the fills and totals for doing height/width fills inside
      the box layout */
  protected void computeFillsAndTotals(Component[] comps, Dimension fills,
      Totals totals)
  {
    // The totals are reset on each call, so the same objects can be reused.
    totals.width = 0;
    totals.height = 0;
    fills.setSize(0,0);

    for (int i=0; i<comps.length; i++)
    {
      // These are the sizes from the last Swing layout pass; a child that was never laid out adds
      // 0.
      totals.width += comps[i].getWidth();
      totals.height += comps[i].getHeight();

      // get the maximum size of the component
      Dimension maximum = comps[i].getMaximumSize();

      if (maximum.getWidth() > COMPONENT_WIDTH_FOR_FILL)
        ++fills.width;
      if (maximum.getHeight() > COMPONENT_HEIGHT_FOR_FILL)
        ++fills.height;
    }
  }

  /** write the attributes required for sizing the given component, based on
      whether we should be filling the dimension, and based on the sizes
      computed for the box layout */
  protected void appendFillAttributes(HTMLPage page, Component comp, Totals totals)
  {
    if (page.getClientAgent().isBrowserIE())
    {
      if (page.getRenderContext().horizontalFill)
      {
        page.append(" width=");
        // Example: widths 100 and 300 give totals.width 400, so the cells are 25% and 75%. The
        // cast truncates, so the sum can fall short of 100.
        page.append((int)(comp.getWidth()*100/totals.width));
        page.append('%');
      }

      if (page.getRenderContext().verticalFill)
      {
        page.append(" height=");
        page.append((int)(comp.getHeight()*100/totals.height));
        page.append('%');
      }
    }
  }

  /** render border layout */
  protected void renderBorderLayout(HTMLPage page, Container cont)
    throws Exception
  {
    BorderLayout borderLayout = (BorderLayout)cont.getLayout();
    Component  north = AWTHelper.getBorderLayoutComponent(borderLayout, BorderLayout.NORTH),
                  west = AWTHelper.getBorderLayoutComponent(borderLayout, BorderLayout.WEST),
                  center = AWTHelper.getBorderLayoutComponent(borderLayout, BorderLayout.CENTER),
                  south = AWTHelper.getBorderLayoutComponent(borderLayout, BorderLayout.SOUTH),
                  east = AWTHelper.getBorderLayoutComponent(borderLayout, BorderLayout.EAST);

    // A lone child fills according to its region: center fills both ways, north or south fills
    // across, and west or east fills down.
    if (cont.getComponentCount()==1)
    {
      if (center != null)
        page.getRenderContext().setFill(page, true, true);
      else
      if ((north != null) || (south != null))
        page.getRenderContext().setFill(page, true, false);
      else
      if ((west != null) || (east != null))
        page.getRenderContext().setFill(page, false, true);

      // only one component, no need to render using tables
      page.getPageRenderer().renderComponent(page, cont.getComponent(0));
      return;
    }

    // The table has up to three rows: north, a west/center/east row, then south.
    page.beginTable(0, 1);

    if (north != null)
    {
      page.beginTableRow();
      page.append("<td colspan=3 valign=top>");
      // This fill applies to the north child only; resetFill follows before the next region.
      page.getRenderContext().setFill(page, true, false);
      page.getPageRenderer().renderComponent(page, north);
      page.getRenderContext().resetFill();
      page.append("</td>");
      page.endTableRow();
    }

    if ((west != null) || (center != null) || (east != null))
    {
      if (page.getClientAgent().isBrowserIE())
        page.beginTableRow(" width=100% height=100%");
      else
        page.beginTableRow();

      // The west and east cells are written even when that region is empty, so the row keeps three
      // cells to match colspan=3 above and below.
      page.append("<td valign=top>");
      page.getPageRenderer().renderComponent(page, west);
      page.append("</td>");

      // the center cell gets a 100% width fill unless the browser is BROWSER_NS
      if (page.getClientAgent().getBrowserID() != AgentInitData.BROWSER_NS)
        page.append("<td align=center valign=top width=100%>");
      else
        page.append("<td align=center valign=top>");

      // Only the center region fills both ways.
      page.getRenderContext().setFill(page, true, true);
      page.getPageRenderer().renderComponent(page, center);
      page.getRenderContext().resetFill();
      page.append("</td>");

      page.append("<td valign=top>");
      page.getPageRenderer().renderComponent(page, east);
      page.append("</td>");

      page.endTableRow();
    }

    if (south != null)
    {
      page.beginTableRow();
      page.append("<td colspan=3 valign=top>");
      page.getRenderContext().setFill(page, true, false);
      page.getPageRenderer().renderComponent(page, south);
      page.getRenderContext().resetFill();
      page.append("</td>");
      page.endTableRow();
    }
    page.endTable();
  }

  /**
   * renderNullLayout
   *
   * @param page
   * @param cont
   */
  protected void renderNullLayout(HTMLPage page, Container cont)
    throws Exception
  {
    page.getRenderContext().setFill(page, false, false);

    // On IE, children are positioned inside a relative span sized to the container. The
    // positioning flag is cleared again by renderLayout's restore.
    if (page.getClientAgent().isBrowserIE())
    {
      // IE can do absolute component positioning for us!
      page.getRenderContext().positionComponents = true;

      page.append("<span style=\"position:relative;width:");
      page.append(cont.getWidth());
      page.append(";height:");
      page.append(cont.getHeight());
      page.appendln("\">");
      page.increaseIndent();
    }

    for (int i=0; i<cont.getComponentCount(); i++)
    {
      page.getPageRenderer().renderComponent(page, cont.getComponent(i));
      page.appendln("");
    }

    if (page.getClientAgent().isBrowserIE())
    {
      page.decreaseIndent();
      page.append("</span>");
      page.getRenderContext().positionComponents = false;
    }
  }

  /**
   * renderGridLayout
   *
   * @param page
   * @param cont
   */
  protected void renderGridLayout(HTMLPage page, Container cont)
    throws Exception
  {
    // This will render a GridLayout with a single component using the
    // full size of the grid
    if (cont.getComponentCount()==1)
    {
      // A lone child takes the whole grid and fills both ways.
      page.getRenderContext().setFill(page, true, true);
      page.getPageRenderer().renderComponent(page, cont.getComponent(0));
      return;
    }

    GridLayout layout = (GridLayout)cont.getLayout();
    int ncomponents = cont.getComponentCount();
    if (ncomponents == 0)
      return;
    int nrows = layout.getRows();
    int ncols = layout.getColumns();
    // Rows take precedence when non-zero; the other dimension is a ceiling division. Example: 7
    // components with 3 rows give (7+2)/3 = 3 columns. GridLayout does not allow rows and columns
    // to be zero together, so the divisor is never 0.
    if (nrows > 0)
      ncols = (ncomponents + nrows - 1) / nrows;
    else
      nrows = (ncomponents + ncols - 1) / ncols;

    page.beginTable(0, 1, null);

    // always fill grids - and set this as the parent fill for the
    // whole table
    page.getRenderContext().setFill(page, true, true);

    for (int row=0; row<nrows; row++)
    {
      page.beginTableRow();
      String td = "<td valign=top";

      if (page.getClientAgent().isBrowserIE())
      {
        // Integer division: 3 columns give 33% each.
        td += " width=" + (100/ncols) + '%';

        // take into account the minimum size of the components in the row
        int rowHeight = 0;
        // The row height is the tallest minimum height among the components in that row.
        for (int col=0; col<ncols; col++)
        {
          int i = (row * ncols) + col;
          if (i < ncomponents)
            rowHeight = Math.max(rowHeight, (int)cont.getComponent(i).getMinimumSize().getHeight());
        }
        if (rowHeight != 0)
          td += " height=" + rowHeight;
      }

      td +='>';

      // Every row writes ncols cells, so the last row is padded with empty cells. With 7
      // components in a 3x3 grid, it has 1 filled cell and 2 empty ones.
      for (int col=0; col<ncols; col++)
      {
        page.append(td);
        int i = (row * ncols) + col;
        if (i < ncomponents)
          page.getPageRenderer().renderComponent(page, cont.getComponent(i));
        page.appendln("</td>");
      }
      page.endTableRow();
    }
    page.endTable();
  }

  /**
   * renderGridBagLayout
   *
   * @param page
   * @param cont
   */
  protected void renderGridBagLayout(HTMLPage page, Container cont)
    throws Exception
  {
    GridBagLayout layout = (GridBagLayout)cont.getLayout();
    // dim.width is the number of columns and dim.height the number of rows, matching the array
    // indexing below.
    Dimension dim = AWTHelper.getGridBagLayoutSize(layout, cont);
    TraceMgr.trace(this, "renderGridBagLayout, dim = "+dim);

    /** maps components to their cell in the grid */
    Component[][] comps = new Component[dim.height][dim.width];
    /** the constraints of each cell */
    GridBagConstraints[][] constraints = new GridBagConstraints[dim.height][dim.width];
    boolean hasWeight = false;

    for (int i=0; i<cont.getComponentCount(); i++)
    {
      Component comp = cont.getComponent(i);
      // Null and invisible components are left out, so their cells stay empty.
      if ((comp != null) && comp.isVisible())
      {
        GridBagConstraints cons = layout.getConstraints(cont.getComponent(i));

        // Negative grid positions, such as RELATIVE (-1), are mapped to 0.
        int gridy = Math.max(0, Math.min(comps.length, cons.gridy));
        int gridx = Math.max(0, Math.min(comps[0].length, cons.gridx));


        // One component is kept per cell; a later component at the same position replaces an
        // earlier one.
        comps[gridy][gridx] = comp;
        constraints[gridy][gridx] = cons;

        //  if we have any weight, we MIGHT need to center the grid
        if (cons.weightx != 0)
          hasWeight = true;
      }
    }

    // sum the total weight for each row and column - used to compute
    // the size of each cell!

    page.newLine();
    page.appendln("<center>");

    page.beginTable(0, 1);

    for (int row=0; row<dim.height; row++)
    {
      page.beginTableRow();

      // compute the total weight for this row
      double totalWeightX = 0, totalWeightY = 0;
      // Only cells where a component starts add to the row's weight. Example: weightx 1 and 3 give
      // 25% and 75% on IE.
      for (int col=0; col<dim.width; col++)
      {
        if (constraints[row][col] != null)
        {
          totalWeightX = totalWeightX + constraints[row][col].weightx;
          totalWeightY = totalWeightY + constraints[row][col].weighty;
        }
      }

      for (int col=0; col<dim.width; col++)
        renderGridBagCell(page, comps[row][col], constraints[row][col], dim, totalWeightX, totalWeightY);

      page.endTableRow();
    }
    page.endTable();
    page.appendln("</center>");
  }

  /**
   * renderGridBagCell
   *
   * @param page
   * @param comp
   * @param cons
   * @param gridDim
   * @param totalWeightX
   * @param totalWeightY
   */
  protected void renderGridBagCell(HTMLPage page, Component comp,
            GridBagConstraints cons, Dimension gridDim,
            double totalWeightX, double totalWeightY)
     throws Exception
  {
    page.append("<td");

    if (cons != null)
    {
      // REMAINDER (0) spans the whole grid width. RELATIVE (-1) and 1 add no colspan.
      if (cons.gridwidth > 1)
        page.append(" colspan=\""+cons.gridwidth+"\"");
      else
        // for "gridwidth" rest of row, guess the number of cells
        // to use in %age ratio
      if (cons.gridwidth == 0)
        page.append(" colspan=\""+gridDim.width+"\"");

      if (cons.gridheight > 1)
        page.append(" rowspan=\""+cons.gridheight+"\"");

      String align = null, valign = null;

      // A vertical fill puts content at the top; an anchor below may override this.
      if ((cons.fill == cons.VERTICAL) || (cons.fill == cons.BOTH))
        valign = "top";

      // WEST, and any anchor not listed here, leaves align unset, so the browser default applies.
      switch (cons.anchor)
      {
        case GridBagConstraints.CENTER:
          align = "center";
          break;
        case GridBagConstraints.NORTH:
          align = "center";
          valign = "top";
          break;
        case GridBagConstraints.NORTHEAST:
         align = "right";
         valign = "top";
         break;
        case GridBagConstraints.EAST:
          align = "right";
          break;
        case GridBagConstraints.SOUTHEAST:
          align = "right";
          valign = "bottom";
          break;
        case GridBagConstraints.SOUTH:
          align = "center";
          valign = "bottom";
          break;
        case GridBagConstraints.SOUTHWEST:
          valign = "bottom";
          break;
        case GridBagConstraints.NORTHWEST:
          valign = "top";
          break;
      }

      if (align != null)
      {
        page.append(" align=");
        page.append(align);
      }

      if (valign != null)
      {
        page.append(" valign=");
        page.append(valign);
      }

      if (page.getClientAgent().isBrowserIE())
      {
        // The weight is turned into a share of the row total. Example: 0.5 out of 2.0 gives
        // width=25%.
        if (cons.weightx != 0)
          page.append(" width=" + (int)(((cons.weightx / totalWeightX) * 100)) + "%");

        if (cons.weighty != 0)
          page.append(" height=" + (int)(((cons.weighty / totalWeightY) * 100)) + "%");

        boolean horizontalFill = false;
        boolean verticalFill = false;

        if ((cons.fill==cons.HORIZONTAL) || (cons.fill==cons.BOTH))
          horizontalFill = true;
        if ((cons.fill==cons.VERTICAL) || (cons.fill==cons.BOTH))
          verticalFill = true;

        // The fill is set just before this cell's component renders, and only on IE.
        page.getRenderContext().setFill(page, horizontalFill, verticalFill);
      }
    }

    page.append(">");

    page.getPageRenderer().renderComponent(page, comp);
    page.appendln("</td>");
  }

  /** rendering of unknown layouts ...
   * - logs a warning
   * - then, uses Null layout to render
   */
  protected void renderUnknownLayout(HTMLPage page, Container cont)
    throws Exception
  {
    // Level 3 marks this as a warning in the trace.
    TraceMgr.trace(this, "*** WARNING *** - rendering unknown layout "+cont.getLayout(), 3);
    renderNullLayout(page, cont);
  }

  /** card layouts are always rendered as a flow layout */
  protected void renderCardLayout(HTMLPage page, Container cont)
    throws Exception
  {
    // Every card is passed to renderComponent in order, with no alignment wrapper.
    doRenderFlowLayout(page, cont, 0);
  }
}
