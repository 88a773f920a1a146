package com.syveza.ajaxswing.core;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the agent thread that showed a window, keyed by the window's peer, so that the peer can
 * block and release that thread when a modal dialog opens and closes.
 */
public class ThreadManager
{
    private static final Map threads = new WeakHashMap();

    /**
     * A null thread removes the entry.
     */
    public static void setMyThread(Object key, AjaxSwingThread thread)
    {
        synchronized (threads)
        {
            if (thread == null)
            {
                threads.remove(key);
            }
            else
            {
                threads.put(key, thread);
            }
        }
    }

    public static AjaxSwingThread getMyThread(Object key)
    {
        synchronized (threads)
        {
            return (AjaxSwingThread) threads.get(key);
        }
    }
}
