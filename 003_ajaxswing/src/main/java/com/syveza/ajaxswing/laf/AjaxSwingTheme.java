package com.syveza.ajaxswing.laf;

import javax.swing.UIManager;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Metal theme of AjaxSwing, based on the Ocean theme. Besides the colours the Metal look and feel
 * asks for, a theme puts its own defaults into the UIManager when it is installed.
 */
public class AjaxSwingTheme extends OceanTheme {

    public AjaxSwingTheme() {
        super();
    }

    public String getName() {
        return "AjaxSwing";
    }

    /**
     * Puts the theme's extra defaults into the UIManager, here the colour of the window borders.
     */
    public void installDefaults() {
        UIManager.put("FrameBorder.color", getSecondary1());
    }
}
