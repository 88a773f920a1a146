package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.support.TextAreaSupport;
import com.syveza.core.TraceMgr;

import javax.swing.JTextArea;

/**
 * TextArea component replacement for a Javascript wysiwyg text field control.
 */
public class WYSIWYGEditor extends DefaultJTextAreaRenderer {
    @Override
    public void initializeDocument(Document document) {
        // Make sure it is initialized from the base class
        super.initializeDocument(document);

        // The editor scripts are included through the document at initialisation, after the base
        // class has set it up.
        HTMLPage page = (HTMLPage) document;
        page.includeJavaScript(page.getDocsURL() + "/WYSIWYG_Editor/scripts/spellChecker.js");
        page.includeJavaScript(page.getDocsURL() + "/WYSIWYG_Editor/scripts/wyzz.js");
    }

    @Override
    public void renderComponent(HTMLPage page, Object component) throws Exception {
        TraceMgr.trace(this, "Rendering WYSIWYGEditor");
        if (!(component instanceof JTextArea)) {
            throw new AjaxSwingException("Internal error in WYSIWYGEditor .render Component - incorrect component type " + component.getClass().getName());
        }

        // plain text is rendered as an ordinary text area
        if (component instanceof TextAreaSupport) {
            TextAreaSupport support = (TextAreaSupport) component;
            if (support.isPlainText()) {
                super.renderComponent(page, component);
                return; // Do not do any other rendering
            }
        }

        JTextArea comp = (JTextArea) component;
        if (comp.isEditable()) {
            // Render an editable version
            renderWYSIWYGEditor(page, comp, true);
        } else {
            // Render a read-only version for now
            renderWYSIWYGEditor(page, comp, false);
        }
    }

    protected void renderWYSIWYGEditor(HTMLPage page, JTextArea comp, boolean isEditable) {
        page.append("<textarea");
        renderComponentName(page, comp);

        // Determine the number of rows
        int rows = page.getClientAgent().getProps().getIntProperty("html.defaultTextComponentRows", 5);
        page.append(" rows=" + rows);
        // Number of columns
        int columns = comp.getColumns();
        if (columns == 0)
            columns = page.getClientAgent().getProps().getIntProperty("html.defaultTextComponentColumns", 20);
        page.append(" cols=" + columns);
        page.getPageRenderer().appendComponentStyle(page, comp, false);
        page.append(" class=text>");
        // escape markup so the text cannot close the textarea
        String text = comp.getText();
        // "&" is escaped first so that the entities produced for "<" are not escaped a second
        // time.
        page.append(text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;"));
        page.append("</textarea>");

        StringBuffer script = new StringBuffer();
        if (isEditable) {
            // update the text area from the editor when the form is submitted
            String compName = page.getComponentName(comp);
            // The submit hook is attached only to editable areas so the editor contents are copied
            // back into the textarea.
            script.append(" document.getElementById('" + compName + "').AJS_onSubmit=updateTextAreaOnSubmit;\n");
        }
        // turn the text area into the editor
        script.append("make_wyzz('" + page.getComponentName(comp) + "', " + isEditable + ");");
        page.appendScript(script.toString());

    }
}
