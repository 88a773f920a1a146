/*
 * Forwards a heavyweight-focus decision to KeyboardFocusManager within the java.awt package, and
 * offers a window icon lookup that never returns a list.
 */
package java.awt;

import java.awt.event.FocusEvent.Cause;

public class AWTMethods {
	static int shouldNativelyFocusHeavyweight(Component heavyweight, Component descendant,
		    boolean temporary, boolean focusedWindowChangeAllowed, long time, Cause cause) {
		// Every argument passes through unchanged, so the int result is exactly
		// KeyboardFocusManager's answer.
		return KeyboardFocusManager.shouldNativelyFocusHeavyweight(heavyweight, descendant, temporary, focusedWindowChangeAllowed, time, cause);
	}

	/**
	 * Always returns null, so callers must handle a null list.
	 */
	public static java.util.List<Image> getIconsImages(Window window) {
		return null;
	}

}
