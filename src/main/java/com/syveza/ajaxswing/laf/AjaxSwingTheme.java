package com.syveza.ajaxswing.laf;

import javax.swing.plaf.metal.OceanTheme;

/**
 * Metal theme of the program, based on the Ocean theme.
 */
public class AjaxSwingTheme extends OceanTheme {

    public String getName() {
        return "AjaxSwing";
    }
}
