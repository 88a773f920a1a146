/*
 * Renders a JLabel as HTML. A label with text, or with no icon, gives its text and an optional
 * icon. That output is wrapped in a styled span when components are positioned, or in a plain span
 * with id and attributes when the label has a tooltip. A label with only an icon becomes a div
 * holding an img, offset by the label's alignments. Before output, spaces at either end become
 * non-breaking and a +1 font size becomes a fixed pixel size.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.rendering.html.positioned.PositionedPageRenderer;
import com.syveza.core.StringUtilities;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalUIHelper;

/**
 * Renderer for JLabel
 */
public class DefaultJLabelRenderer extends AbstractHTMLComponentRenderer
{
  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception
  {
    if (!(component instanceof JLabel))
    {
      throw new AjaxSwingException("Internal error in DefaultJLabelRenderer.renderComponent - incorrect component type " + component.getClass().getName());
    }
    JLabel comp = (JLabel) component;

    String str = comp.getText();
    Icon img = comp.getIcon();

    // Render only the image if there is no text
    if ((str != null && str.length() != 0) || img == null)
    { // Label - text or image and text

      // This branch is taken when there is non-empty text or no icon at all, so an empty label
      // without an icon also ends up here.
      boolean noBreak = true;

      // Only text that starts with <html> (any case, longer than six characters) may wrap; all
      // other text is kept on one line with nowrap.
      if (str != null && str.length() > 6)
      {
        String start = comp.getText().substring(0, 6);
        if (start.equalsIgnoreCase("<html>"))
        {
          noBreak = false;
        }
      }

      boolean relativePosition = false;

      if (page.getRenderContext().positionComponents)
      {
        page.append("<span");
        renderComponentId(page, comp);
        page.getPageRenderer().appendCommonAttributes(page, comp);
        page.append(" style=\"");
        appendTextAlignment(page, comp);
        if (noBreak) page.append(";white-space:nowrap");
        page.getPageRenderer().appendComponentStyle(page, comp, true);
        // A label that is the only child of a JPanel inherits the panel's clip.
        if (comp.getParent() instanceof JPanel && comp.getParent().getComponentCount() == 1)
        {
          page.append(";clip:inherit");
        }

        // Inside a table cell on Internet Explorer, overflow is hidden.
        if (page.getRenderContext().renderingTableCell && page.getClientAgent().isBrowserIE())
        {
          page.append(";overflow:hidden");
        }

        // The class name from the page renderer, if there is one, is appended directly after label
        // in the same attribute value.
        page.append("\" class=\"label");
        String cssClass = page.getPageRenderer().getCssClassName(comp, page);

        if (cssClass != null)
        {
          page.append(cssClass);
        }

        page.append("\">");
      }
      else if(!StringUtilities.isEmpty(str) && comp.getToolTipText() != null && comp.getToolTipText().length()>0)
      {
        // Without positioning, a span is written only for non-empty text with a tooltip, so the id
        // and common attributes have an element to sit on.
        page.append("<span");
        renderComponentId(page, comp);
        page.getPageRenderer().appendCommonAttributes(page, comp);
        page.append(">");
      }

      // HTML collapses spaces, so leading and trailing spaces are converted to &nbsp;
      if (str != null && (str.startsWith(" ") || str.endsWith(" ")))
      {
        // Leading spaces are counted one by one; trailing spaces are whatever trim removed beyond
        // them. For "  ab " spacesCount is 2, trim gives "ab", and endSpaces is 5 - 2 - 2 = 1, so
        // the text becomes &nbsp;&nbsp;ab&nbsp;. An all-space "   " gives three &nbsp; and
        // endSpaces 0.
        int spacesCount = 0;
        StringBuffer textBuf = new StringBuffer(str.length() + 5);
        while (spacesCount < str.length() && str.charAt(spacesCount) == ' ')
        {
          spacesCount++;
          textBuf.append("&nbsp;");
        }
        String trim = str.trim();
        int endSpaces = str.length() - trim.length() - spacesCount;
        textBuf.append(trim);
        for (int i = 0; i < endSpaces; i++)
        {
          textBuf.append("&nbsp;");
        }
        str = textBuf.toString();
      }


      if (str != null)
      {
        // A font tag with size +1 is rewritten to an inline font size of 15px.
        str = str.replaceAll("<font size=\"\\+1\"", "<font style=\"font-size:15px\"");
      }

      // If the text trails the icon ...
      if (comp.getHorizontalTextPosition() == SwingConstants.TRAILING)
      {
        // render icon before text
        boolean complexLabel = false;
        // Text holding a table or a line break counts as complex, so the icon floats left with no
        // right margin instead of a 4px gap.
        if (str != null && (str.indexOf("<table") != -1 || str.indexOf("<br") != -1))
        {
          complexLabel = true;
        }

        // onlyImage is true only for null text, which reaches this branch only when the icon is
        // also null, so nothing is drawn in that case.
        renderImage(page, img, str == null, comp, complexLabel);

        page.appendText(str, false, comp);
      }
      else
      {
        // Any other text position puts the text first and the icon after it.
        page.appendText(str, false, comp);
        renderImage(page, img, str == null, comp);
      }


      // The closing tag uses the same conditions as the opening one, so the spans stay balanced.
      if (page.getRenderContext().positionComponents)
      {
        page.append("</span>");
      }
      else if(!StringUtilities.isEmpty(str) && comp.getToolTipText() != null && comp.getToolTipText().length()>0)
      {
        page.append("</span>");
      }

    }
    else
    { // Just Image
      page.append("<div class=\"label-image");
      // The cssClass component property, if set, is added as an extra class on the div.
      Object customClass = page.getClientAgent().getComponentProperty(comp, "cssClass");
      if (customClass != null)
      {
        page.append(" ");
        page.append(customClass.toString());
      }
      page.append("\" ");
      renderComponentId(page, comp);
      page.getPageRenderer().appendCommonAttributes(page, comp);
      page.getPageRenderer().appendComponentStyle(page, comp, false);
      // Render the image inside the div
      page.append("><img border=\"0\" src=\"");
      page.append(page.getImageUrl(img, comp));
      page.append("\" style=\"");

      Rectangle bounds = comp.getBounds();
      // With a positioned page renderer, the size comes from its computed rectangle instead of the
      // label's bounds.
      if (page.getPageRenderer() instanceof PositionedPageRenderer)
      {
        bounds = ((PositionedPageRenderer) page.getPageRenderer()).getComponentRect(page, comp);
      }

      int width = bounds.width;
      int height = bounds.height;

      if (comp.getVerticalAlignment() == SwingConstants.TOP)
      {
        page.append("position:relative;top:0");
        page.append("px;");
      }

      // Vertical offset: with height 40 and a 16-pixel icon, CENTER gives top 12 and BOTTOM gives
      // 24. Other vertical alignments write no top.
      if (comp.getVerticalAlignment() == SwingConstants.CENTER)
      {
        page.append("position:relative;top:");
        page.append((height - img.getIconHeight()) / 2);
        page.append("px;");
      }

      if (comp.getVerticalAlignment() == SwingConstants.BOTTOM)
      {
        page.append("position:relative;top:");
        page.append(height - img.getIconHeight());
        page.append("px;");
      }

      if (comp.getHorizontalAlignment() == SwingConstants.LEFT)
      {
        page.append("left:0");
        page.append("px;");
      }

      // Horizontal offset works the same way: width 100 and a 16-pixel icon give left 42 for
      // CENTER and 84 for RIGHT. LEADING and TRAILING write no left.
      if (comp.getHorizontalAlignment() == SwingConstants.CENTER)
      {
        page.append("left:");
        page.append((width - img.getIconWidth()) / 2);
        page.append("px;");
      }

      if (comp.getHorizontalAlignment() == SwingConstants.RIGHT)
      {
        page.append("left:");
        page.append(width - img.getIconWidth());
        page.append("px;");
      }

      // Close the image and the div
      page.append("\">");
      page.append("</img>");
      page.append("</div>");
    }
  }


