package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.TraceMgr;

import java.awt.Dialog;

/**
 * Peer for dialogs (i.e. SaveDialogs) that may be created while a form
 * shows for the first time; showing and hiding them does nothing.
 */
public class SaveDialogPeer extends AjaxSwingDialogPeer {

    public SaveDialogPeer(Dialog target) {
        super(target);
    }

    /**
     * Neither method calls super, so the UI manager never shows or hides these dialogs.
     */
    @Override
    public void show() {
        // do nothing
        TraceMgr.trace(this, "show (do nothing), t = " + Thread.currentThread());
    }
    
    @Override
    public void hide() {
        // do nothing
        TraceMgr.trace(this, "hide (do nothing), t = " + Thread.currentThread());
    }
}
