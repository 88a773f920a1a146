/*
 * Base class for HTML renderers: it adapts the generic Document entry point to an HTMLPage and
 * gives subclasses helpers that write markup straight into the page. renderInput builds the
 * attributes of an input tag (type, name and id, value, CSS class, disabled state or common
 * attributes, context menu). appendValidationAttributes turns a component's Validatable spec into
 * attributes read by a client-side _validateElement call. Its private helpers add regexp and range
 * attributes for each spec subtype. appendButtonTextAlignment maps a button's horizontal alignment
 * to a CSS text-align rule.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.rendering.ComponentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.ajaxswing.rendering.html.positioned.PositionedPageRenderer;
import com.syveza.ajaxswing.support.ComponentUtils;
import com.syveza.ajaxswing.support.validation.Validatable;
import com.syveza.ajaxswing.support.validation.ValidatableDate;
import com.syveza.ajaxswing.support.validation.ValidatableFloat;
import com.syveza.ajaxswing.support.validation.ValidatableInt;

import java.awt.Component;

import javax.swing.AbstractButton;

public abstract class AbstractHTMLComponentRenderer implements ComponentRenderer, HTMLComponentRenderer
  {

/**ComponentRenderer interface implementation*/	
        public void renderComponent(Document document, Object component) throws Exception {
			// The generic entry point assumes every Document it gets is an HTMLPage; any other
			// Document fails here with a ClassCastException.
			renderComponent((HTMLPage)document, component);
		}

        public abstract void renderComponent(HTMLPage page, Object component) throws Exception;

		public void initializeDocument(Document document){/*noop*/};
