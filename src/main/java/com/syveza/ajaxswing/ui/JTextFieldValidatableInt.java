/*
 * Provides a text field that also carries int bounds for client validation. Its defaults equal the
 * ValidatableInt default values.
 */
package com.syveza.ajaxswing.ui;

import com.syveza.ajaxswing.support.validation.ValidatableInt;

public class JTextFieldValidatableInt extends JTextFieldValidatable implements ValidatableInt
{

    private int maxValue = 999999999;
    private int minValue = -999999999;
    
    public JTextFieldValidatableInt()
    {

    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(int value)
    {
        maxValue = value;
    }
    
    public int getMinValue()
    {
        return minValue;
    }

    public void setMinValue(int value)
    {
        minValue = value;
    }

    /**
     * Empty or null text yields 0. Any other text goes to Integer.parseInt, which throws
     * NumberFormatException for non-numeric text.
     */
    public int getIntValue()
    {
        if ( getText() != null && getText().length() != 0 ) 
            return Integer.parseInt( getText() );
        else
            return 0;
    }
    
}
