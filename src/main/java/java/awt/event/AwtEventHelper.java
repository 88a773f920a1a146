package java.awt.event;

/**
 * Placed in package java.awt.event so it can read protected members of AWT events.
 */
public class AwtEventHelper {

	/**
	 * The object that invokeAndWait waits on until the event has been dispatched, or null for
	 * events posted by invokeLater.
	 */
	public static Object getInvocationEventNotifier(InvocationEvent event) {
		return event.notifier;
	}
}
