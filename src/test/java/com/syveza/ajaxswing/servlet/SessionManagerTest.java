package com.syveza.ajaxswing.servlet;

import static com.syveza.ajaxswing.core.ClientAgentTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.syveza.ajaxswing.core.ClientAgentRemote;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The rules by which the session manager of an application expires idle sessions. */
public class SessionManagerTest {

    /** An agent with its own session timeout in seconds: -1 leaves it to the manager, -2 fails as a lost remote agent. */
    static ClientAgentRemote agent(long timeout) {
        return (ClientAgentRemote) Proxy.newProxyInstance(SessionManagerTest.class.getClassLoader(),
            new Class[] {ClientAgentRemote.class}, (proxy, method, args) -> {
                if (timeout == -2) {
                    throw new RemoteException("gone");
                }
                return timeout;
            });
    }

    @Test
    public void aSessionExpiresAfterItsAgentsTimeoutOrElseTheManagersUnlessItIsUsed() throws Exception {
        List<Object> expired = Collections.synchronizedList(new ArrayList<Object>());
        SessionManager manager = new SessionManager(1);
        SessionListener listener = session -> {
            expired.add(session);
            manager.removeSession(session);
        };
        try {
            // added while the manager sleeps for the first time
            manager.addSession("manager's", listener, agent(-1));
            manager.addSession("lost agent", listener, agent(-2));
            manager.addSession("agent's", listener, agent(4));
            manager.addSession("used", listener, agent(-1));
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 2500) {
                manager.actionPerformed("used");
                Thread.sleep(100);
            }
            assertEquals(List.of("lost agent", "manager's"), expired.stream().sorted().toList());
            waitFor(() -> expired.contains("agent's"));
        } finally {
            manager.shutdown();
            manager.interrupt();
        }
    }
}
