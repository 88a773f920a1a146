package java.awt;

import java.awt.dnd.AjaxSwingDndSupport;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Produces the events a native window system would deliver for the user's actions in the
 * browser: focus changes, mouse clicks, wheel turns, drags and typed keys. Placed in package
 * java.awt so it can use the package-private focus support of AWT.
 */
public class NativeEmulator {

	/**
	 * What a native peer does when a component asks for the focus: the focus manager approves
	 * the request, then the focus events are posted to the event queue of the caller.
	 */
	public static boolean emulateFocusNative(Component lightweightChild) {
		Component heavyweight = lightweightChild;
		while (heavyweight != null && heavyweight.isLightweight()) {
			heavyweight = heavyweight.getParent();
		}
		if (heavyweight == null) {
			return false;
		}
		long time = EventQueue.isDispatchThread() ? Toolkit.getEventQueue().getMostRecentKeyEventTime()
			: System.currentTimeMillis();
		int result = AWTMethods.shouldNativelyFocusHeavyweight(heavyweight, lightweightChild, false, true,
			time, FocusEvent.Cause.UNKNOWN);
		if (result == KeyboardFocusManager.SNFH_FAILURE) {
			return false;
		}
		if (result == KeyboardFocusManager.SNFH_SUCCESS_PROCEED) {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getNativeFocusOwner();
			if (owner != null && !owner.isDisplayable()) {
				owner = null;
			}
			EventQueue queue = Toolkit.getEventQueue();
			if (owner != null) {
				queue.postEvent(new FocusEvent(owner, FocusEvent.FOCUS_LOST, false, lightweightChild, FocusEvent.Cause.UNKNOWN));
			}
			queue.postEvent(new FocusEvent(lightweightChild, FocusEvent.FOCUS_GAINED, false, owner, FocusEvent.Cause.UNKNOWN));
		}
		return true;
	}

	/**
	 * Moves the focus to the component as a click on it would, before the caller goes on: the focus
	 * manager handles the focus gained event at once, where a request would be handled after the
	 * event being dispatched.
	 */
	public static void emulateFocus(Component comp) {
		if (!comp.isFocusOwner()) {
			comp.dispatchEvent(new FocusEvent(comp, FocusEvent.FOCUS_GAINED, false, null, FocusEvent.Cause.MOUSE_EVENT));
		}
	}

	public static void emulateMouseEnter(Component comp, Point point) {
		dispatchMouseEvent(comp, MouseEvent.MOUSE_ENTERED, point, 0, 0, MouseEvent.NOBUTTON);
		dispatchMouseEvent(comp, MouseEvent.MOUSE_MOVED, point, 0, 0, MouseEvent.NOBUTTON);
	}

