/*
 * Holds one fixed text value for a table or list cell.
 */
package com.syveza.ajaxswing.ui;

/**
 * Custom cell value class
 * 
 *
 */
public class CellValue
{
    String text;
    
    public CellValue(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
