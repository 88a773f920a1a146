package com.syveza.ajaxswing.core;

import java.awt.AWTHelper;
import java.awt.EventQueue;

/**
 * AWTHelper's event-queue methods in types that code outside java.awt can use: the dispatch
 * thread of AWT is a package-private class, here it is a plain Thread.
 */
public class SafeAWTHelper
{
    public static Thread getDispatchThread(EventQueue queue)
    {
        return AWTHelper.getDispatchThread(queue);
    }

    public static void setPrimeThread(EventQueue queue, AjaxSwingThread thread)
    {
        AWTHelper.setPrimeThread(queue, thread);
    }

    /**
     * The queue the thread dispatches, or null when it is no event dispatch thread.
     */
    public static EventQueue getEventQueue(Thread thread)
    {
        return AWTHelper.getEventQueue(thread);
    }
}
