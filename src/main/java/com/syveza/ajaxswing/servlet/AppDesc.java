/*
 * Holds one application's properties and its connected client agents, keyed by a protocol-specific
 * session object. The constructor runs the license setup, loads the properties and starts a
 * SessionManager with the configured timeout. addAgent and removeAgent update both the agents map
 * and that manager, so a session added or removed through them is registered with, or dropped
 * from, both.
 */
package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.util.HashMap;
import java.util.Iterator;

public abstract class AppDesc extends AppDescBase implements SessionListener{

	/** true if ClientAgent is created in the same process as the servlet */	
	public boolean inProcess=true;
	public String appName;
	protected AppProperties props;
	public String tempDirPath;

	public HashMap agents= new HashMap();
	protected SessionManager sessionManager;
	protected ClientAgent infantAgent;	
	public AppDesc(String appFileName) throws Exception {
		initLicense();
		try {
			// If the properties manager fails, for instance because it has not been set up yet, it
			// is initialised from the configuration directory and the lookup is repeated; a second
			// failure propagates from the constructor.
			props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appFileName);
		}catch(Exception x){
			AjaxSwingPropertiesManager.init(Utilities.getConfDir());
			props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appFileName);
		}

		this.appName = appFileName;
	
		inProcess = props.getBooleanProperty("router.inProcess", true);
		// The value is in seconds, 300 by default; SessionManager converts it to milliseconds and
		// starts its checking thread at once.
		long sessionTimeout = (long)props.getIntProperty("router.sessionTimeout", 300);
		sessionManager = new SessionManager(sessionTimeout);
	}

	public boolean isInProcess(){
		return inProcess;
	}

	public AppProperties getProps(){
		return props;
	}

	public SessionManager getSessionManager(){
		return sessionManager;
	}

	/**
		@param session - protocol specific session object
	*/
	public void addAgent(Object session, ClientAgentRemote agent) throws AjaxSwingException{
		TraceMgr.trace(this,"Add agent",6);
			// The check runs before the put, so with the default limit of 3 a fourth session is
			// refused; re-adding a key already present also fails once the count is at the limit,
			// even though the map would not grow.
			if(getAgentsCount()>=CONNECTIONS_LIMIT){
				throw new com.syveza.ajaxswing.core.AjaxSwingException(
					"The maximum allowed number of concurrent clients has been reached. "+
					"Please contact ExampleSoft at http://www.vendor.example "+
					"to upgrade your edition of AjaxSwing",false);
			}
		agents.put(session,agent);
        sessionManager.addSession(session, this, agent);
	}

	public ClientAgentRemote getAgent(Object session){
		return (ClientAgentRemote)agents.get(session);
	}

	/**
	 * Linear scan comparing agents by identity; returns the first matching session key, or null
	 * when the agent is not registered.
	 */
	public Object getSession( ClientAgentRemote agent ){
		Iterator keys = agents.keySet().iterator();
		while( keys.hasNext() ){
			Object session = keys.next();
			if( getAgent(session) == agent )
				return session;
		}
		return null;
	}
	
	public void removeAgent(Object session){
		TraceMgr.trace(this,"Remove agent",6);
		agents.remove(session);
        sessionManager.removeSession(session);
	}

	public Iterator getAgents(){
		return agents.values().iterator();
	}

	public int getAgentsCount(){
		return agents.size();
	}

	public String getAppName(){
		return appName;
	}

	public String getTempDirPath(){
		return tempDirPath;
	}
}
