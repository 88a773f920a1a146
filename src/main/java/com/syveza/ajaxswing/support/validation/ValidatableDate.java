/*
 * Adds string bounds to the client validation rules, with month/day/year defaults.
 */
package com.syveza.ajaxswing.support.validation;

public interface ValidatableDate extends Validatable
{

    public static final String DEFUALT_MIN_VALUE = "01/01/0000";
    public static final String DEFUALT_MAX_VALUE = "12/31/9999";
    
    String getMaxValue();

    String getMinValue();

}
