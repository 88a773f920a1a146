package com.syveza.ajaxswing.support.validation;

/**
 * This class allows to specify numeric validation rules to be applied
 * on a client
 * 
 * 
 */

public class IntSpecs extends ValidationSpecs implements ValidatableInt
{
    /**
     * Both bounds start at 0, not at the ValidatableInt DEFUALT_ values. Min and max are not
     * checked against each other.
     */
    private int maxValue;
    private int minValue;

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;            
    }
}
