/*
 * Builds a modal dialog with no owner frame. A JSplitPane holds a button on the left and, on the
 * right, a scroll pane around a panel with a large button.
 */
package com.syveza.ajaxswing.ui;

import com.syveza.core.GUIUtilities;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/** Another example of dialog - which contains JSplitPane.
 */
public class SplitPaneDialog extends JDialog
{
    public SplitPaneDialog() 
    {
        super((Frame)null, "Split Pane Test", true);
        
        JButton left = new JButton("LEFT BUTTON");
        
        JButton right = new JButton("RIGHT BUTTON");
        
        // At 300 by 300 the button is taller than the 200-pixel dialog, so the scroll pane has
        // content to scroll.
        right.setPreferredSize(new Dimension(300, 300));

        JPanel rightPanel = new JPanel();
        rightPanel.add(right);
        
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(rightPanel);
        
        JSplitPane splitPane = new JSplitPane();

        splitPane.setLeftComponent(left);
        splitPane.setRightComponent(scroll);
        
        getContentPane().add(splitPane);

        setSize(400, 200);
        
        // This call comes after setSize, so any use it makes of the window's size sees 400 by 200.
        GUIUtilities.centerWindow(this);
    }
}
