package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.rendering.Document;

/**
 * Helper interface used in conjunction with Document.emulateAction method. All component
 * classes that want to how the %keypresses and %mousepresses must implement this interface.
 * 
 */

public interface ActionEmulator {
	/**
	 * The virtual keypress emulator, e.g. emulates keypresses on the focused component
	 * The %actionData will generally describe the lightweigh keypress, e.g. is it Enter or Escape,
	 * and a lightweight click, e.g. is it first or second left click in double-click sequence.
	 * 
	 * The return value indicates whether the action has been handled.
	 * 
	 * @param doc the document that contains the component being operated on.
	 * @param actionData the action information
	 * @return true if the action has been handled by the component, or if the action has been manually dispatched
	 * to the AWT event queue
	 * @throws Exception any exception
	 */
	boolean emulateAction(Document doc, ActionData actionData) throws Exception;
}
