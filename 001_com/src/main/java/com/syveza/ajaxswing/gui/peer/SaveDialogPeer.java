package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.TraceMgr;

import java.awt.Dialog;

	/**
	 * Dialog peer that renders nothing on the client: show() and hide()
	 * only trace the call.
	 */
	public class SaveDialogPeer extends AjaxSwingDialogPeer
	{
		public SaveDialogPeer(Dialog target) {
			super(target);
		}
		
		/**
		 * super.show() is not called, so the inherited show logic never runs; hide() likewise.
		 */
		public void show()
		{
			TraceMgr.trace(this, "show (do nothing), t = " + Thread.currentThread());
		}
		public void hide()
		{
			TraceMgr.trace(this, "hide (do nothing), t = " + Thread.currentThread());
		}
	}
