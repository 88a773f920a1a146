package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JVMFactory is responsible for starting and stopping remote JVMs and for
 * obtaining references to JVMProcess instances running in existing or
 * newly created JVM. There is one instance of JVMFactory per servlet engine.
 * JVMFactory creates remote JVMs by executing separate script and command line
 * <code>$BASEDIR/bin/clientAgent.bat/sh &lt;application_name&gt; &lt;registryPort&gt;</code>
 * JVMFactory binds itself to the registry to let remote JVMs do registerJVM call,
 * thus making JVMProcess instances available for the caller.
 */
public class JVMFactory extends UnicastRemoteObject implements JVMFactoryRemote {

  protected Map appToJVMListMap = new HashMap();
  protected int jvmWaitTimeout; // time to wait for new JVM to be created and registered

  protected Registry registry;
  protected int registryPort;

  public JVMFactory() throws Exception {
    TraceMgr.trace(this, "Creating JVM factory");
    AjaxSwingProperties defaultProps =
            AjaxSwingPropertiesManager.getInstance()
            .getAppProperties("default");
    // Converts seconds to milliseconds; the default 60 gives 60000.
    jvmWaitTimeout = defaultProps.getIntProperty("router.agentWaitTimeout", 60) * 1000;

    int registryPort = defaultProps.getIntProperty("router.registryPort", 8045);
    int portRange = defaultProps.getIntProperty("router.registryPortRange", 10);
    initRegistry(registryPort, portRange);
  }

  /**
   * Initialize and retrieve RMI registry and bind JVMFactory instance
   * @param registryPort int
   * @param portRange int
   * @exception Exception
   */
  public void initRegistry(int registryPort, int portRange) throws Exception {
    registry = AjaxSwingRegistryManager.getRegistry(registryPort, portRange);
    // The stored port is the one the manager reports as active, not necessarily the requested one.
    // Launched processes receive this port on their command line.
    this.registryPort = AjaxSwingRegistryManager.getActivePort();
    // bind itself
    registry.rebind("syveza/ajaxswing/JVMFactory", this);
  }


  /**
   * Retrieve available JVM instance for this application.
   * If first application's JVM list is empty,
   * a new JVM process will be started for this application and wait for it to
   * become available. If all JVMs are full, a new JVM process will be started
   * for this application.
   *
   * @param appName Application name
   * @return JVMProcessContext
   * @exception Exception
   */
  public synchronized JVMProcessContext getAvailableJVM(String appName) throws Exception {
    // Synchronized so two callers can't both find no JVM and each launch one. waitForJVM runs
    // while this lock is held.
    JVMProcessContext foundJVM = findFreeJVM(appName);
    if (foundJVM==null) { // launch a new JVM for this application; registerJVM lists it
      foundJVM = launchJVM(appName);
    }
    return foundJVM;
  }


  /**
   * Find first unfilled JVM instance
   *
   * @param appName Application name
   * @return JVMProcessContext or null if none found
   * @exception Exception
   */
  public JVMProcessContext findFreeJVM(String appName) throws Exception {
    JVMProcessContext foundJVM = null;

    AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appName);
    int clientsPerJVM = props.getIntProperty("router.clientsPerJVM", 10);
    int retireJVMAfterClients = props.getIntProperty("router.retireJVMAfterClients", 100);

