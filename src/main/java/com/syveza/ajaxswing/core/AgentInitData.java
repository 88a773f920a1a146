/*
 * Holds the per-client values gathered before a ClientAgent starts: browser id and version, the
 * in-process flag, agent count, submit and server URLs, client size and id, time-zone data,
 * error-page texts, and the web application and temp paths. The constructor fills the browser and
 * process fields. The rest are set afterwards through setters or straight through the public
 * fields, which skip any setter logic. Setting the web application path also derives the temp
 * directory, and getBrowserName turns a browser id into a display name. It implements
 * Serializable, so its field values can be serialized along with it.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.io.File;
import java.io.Serializable;
import java.util.TimeZone;

/**
 * Class represents state of the client browser, HTTP session parameters and
 * other values that are needed for proper initialization of <code>ClientAgent</code>.
 */
public class AgentInitData implements Serializable {

	public int getBrowserID() {
		return browserID;
	}

	public void setBrowserID(int browserID) {
		this.browserID = browserID;
	}

	public float getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(float browserVersion) {
		this.browserVersion = browserVersion;
	}


	public boolean isInProcess() {
		return inProcess;
	}

	public void setInProcess(boolean inProcess) {
		this.inProcess = inProcess;
	}

	public int getAgentsCount() {
		return agentsCount;
	}

	public void setAgentsCount(int agentsCount) {
		this.agentsCount = agentsCount;
	}

	public String getSubmitURL() {
		return submitURL;
	}

	public void setSubmitURL(String submitURL) {
		this.submitURL = submitURL;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getServletContextPath() {
		return servletContextPath;
	}

	public void setServletContextPath(String servletContextPath) {
		this.servletContextPath = servletContextPath;
	}

	public int getClientWidth() {
		return clientWidth;
	}

	public void setClientWidth(int clientWidth) {
		this.clientWidth = clientWidth;
	}

	public int getClientHeight() {
		return clientHeight;
	}

	public void setClientHeight(int clientHeight) {
		this.clientHeight = clientHeight;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getWebappRealPath() {
		return webappRealPath;
	}

	public void setTempDirPath(String tempDirPath) {
		this.tempDirPath = tempDirPath;
	}

	/**
	 * The four arguments replace the field defaults, so browserID is BROWSER_UNKNOWN only when a
	 * caller passes it; every other field keeps its Java default until it is set.
	 */
	public AgentInitData(int browserID, float browserVersion, boolean inProcess,
			int agentsCount) {
		this.browserID = browserID;
		this.browserVersion = browserVersion;
		this.inProcess = inProcess;
		this.agentsCount = agentsCount;
	}

	public void setURLs(String submitURL, String serverURL) {
		this.submitURL = submitURL;
		this.serverURL = serverURL;
		// The URLs are traced only when the trace cutoff level is 5 or higher, so the message
		// string is not built otherwise.
		if (TraceMgr.getCutoffLevel() >= 5)
			TraceMgr.trace(this, "submitURL = " + submitURL
					+ ", serverURL = " + serverURL);
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessageTitle(String errorMessage) {
		this.errorMessageTitle = errorMessage;
	}

	public String getErrorMessageTitle() {
		return this.errorMessageTitle;
	}

	public void setErrorMessageAutoRefreshText(String errorMessageAutoRefreshText) {
		this.errorMessageAutoRefreshText = errorMessageAutoRefreshText;
	}

	public String getErrorMessageAutoRefreshText() {
		return this.errorMessageAutoRefreshText;
	}

	public void setWebappRealPath(String webAppRealPath) {
		this.webappRealPath = webAppRealPath;
		// tempDirPath is built as path, separator, "temp", separator, so "/srv/app" on a '/'
		// system gives "/srv/app/temp/". This overwrites any earlier setTempDirPath value, so call
		// setTempDirPath afterwards to keep a custom directory; a null path appends the text
		// "null".
		StringBuffer fileName = new StringBuffer();
		fileName.append(webAppRealPath);
		fileName.append(File.separatorChar);
		fileName.append("temp");
		fileName.append(File.separatorChar);
		this.tempDirPath = fileName.toString();
	}

	public String getTempDirPath() {
		return tempDirPath;
	}

	public int getErrorRefreshTime() {
		return errorRefreshTime;
	}
	
	public void setErrorRefreshTime(int errorRefreshTime) {
		this.errorRefreshTime = errorRefreshTime;
	}

	public int browserID = BROWSER_UNKNOWN;
	public float browserVersion = 0;
	public boolean inProcess;
	public int agentsCount;
	public String submitURL;
	public String serverURL;
	public String servletContextPath;
	protected String errorMessage;
	protected String errorMessageTitle;
	protected String errorMessageAutoRefreshText;
	protected int errorRefreshTime;
	/**
	 * Assigning this field directly leaves tempDirPath unchanged; only setWebappRealPath derives
	 * it.
	 */
	public String webappRealPath;
	public String tempDirPath;
	public int clientWidth;
	public int clientHeight;
	public int clientId;

	public int gmtOffest;
	public boolean gmtHasDaylight;
	public TimeZone gmtTimeZone;

	/**
	 * Browser ids held in browserID; getBrowserName maps each to a display name.
	 */
	public final static int BROWSER_UNKNOWN = 0;
	public final static int BROWSER_NS = 1;
	public final static int BROWSER_IE = 2;
	public final static int BROWSER_OPERA = 3;
	public final static int BROWSER_SAFARI = 4;
	public final static int BROWSER_CHROME = 5;

	/**
	 * Any id outside 1 to 5, including BROWSER_UNKNOWN, yields "Unknown".
	 */
	public static String getBrowserName(int browserId) {
		if (browserId == BROWSER_NS)
			return "Mozilla";
		else if (browserId == BROWSER_IE)
			return "Internet Explorer";
		else if (browserId == BROWSER_OPERA)
			return "Opera";
		else if (browserId == BROWSER_SAFARI)
			return "Safari";
		else if (browserId == BROWSER_CHROME)
			return "Google Chrome";
		else
			return "Unknown";
	}

}
