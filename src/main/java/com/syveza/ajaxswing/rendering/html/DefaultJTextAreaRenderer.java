package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;

import javax.swing.JTextArea;

public class DefaultJTextAreaRenderer extends AbstractHTMLComponentRenderer {

    /**
     * Render the JTextArea component
     * @param page the HTML page
     * @param component the JTextArea component
     * @throws Exception any error occurred
     */
    @Override
    public void renderComponent(HTMLPage page, Object component)
        throws Exception 
        {
        JTextArea comp = (JTextArea)component;
        // A non-opaque, read-only area renders as a div; every other area renders as a textarea.
        String tag
            = (comp.isOpaque() || comp.isEditable()) ?
                "textarea" : "div";
        
        page.append("<");
        page.append(tag);
        renderComponentName(page, comp);
        // The row count always comes from the client property (default 5), not from the
        // component's own row setting.
        int rows = page.getClientAgent().getProps().getIntProperty(
            "html.defaultTextComponentRows", 5);
        page.append(" rows="+rows);

        int columns = comp.getColumns();
        // Zero columns means the JTextArea has no preferred width, so the client default (20) is
        // used instead.
        if (columns==0)
            columns = page.getClientAgent().getProps().getIntProperty(
                "html.defaultTextComponentColumns", 20);
        page.append(" cols="+columns);
        StringBuffer customStyle = new StringBuffer();
        customStyle.append("text-align:left;");
        // The wrap style depends on the tag: a div wraps with white-space:normal and a textarea
        // keeps text and wraps with white-space:pre-wrap. Without line wrap, nowrap and wrap=off go on the tag
        // itself.
        if (comp.getLineWrap())
            customStyle.append("div".equals(tag) ? "white-space:normal;":"white-space:pre-wrap;");
        else page.append(" nowrap wrap=off ");
        if(!comp.isOpaque())
        	customStyle.append("border-width:0px;");
        page.getPageRenderer().appendComponentStyle(page, comp, false, customStyle.toString());
        page.getPageRenderer().appendCommonAttributes(page, comp);

        // The handler is written before readonly and disabled so every text area carries an
        // onkeydown attribute.
        appendOnKeyDown( page, comp );

        if (!comp.isEditable())
            page.append(" readonly");
        if (!AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), comp))
            page.append(" disabled");
        if ("textarea".equals(tag))
        	page.append(" class=text");
        page.append(" >\n");
        // The content is escaped so that markup inside the text shows as literal characters.
        page.append(escapeMarkup(comp.getText()));
        page.append("</");
        page.append(tag);
        page.append(">");
        }

    /**
     * Escape the HTML special characters of plain text, keeping line breaks as they are
     * @param text the text to escape
     * @return the escaped text
     */
    private static String escapeMarkup(String text) {
        // Null text is returned as null, not as an empty string.
        if (text == null)
            return text;
        // Only the five markup characters are replaced; line breaks pass through. For example
        // "a<b\n" becomes "a&lt;b\n".
        StringBuilder buf = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Append the onkeydown handler
     * @param page   the HTMLPage to which the event handler is supposed to be written
     * @param comp   the JTextArea component
     */
    protected void appendOnKeyDown(HTMLPage page, JTextArea comp ) {
        boolean dynamicOnKeyDown = page.getClientAgent().getProps().getBooleanProperty( "html.dynamicTextboxOnKeyDown", Boolean.TRUE );
        // The handler posts to /event/<name> only when the property (default true) and dynamic
        // events are both on. Otherwise it gets false and an empty URL.
        if( dynamicOnKeyDown && AjaxSwingUIManager.dynamicEventsEnabled( page, comp)) {
             //So the page has the onkey handler
              page.append(" onkeydown=\"return textAreaOnKeyPressHandler(this,event,true," );
              page.append( "'/event/" );
              page.append( page.getComponentName( comp ));
              page.append( "');" );
              page.append( "\"" );
              return;
        } else {
            page.append(" onkeydown=\"return textAreaOnKeyPressHandler(this,event,false,'');\"");
            return;
        }
    }
}
