/*
 * Supplies flat check box and radio button icons drawn in the current Metal theme's colours. Each
 * getter creates one ToggleIcon on its first call and hands that same instance to every button
 * after. The icon keeps no button state: on each paint it reads the pressed, armed, enabled and
 * selected flags from the model of the button being painted.
 */
package com.syveza.ajaxswing.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Flat check box and radio button icons in the colours of the current Metal theme, without the
 * gradients of the Ocean theme.
 */
public class AjaxSwingIconFactory {

    private static final int SIZE = 13;

    private static Icon checkBoxIcon;

    private static Icon radioButtonIcon;

    public static Icon getCheckBoxIcon() {
        if (checkBoxIcon == null) {
            checkBoxIcon = new ToggleIcon(false);
        }
        return checkBoxIcon;
    }

    public static Icon getRadioButtonIcon() {
        if (radioButtonIcon == null) {
            radioButtonIcon = new ToggleIcon(true);
        }
        return radioButtonIcon;
    }

    /**
     * A box with a tick, or a circle with a dot, drawn from the button's model.
     */
    private static class ToggleIcon implements Icon, UIResource, Serializable {

        private final boolean round;

        ToggleIcon(boolean round) {
            this.round = round;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The cast means the icon can only paint AbstractButton components; any other
            // component throws ClassCastException here.
            ButtonModel model = ((AbstractButton) c).getModel();
            boolean enabled = model.isEnabled();
            // The darker shadow fill shows only while the button is both pressed and armed, that
            // is while the mouse is held down over it.
            g.setColor(model.isPressed() && model.isArmed() ? MetalLookAndFeel.getControlShadow()
                : MetalLookAndFeel.getControlHighlight());
            if (round) {
                // A 12-pixel shape drawn from x reaches x+12, so the fill and the outline both fit
                // in the 13-pixel icon.
                g.fillOval(x, y, SIZE - 1, SIZE - 1);
            } else {
                g.fillRect(x, y, SIZE - 1, SIZE - 1);
            }
            g.setColor(enabled ? MetalLookAndFeel.getControlDarkShadow() : MetalLookAndFeel.getControlDisabled());
            if (round) {
                g.drawOval(x, y, SIZE - 1, SIZE - 1);
            } else {
                g.drawRect(x, y, SIZE - 1, SIZE - 1);
            }
            if (model.isSelected()) {
                g.setColor(enabled ? MetalLookAndFeel.getControlInfo() : MetalLookAndFeel.getControlDisabled());
                if (round) {
                    // With SIZE 13 the dot is 7 pixels wide, from x+3 to x+10, centred inside the
                    // circle.
                    g.fillOval(x + 3, y + 3, SIZE - 6, SIZE - 6);
                } else {
                    // The tick is drawn twice, the second pass one pixel lower, making a two-pixel
                    // stroke: down from (3,5) to (5,7), then up to (9,3).
                    for (int i = 0; i < 2; i++) {
                        g.drawLine(x + 3, y + 5 + i, x + 5, y + 7 + i);
                        g.drawLine(x + 5, y + 7 + i, x + 9, y + 3 + i);
                    }
                }
            }
        }

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }
    }
}
