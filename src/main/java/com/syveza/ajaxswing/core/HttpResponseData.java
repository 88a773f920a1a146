package com.syveza.ajaxswing.core;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Result of one agent request, sent back to the router: the page to write, or a redirect, or a
 * file to download. Status 0 is a normal answer, 1 an error, 2 an exited client whose session is
 * cleaned up, 3 a redirect that carries the submit and theme docs URLs.
 */
public class HttpResponseData implements Serializable {

  protected int status;
  protected String htmlPage = "";
  protected String redirectURL;
  protected String errorMessage;
  protected String submitURL;
  protected String downloadFileName;
  protected HashMap params = new HashMap();

  public HttpResponseData() {
  }

  public HttpResponseData(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getHtmlPage() {
    return htmlPage;
  }

  public void setHtmlPage(String htmlPage) {
    this.htmlPage = htmlPage;
  }

  /** Sets the page from its UTF-8 bytes. */
  public void setHtmlPageBytes(byte[] bytes) {
    this.htmlPage = new String(bytes, StandardCharsets.UTF_8);
  }

  public String getRedirectURL() {
    return redirectURL;
  }

  public void setRedirectURL(String redirectURL) {
    this.redirectURL = redirectURL;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getSubmitURL() {
    return submitURL;
  }

  public void setSubmitURL(String submitURL) {
    this.submitURL = submitURL;
  }

  public String getDownloadFileName() {
    return downloadFileName;
  }

  public void setDownloadFileName(String downloadFileName) {
    this.downloadFileName = downloadFileName;
  }

  /** Values the router copies into the request attributes before forwarding. */
  public Map getParams() {
    return params;
  }
}
