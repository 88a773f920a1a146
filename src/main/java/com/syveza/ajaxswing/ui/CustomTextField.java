/*
 * Provides a plain JTextField subclass that adds no members.
 */
package com.syveza.ajaxswing.ui;

import javax.swing.JTextField;

public class CustomTextField extends JTextField
{

}
