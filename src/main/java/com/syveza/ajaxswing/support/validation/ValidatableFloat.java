/*
 * Adds float bounds to the client validation rules, with default limits.
 */
package com.syveza.ajaxswing.support.validation;

public interface ValidatableFloat extends Validatable
{

    public static final float DEFUALT_MIN_VALUE = -1000000000f;
    public static final float DEFUALT_MAX_VALUE = 1000000000f;
    
    float getMaxValue();

    float getMinValue();

}
