package com.syveza.ajaxswing.core;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Explicit registry of the agent that owns a key, a thread or a window peer. It is consulted first
 * by ClientAgent.getCurrentInstance(); applications that start threads outside the agent's thread
 * group register them here.
 */
public class ClientAgentManager {

    private static final Map agents = new WeakHashMap();

    public static void setMyAgent(Object key, ClientAgent agent) {
        synchronized (agents) {
            if (agent == null) {
                agents.remove(key);
            } else {
                agents.put(key, agent);
            }
        }
    }

    public static ClientAgent getMyAgent(Object key) {
        synchronized (agents) {
            return (ClientAgent) agents.get(key);
        }
    }

    public static void clearMyAgent(Object key) {
        setMyAgent(key, null);
    }
}
