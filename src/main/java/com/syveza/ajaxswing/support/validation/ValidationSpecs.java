/*
 * Holds the client-side validation rules of one field as plain mutable properties: a display name,
 * whether a value is required, an error message, a mask and a minimum and maximum length. Each
 * setter stores its argument as given, with no check or conversion. Each getter returns the stored
 * value unchanged.
 */
package com.syveza.ajaxswing.support.validation;

/**
 * This class allows to specify validation rules to be applied
 * on a client, see ComponentUtils.setValidationSpecs
 * 
 */

public class ValidationSpecs implements Validatable
{
    private String displayName = "";
    private boolean required = DEFUALT_REQUIRED;
    /**
     * Starts null, unlike the other fields, which start from an empty name or from the DEFUALT_
     * values.
     */
    private String errorMessage;
    private String mask = DEFUALT_MASK;
    private int minLength = DEFUALT_MIN_LENGTH;
    private int maxLength = DEFUALT_MAX_LENGTH;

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

    /**
     * @param mask one of the MASK_ names or a regular expression
     */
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
