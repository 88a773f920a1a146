package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.servlet.AjaxSwingServlet;
import com.syveza.core.TraceMgr;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * ClientAgentFactory is responsible for retrieving an existing or creating
 * and initializing a new ClientAgent instance. There is one instance of
 * ClientAgentFactory per servlet engine. ClientAgentFactory locates or starts
 * remote JVM processes and establishes connections to them. Application names are
 * used as the key in the map of application JVMs. The JVMFactory returns an
 * instance of the JVM process and ClientAgentFactory sends commands to the
 * specified ClientAgent remotely. Each AjaxSwing-enabled application is
 * assigned a dedicated set of JVM processes. ClientAgentFactory always selects
 * the first available (non-full) JVM process assigned to given applications.
 * If no such process is found, a new one is created.
 */
public class ClientAgentFactory {

  protected static ClientAgentFactory instance = null;
  protected static AjaxSwingServlet servletHelper;
  protected volatile boolean warmupJvm = false;
  protected WeakHashMap agentToJVMMap = new WeakHashMap();

  protected String factoryIndex; // for ClientAgent unique naming

  protected Map appToAgentMap = new HashMap(); // we only cache one warmup client per application
  protected JVMFactory jvmFactory;

  protected ClientAgentFactory(JVMFactory jvmFactory) throws Exception {
    AjaxSwingPropertiesManager propsManager = AjaxSwingPropertiesManager.getInstance();
    // generate unique factory index
    factoryIndex = "" + ((int)(Math.random()*100));
    // Math.random()*100 truncates to 0..99, so the index has one or two digits; 7 is padded to
    // "07" and then wrapped as "_07_".
    if (factoryIndex.length()<2) {
      factoryIndex = "0"+factoryIndex; // two digits
    }
    factoryIndex = "_"+factoryIndex+"_";

    this.jvmFactory = jvmFactory;

    AjaxSwingProperties defaultProps = AjaxSwingPropertiesManager.getInstance()
            .getAppProperties("default");

    String thisProcessApp = null;
    HashMap propsMap = propsManager.getPropertiesMap();
    Iterator appNames = propsMap.keySet().iterator();
    while(appNames.hasNext()) {
      String appName = (String) appNames.next();
      AjaxSwingProperties props = propsManager.getAppProperties(appName);
      // The "default" entry is skipped by identity, so only real applications are preloaded or
      // warmed up.
      if (props == defaultProps) continue;
      // Applications that run out of process are added with a null agent; the warmup thread later
      // fills that slot.
      if (!props.getBooleanProperty("router.inProcess", true)) {
        warmupJvm = true;
        TraceMgr.trace(this, "Adding application "+appName+" to warmup JVM list");
        appToAgentMap.put(appName, null); //we will warmup
      } else {
        if (props.getBooleanProperty("router.preloadApp", false)) {
          // Only one application may stay loaded in this process. A preload that waits for its
          // application is shut down afterward and never sets thisProcessApp, so several of those
          // can run.
          if (thisProcessApp==null) {
            TraceMgr.trace(this, "Preloading application "+appName+" into this process");
            ClientAgent agent = servletHelper.createClientAgent(appName);
            boolean waitForApp = agent.getProps().getBooleanProperty("router.preloadWaitForApp", true);
            if (waitForApp) {
              agent.runApp(true);
              // the preloaded agent is not kept once the application has run
              shutdownAgent(agent, appName);
            } else {
              thisProcessApp = appName;
              agent.runApp(false);
            }
          } else {
            TraceMgr.trace(this, "Ignored preloading application "+appName+
                    " into this process because "+thisProcessApp+" is already preloaded",
                    3);
          }
        }
      }
    }
    // Started only after appToAgentMap has all its keys, because the thread iterates that key set.
    if (warmupJvm) { // default.properties has some non-local applications
      startWarmupThread(); // this will pre-load ClientAgents in remote JVMs
    }
  }

  public static ClientAgentFactory getInstance() {
    return instance;
  }


  public static void init(AjaxSwingServlet servletHelper) throws Exception {
    if (ClientAgentFactory.servletHelper==null) {
      TraceMgr.trace(ClientAgentFactory.class, "Initializing...",
              4);

      // Assigned before the constructor runs, because the constructor preloads applications
      // through servletHelper. Once it is set, later init calls do nothing.
      ClientAgentFactory.servletHelper = servletHelper;
      JVMFactory jvmFactory = createJvmFactory(servletHelper);
      instance = new ClientAgentFactory(jvmFactory);
    }
  }


