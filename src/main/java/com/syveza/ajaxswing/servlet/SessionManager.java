/*
 * Background thread that expires idle sessions: callers register each session with its listener
 * and agent, report activity through actionPerformed, and remove it when done. The thread starts
 * in the constructor and on each pass calls the listener's sessionExpired for every session idle
 * longer than its agent's timeout. It then sleeps for a time derived from the shortest timeout
 * seen; the loop ends after shutdown once that sleep finishes, or when the sleep is interrupted.
 */
package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.core.TraceMgr;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SessionManager extends Thread
{
    public static class SessionInfo
    {
        public long lastOperationTime;
        public Object session;
        public SessionListener listener;
        public ClientAgentRemote agent;

        public SessionInfo( Object session, SessionListener listener, ClientAgentRemote agent )
        {
            lastOperationTime = System.currentTimeMillis();
            this.session = session;
            this.listener = listener;
            this.agent = agent;
        }
    }
    /**
     * Synchronized because the checking thread reads the map while other threads add, remove and
     * touch entries.
     */
    protected Map sessions = Collections.synchronizedMap( new HashMap() );
    protected long sessionTimeout;
    protected volatile boolean keepChecking = true;

    public SessionManager( long sessionTimeout )
    {
        this( sessionTimeout, null );
    }

    public SessionManager( long sessionTimeout, String name )
    {
        // Seconds are stored as milliseconds; start() comes last so the thread sees the converted
        // value.
        this.sessionTimeout = sessionTimeout * 1000;
        if ( name != null )
            TraceMgr.trace( this, "Starting [" + name + "] session tracking thread with timeout (s) of " + sessionTimeout );
        else
            TraceMgr.trace( this, "Starting session tracking thread with timeout (s) of " + sessionTimeout );
        start();
    }

    public void addSession( Object session, SessionListener listener, ClientAgentRemote agent )
    {
        sessions.put( session, new SessionInfo( session, listener, agent ) );
    }

    public void removeSession( Object session )
    {
        sessions.remove( session );
    }

    /**
     * Refreshes the idle clock; a session that is not registered is ignored.
     */
    public void actionPerformed( Object session )
    {
        SessionInfo info = ( SessionInfo ) sessions.get( session );
        if ( info != null )
            info.lastOperationTime = System.currentTimeMillis();
    }

    public void shutdown()
    {
        keepChecking = false;
    }

    public Set getSessions()
    {
        return sessions.keySet();
    }

    public long getSessionTimeout()
    {
        return sessionTimeout;
    }

    public void setSessionTimeout( long timeout )
    {
        sessionTimeout = timeout * 1000;
    }

    public void run()
    {
        while ( keepChecking )
        {
            // The manager's own timeout counts too, so that a session added while the thread
            // sleeps is checked in time.
            long minTimeout = sessionTimeout;
            long curTime = System.currentTimeMillis();
            // Works on a copy of the entries so a listener may remove its session during the loop
            // without disturbing the iteration.
            Object[] infos = sessions.values().toArray();
            TraceMgr.trace( this, "Checking sessions size = " + infos.length, 5 );
            for ( int i = 0; i < infos.length; i++ )
            {
                SessionInfo info = ( SessionInfo ) infos[ i ];
                long agentTimeout;
                try
                {
                    agentTimeout = info.agent.getSessionTimeout();
                }
                catch ( RemoteException e )
                {
                    agentTimeout = -1;
                }
                // An agent reporting -1, or failing to answer, falls back to the manager's
                // timeout; any other value is in seconds, e.g. 60 becomes 60000 ms.
                agentTimeout = agentTimeout == -1 ? sessionTimeout : agentTimeout * 1000;

                if ( agentTimeout < minTimeout )
                    minTimeout = agentTimeout;

                if ( info.lastOperationTime + agentTimeout < curTime )
                {
                    // The entry is not removed here, so sessionExpired is called again on each
                    // pass until removeSession drops it.
                    info.listener.sessionExpired( info.session );
                    Thread.yield();
                }
            }
            try
            {
                // A timeout of 300000 ms gives a sleep of 120000 ms, and 60000 gives 30000.
                sleep( minTimeout > 240000 ? 120000 : minTimeout / 2 );
            }
            catch ( Exception x )
            {
                break;
            }
        }
    }
}
