/*
 * Label peer backed by a Swing JLabel delegate: it copies the AWT label's text when constructed
 * and maps AWT alignment constants onto JLabel ones.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Label;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class AjaxSwingLabelPeer extends AjaxSwingComponentPeer implements java.awt.peer.LabelPeer
{
    protected JLabel label;

    public AjaxSwingLabelPeer(Component target)
    {
        super(target);
        if(target instanceof Label)
        {
            setText(((Label)target).getText());
        }
    }

    public JComponent createDelegate()
    {
        // The label field is assigned only here, so setText and setAlignment work only after this
        // method has run.
        label = new JLabel();
        return label;
    }

    public void setText(String string)
    {
        label.setText(string);
    }

    public void setAlignment(int value)
    {
        // A value matching none of the three AWT constants leaves the current alignment unchanged.
        if(value == Label.RIGHT)
        {
            label.setHorizontalAlignment(JLabel.RIGHT);
        }
        else
        if(value == Label.CENTER)
        {
            label.setHorizontalAlignment(JLabel.CENTER);
        }
        else
        if(value == Label.LEFT)
        {
            label.setHorizontalAlignment(JLabel.LEFT);
        }
    }

    public boolean isFocusable()
    {
        return true;
    }
}
