package com.syveza.ajaxswing.core;

/**
 * Internal container holding JVM state and statistics
 */
public class JVMProcessContext {

  /**
   * Reference to remote JVM process
   */
  public JVMProcessRemote jvmProcess;

  /**
   * Number of client agents currently assigned to remote process
   */
  public int clientsCount;

  /**
   * Total number of client sessions instantiated in remote process
   */
  public int clientsExecuted;

  /**
   * Indicates that the JVM process is currently instantiating new ClientAgent and its count
   * cannot be used for further instantiations
   */
  public boolean clientInitializing;


}
