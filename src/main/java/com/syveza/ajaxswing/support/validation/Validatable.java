/*
 * Names the fields that client validation rules read, plus mask keywords and defaults. The int,
 * float, date and string interfaces extend it, and ComponentUtils stores an instance under a
 * client property. Each mask constant is a short keyword string that getMask can return.
 */
package com.syveza.ajaxswing.support.validation;

/**
 * This interface allows to specify validation rules to be applied
 * on a client
 * 
 * 
 */

public interface Validatable
{
    public static final boolean DEFUALT_REQUIRED = false;
    /**
     * The length defaults share the value -1, and the mask default is an empty string.
     */
    public static final int DEFUALT_MIN_LENGTH = -1;
    public static final int DEFUALT_MAX_LENGTH = -1;
    public static final String DEFUALT_MASK = "";
    public static final String MASK_EMAIL = "email";
    public static final String MASK_TELEPHONE = "tel";
    public static final String MASK_ZIP_CODE = "zip";
    public static final String MASK_MONEY = "money";
    public static final String MASK_CREDIT_CARD = "creditcard";
    public static final String MASK_POSTAL_ZIP = "postalzip";
    public static final String MASK_POSTAL_CODE = "pc";

    public String getDisplayName();

    public boolean isRequired();

    public String getErrorMessage();

    public String getMask();

    public int getMinLength();
    public int getMaxLength();
}