  /**
   * LEADING maps to left and TRAILING to right whatever the component orientation; anything else,
   * such as CENTER, gives center.
   */
  protected void appendTextAlignment(HTMLPage page, JLabel comp)
  {
    if (comp.getHorizontalAlignment() == SwingConstants.LEFT || comp.getHorizontalAlignment() == SwingConstants.LEADING)
    {
      page.append("text-align:left");
    }
    else if (comp.getHorizontalAlignment() == SwingConstants.RIGHT || comp.getHorizontalAlignment() == SwingConstants.TRAILING)
    {
      page.append("text-align:right");
    }
    else
    {
      page.append("text-align:center");
    }
  }

  public void renderImage(HTMLPage page, Icon icon, boolean onlyImage, Component comp) throws Exception
  {
    renderImage(page, icon, onlyImage, comp, false);
  }

  public void renderImage(HTMLPage page, Icon icon, boolean onlyImage, Component comp, boolean complexLabel) throws Exception
  {
    // A null icon writes nothing.
    if (icon != null)
    {
      // Indent icons recognised by MetalUIHelper are drawn by renderIdentIcon with a left margin,
      // not as a plain img.
      if (MetalUIHelper.isIndentIcon(icon))
      {
        renderIdentIcon(page, icon, comp);
      }
      else
      {
        page.append("<img src=\"");
        page.append(page.getImageUrl(icon, comp));
        page.append("\" border=0");
        page.append(" align=\"absbottom\"");

        // Inline style is added only when components are positioned.
        if (page.getRenderContext().positionComponents)
        {
          if (complexLabel)
          {
            page.append(" style=\"margin-right:0px; float:left;");
          }
          else
          {
            page.append(" style=\"margin-right:4px");
          }
          if (onlyImage)
          {
            // An image-only label is centered absolutely in the component rectangle: a 100 by 20
            // rectangle with a 16 by 16 icon gives left 42 and top 2.
            Rectangle rect = page.getPageRenderer().getComponentRect(page, comp);
            int top = (rect.height - icon.getIconHeight()) / 2;
            int left = (rect.width - icon.getIconWidth()) / 2;
            page.append(";position:absolute;left:");
            page.append(left);
            page.append("px;top:");
            page.append(top);
            page.append("px");
          }
          page.append("\"");
        }

        page.append("/>");
      }
    }
  }

  private void renderIdentIcon(HTMLPage page, Icon icon, Component comp)
  {
    page.append("<img src=\"");
    page.append(page.getImageUrl(MetalUIHelper.getIdentIconIcon(icon), comp));
    page.append("\" border=0");
    page.append(" align=\"absbottom\"");
    page.append("style=\"margin-left:");
    // Each indent level adds 10 pixels of left margin, so depth 3 gives 30px.
    page.append(MetalUIHelper.getIndentIconDepth(icon) * 10);
    page.append("px\" />");
  }

}
