/*
 * Exposes one application session over RMI by forwarding each remote call to an inner HTML client
 * agent created in the constructor. The constructor starts the app early when the
 * "router.preloadApp" property is true, and it keeps a JVM-wide count of live instances under the
 * class lock. shutdown does its work once: it lowers the count and shuts the delegate down. RMI's
 * unreferenced callback also calls shutdown. Request calls ping the JVMProcess singleton first,
 * then delegate, and end the trace line whether they succeed or fail with an AjaxSwingException.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.rendering.html.HTMLClientAgent;
import com.syveza.core.TraceMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

/**
 * Standalone mode client agent exported over RMI.
 */
public class ClientAgentImpl extends UnicastRemoteObject implements ClientAgentRemote, Unreferenced {
	/**
	 * Receives every call this object exposes; it is a ClientAgentDelegate, the HTMLClientAgent
	 * subclass declared below.
	 */
	protected ClientAgent delegate;
	protected String agentName;
	/**
	 * Set on the first shutdown so that an explicit shutdown followed by unreferenced lowers
	 * instancesCount only once.
	 */
	protected boolean hasShutdown;
	/**
	 * Count of instances constructed and not yet shut down in this JVM; it is changed only while
	 * holding the ClientAgentImpl class lock.
	 */
	public static int instancesCount;
		
	public ClientAgentImpl(String agentName, String appName) throws Exception {
		// The UnicastRemoteObject constructor exports this object, so it can receive remote calls
		// before the rest of construction finishes.
		super();
		TraceMgr.trace(this, "Instantiating stand alone client agent for app " + appName, 3);
		this.delegate = new ClientAgentDelegate(agentName, appName);
		// With the property absent the default is false, and the app is not started until runApp
		// is called.
		if( this.delegate.getProps().getBooleanProperty( "router.preloadApp", false ) )
			this.delegate.runApp(true);
		
		// A null name leaves the field null, but the delegate above was still given the argument
		// as passed.
		if( agentName != null )
			this.agentName = agentName;

		synchronized( ClientAgentImpl.class ) {
			instancesCount++;
		}
		
		TraceMgr.trace(this, "Initialization complete, instances in JVM = " + instancesCount, 2);

	}

	@Override
	public void init(AgentInitData initData, HttpRequestData req) throws Exception, RemoteException {
		try {
			this.delegate.init(initData,req);
		}
		catch (Exception x) {
			// Logged and rethrown unchanged, so the remote caller still receives the failure.
			TraceMgr.trace(this, "Failed to initialize", x);
			throw x;
		}
	}

	@Override
	public boolean isDownloadAllowed(String itemName) throws RemoteException {
		return this.delegate.isDownloadAllowed(itemName);
	}

	public void runApp(boolean wait) throws AjaxSwingException, RemoteException {
		this.delegate.runApp(wait);
	}
	
	public void shutdown() {
		// Repeat calls do nothing.
		if( ! this.hasShutdown ) {
			this.hasShutdown = true;
			synchronized( ClientAgentImpl.class ) {
				instancesCount--;
			}
			TraceMgr.trace(this, "shutdown, remaining instances in JVM = " + instancesCount, 2);
			
			this.delegate.shutdown();
		}
	}

	@Override
	public HttpResponseData processHttpRequest(HttpRequestData req) throws Exception, RemoteException {
		try {
			JVMProcess.getInstance().ping();
			HttpResponseData output = this.delegate.processHttpRequest( req );
			TraceMgr.newLine();
			return output;
		}
		catch( AjaxSwingException x ) {
			TraceMgr.trace(this, "Failed to process a request", x);
			TraceMgr.newLine();
			throw x;
		}
	}

	public HttpResponseData renderWindows(HttpRequestData req) throws Exception, RemoteException {
		try {
			JVMProcess.getInstance().ping();
			HttpResponseData output = this.delegate.renderWindows( req );
			TraceMgr.newLine();
			return output;
		}
		catch( AjaxSwingException x ) {
			TraceMgr.trace(this, "Failed to process a request", x);
			TraceMgr.newLine();
			throw x;
		}
	}

	@Override
	public void unreferenced() {
		// RMI invokes this once no remote client holds a reference, which releases the session
		// without an explicit shutdown.
		TraceMgr.trace(this, "unreferenced");
		this.shutdown();
	}
	
	public void ping() throws RemoteException {
		JVMProcess.getInstance().ping();
	}
	
	/**
	 * Non-static inner class that only passes the constructor arguments through, so each instance
	 * is tied to its enclosing ClientAgentImpl.
	 */
	class ClientAgentDelegate extends HTMLClientAgent {

		public ClientAgentDelegate(String agentName, String appName) throws Exception {
			super(agentName, appName);
		}
	}
	
	public long getSessionTimeout() throws RemoteException {
		return this.delegate.getSessionTimeout();
	}
	
	public void setSessionTimeout(long timeout_s) throws RemoteException {
		this.delegate.setSessionTimeout(timeout_s);
	}
	
	@Override
	public String getExitPage() throws RemoteException {
		return this.delegate.getExitPage();
	}
	
	public void setExitPage(String exitPage) throws RemoteException {
		this.delegate.setExitPage(exitPage);
	}
}
