package com.syveza.ajaxswing.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI interface of an agent JVM process (JVMProcess), through which the router creates client
 * agents in that JVM
 */
public interface JVMProcessRemote extends Remote {

  /**
   * Create a client agent in this JVM
   * @param agentName String
   * @return ClientAgentRemote
   * @exception Exception
   * @exception RemoteException
   */
  public ClientAgentRemote createClientAgent(String agentName)
          throws Exception, RemoteException;

  /**
   * Shutdown this JVM
   * @exception RemoteException
   */
  public void shutdown() throws RemoteException;

  /**
   * Check that the JVM is alive
   * @exception RemoteException
   */
  public void ping() throws RemoteException;
}
