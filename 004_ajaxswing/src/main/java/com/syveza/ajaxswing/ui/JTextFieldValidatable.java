package com.syveza.ajaxswing.ui;

import com.syveza.ajaxswing.support.validation.Validatable;

import javax.swing.JTextField;

/**
 * Text field that carries its own client-side validation rules
 */
public class JTextFieldValidatable extends JTextField implements Validatable
{
    private String displayName = "";
    private boolean required = DEFUALT_REQUIRED;
    private String errorMessage;
    private String mask = DEFUALT_MASK;
    private int minLength = DEFUALT_MIN_LENGTH;
    private int maxLength = DEFUALT_MAX_LENGTH;

    public JTextFieldValidatable()
    {

    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getMask()
    {
        return mask;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public int getMinLength()
    {
        return minLength;
    }

    public void setMinLength(int minLength)
    {
        this.minLength = minLength;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }
}