    List jvms = getAppJvms(appName);
    synchronized(jvms) {
    for (int i=0; i<jvms.size(); i++) {
      JVMProcessContext jvmContext = (JVMProcessContext) jvms.get(i);
      if (jvmContext.clientsExecuted>= retireJVMAfterClients || jvmContext.clientInitializing) {
        continue; //if  clientsExecuted >= retireJVMAfterClients, then the JVM cannot accept any
        // new clients (regardless of clientsPerJVM) and will be shutdown
        // if clientInitializing==true, then the JVM is used for client instantiation
      }
      // clientsPerJVM of 0 means no per-JVM limit. With the default 10, a JVM with 10 active
      // clients is full.
      if (clientsPerJVM==0 ||  jvmContext.clientsCount < clientsPerJVM) {
        foundJVM = jvmContext;
        break;
      }
    }
    }
    return foundJVM;
  }


  public List getAppJvms(String appName) {
    synchronized(appToJVMListMap) {
    List jvms = (List) appToJVMListMap.get(appName);
    // The list is created on first use and kept, so every application asked about gets an entry.
    if (jvms==null) {
      jvms = Collections.synchronizedList(new ArrayList());
      appToJVMListMap.put(appName, jvms);
    }
    return jvms;
    }
  }


  /**
   * Launch a new JVM process and wait for it to become available
   *
   * @param appName Application name
   * @return JVMProcessContext
   * @exception Exception
   */
  public JVMProcessContext launchJVM(String appName) throws Exception {
    execJVMProcess(appName);
    return waitForJVM(appName);
  }

  /**
   * Execute remote process using command line
   *
   * @param appName String
   * @exception Exception
   */
  public void execJVMProcess(String appName) throws Exception {
    String cmdLine = null;

    // On Windows the script path is quoted so a path with spaces stays one argument.
    if (System.getProperty("os.name").indexOf("indows") != -1) {
      cmdLine = Utilities.getFullPath("bin\\clientAgent.bat");
      cmdLine = "\"" + cmdLine + "\"";
    } else {
      cmdLine = Utilities.getFullPath("bin/clientAgent.sh");
    }

    cmdLine += " " + appName;
    cmdLine += " " + registryPort;

    // generate session idCode
    String curTime = String.valueOf(System.currentTimeMillis());
    int idLength = Math.min( 8, curTime.length());
    // Passes the last 8 digits of the current millisecond time; 1234567890123 gives "67890123".
    cmdLine += " " + curTime.substring( curTime.length() - idLength);

    TraceMgr.trace(this, "cmdLine = " + cmdLine);
    Process agentProcess = Runtime.getRuntime().exec(cmdLine);

    Thread.currentThread();
    // exitValue throws IllegalThreadStateException while the process is still running, which
    // counts as started. Only a process that has already exited with a nonzero code fails here.
    Thread.sleep(1);

    try {
      int exitValue = agentProcess.exitValue();
      TraceMgr.trace(this, "Process exit value = "+exitValue, 6);
      if (exitValue!=0) {
        throw new AjaxSwingException("Failed to start client agent process using command line <br>"+
                cmdLine+"<br>"+
                "(process exited with value "+exitValue+")"+
                "<p>Check the installation and persmissions on files and make sure AJAXSWING_HOME is set."+
                        "<br>You can also turn on the tracing and examine the log file for details.");
      }
    } catch(IllegalThreadStateException x){ } // we see it running, its ok.
  }


  /**
   * Wait for a new JVM agent to become available
   * @param appName Application name
   * @return JVMProcessContext
   * @exception Exception
   */
  public JVMProcessContext waitForJVM(String appName) throws Exception {
    TraceMgr.trace(this, "waiting for JVM agent to become available for app "+appName);
    JVMProcessContext jvm = null;
    List appJvms = null;
    try {
	  appJvms = getAppJvms(appName);
      synchronized(appJvms){
        // Returns at the first registration for this application or at the timeout. If the process
        // registered before the wait began, no wait takes place.
        if (findFreeJVM(appName)==null) appJvms.wait(jvmWaitTimeout);
      }
    } catch (Exception ex) {
      TraceMgr.trace(this, "waitForJVM interrupted");
    }

    jvm = findFreeJVM(appName);
    if (jvm==null) {
      TraceMgr.trace(this, "Timed out while waiting for a new JVM process for application "+appName,
              3);
      throw new AjaxSwingException("Timed out while waiting for a new JVM process. "+
              "Possible reasons are:<ul><li> Application classes are not not found"+
              "<li> JAVA_HOME environment variable is not set correctly (see AjaxSwing/bin/setEnv.bat)"+
              "<li> AJAXSWING_HOME environment variable is not set correctly (see AjaxSwing/bin/setEnv.bat)"+
              "<li> System configuration prevents AjaxSwing Router from launching agent process"+
              "<li> The timeout value for router.agentWaitTimeout in default.properties is too low"+
              "</ul>"+
              "Check AjaxSwing log files for application errors."+
              "<br>Double check that you have made your classes available to AjaxSwing and " +
              "that you can run AjaxSwing/bin/clientagent[.bat] with correct parameters manually");
    }
    TraceMgr.trace(this, "found available JVM");
    return jvm;
  }

  /**
   * Notify this factory about a new JVM. Will create JVMProcessContext
   *
   * @param appName Application name
   * @param jvmProcess Reference to JVMProcessRemote instance
   * @exception Exception
   */
  public void registerJVM(String appName, JVMProcessRemote jvmProcess) throws Exception {
    TraceMgr.trace(this, "Registering a new JVM for application "+appName);

    List jvms = getAppJvms(appName);
    // Only the list lock is taken, not the factory lock, so a remote process can register while
    // getAvailableJVM waits holding the factory lock.
    synchronized(jvms) {
      JVMProcessContext jvmContext = new JVMProcessContext();
      jvmContext.jvmProcess = jvmProcess;
      jvms.add(jvmContext);
      jvms.notifyAll();
    }

    // TODO: add a cleanup thread to get rid of errorneous launched JVMs
    // check jvmContext.clientsCount and if > 0, wait. If stays 0, retire
  }


  /**
   * shutdown JVM process for given JVM context and application name
   *
   * @param jvmContext JVMProcessContext
   * @param appName String
   */
  public void shutdownJVM(JVMProcessContext jvmContext, String appName) {
    TraceMgr.trace(this, "Shutting down JVM, agents = "+jvmContext.clientsCount);
    List jvms = getAppJvms(appName);
    // Removed from the list before the remote call, so no new client is assigned to it. Errors
    // from the remote shutdown are ignored.
    jvms.remove(jvmContext);
    try {
      jvmContext.jvmProcess.shutdown();
    } catch (Exception x) {}
  }

  /**
   * Remove a non-connected remote JVM
   *
   * @param jvmContext JVMProcessContext
   * @param appName String
   */
  public void unregisterJVM(JVMProcessContext jvmContext, String appName) {
    TraceMgr.trace(this, "Unregistering JVM for app "+appName);
    List jvms = getAppJvms(appName);
    jvms.remove(jvmContext);
  }

  /**
   * Shutdown all JVMs and free resources
   */
  public void shutdown() {
    Iterator appNames;
    synchronized(appToJVMListMap) {
      appNames = new ArrayList(appToJVMListMap.keySet()).iterator();
    }
    while (appNames.hasNext()) {
      String appName = (String) appNames.next();
      List jvms = getAppJvms(appName);
      TraceMgr.trace(this, "Shutting down application "+appName);
      // shutdownJVM removes each context from the list, so taking index 0 each time drains it.
      synchronized(jvms) {
      while(jvms.size()>0) {
        JVMProcessContext jvmContext = (JVMProcessContext) jvms.get(0);
        shutdownJVM(jvmContext, appName);
      }
      }
    }
    TraceMgr.trace(this, "All JVMs shutdown", 3);
    try {
      registry.unbind("syveza/ajaxswing/JVMFactory");
      UnicastRemoteObject.unexportObject(this, true);
    } catch(Exception x) {
      TraceMgr.trace(this, "Failed to unbind JVMFactory", x);
    }
    AjaxSwingRegistryManager.shutdownRegistry();
  }

  /**
   * Does nothing; lets remote callers check that the factory is reachable.
   */
  public void ping() {
  }

}
