/*
 * A text field that keeps its validation rules in a ValidationSpecs object of its own and forwards
 * every Validatable getter and setter to it. Its rules therefore start from that object's
 * defaults.
 */
package com.syveza.ajaxswing.ui;

import com.syveza.ajaxswing.support.validation.Validatable;
import com.syveza.ajaxswing.support.validation.ValidationSpecs;

import javax.swing.JTextField;

/**
 * Text field that carries its own client-side validation rules
 */
public class JTextFieldValidatable extends JTextField implements Validatable
{
    /**
     * Created with the field and never replaced or handed out, so each field has its own rules and
     * they change only through the setters below.
     */
    private ValidationSpecs specs = new ValidationSpecs();

    public JTextFieldValidatable()
    {

    }

    public String getDisplayName() { return specs.getDisplayName(); }

    public void setDisplayName(String displayName) { specs.setDisplayName(displayName); }

    public boolean isRequired() { return specs.isRequired(); }

    public void setRequired(boolean required) { specs.setRequired(required); }

    public String getErrorMessage() { return specs.getErrorMessage(); }

    public void setErrorMessage(String errorMessage) { specs.setErrorMessage(errorMessage); }

    public String getMask() { return specs.getMask(); }

    public void setMask(String mask) { specs.setMask(mask); }

    public int getMinLength() { return specs.getMinLength(); }

    public void setMinLength(int minLength) { specs.setMinLength(minLength); }

    public int getMaxLength() { return specs.getMaxLength(); }

    public void setMaxLength(int maxLength) { specs.setMaxLength(maxLength); }
}
