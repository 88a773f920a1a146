package com.syveza.ajaxswing.laf.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon that shows another icon in a fixed 19x19 area.
 */
public class FrameIcon
implements Icon
{
    /**
     * Holds the icon to display.
     */
    private Icon icon;

    /**
     * Stores the values.
     *
     * @param newIcon the icon to display
     */
    public FrameIcon( final Icon newIcon )
    {
        // May be null. In that case paintIcon draws nothing while the icon still reports 19x19.
        this.icon = newIcon;
    }

    /**
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    public void paintIcon( final Component component, final Graphics graphics, final int i, final int j )
    {
        if( icon!=null )
        {
            // Images are scaled into the 19x19 box. Other icons paint at their own size and may
            // not fill or stay within it.
            if( icon instanceof ImageIcon )
            {
                /* Draw the image to the graphics object directly. */
                graphics.drawImage( ((ImageIcon) icon).getImage(), i, j, 19, 19, component );
            }
            else
                /* Let the icon paint itself to the graphics object. */
                icon.paintIcon( component, graphics, i, j );
        }
    }

    /**
     * Returns the fixed width of the icon.
     *
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth()
    {
        // Must match the 19 used in paintIcon and getIconHeight.
        return 19;
    }

    /**
     * Returns the fixed height of the icon.
     *
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight()
    {
        return 19;
    }
}
