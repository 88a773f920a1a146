/*
 * Renders a file chooser as an HTML upload form. It finds the JFileChooser inside the given
 * container, takes the label and cancel text from UIManager and the approve text from the chooser,
 * falling back to UIManager's open text. It then writes a two-row table: a file input, then the
 * approve and cancel submit buttons.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.core.GUIUtilities;

import java.awt.Container;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

public class JFileChooserRenderer extends AbstractHTMLComponentRenderer
{

    public JFileChooserRenderer()
    {
    }

    public void renderComponent(HTMLPage page, Object component)
        throws Exception
    {
        // The component must be a Container that holds a JFileChooser, because the cast and the
        // chooser calls depend on both.
        JFileChooser chooser = (JFileChooser)GUIUtilities.findChildOfClass((Container)component, javax.swing.JFileChooser.class);
        String fileNameLabelText = UIManager.getString("FileChooser.fileNameLabelText");
        String openButtonText = chooser.getApproveButtonText();
        if(openButtonText == null)
            openButtonText = UIManager.getString("FileChooser.openButtonText");
        String cancelButtonText = UIManager.getString("FileChooser.cancelButtonText");
        page.appendln("<br>");
        page.beginTable(0);
        page.beginTableRow();
        page.beginTableCell();
        page.append("<span class=label>");
        page.append(fileNameLabelText);
        page.appendln("</span>");
        page.append((new StringBuilder()).append("<input type=\"file\" id=\"upload.file\" name=\"upload.file\" size=\"60\" style=\"width:390px; margin-left:2px; height:20px\" onbeforeeditfocus=\"return false\" class=text>").toString());
        page.endTableCell();
        page.endTableRow();
        page.beginTableRow();
        page.beginTableCell();
        page.appendln("<br>");
        page.appendln("<center>");
        // The approve button returns onUploadClicked's result, so a false result stops the submit;
        // cancel first clears upload.ok's value and then submits /upload/cancel.
        page.append("<input type=submit id=\"upload.ok\" name=\"upload.cancel\" value=\"");
        page.appendText(openButtonText, false, true);
        page.appendln("\" onclick=\"return onUploadClicked()\" class=submit style=\"padding:2px 5px;\">");
        page.append("<input type=submit name=\"upload.cancel\" style=\"padding:2px 5px;\" value=\"");
        page.appendText(cancelButtonText, false, true);
        page.appendln("\" onclick=\"document.getElementById('upload.ok').setAttribute('value', ''); return doSubmit('/upload/cancel')\" class=submit>");
        page.appendln("</center>");
        page.appendln("<br>");
        page.endTableCell();
        page.endTableRow();
        page.endTable();
    }
}
