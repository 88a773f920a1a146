/*
 * TextArea peer with a JTextArea delegate: inserts and range replacements are forwarded to it, and
 * the older insertText, replaceText, preferredSize and minimumSize forms call the newer methods.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.peer.TextAreaPeer;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class AjaxSwingTextAreaPeer extends AjaxSwingTextComponentPeer implements TextAreaPeer
{
    protected JTextArea textArea;

    public AjaxSwingTextAreaPeer(Component target)
    {
        super(target);
        // The cast holds because createDelegate returns a JTextArea.
        textArea = (JTextArea) getDelegateComponent(); // set through the constructor
    }

    public JComponent createDelegate()
    {
        return new JTextArea();
    }

    public void insert(String string, int value)
    {
        textArea.insert(string, value);
    }

    public void replaceRange(String string, int start, int end)
    {
        // Replaces from start inclusive to end exclusive, so replaceRange("J", 0, 1) on "hello"
        // gives "Jello"; invalid positions make JTextArea throw IllegalArgumentException.
        textArea.replaceRange(string, start, end);
    }

    public void insertText(String txt, int pos)
    {
        insert(txt,pos);
    }

    public void replaceText(String txt, int start, int end){
        replaceRange(txt, start, end);
    }

    public Dimension preferredSize(int rows, int cols)
    {
        return getPreferredSize(rows, cols);
    }
    public Dimension minimumSize(int rows, int cols)
    {
        return getMinimumSize(rows, cols);
    }


    public Dimension getPreferredSize(int rows, int columns)
    {
        // The rows and columns stay set on the delegate after the call, so later size queries use
        // them too.
        textArea.setRows(rows);
        textArea.setColumns(columns);
        return textArea.getPreferredSize();
    }

    public Dimension getMinimumSize(int rows, int columns)
    {
        textArea.setRows(rows);
        textArea.setColumns(columns);
        return textArea.getMinimumSize();
    }

}
