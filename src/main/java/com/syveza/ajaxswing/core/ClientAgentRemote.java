package com.syveza.ajaxswing.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

/**
 * RMI interface to respond to web browser events and execute the
 * application code in the context of a specific session
 */
public interface ClientAgentRemote extends Remote {
  /**
   * Initialize ClientAgent
   * @param initData AgentInitData
   * @param requestData HttpRequestData
   * @exception Exception
   * @exception RemoteException
   */
  public void init(AgentInitData initData, HttpRequestData requestData)
          throws Exception, RemoteException;

  /**
   * Shutdown ClientAgent and release resources
   * @exception RemoteException
   */
  public void shutdown() throws RemoteException;

  /**
   * Check whether file can be downloaded
   *
   * @param fileName File name
   * @return boolean
   * @exception RemoteException
   */
  public boolean isDownloadAllowed(String fileName) throws RemoteException;

  /**
   * Run the application
   * @param wait boolean
   * @exception AjaxSwingException
   * @exception RemoteException
   */
  public void runApp(boolean wait) throws AjaxSwingException, RemoteException;

  /**
   * Respond to browser's HTTP request
   * @param requestData HttpRequestData
   * @return HttpResponseData
   * @exception Exception
   * @exception RemoteException
   */
  public HttpResponseData processHttpRequest(HttpRequestData requestData)
          throws Exception, RemoteException;

  /**
   * Render updated web page for all windows
   * @param requestData HttpRequestData
   * @return HttpResponseData
   * @exception Exception
   * @exception RemoteException
   */
  public HttpResponseData renderWindows(HttpRequestData requestData)
          throws Exception, RemoteException;

  /**
   * Ping the client session to keep it alive
   * @exception Exception
   * @exception RemoteException
   */
  public void ping() throws Exception, RemoteException;


  /**
   * Set session timeout
   * @param timeout session timeout
   * @exception RemoteException
   */
  public void setSessionTimeout(long timeout) throws RemoteException;

  /**
   * Retrieve current session timeout from the application
   * @exception RemoteException
   */
  public long getSessionTimeout() throws RemoteException;

  /**
   * set exit page URL
   * @param page String
   * @exception RemoteException
   */
  public void setExitPage(String page) throws RemoteException;

  /**
   * Return URL of the page to display during application shutdown
   * @exception RemoteException
   */
  public String getExitPage() throws RemoteException;

  /**
   * Return the properties of the agent's application
   * @exception RemoteException
   */
  public AjaxSwingProperties getProps() throws RemoteException;

  /**
   * Return the names of the temporary files the agent still uses
   * @exception RemoteException
   */
  public List getTempFiles() throws RemoteException;

  /**
   * Return the CSRF token of the agent
   * @exception RemoteException
   */
  public String getCsrfToken() throws RemoteException;

  public Locale getUserLocale() throws RemoteException;

  public void setUserLocale(Locale locale) throws RemoteException;

  public String getBrowserLocale() throws RemoteException;

  public void setBrowserLocale(String browserLocale) throws RemoteException;

}
