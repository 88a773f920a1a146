/*
 * Carries one browser request between the servlet side and a client agent as a Serializable bean.
 * Two setters do more than store: setParams derives the client-changes flag from the parameters,
 * and setAppName lowercases the name.
 */
package com.syveza.ajaxswing.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Internal data structure representing browser HTTP request data
 */
public class HttpRequestData implements Serializable {

  protected HashMap params;
  protected long requestId;
  protected boolean newSession;
  /**
   * Starts empty rather than null, so the action tests return false until setAction is called.
   */
  protected String action = "";
  protected String errorMessage;
  protected String appName;
  protected boolean disableAjax;
  protected boolean hasClientChanges;
  protected boolean reloadPage;
  protected Object httpRequest;

  public boolean isReloadPage() {
    return reloadPage;
  }

  public void setReloadPage(boolean reloadPage) {
    this.reloadPage = reloadPage;
  }

  public boolean isDisableAjax() {
    return disableAjax;
  }

  public void setDisableAjax(boolean disableAjax) {
    this.disableAjax = disableAjax;
  }

  public void setParams(HashMap params) {
    this.params = params;
    // Only the exact string "true" sets the flag, so "TRUE" or a missing key gives false. This
    // overwrites any earlier setHasClientChanges call, and a null map throws NullPointerException.
    hasClientChanges = "true".equals(params.get("__HasClientChanges"));
  }

  public HashMap getParams() {
    return params;
  }

  public long getRequestId() {
    return requestId;
  }

  public void setRequestId(long id) {
    this.requestId = id;
  }

  public boolean isNewSession() {
    return newSession;
  }

  public void setNewSession(boolean newSession) {
    this.newSession = newSession;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String name) {
    // "MyApp" is stored as "myapp"; a null name throws NullPointerException.
    this.appName = name.toLowerCase();
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public boolean isFastSubmit() {
    // Any non-null value under "__FastSubmit" counts, and setParams must have run first.
    return (getParams().get("__FastSubmit") != null);
  }

  public boolean isActionPing() {
    return ("ping".equalsIgnoreCase(getAction()));
  }

  public boolean isActionRefresh() {
    return ("refresh".equalsIgnoreCase(getAction()));
  }

  public boolean isActionResize() {
    // The prefix test is case-sensitive, unlike ping and refresh: "resize800" matches, "Resize"
    // does not.
    return getAction()!=null && getAction().startsWith("resize");
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public boolean hasClientChanges() {
    return hasClientChanges;
  }

  public void setHasClientChanges(boolean hasClientChanges) {
    this.hasClientChanges = hasClientChanges;
  }

  public Object getHttpRequest() {
    return httpRequest;
  }

  public void setHttpRequest(Object request) {
    this.httpRequest = request;
  }
}
