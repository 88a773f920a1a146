/*
 * Draws a text string to the right of an embedded "3D" check box. When the box is ticked, it first
 * paints a white copy one pixel down and right, then the black text over it. The check box's
 * selection is the only store for the 3D flag: is3D and set3D read and write it directly. Ticking
 * the box only triggers a repaint.
 */
package com.syveza.ajaxswing.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** Example of custom component with custom properties
 */
public class CustomControl extends JComponent
{
    protected String text;
    protected JCheckBox chk3D;
    protected int offsetX = 50;
    
    public CustomControl()
    {
        chk3D = new JCheckBox("3D", true);
        chk3D.setText("3D");
        // The null layout lets the absolute bounds below stand. The box spans x 2 to 44, so the
        // default text offset of 50 keeps the text clear of it.
        setLayout(null);
        chk3D.setBounds(2, 3, 42, 14);
        add(chk3D);
        chk3D.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chk3D_actionPerformed(e);
            }
        });
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }       

    public boolean is3D()
    {
        return chk3D.isSelected();  
    }  

    public void set3D(boolean is3D)
    {
        chk3D.setSelected(is3D);
    }  

    public int getTextOffset()
    {
        return offsetX;
    }  

    public void setTextOffset(int offset)
    {
        this.offsetX = offset;
    }
    
    public JCheckBox getCheckBox()
    {
        return chk3D;
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        
        // The baseline is the font height less its descent plus 2; for height 16 and descent 4 it
        // is 14. setText must have been called first, since drawString rejects a null string.
        int offsetY = g.getFontMetrics().getHeight() - g.getFontMetrics().getDescent()+2;
        if ( chk3D.isSelected())
        {
            g.setColor(Color.white);
            // The white copy is drawn before the black one, so only its lower-right edge shows.
            g.drawString(text, offsetX + 1, offsetY + 1);
            g.setColor(Color.black);
        }
        g.drawString(text, offsetX + 0, offsetY);
    }

    public void chk3D_actionPerformed(ActionEvent e)
    {
        repaint();
    }    
}
