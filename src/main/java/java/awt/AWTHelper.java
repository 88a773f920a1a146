/*
 * Static bridge placed in the java.awt package so other code can reach package-private AWT state:
 * layout slots, GridBag sizes, listener fields, colours, fonts, peers and the dispatch thread of
 * an EventQueue. It also scopes AWT per client agent: getTreeLock returns the agent's thread group
 * as the lock, setPrimeThread hands a thread to the group that runs a queue's dispatch thread, and
 * installAgentFocusManager keeps focus state from crossing agents. Constructing an instance
 * records it as the shared instance, whose assertEventQueueInitialized hook setPrimeThread calls
 * first.
 */
package java.awt;

import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.AjaxSwingThreadGroup;

import java.awt.event.MouseListener;

import sun.awt.AppContext;

public class AWTHelper {

	/**
	 * Set by the most recent constructor call; while it is null, setPrimeThread skips the hook.
	 */
	protected static AWTHelper instance = null;
	
	public AWTHelper () {
		instance = this;
	}
	
	public AWTHelper getInstance() {
		return instance;
	}
	
	/**
	 * Empty here; a subclass can override it, since setPrimeThread calls it through the
	 * last-constructed instance.
	 */
	public void assertEventQueueInitialized(EventQueue queue) {
		
	}

	/**
	 * The tree lock of the client agent that owns the calling thread: its thread group, so that
	 * agents sharing a JVM do not wait for each other's component trees. Threads outside any
	 * agent share the lock of AWT. Called by the patched Component.getTreeLock.
	 */
	public static Object getTreeLock(Object awtLock) {
		// Walks from the thread's group up through its parents, so a thread in a group nested
		// below an agent group still gets that agent's lock; the first agent group met wins.
		for (ThreadGroup group = Thread.currentThread().getThreadGroup(); group != null; group = group.getParent()) {
			if (group instanceof AjaxSwingThreadGroup)
				return group;
		}
		return awtLock;
	}

	/**
	 * Matches the position string with equals, so a null string throws NullPointerException; an
	 * unknown string or an empty slot gives null.
	 */
	public static java.awt.Component getBorderLayoutComponent(
		BorderLayout	layout, String string)
	{
		if (string.equals(BorderLayout.NORTH))
			return layout.north;
	
		if (string.equals(BorderLayout.SOUTH))
			return layout.south;
	
		if (string.equals(BorderLayout.CENTER))
			return layout.center;
	
		if (string.equals(BorderLayout.WEST))
			return layout.west;
	
		if (string.equals(BorderLayout.EAST))
			return layout.east;
	
		return null;
	}
	
	public static java.awt.Dimension getGridBagLayoutSize(
		GridBagLayout layout, Container parent)
	{
		// Layout info is computed for the preferred size, so the result is the grid's preferred
		// width and height, not its current bounds.
		GridBagLayoutInfo info = layout.GetLayoutInfo(parent, GridBagLayout.PREFERREDSIZE);
		return new java.awt.Dimension(info.width, info.height);
	}

	public static EventDispatchThread getDispatchThread ( EventQueue queue )
    {
      return queue.getDispatchThread();
    }

    public static boolean isDispatchThread(Thread thread) {
        return (thread instanceof EventDispatchThread);
    }

    /**
     * Does nothing when the queue has no dispatch thread, it has ended, or it is already
     * interrupted; otherwise it only sets the interrupt flag and does not wait.
     */
    public static void stopDispatching(EventQueue queue) {
        if (queue.getDispatchThread() == null ||
            ! queue.getDispatchThread().isAlive() ||
            queue.getDispatchThread().isInterrupted())
            return;
        queue.getDispatchThread().interrupt();
    }

    /**
     * Counts 1 for any non-null listener field, even one holding several multicast listeners, so
     * the result is only 0 or 1.
     */
    public static int getItemListenersCount(Checkbox comp) {
        return comp.itemListener != null ? 1 : 0;
    }
    
