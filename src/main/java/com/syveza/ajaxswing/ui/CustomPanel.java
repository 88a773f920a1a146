/*
 * Provides an empty JPanel subclass with no behavior of its own.
 */
package com.syveza.ajaxswing.ui;

import javax.swing.JPanel;

public class CustomPanel extends JPanel
{
    public CustomPanel()
    {
    }
}
