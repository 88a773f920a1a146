/*
 * Adds int bounds to the client validation rules, with default limits.
 */
package com.syveza.ajaxswing.support.validation;

public interface ValidatableInt extends Validatable
{

    public static final int DEFUALT_MIN_VALUE = -999999999;
    public static final int DEFUALT_MAX_VALUE = 999999999;
    
    int getMaxValue();

    int getMinValue();

}
