/*
 * Shared peer for text fields and text areas: subclasses supply a JTextComponent delegate and this
 * class forwards text, editability, selection and caret calls to it. The constructor copies the
 * AWT TextComponent's current text into the delegate. Event filtering, character bounds, index
 * lookup and input methods return fixed values.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.im.InputMethodRequests;
import java.awt.peer.TextComponentPeer;

import javax.swing.text.JTextComponent;

public class AjaxSwingTextComponentPeer extends AjaxSwingComponentPeer implements TextComponentPeer
{
    /**
     * Delegate text component, shared by the text field and text area peers.
     */
    JTextComponent textComponent;

    public AjaxSwingTextComponentPeer(Component target){
        super(target);
        // The cast holds only when createDelegate returns a JTextComponent, as both subclasses'
        // delegates do.
        textComponent = (JTextComponent)getDelegateComponent();

        if (target instanceof TextComponent){
            // Only an AWT TextComponent target has text to copy; other targets start empty.
            textComponent.setText(((TextComponent)target).getText());
        }
    }

    public void setEditable(boolean editable)
    {
        textComponent.setEditable(editable);
    }

    public String getText()
    {
        return textComponent.getText();
    }

    public void setText(String txt)
    {
        textComponent.setText(txt);
    }

    public int getSelectionStart()
    {
        return textComponent.getSelectionStart();
    }

    public int getSelectionEnd()
    {
        return textComponent.getSelectionEnd();
    }

    public void select(int selStart, int selEnd)
    {
        // JTextComponent.select clamps positions: with text of at least five characters, select(5,
        // 2) sets the end to the start and gives an empty selection at 5.
        textComponent.select(selStart,selEnd);
    }
    public void setCaretPosition(int pos)
    {
        textComponent.setCaretPosition(pos);
    }
    public int getCaretPosition()
    {
        return textComponent.getCaretPosition();
    }

    public long filterEvents(long mask)
    {
        // Always 0, whatever mask is passed.
        return 0;
    }
    public java.awt.Rectangle getCharacterBounds(int i){
        // A fixed 1x1 rectangle at the origin, whatever index is asked for.
        return new Rectangle(1,1);
    }
    public int getIndexAtPoint(int x, int y){
        // Always index 0, whatever the point.
        return 0;
    }
	public boolean isFocusable()
	{
		return true;
	}
	public InputMethodRequests getInputMethodRequests()
	{
		// Null reports that no input method requests are supported.
		return null;
	}
}