	public static void mouseLeftClick(Component comp, Point point, int clickCount, int modifiers) {
		for (int i = 1; i <= clickCount; i++) {
			click(comp, point, i, modifiers, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		}
	}

	public static void mouseRightClick(Component comp, Point point, int modifiers) {
		click(comp, point, 1, modifiers, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
	}

	/**
	 * Turns the wheel over the component; a component that does not take wheel events passes them
	 * on to the nearest ancestor that does, such as its scroll pane.
	 */
	public static void mouseWheel(Component comp, Point point, int rotation, int modifiers) {
		comp.dispatchEvent(new MouseWheelEvent(comp, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiers,
			point.x, point.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation));
	}

	/**
	 * Drags from a point of the source to a point of the target: through the drag and drop support
	 * when the source is a drag source, else as a press, a drag and a release of the left button.
	 */
	public static void mouseDragAndDrop(Component source, Component target, Point startPoint, Point targetPoint, int modifiers) {
		if (!AjaxSwingDndSupport.doDragAndDrop(source, target, startPoint, targetPoint)) {
			return;
		}
		Point end = SwingUtilities.convertPoint(target, targetPoint, source);
		int down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
		dispatchMouseEvent(source, MouseEvent.MOUSE_PRESSED, startPoint, down, 1, MouseEvent.BUTTON1);
		dispatchMouseEvent(source, MouseEvent.MOUSE_DRAGGED, end, down, 0, MouseEvent.BUTTON1);
		dispatchMouseEvent(source, MouseEvent.MOUSE_RELEASED, end, modifiers, 1, MouseEvent.BUTTON1);
	}

	/**
	 * Presses and releases a key on the component, with the typed character where the key has one.
	 */
	public static void keypress(Component comp, int modifiers, int keyCode) {
		keypress(comp, modifiers, keyCode, getKeyChar(keyCode, (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0));
	}

	private static void keypress(Component comp, int modifiers, int keyCode, char keyChar) {
		dispatchKeyEvent(comp, KeyEvent.KEY_PRESSED, modifiers, keyCode, keyChar);
		if (keyChar != KeyEvent.CHAR_UNDEFINED) {
			dispatchKeyEvent(comp, KeyEvent.KEY_TYPED, modifiers, KeyEvent.VK_UNDEFINED, keyChar);
		}
		dispatchKeyEvent(comp, KeyEvent.KEY_RELEASED, modifiers, keyCode, keyChar);
	}

	/**
	 * Turns the text the component showed into the new text as typing would: the caret goes to the
	 * end, back space removes what differs, then the rest of the new text is typed.
	 */
	public static void typeText(Component comp, String newText, String oldText) {
		int common = 0;
		while (common < newText.length() && common < oldText.length() && newText.charAt(common) == oldText.charAt(common)) {
			common++;
		}
		if (comp instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) comp;
			text.setCaretPosition(text.getDocument().getLength());
		}
		for (int i = common; i < oldText.length(); i++) {
			keypress(comp, 0, KeyEvent.VK_BACK_SPACE);
		}
		for (int i = common; i < newText.length(); i++) {
			char c = newText.charAt(i);
			keypress(comp, Character.isUpperCase(c) ? InputEvent.SHIFT_DOWN_MASK : 0, KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
	}

	private static void click(Component comp, Point point, int clickCount, int modifiers, int button, int buttonMask) {
		dispatchMouseEvent(comp, MouseEvent.MOUSE_PRESSED, point, modifiers | buttonMask, clickCount, button);
		dispatchMouseEvent(comp, MouseEvent.MOUSE_RELEASED, point, modifiers, clickCount, button);
		dispatchMouseEvent(comp, MouseEvent.MOUSE_CLICKED, point, modifiers, clickCount, button);
	}

	private static void dispatchMouseEvent(Component comp, int id, Point point, int modifiers, int clickCount, int button) {
		boolean popupTrigger = id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3;
		comp.dispatchEvent(new MouseEvent(comp, id, System.currentTimeMillis(), modifiers, point.x, point.y,
			clickCount, popupTrigger, button));
	}

	/**
	 * Key events go to the component itself, whichever component the focus manager sees as owner.
	 */
	private static void dispatchKeyEvent(Component comp, int id, int modifiers, int keyCode, char keyChar) {
		KeyEvent e = new KeyEvent(comp, id, System.currentTimeMillis(), modifiers, keyCode, keyChar);
		((AWTEvent) e).focusManagerIsDispatching = true;
		comp.dispatchEvent(e);
	}

	private static char getKeyChar(int keyCode, boolean shift) {
		if (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) {
			return (char) (shift ? keyCode : Character.toLowerCase(keyCode));
		}
		if ((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) || keyCode == KeyEvent.VK_SPACE) {
			return (char) keyCode;
		}
		switch (keyCode) {
			case KeyEvent.VK_ENTER: return '\n';
			case KeyEvent.VK_BACK_SPACE: return '\b';
			case KeyEvent.VK_TAB: return '\t';
			case KeyEvent.VK_ESCAPE: return (char) 27;
			case KeyEvent.VK_DELETE: return (char) 127;
			default: return KeyEvent.CHAR_UNDEFINED;
		}
	}
}
