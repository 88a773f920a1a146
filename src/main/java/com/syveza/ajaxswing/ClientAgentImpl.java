/*
 * Exposes one client agent over RMI by forwarding each remote call to an inner HTMLClientAgent
 * subclass held in delegate. The constructor builds the delegate, may start the application at
 * once, and raises a JVM-wide instance count. Shutdown lowers that count once and shuts the
 * delegate down, whether it is called directly or through unreferenced when RMI sees no remote
 * clients left. Request calls first ping the owning JVMProcess and end with a trace line break,
 * which keeps the log split per request.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.rendering.html.HTMLClientAgent;
import com.syveza.core.TraceMgr;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.List;
import java.util.Locale;

public class ClientAgentImpl extends UnicastRemoteObject implements ClientAgentRemote, Unreferenced {
	
	/**
	 * Assigned only in the constructor here, so every forwarding method below acts on the same
	 * agent for this object's whole life.
	 */
	protected ClientAgent delegate;
	protected String agentName;
	/**
	 * Set by the first shutdown call. Later calls return at once, so the count and the delegate
	 * are touched only once.
	 */
	protected boolean hasShutdown;
	/**
	 * Agents constructed minus agents shut down in this JVM. Every change is made under the
	 * ClientAgentImpl class lock, and JVMProcess reads it for its shutdown trace.
	 */
	public static int instancesCount;
	
	public ClientAgentImpl(String agentName, String appName) throws Exception {
		TraceMgr.trace(this, "Instantiating stand alone client agent for app " + appName, 3);
		delegate = new ClientAgentDelegate(agentName, appName);
		// With router.preloadApp true, the application starts during construction through
		// runApp(true). Otherwise it waits for a later runApp call, because the property defaults
		// to false.
		if (delegate.getProps().getBooleanProperty("router.preloadApp", false)) {
			delegate.runApp(true);
		}
		// A null name leaves the field null, while the delegate still got the argument as passed.
		if (agentName != null) {
			this.agentName = agentName;
		}
		int count;
		// The change and the read of the new value share one lock, so the traced count is this
		// instance's own step even when several threads create agents.
		synchronized (ClientAgentImpl.class) {
			count = ++instancesCount;
		}
		TraceMgr.trace(this, "Initialization complete, instances in JVM = " + count, 2);
	}
	
	public void init(AgentInitData initData,
			HttpRequestData requestData) throws Exception, RemoteException {
		try {
			delegate.init(initData, requestData); 
		} catch (Exception x) {
			TraceMgr.trace(this, "Failed to initialize", x);
			throw x;
		}
	}
	
	public boolean isDownloadAllowed(String downloadFileName) throws RemoteException {
		return delegate.isDownloadAllowed(downloadFileName);
	}
	
	public void removeDownloadFileName(String downloadFileName) {
		delegate.removeDownloadFileName(downloadFileName);
	}
	
	public void denyDownload(String downloadFileName) {
		delegate.denyDownload(downloadFileName);		
	}
	
	public void denyDownload(File file) {
		delegate.denyDownload(file);		
	}
	
	public void runApp(boolean wait) throws AjaxSwingException, RemoteException {
		delegate.runApp(wait);
	}
	
	public void shutdown() {
		if (!hasShutdown) {
			hasShutdown = true;
			int count;
			synchronized (ClientAgentImpl.class) {
				count = --instancesCount;
			}
			TraceMgr.trace(this, "shutdown, remaining instances in JVM = " + count, 2);
			delegate.shutdown();
		}
	}
	
	public HttpResponseData processHttpRequest(HttpRequestData request)
			throws Exception, RemoteException {
		try {
			// Only AjaxSwingException is traced and rethrown here. Any other exception from the
			// delegate passes out without a trace and without the newLine call.
			JVMProcess.getInstance().ping();
			HttpResponseData output = delegate.processHttpRequest(request);
			TraceMgr.newLine();
			return output;
		} catch (AjaxSwingException x) {
			TraceMgr.trace(this, "Failed to process a request", x);
			TraceMgr.newLine();
			throw x; 
		}
	}
	
	public HttpResponseData renderWindows(HttpRequestData request)
			throws Exception, RemoteException {
		try {
			JVMProcess.getInstance().ping();
			HttpResponseData output = delegate.renderWindows(request);
			TraceMgr.newLine();
			return output;
		} catch (AjaxSwingException x) {
			TraceMgr.trace(this, "Failed to process a request", x);
			TraceMgr.newLine();
			throw x; 
		}
	}
	
	/**
	 * The RMI runtime calls this once no remote client holds a reference, so a vanished client
	 * still frees its agent through the once-only shutdown.
	 */
	public void unreferenced() {
		TraceMgr.trace(this, "unreferenced");
		shutdown();
	}
	
	public void ping() throws RemoteException {
		JVMProcess.getInstance().ping();
	}
	
	/**
	 * Passes the names straight to HTMLClientAgent and adds no behavior.
	 */
	class ClientAgentDelegate extends HTMLClientAgent {
		public ClientAgentDelegate(String agentName, String appName) throws Exception {
			super(agentName, appName);
		}
	}
	
	public long getSessionTimeout() throws RemoteException {
		return delegate.getSessionTimeout();
	}
	
	public void setSessionTimeout(long seconds) throws RemoteException {
		delegate.setSessionTimeout(seconds);
	}
	
	public String getExitPage() throws RemoteException {
		return delegate.getExitPage();
	}

	public void setExitPage(String pageName) throws RemoteException {
		delegate.setExitPage(pageName);
	}

	public Locale getUserLocale() {
		return delegate.getUserLocale();
	}
	
	public AjaxSwingProperties getProps() {
		return delegate.getProps();
	}

	public void setUserLocale(Locale currentLocale) {
		delegate.setUserLocale(currentLocale);
	}

	public String getBrowserLocale() {
		return delegate.getBrowserLocale();
	}

	public void setBrowserLocale(String browserLocale) {
		delegate.setBrowserLocale(browserLocale);
	}	

	public void setFontCalibrationData(String allCalibrationData) {
		delegate.setFontCalibrationData(allCalibrationData);		
	}


	public double getFontCalibrationData(String fontName, int fontSize,
			boolean isCapital) {
		return delegate.getFontCalibrationData(fontName, fontSize, isCapital);
	}


	public List getTempFiles() throws RemoteException {
		return delegate.getTempFiles();
	}

	public String getCsrfToken() throws RemoteException {
		return delegate.getCsrfToken();
	}
}
