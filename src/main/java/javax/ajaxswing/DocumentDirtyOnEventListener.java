/*
 * Marks one text field dirty on the HTML page of whatever ClientAgent is current when each
 * document callback runs. Inserts, removals and attribute changes all make the same call, and the
 * event's contents are never read.
 */
package javax.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to document updates and sets the
 * document based component to be dirty.
 */
public class DocumentDirtyOnEventListener implements DocumentListener {

  /**
   * The field the listener was built for, not necessarily the event's document owner.
   */
  private final JTextField comp;

  public DocumentDirtyOnEventListener(JTextField comp) {
    this.comp = comp;
  }
  
  @Override
  public void insertUpdate(DocumentEvent e) {
    ClientAgent.getCurrentInstance().getHTMLPage().setComponentDirty(comp,true);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    ClientAgent.getCurrentInstance().getHTMLPage().setComponentDirty(comp,true);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    ClientAgent.getCurrentInstance().getHTMLPage().setComponentDirty(comp,true);
  }

}
