/*
 * Paints a solid two-pixel border in the UI default "FrameBorder.color", or gray when that key is
 * unset, and reports two-pixel insets on every side to match.
 */
package com.syveza.ajaxswing.laf.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Border of frames, dialogs and internal frames: two pixels in the colour the theme puts under
 * "FrameBorder.color".
 */
public class FrameBorder
extends AbstractBorder
implements UIResource
{
    private static final int THICKNESS = 2;

    public void paintBorder( final Component component, final Graphics graphics, final int x, final int y, final int width, final int height )
    {
        Color color = UIManager.getColor( "FrameBorder.color" );
        graphics.setColor( color != null ? color : Color.gray );
        for( int i = 0; i < THICKNESS; i++ )
        {
            // Each pass draws a rectangle one pixel further in; for width 100, the first spans x
            // to x+99 and the second x+1 to x+98.
            graphics.drawRect( x + i, y + i, width - 2 * i - 1, height - 2 * i - 1 );
        }
    }

    public Insets getBorderInsets( final Component component, final Insets insets )
    {
        // The caller's Insets object is filled in and returned rather than a new one.
        insets.set( THICKNESS, THICKNESS, THICKNESS, THICKNESS );
        return insets;
    }
}
