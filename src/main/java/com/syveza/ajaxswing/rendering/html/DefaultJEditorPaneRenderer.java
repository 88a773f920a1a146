/*
 * Renders a JEditorPane as HTML: an editable, enabled pane becomes a textarea with its escaped
 * text and a key handler, and any other pane becomes a div showing its text as HTML. Before
 * reading the text it waits, for about one second at most, for the pane's document to finish
 * loading.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;

import javax.swing.JEditorPane;
import javax.swing.SwingHelper;

/**
 * Default renderer for javax.swing.JEditorPane
 */
public class DefaultJEditorPaneRenderer extends DefaultJComponentRenderer
{
  @Override
  public void renderComponent(HTMLPage page, Object component) throws Exception
  {
    if (!(component instanceof JEditorPane))
    {
      throw new AjaxSwingException("Internal error in DefaultJEditorPaneRenderer.renderComponent - incorrect component type " + component.getClass().getName());
    }
    JEditorPane comp = (JEditorPane) component;

    // Give the editor a short time to finish loading its document before reading the text
    for (int i = 0; i < 10 && SwingHelper.isJEditorPaneLoading(comp); i++)
    {
      // The loop makes at most 10 passes of 100 ms, so a pane still loading after about a second
      // is rendered with whatever text it has by then.
      Thread.sleep(100);
    }

    if (comp.isEditable() && comp.isEnabled())
    {
      page.append("<textarea");
      renderComponentName(page, comp);

      // Textarea size comes from client properties, which default to 5 rows and 20 columns.
      int rows = page.getClientAgent().getProps().getIntProperty("html.defaultTextComponentRows", 5);
      page.append(" rows=" + rows);
      int columns = page.getClientAgent().getProps().getIntProperty("html.defaultTextComponentColumns", 20);
      page.append(" cols=" + columns);

      page.getPageRenderer().appendComponentStyle(page, comp, false);
      page.getPageRenderer().appendCommonAttributes(page, comp);
      appendOnKeyDown(page, comp);

      page.append(" class=text>");

      // Escaping stops markup in the text from closing the textarea or being read as tags.
      page.append(encodeTextAreaContent(comp.getText()));
      page.append("</textarea>");
    }
    else
    {
      // Read-only or disabled panes show their text as HTML rather than as editable plain text.
      page.append("<div ");
      renderComponentId(page, comp);
      page.getPageRenderer().appendComponentStyle(page, comp, false);
      page.getPageRenderer().appendCommonAttributes(page, comp);
      page.append("> ");
      page.appendHTMLText(comp.getText(), false);
      page.append("</div> ");
    }

  }

  /**
   * Ampersands are replaced first so the entities added for < and > are not escaped again, and
   * "a<b&c" becomes "a&lt;b&amp;c"; null passes through as null.
   */
  private static String encodeTextAreaContent(String text)
  {
    if (text == null)
    {
      return null;
    }
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  protected void appendOnKeyDown(HTMLPage page, JEditorPane comp)
  {
    // The property defaults to true. With dynamic events on, the handler posts key events to
    // /event/ plus the component name; otherwise it gets false and an empty URL.
    boolean dynamicOnKeyDown = page.getClientAgent().getProps().getBooleanProperty("html.dynamicTextboxOnKeyDown", Boolean.TRUE);
    if (dynamicOnKeyDown && AjaxSwingUIManager.dynamicEventsEnabled(page, comp))
    {
      page.append(" onkeydown=\"return textAreaOnKeyPressHandler(this,event,true,");

      page.append("'/event/");
      page.append(page.getComponentName(comp));
      page.append("');");
      page.append("\" ");
    }
    else
    {
      page.append(" onkeydown=\"return textAreaOnKeyPressHandler(this,event,false,'');\" ");
    }
  }


}
