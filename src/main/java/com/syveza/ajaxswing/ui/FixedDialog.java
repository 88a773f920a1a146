package com.syveza.ajaxswing.ui;

import com.syveza.core.GUIUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Example of a dialog that cannot be closed from its title bar; only its OK button closes it.
 * In the browser, CustomControlProcessor intercepts the window's "close" action.
 */
public class FixedDialog extends JDialog
{
    public FixedDialog()
    {
        super((Frame)null, "Fixed Dialog", true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);

        getContentPane().add(new JLabel("This dialog ignores the close button", JLabel.CENTER), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        setSize(300, 120);

        GUIUtilities.centerWindow(this);
    }
}
