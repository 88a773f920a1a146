/*
 * Stands in as the AWT keyboard focus peer by keeping the focused window and focus owner in fields
 * rather than in a native toolkit, so focus reads return whatever was last stored through the
 * setters.
 */
package sun.awt;

import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.peer.KeyboardFocusManagerPeer;

/**
 * Holds focus state in plain fields; the setters store any value, null included, without checks.
 */
public class AjaxSwingKeyboardFocusManagerPeerImpl implements KeyboardFocusManagerPeer{

    protected Window currentFocusedWindow;
    protected Component currentFocusOwner;
    protected KeyboardFocusManager manager;
    
    /**
     * Leaves manager null.
     */
    public AjaxSwingKeyboardFocusManagerPeerImpl(){
        this(null);
    }
    
    public AjaxSwingKeyboardFocusManagerPeerImpl(KeyboardFocusManager manager){
        this.manager = manager;
        
        // Both constructors reach this trace, since the no-argument one delegates here with a null
        // manager.
        TraceMgr.trace(this,"initialized");
    }
    
    @Override
    public void clearGlobalFocusOwner(Window w) {            
        // Only the owner is cleared; currentFocusedWindow keeps its value, so the window still
        // reads as focused with no owner.
        this.currentFocusOwner = null;
    }

    public Window getCurrentFocusedWindow() {
        return currentFocusedWindow;
    }

    public void setCurrentFocusedWindow(Window currentFocusedWindow) {
        this.currentFocusedWindow = currentFocusedWindow;
    }

    public Component getCurrentFocusOwner() {
        return currentFocusOwner;
    }

    public void setCurrentFocusOwner(Component currentFocusOwner) {
        this.currentFocusOwner = currentFocusOwner;
    }
    
}