  /**
   * Uses router.jvmFactoryClass from the default properties if present. The class is tried with
   * the context, servlet and system class loaders in that order. It needs a public no-argument
   * constructor and must extend JVMFactory, or an AjaxSwingException is thrown.
   */
  protected static JVMFactory createJvmFactory(AjaxSwingServlet servletHelper) throws Exception {
    AjaxSwingProperties defaultProps = AjaxSwingPropertiesManager.getInstance()
            .getAppProperties("default");
    String jvmFactoryClassName = defaultProps.getProperty("router.jvmFactoryClass");

    JVMFactory jvmFactory=null;
    if (jvmFactoryClassName!=null) {
      jvmFactoryClassName = jvmFactoryClassName.trim();
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      if (classLoader==null) {
        classLoader = servletHelper.getClass().getClassLoader();
      }
      if (classLoader==null) {
        classLoader = ClassLoader.getSystemClassLoader();
      }

      TraceMgr.trace(ClientAgentFactory.class, "Loading JVM factory class "+
              jvmFactoryClassName+" with class loader "+classLoader);

      Class jvmFactoryClass = classLoader.loadClass(jvmFactoryClassName);
      Object factory = jvmFactoryClass.newInstance();

      if (factory instanceof JVMFactory) {
        jvmFactory = (JVMFactory) factory;
      } else throw new AjaxSwingException("Error: Custom JVM factory "+
              jvmFactoryClassName+" does not extend com.syveza.ajaxswing.core.JVMFactory");
    } else {
      jvmFactory = new JVMFactory();
    }
    return jvmFactory;
  }


  /**
   * Every 10 seconds this thread creates an agent for each empty slot and pings cached ones. A
   * failed ping empties the slot so the next pass creates a replacement.
   */
  protected void startWarmupThread() {
    new Thread() {
      public void run() {
        TraceMgr.trace(this, "Running warmup thread", 3);
        while(warmupJvm) {
          Iterator apps = appToAgentMap.keySet().iterator();
          while(apps.hasNext() && warmupJvm) {
            String app = (String) apps.next();
            ClientAgentRemote agent = (ClientAgentRemote) appToAgentMap.get(app);
            try {
              if (agent==null) {
                agent = createNewAgent(app);
                // put only replaces the value of an existing key, which leaves the key-set
                // iterator valid; adding a new key here would break the iteration.
                synchronized (appToAgentMap) {
                  appToAgentMap.put(app, agent);
                }
                TraceMgr.trace(this, "Warmed up an agent for application "+app);
              } else {
                agent.ping();
              }
            } catch(Throwable x) {
              TraceMgr.trace(this, "Exception while warming up client agent for applicaton "+app, x);
              if (agent!=null) { // if agent was created but failed, we set null and will
                // attempt to warmup again
                boolean stillCached;
                synchronized (appToAgentMap) {
                  stillCached = appToAgentMap.get(app)==agent;
                  if (stillCached) {
                    appToAgentMap.put(app, null);
                  }
                }
                if (stillCached) {
                  shutdownAgent(agent, app);
                }
              }
            }
          } // while
          // After shutdown clears warmupJvm, the thread ends once the current sleep of up to 10
          // seconds finishes. An interrupt ends it at once.
          try {
            if (warmupJvm) {
              Thread.sleep(10000);
            }
          } catch (InterruptedException x) { break; }
        }
        TraceMgr.trace(this, "Warmup thread finished", 3);
      }
    }.start();
  }


  /**
   * Shutdown all JVMs and free resources
   */
  public void shutdown() {
    TraceMgr.trace(this, "shutting down..."+appToAgentMap.size(),
            3);
    warmupJvm = false; // shutdown warmup
    jvmFactory.shutdown();
    TraceMgr.trace(this, "Shutdown complete", 3);
  }

