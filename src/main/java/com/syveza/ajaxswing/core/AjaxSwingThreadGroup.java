package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread group of one agent. The application's main, every thread it starts and the agent's
 * event dispatch thread live in it, which is how ClientAgent.getCurrentInstance() finds the agent.
 * It also pools the AjaxSwingThreads that run the agent's operations; the prime thread is the one
 * running the current operation.
 */
public class AjaxSwingThreadGroup extends ThreadGroup
{
    protected ClientAgent clientAgent;
    protected AjaxSwingThread primeThread;
    /** Threads that finished their operation and wait to be reused. */
    protected List freeThreads = new ArrayList();
    protected List allThreads = new ArrayList();

    public AjaxSwingThreadGroup(ClientAgent agent)
    {
        super("AjaxSwing-" + agent.getAppName() + "-" + Integer.toHexString(System.identityHashCode(agent)));
        this.clientAgent = agent;
    }

    /**
     * Hands out an idle pooled thread, or a new one. A pooled thread is idle only once it waits in
     * its run loop; one that was released but has not reached its wait yet is passed over, since
     * it would miss the call that wakes it.
     */
    public synchronized AjaxSwingThread allocateThread()
    {
        for (int i = 0; i < freeThreads.size(); i++)
        {
            AjaxSwingThread thread = (AjaxSwingThread) freeThreads.get(i);
            if (thread.isAlive() && thread.getState() == Thread.State.WAITING)
            {
                freeThreads.remove(i);
                return thread;
            }
        }
        AjaxSwingThread thread = new AjaxSwingThread(this);
        thread.setName(getName() + "-" + allThreads.size());
        allThreads.add(thread);
        TraceMgr.trace(this, "Allocated new thread " + thread, 6);
        return thread;
    }

    public synchronized void releaseThread(AjaxSwingThread thread)
    {
        if (!freeThreads.contains(thread))
        {
            freeThreads.add(thread);
        }
    }

    public AjaxSwingThread getPrimeThread()
    {
        return primeThread;
    }

    public void setPrimeThread(AjaxSwingThread primeThread)
    {
        this.primeThread = primeThread;
    }

    public ClientAgent getClientAgent()
    {
        return clientAgent;
    }

    public void setClientAgent(ClientAgent clientAgent)
    {
        this.clientAgent = clientAgent;
    }

    /** Ends the pooled threads and interrupts the application threads left in the group. */
    public void shutdown()
    {
        TraceMgr.trace(this, "shutdown, active threads = " + activeCount(), 6);
        List threads;
        synchronized (this)
        {
            threads = new ArrayList(allThreads);
            allThreads.clear();
            freeThreads.clear();
        }
        for (int i = 0; i < threads.size(); i++)
        {
            ((AjaxSwingThread) threads.get(i)).shutdown();
        }
        if (Thread.currentThread().getThreadGroup() != this)
        {
            interrupt();
        }
        primeThread = null;
    }
}
