package java.awt;

import sun.awt.CausedFocusEvent.Cause;

public class AWTMethods {
	/**
	 * The cause argument is accepted but not passed on.
	 */
	static int shouldNativelyFocusHeavyweight(Component heavyweight, Component descendant,
		    boolean temporary, boolean focusedWindowChangeAllowed, long time, Cause cause) {
		return KeyboardFocusManager.shouldNativelyFocusHeavyweight(heavyweight, descendant, temporary, focusedWindowChangeAllowed, time);
	}

	/**
	 * Always returns null, so callers must handle a null list.
	 */
	public static java.util.List<Image> getIconsImages(Window window) {
		return null;
	}

}