  /**
   * Create new agent for specified application.
   * A warmed up agent is returned if one is cached, otherwise a
   * ClientAgent is created in an available JVM process.
   *
   * @param appName - application name
   * @return ClientAgentRemote - Client agent instance
   * @exception Exception
   */
  public ClientAgentRemote createNewAgent(String appName) throws Exception {
    // A cached warmup agent is handed out once, and its slot is cleared so the warmup thread makes
    // a fresh one. One that no longer answers is dropped, and a client is created as without one.
    ClientAgentRemote agent;
    synchronized (appToAgentMap) {
      agent = (ClientAgentRemote) appToAgentMap.get(appName);
      if (agent!=null) {
        appToAgentMap.put(appName, null); // we cannot reuse a preloaded agent
        // whether it's remote or local
      }
    }
    if (agent!=null) {
      TraceMgr.trace(this, "createNewAgent, using a preloaded client",
              3);
      try {
        agent.ping();
      } catch(ConnectException x) { // its JVM has shutdown: drop it and create a new client
        shutdownAgent(agent, appName);
        agent = null;
      }
    }
    if (agent==null) {
      // Makes up to 10 attempts. Only ConnectException causes a retry; after the tenth it is
      // turned into an AjaxSwingException. Other exceptions propagate at once.
      for (int i=0; i<10; i++) {
        TraceMgr.trace(this, "createNewAgent, creating a new client attempt "+i,
                3);
        JVMProcessContext jvmContext = jvmFactory.getAvailableJVM(appName);
        try {
          // While set, findFreeJVM skips this JVM so concurrent callers don't count on it; finally
          // always clears it.
          jvmContext.clientInitializing = true;
          agent = jvmContext.jvmProcess.createClientAgent(appName);
          // The counts change only after a successful creation; shutdownAgent decrements
          // clientsCount again.
          synchronized (agentToJVMMap) {
            jvmContext.clientsCount++;
            jvmContext.clientsExecuted++;
            // Lets shutdownAgent find the JVM of a remote agent. Local agents are never added.
            agentToJVMMap.put(agent, jvmContext);
          }
          break;
        } catch(ConnectException x) { // the JVM has shutdown: unregister it and retry
          ClientAgentRemote warmedUpAgent = (ClientAgentRemote) appToAgentMap.get(appName);
          // The cached agent is cleared only if it lives in the JVM that just failed.
          if (warmedUpAgent!=null && jvmOf(warmedUpAgent)==jvmContext) {
            appToAgentMap.put(appName, null);
            // potential problem.
            // we may have removed a different warmedup agent than the one we're using
          }
          jvmFactory.unregisterJVM(jvmContext, appName);
          if (i<9) {
            TraceMgr.trace(this, "Remote process has been shutdown. Retry...");
          } else {
            throw new AjaxSwingException("All remote processes have been shutdown and all "+
                    "reconnection attempts failed. Restart the server");
          }
        } finally {
          jvmContext.clientInitializing = false;
        }
      }
    }
    return agent;
  }


  /**
   * Shutdown an existing client agent - notify remote code
   *
   * @param agent Client agent instance
   * @param appName Application name
   */
  public void shutdownAgent(ClientAgentRemote agent, String appName) {
    TraceMgr.trace(this, "Shutting down client agent...",
            6);
    try {
      agent.shutdown();
    } catch (Throwable x) {
      // A failed shutdown is traced only for a local ClientAgent; remote failures are ignored.
      if (agent instanceof ClientAgent) {
        TraceMgr.trace(this, "Failed to shutdown client agent", x);
      }
    }
    TraceMgr.trace(this, "Client agent shut down, checking JVM...",
            6);
    JVMProcessContext jvmContext = jvmOf(agent);
    // it is possible for jvmContext to be null if this is a local ClientAgent
    if (jvmContext!=null) {
      boolean lastClient;
      synchronized (agentToJVMMap) {
        lastClient = --jvmContext.clientsCount==0;
      }
      try {
        AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance()
                .getAppProperties(appName);
        int retireJVMAfterClients = props.getIntProperty("router.retireJVMAfterClients", 100);
        // With the default of 100, the JVM that served its 100th client is shut down when its last
        // active client ends. findFreeJVM already stops giving it new clients.
        if (jvmContext.clientsExecuted>=retireJVMAfterClients && lastClient) { //retire JVM
          jvmFactory.shutdownJVM(jvmContext, appName);
        }
      } catch (Exception x) {
        TraceMgr.trace(this, "Failed to shutdown JVM", x);
      }
    }
  }

  private JVMProcessContext jvmOf(Object agent) {
    synchronized (agentToJVMMap) {
      return (JVMProcessContext) agentToJVMMap.get(agent);
    }
  }


}
