package com.syveza.ajaxswing.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI interface of the router's JVMFactory, bound in the registry as
 * <code>syveza/ajaxswing/JVMFactory</code> for the agent JVMs it launches
 */
public interface JVMFactoryRemote extends Remote {

  /**
   * Register a newly started JVM process serving the application
   * @param appName Application name
   * @param jvmProcess the process
   * @exception Exception
   * @exception RemoteException
   */
  public void registerJVM(String appName, JVMProcessRemote jvmProcess)
          throws Exception, RemoteException;

  /**
   * Lets a JVM process check that the router is still alive
   * @exception RemoteException
   */
  public void ping() throws RemoteException;
}
