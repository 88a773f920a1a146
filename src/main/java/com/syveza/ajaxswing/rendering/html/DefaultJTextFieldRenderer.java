/*
 * Renders a JTextField or JPasswordField as HTML. Under a StructuredPageRenderer a non-editable
 * field becomes a plain span; every other case becomes an input element with readonly or
 * validation attributes, key handlers and a style attribute. The first render attaches a document
 * listener that marks the field dirty and records this in a client property. A pending forced text
 * value is written once and then cleared. appendStyle builds the style attribute for both the span
 * and the input.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.html.structured.StructuredPageRenderer;

import javax.ajaxswing.DocumentDirtyOnEventListener;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Default renderer for JTextFields
 */
public class DefaultJTextFieldRenderer extends AbstractHTMLComponentRenderer {

    /**
     * Render the JTextField component
     * @param page the HTML page
     * @param component the JTextField component
     * @throws Exception any error occurred
     */
    @Override
        public void renderComponent( HTMLPage page,Object component)
        throws Exception {

        JTextField comp = (JTextField)component;

        // The client property is a flag that keeps the listener to one per field across repeated
        // renders; without it each render would add another listener to the document.
        if(comp.getClientProperty("ajaxswing.ChangeListener")==null){
        	//Add a listener that marks the component dirty when its document changes
            comp.getDocument().addDocumentListener(new DocumentDirtyOnEventListener(comp));
            comp.putClientProperty("ajaxswing.ChangeListener",Boolean.TRUE);
        }

        
        // Both conditions are needed for the span. A non-editable field under any other page
        // renderer still gets an input, marked readonly.
        if((!comp.isEditable()) && (page.getPageRenderer() instanceof StructuredPageRenderer)) {
        	//Read-only value is displayed as plain text
            page.append("<span");
            appendStyle(page, comp);
            page.append(">");
            // Empty text renders as &nbsp;. A password field shows a single "*" whatever its
            // length.
            if(comp.getText().length()!=0){
            	if(!(comp instanceof JPasswordField))
            		page.appendText(comp.getText());
            	else
            		page.append("*");
            } else page.append("&nbsp;");
            page.append("</span>");
            
        } else {
            page.append("<");
            // Only the opening "<" is written before renderInput, which receives the input type
            // and the current text. The attributes that follow go into the same open tag, and the
            // ">" at the end closes it.
            String type = ( comp instanceof JPasswordField ? "password" : "text");

            renderInput(page, type, comp, comp.getText());
            if (!comp.isEditable())
                page.append(" readonly");
            else
                appendValidationAttributes( page, component );

            if (comp.getClientProperty("ajaxswing.forcedText")!=null) {
                page.append(" forcedText=\"");
                page.append(comp.getClientProperty("ajaxswing.forcedText").toString());
                page.append("\" ");
                // The forced text is sent only once; clearing the property stops the next render
                // from repeating it.
                comp.putClientProperty("ajaxswing.forcedText",null);
            }

            if( AjaxSwingUIManager.dynamicEventsEnabled( page, comp )) {//So the page has the onkey handler
                page.appendEventHandler("submitOnChange",comp);
                page.append(" ");
                page.append(" onBlur=\"ajaxSwingFocusBackElement=null;return true;\" ");

                page.append(" onKeyDown=\"");
                // An onKeyDown handler is chosen in this order. Custom action listeners get
                // inputFieldOnActionDown. Otherwise, if html.dynamicTextboxOnKeyDown is true (the
                // default), inputFieldOnKeyDownHandler is used. Otherwise the handler only records
                // the focused element and returns true.
                if( AjaxSwingUIManager.hasCustomClasses(comp.getActionListeners())) {
                    //Custom action listeners are present
                    page.append("return ");
                    page.append("inputFieldOnActionDown(this,event);\"");
                } else {
                    if(page.getClientAgent().getProps().getBooleanProperty("html.dynamicTextboxOnKeyDown", Boolean.TRUE))
                    {
	                    page.append("return ");
	                    page.append("inputFieldOnKeyDownHandler(this,event);\"");
                    }else
                    {
                    	page.append("ajaxSwingFocusBackElement=this;" +
                            "ajaxSwingFocusBackElement.id=this.id;"+ 
                   	    	"return true;\"");
                    }
                }
            }
            else {
                // With dynamic events off, onKeyDown is written only when custom action listeners
                // are present; otherwise the input has no key handler.
                if( AjaxSwingUIManager.hasCustomClasses(comp.getActionListeners())) {
                    page.append(" onKeyDown=\"");
                    page.append("return ");
                    page.append("inputFieldOnActionDown(this,event);\" ");
                }
            }
            
            appendStyle(page, comp);

            page.append(">");
        }
    }

    protected void appendStyle(HTMLPage page, JTextField comp) {
            page.append(" style=\"");
            // Only RIGHT and CENTER add text-align; any other alignment leaves the browser
            // default.
            if (comp.getHorizontalAlignment()==JTextField.RIGHT) {
                page.append("text-align:right");
            } else
            if (comp.getHorizontalAlignment()==JTextField.CENTER) {
                page.append("text-align:center");
            }

            // A missing border and an EmptyBorder both remove the rendered border.
            if (comp.getBorder()==null || comp.getBorder() instanceof EmptyBorder)
                page.append(";border:none");

            // The component style goes inside the already opened quoted attribute, so the closing
            // quote must come after it.
            page.getPageRenderer().appendComponentStyle(page, comp, true);
            page.append("\"");
    }

}
