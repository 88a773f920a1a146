/*
 * Starts one application's agent JVM: main reads the app name, RMI port and an id, sets up
 * logging, and builds the process object. Construction looks up the JVMFactory in the RMI
 * registry, registers with it, and starts a thread that pings the factory every five seconds. The
 * factory then calls createClientAgent, and each call builds a new ClientAgentImpl. The JVM exits
 * through shutdown when a ping fails, when RMI reports no remaining references, or when shutdown
 * is called remotely.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingRegistryManager;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.JVMFactoryRemote;
import com.syveza.ajaxswing.core.JVMProcessRemote;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Arrays;

public class JVMProcess extends UnicastRemoteObject implements JVMProcessRemote, Unreferenced {

	protected AjaxSwingProperties props = null;
	protected String appName;
	protected int rmiPort;
	/**
	 * Set by the constructor before registration. ClientAgentImpl's ping calls depend on it being assigned.
	 */
	protected static JVMProcess instance;
	
	public JVMProcess(String appName, int rmiPort) throws Exception {
		this.appName = appName;
		this.rmiPort = rmiPort;
        // Registration runs inside the constructor, so the factory can call this object before
        // main assigns instance; instance is therefore set here first.
        instance = this;
        registerWithFactory();
	}

	public ClientAgentRemote createClientAgent(String agentName) throws Exception {
		try {
			return new ClientAgentImpl(agentName, appName);
		} catch (Throwable x) {
			TraceMgr.trace(this, "Failed to create a client agent", x);
			if (x instanceof Error) {
				throw (Error) x;
			} else {
				throw (Exception) x;
			}
		}
	}
	
	public void shutdownClientAgent(ClientAgentRemote clientAgent) {
		// nothing to do
	}
	
	public void shutdown() {
		TraceMgr.trace(this, "Shutting down JVM, agents = " + ClientAgentImpl.instancesCount,
				3);
		// The exit check is switched off right before System.exit(0), which is the only way this
		// class ends the JVM.
		AjaxSwingSecurityManager.setCheckExit(false);
		System.exit(0);
	}
	
	public void ping() {
		// do nothing
	}
	
	public static JVMProcess getInstance() {
		return instance;
	}
	
	public static void main(String[] args) throws Exception {
		// Exactly three arguments are required: app name, RMI port, and an id that is used only in
		// the log file name and the startup trace.
		if (args.length != 3) {				
			System.out.println("Invalid syntax: JVMProcess -Dajaxswing.home=dir <app_name> <rmi_port> <id>");
			System.exit(1);
		}
		try {
			// A DGC lease of 30000 ms means a client that stops renewing is dropped after about
			// thirty seconds, and unreferenced can then run.
			System.setProperty("java.rmi.dgc.leaseValue", "30000"); // lease keep alive value
			String root = System.getProperty("ajaxswing.home");
			if (root == null) {
				throw new Exception("Initialization property ajaxswing.home is not specified. " 
						+ "Use -Dajaxswing.home=dir switch to java command line");
			}
		    Utilities.setRootDir(root);
		    // For example, app "demo" with id "7" logs to demo_7.log.
		    TraceMgr.setLogFileName(args[0] + "_" + args[2] + ".log");

		    TraceMgr.newLine();
		    
		    // A non-numeric port throws NumberFormatException, and the catch below turns it into
		    // exit code 1.
		    int rmiPort = Integer.parseInt(args[1]);
			TraceMgr.trace("Initiating new JVMProcess on RMI[" 
					+ rmiPort + "] -- Params["
					+ ((args == null) ? "EMPTY" : Arrays.asList(args)) + "]", 1);

		    JVMProcess.instance = new JVMProcess(args[0], rmiPort);
		} catch (Throwable x) {
			TraceMgr.trace("Failed to initialize", x);
			TraceMgr.trace("Exiting JVM", 1);
			System.err.println("Failed to start new JVMProcess | Params["
					+ ((args == null) ? "EMPTY" : Arrays.asList(args)) + "]");
			x.printStackTrace();
			System.exit(1);
		}
	}
    
    protected void registerWithFactory() throws Exception {
		TraceMgr.trace(this, "Registering with JVMProcessFactory on port " + rmiPort);
    	final Registry registry = AjaxSwingRegistryManager.getRegistry(rmiPort, 0);
        final JVMFactoryRemote jvmFactory = 
        	(JVMFactoryRemote) registry.lookup("syveza/ajaxswing/JVMFactory");
        jvmFactory.registerJVM(appName, this);
		TraceMgr.trace(this, "Registered with JVMProcessFactory");
		startHealthCheckThread(jvmFactory);
    }
    
	public void unreferenced() {
		TraceMgr.trace(this, "unreferenced, shutting down JVM...");
		shutdown();
	}
	
	/**
	 * The loop ends only by an exception. An interrupt or any failed ping falls through to
	 * shutdown, so this JVM exits once its factory stops answering.
	 */
	protected void startHealthCheckThread(final JVMFactoryRemote jvmFactory) {
		TraceMgr.trace(this, "Starting health check thread...");
		new Thread(new Runnable () {
			public void run() {
				try {
					while (true) {
						jvmFactory.ping();
						Thread.currentThread().sleep(5000);
					}
				} catch (InterruptedException x) {
					TraceMgr.trace(this, "Ping thread interrupted");
				} catch (Exception x) {
					TraceMgr.trace(this, "Ping of JVMFactory failed, is the "
							+ "JVMFactory process down? " 
							+ x.getClass().getName());
				} 
				TraceMgr.trace(this, "Health check failed, exiting", 1);
				shutdown();
			}
		}).start();
	}
}
