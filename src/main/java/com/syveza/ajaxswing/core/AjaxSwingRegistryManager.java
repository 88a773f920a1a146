package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Holds the RMI registry of this JVM, reached on the loopback interface only (see
 * RestrictedRMIRegistry). The router creates one on the first free port of its range; an agent JVM
 * asks for the exact port it was given and joins the registry found there.
 */
public class AjaxSwingRegistryManager {

  protected static Registry registry;
  protected static int activePort = -1;
  protected static boolean created;

  /**
   * Returns the registry of this JVM, setting it up on first use.
   * With portRange 0 the registry on exactly <code>port</code> is located, or created if none
   * answers there. Otherwise a registry is created on the first free port of
   * <code>port</code> .. <code>port+portRange-1</code>.
   *
   * @param port first port to try
   * @param portRange number of ports to try
   * @return Registry
   * @exception Exception if no port of the range can be used
   */
  public static synchronized Registry getRegistry(int port, int portRange) throws Exception {
    if (registry != null) {
      return registry;
    }
    if (portRange == 0) {
      try {
        Registry found = LocateRegistry.getRegistry(null, port, new RestrictedRMIRegistry());
        found.list(); // throws unless a registry answers on this port
        registry = found;
        activePort = port;
        TraceMgr.trace(AjaxSwingRegistryManager.class, "Located RMI registry on port " + port, 4);
        return registry;
      } catch (RemoteException x) {
        TraceMgr.trace(AjaxSwingRegistryManager.class, "No RMI registry on port " + port + ", creating one", 4);
      }
      portRange = 1;
    }
    ExportException failure = null;
    for (int p = port; p < port + portRange; p++) {
      try {
        registry = RestrictedRMIRegistry.createRegistry(p);
        created = true;
        activePort = p;
        TraceMgr.trace(AjaxSwingRegistryManager.class, "Created RMI registry on port " + p, 3);
        return registry;
      } catch (ExportException x) { // port in use, try the next one
        TraceMgr.trace(AjaxSwingRegistryManager.class, "Port " + p + " is not available for the RMI registry", 4);
        failure = x;
      }
    }
    throw new AjaxSwingException("Failed to create an RMI registry on ports " + port + " to " +
            (port + portRange - 1) + ", check router.registryPort and router.registryPortRange", failure);
  }

  /**
   * Port of the registry returned by getRegistry, -1 before
   */
  public static int getActivePort() {
    return activePort;
  }

  /**
   * Unexport the registry if this JVM created it; the next getRegistry sets up a new one
   */
  public static synchronized void shutdownRegistry() {
    if (registry != null && created) {
      try {
        UnicastRemoteObject.unexportObject(registry, true);
        TraceMgr.trace(AjaxSwingRegistryManager.class, "RMI registry on port " + activePort + " shut down", 3);
      } catch (Exception x) {
        TraceMgr.trace(AjaxSwingRegistryManager.class, "Failed to shut down the RMI registry", x);
      }
    }
    registry = null;
    created = false;
    activePort = -1;
  }
}