/**end of ComponentRenderer interface implementation */	

    protected boolean isPingActionInCase(HTMLPage page) {
        // Returns true only for a ping request on an AjaxPage that allows partial updates, so
        // subclasses can send a partial update instead of a full render.
        if (page instanceof AjaxPage) {
            if (((AjaxPage)page).isPartialUpdateAllowed() && page.getClientAgent().getRequestData().isActionPing()) {
                return true;
            }
        }
        return false;
    }

    protected static boolean shouldDisable(HTMLPage page, Component component) {
        // Disabling happens only under a PositionedPageRenderer, and then only when the UI manager
        // says the component should not render as enabled.
        if (page.getPageRenderer() instanceof PositionedPageRenderer
                && !AjaxSwingUIManager.shouldRenderEnabled(page.getClientAgent(), component))
            return true;
        return false;
    }
    
    protected void renderInput(HTMLPage page, String type, Component component, String value) throws Exception {
        // Same as the five-argument form with renderId true, so the input name is also written as
        // the id unless the render context already wrote one.
        renderInput(page, type, component, value, true);
    }
    
    /**
     * Writes the input element's text from "input" through its attributes; it writes neither the
     * leading '<' nor the closing '>', so the caller must add them.
     */
    protected void renderInput(HTMLPage page, String type, Component component, String value, boolean renderId) throws Exception {
        page.append("input type=\"");
        page.append(type);
        page.append("\"");

        // Writes name, plus an id from the component name when the render context asks for it; only
        // without that id does renderId give the input name as id.
        renderComponentName(page, component);
        
        // Writing an id here only when appendElementId is false keeps the tag to one id, because
        // renderComponentName has already written one in the other case.
        if (renderId && !page.getRenderContext().appendElementId) {
            page.append(" id=\"");
            page.append(NameUtils.getComponentInputName(component));
            page.append("\"");
        }

		// A null or empty value leaves out the value attribute entirely rather than writing
		// value="".
		if (value != null && value.length()!=0) {
			page.append(" value=\"");
            // The last appendText flag is true only for submit and button inputs; every other type
            // passes false.
            if (!type.equalsIgnoreCase("submit") && !type.equalsIgnoreCase("button"))
                page.appendText(value,false,false);
            else page.appendText(value,false,true);
			page.append('"');
		}

        // prepend css class - if any
        page.append(" class=\"");
        // A custom class goes before the type class, so cssClass "wide" on a text input gives
        // class="wide text".
        String customClassName = page.getClientAgent().getComponentProperty(component, "cssClass");
        if (customClassName != null) {
            page.append(customClassName);
            page.append(" ");
        }

        // Password inputs get the "text" class, so they take the same styling as text fields.
        if (type.equals("password")) {
            page.append("text");
        } else {
            page.append(type);
        }
        page.append("\"");

        // A disabled input gets only the disabled flag and none of the renderer's common
        // attributes, but the context menu handler and menu below are still written.
        if (shouldDisable(page, component)) {
            page.append(" disabled");
        } else {
            page.getPageRenderer().appendCommonAttributes(page, component);
        }
        RenderUtils.appendContextMenuEventHandler(page, component, null);
        RenderUtils.renderContextMenu(page, component, null);
    }

    protected void renderComponentId(HTMLPage page, Component component) {
        if (page.getRenderContext().appendElementId) {
            page.append(" id=\"");
            page.append(page.getComponentName(component));
            page.append('"');
        }
    }

    /**
     * The id (only when the render context asks for it) and the name both come from
     * page.getComponentName, so when both appear they match.
     */
    protected void renderComponentName(HTMLPage page, Component component) {
        renderComponentId(page, component);

        page.append(" name=\"");
		page.append(page.getComponentName(component));
		page.append('"');
    }
    
    //required="" ,regexp='/2/' ,err=""
    protected void appendValidationAttributes(HTMLPage page, Object component) {
        boolean requiredAppended = false;
	   Validatable validatable = ComponentUtils.getValidationSpecs(component); 
        if (validatable==null && component instanceof Validatable)
        {
                validatable = (Validatable)component;
        }
        
       
        if (validatable != null) 
            {
               //required
                if ( validatable.isRequired()) {
					page.append(" required=\"1\" ");
                    requiredAppended = true;
                }
                
               appendValidationMask(page,validatable);
                
               // A length of -1 means no limit, so the attribute is left out.
               if ( (-1) !=  validatable.getMinLength()  )
                {
                    page.append(" minlength=\""+validatable.getMinLength()+"\" "); 
                }
                if ( (-1) !=  validatable.getMaxLength() )
                {
                    page.append(" maxlength=\""+validatable.getMaxLength()+"\" ");
                }   
                
				// additional attribute for integer
				if (validatable instanceof ValidatableInt) {
					// The returned flag records whether required="1" has already been written. An
					// int or float range therefore adds it at most once: for a field that is not
					// required, with min 0 and max 10, the min bound writes it and the max bound
					// sees the flag and skips it.
					requiredAppended = appendValidatableInt(page,(ValidatableInt)validatable, requiredAppended);
				}
			
				// additional attribute for float
				if (validatable instanceof ValidatableFloat) {
					requiredAppended = appendValidatableFloat(page,(ValidatableFloat)validatable, requiredAppended);
				}
				
				// additional attribute for date
				if (validatable instanceof ValidatableDate ) {
					appendValidatableDate(page,(ValidatableDate)validatable, requiredAppended);
				}
   
                // The property is read as a string, with "false" as the default, and inserted
                // unquoted as the third argument of _validateElement, so it must be valid script.
                String retainFocus =  page.getClientAgent().getProps().getProperty("validation.retainFocus","false");
                page.append(" realname=\"");
                page.append(validatable.getDisplayName());
                page.append("\" onBlur=\"_validateElement(this,'validationFailed', ");
                page.append(retainFocus);
                page.append(");\" ");
                // The err attribute appears only when the message is non-null and non-empty.
                if (validatable.getErrorMessage() != null && ! validatable.getErrorMessage().equals("")) {
					page.append(" err=\"");
					page.append(validatable.getErrorMessage());
					page.append("\" ");
				}   
			  }
             
    }

	private void appendValidatableDate(HTMLPage page, Object component, boolean requiredAppended) {
        page.append(" regexp=\"JSVAL_RX_DATE\" ");
		//dateminvalue
		if ( "01/01/0000" != ((ValidatableDate)component).getMinValue()   )
		{
			page.append(" dateminvalue=\""+((ValidatableDate)component).getMinValue()+"\" ");
			if (!((ValidatableDate)component).isRequired() ) {
				page.append(" required=\"1\" ");
                requiredAppended = true;
			}
		}
		//datemaxvalue
		if ( "12/31/9999" != ((ValidatableDate)component).getMaxValue() )
		{
			page.append(" datemaxvalue=\""+((ValidatableDate)component).getMaxValue()+"\" ");
			if (!((ValidatableDate)component).isRequired() && ! requiredAppended) {
				page.append(" required=\"1\" ");
                requiredAppended = true;
            }
		}		
	}

	/**
	 * The bounds ±1E09F mean no limit; any other bound writes its attribute and, on a field that
	 * is not required, also writes required="1".
	 */
	private boolean appendValidatableFloat(HTMLPage page,ValidatableFloat component, boolean requiredAppended) {
        page.append(" regexp=\"JSVAL_RX_FLOAT\" ");
		//floatminvalue
		if ( -1E09F  != component.getMinValue()   )
		{
			page.append(" floatminvalue=\""+component.getMinValue()+"\" ");
			if (!component.isRequired() ) {
				page.append(" required=\"1\" ");
                requiredAppended = true;
			}
		}
		//floatmaxvalue
		if ( 1E09F  != component.getMaxValue() )
		{
			page.append(" floatmaxvalue=\""+component.getMaxValue()+"\" ");
			if (!component.isRequired() && ! requiredAppended) {
				page.append(" required=\"1\" ");
                requiredAppended = true;
            }
		}
        return requiredAppended;
	}

	private boolean appendValidatableInt(HTMLPage page,ValidatableInt component, boolean requiredAppended) {
        // The sentinels -999999999 and 999999999 mean no bound; any other value writes intminvalue
        // or intmaxvalue, and on a field that is not required also writes required="1" once.
        page.append(" regexp=\"JSVAL_RX_INT\" ");
		//INTminvalue
		if ( -999999999 != (component).getMinValue()   )
		{
			page.append(" intminvalue=\""+component.getMinValue()+"\" ");
			if (!component.isRequired() ) {
				page.append(" required=\"1\" ");
                requiredAppended = true;
			}
		}
		//INTmaxvalue
		if ( 999999999 != component.getMaxValue() )
		{
			page.append(" intmaxvalue=\""+component.getMaxValue()+"\" ");
			if (!component.isRequired() && ! requiredAppended) {
				page.append(" required=\"1\" ");
                requiredAppended = true;
            }
		}
        return requiredAppended;
	}

	/**
	 * Known mask names map to named client patterns. Any other non-empty mask is written between
	 * slashes as a literal pattern, so "[0-9]+" gives regexp="/[0-9]+/".
	 */
	private void appendValidationMask(HTMLPage page, Validatable validatable) {
        if ("creditcard".equals(validatable.getMask())) {
                page.append(" regexp=\"JSVAL_RX_CREDITCARD\" ");
        } else if ("email".equals(validatable.getMask())) {
            page.append(" regexp=\"JSVAL_RX_EMAIL\" ");
        } else if ("money".equals(validatable.getMask())) {
            page.append(" regexp=\"JSVAL_RX_MONEY\" ");
        } else if ("pc".equals(validatable.getMask())) {
            page.append(" regexp=\"JSVAL_RX_PC\" ");
        } else if ("postalzip".equals(validatable.getMask())) {
            page.append(" regexp=\"JSVAL_RX_POSTALZIP\" ");
        } else if ("tel".equals(validatable.getMask())) {
            page.append(" regexp=\"JSVAL_RX_TEL\" ");
        } else if ("zip".equals(validatable.getMask())) {
            page.append(" regexp=\"JSVAL_RX_ZIP\" ");
        } else {
            if (!"".equals(validatable.getMask())){
                page.append(" regexp=\"/"+validatable.getMask()+"/\" ");
            }
        }
	}

	/**
	 * CENTER gives center, and RIGHT or TRAILING give right; LEFT, LEADING and any other value
	 * fall back to left. The rule starts with ';' so it can follow an existing style declaration.
	 */
	protected void appendButtonTextAlignment(StringBuffer sbuf, AbstractButton comp)
		{
		int halign = comp.getHorizontalAlignment();
		sbuf.append(";text-align:");
		switch (halign)
			{
			case AbstractButton.CENTER:
				sbuf.append("center");
				break;
			case AbstractButton.RIGHT:
			case AbstractButton.TRAILING:
				sbuf.append("right");
				break;
			default:
				sbuf.append("left");
				break;
			}
	}
}