	public static int getItemListenersCount(Choice comp) {
		return comp.itemListener != null ? 1 : 0;
	}
    
	public static int getItemListenersCount(List comp) {
		return comp.itemListener != null ? 1 : 0;
	}
    
    public static void invalidateTree(Container cont) {
        cont.invalidateTree();
    }
    
    public static void validateTree(Container cont) {
        cont.validateTree();
    }
    
    public static MouseListener getMouseListener(Component comp) {
        return comp.mouseListener;
    }

    /**
     * As AWTEventMulticaster.add nests them, two listeners make one multicaster of plain listeners
     * and give false, while a third nests a multicaster on one side and gives true.
     */
    public static boolean hasMoreThenTwoMouseListeners(Component comp) {
        if (comp.mouseListener == null)
            return false;
        if (!(comp.mouseListener instanceof AWTEventMulticaster))
            return false;
        AWTEventMulticaster mc = (AWTEventMulticaster)comp.mouseListener;
        if ((mc.a instanceof AWTEventMulticaster) ||
            (mc.b instanceof AWTEventMulticaster))
        {
            return true;
        }
        return false;
    }

    public static void setPrimeThread(
		EventQueue queue, AjaxSwingThread thread)
    {
        if (instance != null)
            instance.assertEventQueueInitialized(queue);
        // The cast expects the dispatch thread to run in an AjaxSwingThreadGroup; any other group
        // throws ClassCastException. With no dispatch thread nothing is set.
        if (queue.getDispatchThread() != null)
        {
            ThreadGroup group = queue.getDispatchThread().getThreadGroup();
            ((AjaxSwingThreadGroup)group).setPrimeThread(thread);
        }
    }

    /**
     * Any thread that is not an event dispatch thread gives null.
     */
    public static EventQueue getEventQueue(Thread thread) {
        if (thread instanceof EventDispatchThread) {
            EventDispatchThread dispatchThread = (EventDispatchThread)thread;
            return dispatchThread.getEventQueue();
        }
        return null;
    }

	public static java.awt.peer.ComponentPeer getPeer(Component component) {
		return component.peer;
	}

	public static void initDispatchThread(EventQueue queue) {
		queue.initDispatchThread();
	}

    public static boolean isRecursivelyVisible(Component component) {
        return component.isRecursivelyVisible();
    }
    
    /**
     * These read the fields directly, so they give null where the component has no value of its
     * own, unlike the getters, which fall back to the parent's.
     */
    public static Color getForeground(Component component) {
        return component.foreground;
    }

    public static Color getBackground(Component component) {
        return component.background;
    }

    public static Font getFont(Component component) {
        return component.font;
    }

    public static void setGlobalFocusOwner(Component component) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalFocusOwner(component);
    }

    /**
     * Gives the calling thread's AppContext, an agent's, its own focus manager. Focus state is
     * global to the JVM, and the JDK hands a change of what another AppContext holds to that
     * context's event thread and waits for it; the agent's manager drops what another agent
     * holds instead, so that no agent waits on another's busy or ended event thread.
     */
    public static void installAgentFocusManager() {
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            public boolean dispatchEvent(AWTEvent e) {
                AppContext own = AppContext.getAppContext();
                if (isForeign(getGlobalFocusOwner(), own)) setGlobalFocusOwner(null);
                if (isForeign(getGlobalPermanentFocusOwner(), own)) setGlobalPermanentFocusOwner(null);
                if (isForeign(getGlobalFocusedWindow(), own)) setGlobalFocusedWindow(null);
                if (isForeign(getGlobalActiveWindow(), own)) setGlobalActiveWindow(null);
                return super.dispatchEvent(e);
            }
        });
    }

    /**
     * A null component is never foreign, so empty focus state is left alone.
     */
    static boolean isForeign(Component component, AppContext own) {
        return component != null && component.appContext != own;
    }
	
	
}
