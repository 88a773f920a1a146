package javax.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgent;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to checkbox state changes and sets the
 * component to be dirty. This will cause the Ajax
 * refresh to also pickup the check box's changed
 * state.
 */
public class CheckBoxDirtyOnEventListener implements ChangeListener {

  private final JToggleButton comp;

  public CheckBoxDirtyOnEventListener(JToggleButton comp) {
    this.comp = comp;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Runs on every button model change, such as rollover or press, not just selection, so each of
    // those marks the box dirty.
    ClientAgent.getCurrentInstance().getHTMLPage().setComponentDirty(this.comp,true);
  }
  
}
