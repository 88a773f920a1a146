/*
 * Keeps the focused window and the focus owner in two plain fields: each getter returns what its
 * setter last stored, or null before any set. clearGlobalFocusOwner resets only the owner. The
 * constructor passes the focus manager to the superclass, then traces that the peer is
 * initialized.
 */
package sun.awt;

import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class AjaxSwingKeyboardFocusManagerPeerImpl extends KeyboardFocusManagerPeerImpl {
  
  /**
   * Set only through setCurrentFocusedWindow; clearGlobalFocusOwner does not reset it.
   */
  protected Window  currentFocusedWindow;
  protected Component  currentFocusOwner;

  public AjaxSwingKeyboardFocusManagerPeerImpl(KeyboardFocusManager focusManager) {
    super(focusManager);
    TraceMgr.trace(this,"initialized");
  }

  @Override
  public void clearGlobalFocusOwner(Window window) {
    // Only the focus owner is cleared; the focused window and the window argument are left
    // untouched.
    currentFocusOwner = null;
  }
  
  @Override
  public Window getCurrentFocusedWindow() {
    return currentFocusedWindow;
  }

  @Override
  public void setCurrentFocusedWindow(Window window) {
    this.currentFocusedWindow = window;
  }

  @Override
  public Component getCurrentFocusOwner() {
    return currentFocusOwner;
  }

  @Override
  public void setCurrentFocusOwner(Component component) {
    this.currentFocusOwner = component;
  }

}
