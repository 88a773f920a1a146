/*
 * TextField peer with a JTextField delegate: echo-character calls are ignored and size queries set
 * the column count before measuring.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.peer.TextFieldPeer;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class AjaxSwingTextFieldPeer extends AjaxSwingTextComponentPeer implements TextFieldPeer
{
    protected JTextField textField;
    public AjaxSwingTextFieldPeer(Component target)
    {
        super(target);
        // The cast holds because createDelegate returns a JTextField.
        textField = (JTextField) getDelegateComponent(); // set by the super class
    }
     /**
     * Create the delegate
     */
    public JComponent createDelegate()
    {
        return new JTextField();
    }

    /**
     * Has no effect on the delegate, which stays a plain JTextField.
     */
    public void setEchoChar(char echoChar)
    {
    }

    public void setEchoCharacter(char c)
    {
    }

    public Dimension preferredSize(int cols)
    {
        return getPreferredSize(cols);
    }
    public Dimension minimumSize(int cols)
    {
        return getMinimumSize(cols);
    }


    public Dimension getPreferredSize(int columns)
    {
        // The column count stays on the field after the call; with a positive count JTextField
        // derives its preferred width from columns times column width, and with 0 from its text.
        textField.setColumns(columns);
        return textField.getPreferredSize();
    }

    public Dimension getMinimumSize(int columns)
    {
        textField.setColumns(columns);
        return textField.getMinimumSize();
    }

}
