/*
 * Routes each servlet request to the AjaxSwing client agent that belongs to the browser session,
 * creating application descriptors and agents on demand. processHttpRequest parses the application
 * name and action from the servlet path and finds or creates the descriptor in the static appDescs
 * table. It then finds the agent through the client id stored in the session under the application
 * name, builds the request data and initialises new agents with browser, screen and time-zone
 * details. Finally it hands the request to the agent, streams a download, shows the error or
 * expired-session page, or renders the initializing page. An optional RouterRequestFilter is
 * consulted at several points, and a background TemporaryFileRemover is started only in the
 * afterTime cleanup mode and stopped by shutdown.
 */
package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentFactory;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.rendering.TemplateEngine;
import com.syveza.ajaxswing.rendering.html.HTMLClientAgent;
import com.syveza.ajaxswing.servlet.AjaxSwingServlet;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.core.AppProperties;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;

import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Built through getInstance, so after the first call every caller shares this object, its filter,
 * its counters and the upload handler.
 */
public final class ServletHelper implements AjaxSwingServlet{
    /**
     * Encoding the container used to turn parameter bytes into strings; decodeValue turns the
     * strings back into bytes with it and rereads them as UTF-8. It comes from
     * router.characterEncoding in the default properties, or from the file.encoding system
     * property when that is not set.
     */
    protected String sourceEncoding;
    protected ServletContext            servletContext;
    /**
     * Counter changed by filteredRequestsDec after each request that completes without an
     * exception; when it reaches exactly zero the request filter is dropped. With a step of -1 the
     * filter is gone after 29 completed requests, and with a step of 0 it never changes.
     */
    protected int filteredRequestsAllowed=29;
    /**
     * Stays -1 only when AjaxSwingSecurityManager.LIMIT_MODE is set; the constructor makes it 0
     * otherwise.
     */
    protected int filteredRequestsDec=-1;
    /**
     * Optional hook, loaded by class name from router.requestFilterClass. It can stop a request
     * before parsing, after the request data are built, and after the agent answers; null means no
     * filtering.
     */
    protected RouterRequestFilter requestFilter;
    /**
     * Replaced by createAppDesc whenever an application is registered; processRequestData uses
     * this shared instance only to test whether a request is multipart.
     */
    public FileUploadHandler fileUploadHandler;

    /**
     * Shared by all instances and keyed by the lower-cased application name. Hashtable makes each
     * single get or put synchronized, and getAppDesc also locks it while creating an entry.
     */
    protected static Hashtable<String, AppDesc> appDescs = new Hashtable<String, AppDesc>();

    protected static ServletHelper instance;

    public final static String APP_NAME = "appName";
    public final static String PROPS_FILE_NAME = "propsFileName";

    /**
     * Created in every constructor call but started only in the afterTime cleanup mode; shutdown
     * clears it before interrupting the thread.
     */
    private volatile Thread removeTempFileThread;

    /**
     * Reads the default properties, sets the encoding, loads the optional request filter and
     * prepares the temp-file remover. An exception while loading or instantiating the filter class
     * leaves the constructor, so getInstance throws and no instance is stored.
     */
    protected ServletHelper(ServletContext servletContext) throws Exception{
        this.servletContext = servletContext;
        AjaxSwingProperties defaultProps = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
        String sourceEncoding = defaultProps.getProperty("router.characterEncoding");
        AppDesc.initLicense();
        if(sourceEncoding==null){
            sourceEncoding = System.getProperty("file.encoding");
        }
        this.sourceEncoding = sourceEncoding;
        TraceMgr.trace(this, "Source encoding set to " + this.sourceEncoding, 4);
        // With LIMIT_MODE off the counter step is zero, so the filter is never removed.
        if(!AjaxSwingSecurityManager.LIMIT_MODE){
            filteredRequestsDec=0;
        }
        String requestFilterClass=AjaxSwingPropertiesManager.getInstance().getAppProperties("default").getProperty("router.requestFilterClass");
        if(requestFilterClass!=null){
            // The context class loader is tried first so a filter class packaged with the web
            // application can be found; the loader of this class and then the system loader are
            // the fallbacks when one is null.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null)
                classLoader = getClass().getClassLoader();
            if (classLoader == null)
                classLoader = ClassLoader.getSystemClassLoader();
            TraceMgr.trace(this, "Loading request filter class " + requestFilterClass + " with class loader " + classLoader);
            Class filterClass = classLoader.loadClass(requestFilterClass);
            Object requestFilter = filterClass.newInstance();
            // An object that does not implement RouterRequestFilter is only logged; requestFilter
            // stays null and requests run unfiltered.
            if (requestFilter instanceof RouterRequestFilter)
                this.requestFilter = (RouterRequestFilter)requestFilter;
            else
                TraceMgr.trace(this,"ERROR: request filter class " + requestFilter + " does not implement interface RouterRequestFilter");
        }
        //Start the thread that removes temp files upon timer
        removeTempFileThread = new TemporaryFileRemover(this, appDescs);
        // The cleanup mode defaults to "session". In any other mode than afterTime the thread is
        // never started, so shutdown's isAlive check is false and it is left alone.
        if("afterTime".equals(AjaxSwingPropertiesManager.getInstance().getAppProperties("default").getProperty("agent.cleanupTempFiles", "session"))){
            removeTempFileThread.setPriority(Thread.MIN_PRIORITY);
            removeTempFileThread.start();
        }
    }


    /**
     * Returns null when the parameter is absent, because decodeValue passes null and empty strings
     * through unchanged.
     */
    public String getParameterValue(HttpServletRequest request, String name) throws Exception{
        String value = request.getParameter(name);
        return decodeValue(value);
    }

    /**
     * Each value of a multi-valued parameter goes through the same decoding as single values.
     */
    public String[] getParameterValues(HttpServletRequest request, String name) throws Exception{
        String value[] = request.getParameterValues(name);
        for (int i = 0; i < value.length; i++){
            value[i] = decodeValue(value[i]);
        }
        return value;
    }

    /**
     * Undoes a container decoding that used sourceEncoding when the browser sent UTF-8. For
     * example, with ISO-8859-1 the UTF-8 bytes C3 A9 of "é" arrive as the two characters "Ã©";
     * getBytes gives back C3 A9 and decoding them as UTF-8 yields "é".
     */
    public String decodeValue(String value) throws Exception{
        if (value == null || value.length() == 0)
            return value;
        // An unknown sourceEncoding makes getBytes throw here, before the try, so that exception
        // reaches the caller instead of being traced below.
        byte[] bytes = value.getBytes(sourceEncoding);
        try{
            return new String(bytes, "UTF8");
        }catch(UnsupportedEncodingException x){
            TraceMgr.trace(this, "Failed to decode the value sent by the browser using encoding " + sourceEncoding +
                ". Specify the proper encoding in the application properties file using " +
                "router.characterEncoding", x);
        }
        return value;
    }

    /**
     * Order matters: the cleanup thread stops first, then out-of-process agents, then the agent
     * factory, and exit checking is turned off last.
     */
    public void shutdown(){
        TraceMgr.trace(this, "shutting down applications, num = " + appDescs.size(), 3);
        if(removeTempFileThread.isAlive()){
            // The field is cleared before the interrupt, so getRemoveTemporaryFileThread already
            // returns null when the interrupted thread wakes.
            Thread temp = removeTempFileThread;
            removeTempFileThread = null;
            temp.interrupt();
        }
        shutdownAllAgents();
        ClientAgentFactory.getInstance().shutdown();
        AjaxSwingSecurityManager.setCheckExit(false);
        TraceMgr.trace(this, "shutdown complete", 3);
    }

    /**
     * Only descriptors whose agents run outside this process are walked; in-process agents are not
     * touched here.
     */
    public void shutdownAllAgents(){
        for(Iterator iter=appDescs.values().iterator(); iter.hasNext(); ){
            AppDesc appDesc = (AppDesc)iter.next();
            if (!appDesc.isInProcess()){
                Iterator iterAgents = appDesc.getAgents();
                TraceMgr.trace(this, "shutdown, shutting down application " + appDesc.getAppName() + ", agents = " + appDesc.getAgentsCount());
                while(iterAgents.hasNext()){
                    TraceMgr.trace(this, "shutdown, shutting down next agent...");
                    ClientAgentRemote agent = (ClientAgentRemote)iterAgents.next();
                    // A null session id keeps shutdownAgent from calling removeAgent, so this loop
                    // removes nothing from the descriptor it is iterating.
                    shutdownAgent(appDesc, null, agent);
                }
            }
        }
    }

    /**
     * Processes an HTTP request sent to an AjaxSwing application
     *
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @throws IOException
     */
    public void processHttpRequest(HttpServletRequest req, HttpServletResponse resp)
        throws IOException{
        // Declared outside the try so handleRequestException gets the descriptor when the failure
        // happened after it was resolved, and null when parsing the URL failed.
        ClientAgentRemote agent = null;
        AppDesc appDesc = null;
        // When the filter returns false, this method writes nothing, not even the content type.
        if(getRequestFilter()!=null && !getRequestFilter().preProcessRequest(req, resp))
            return;
        // Set before any processing; streamDownload later replaces it with
        // application/octet-stream for file responses.
        resp.setContentType("text/html; charset=UTF-8");
        try{
            HttpRequestData requestData = new HttpRequestData();
            parseAppNameAndAction(req, requestData);
            // getAppDesc returns the registered descriptor, creates and registers one, or throws;
            // it never returns null here.
            appDesc = getAppDesc(req, requestData.getAppName());
            // Null when the session has no agent for this application and the request carries no
            // AjaxSwingInitData.
            agent = getClientAgent(appDesc, req, requestData, resp);
            // The name is read back as the other parameters are, with the configured encoding.
            String downloadFileName = getParameterValue(req, "downloadFileName");
            // Downloads are served only to sessions that already have an agent, and only for names
            // that agent allows.
            if( agent != null && downloadFileName != null){
                if(agent.isDownloadAllowed(downloadFileName)){
                    // The name is resolved inside the application's temp directory and then
                    // checked after canonicalisation. For example, "../WEB-INF/web.xml" under
                    // /w/temp becomes /w/WEB-INF/web.xml, which lies outside /w/temp/ and is
                    // refused.
                    downloadFileName = appDesc.getTempDirPath() + File.separator + downloadFileName;
                    if(!isInsideDir(appDesc.getTempDirPath(), downloadFileName)){
                        throw new AjaxSwingException("Error, download of this file is not allowed");
                    }
                    // Returning here skips processRequestData and the counter update, so downloads
                    // do not use up evalRequests or filteredRequestsAllowed.
                    streamDownload(req, resp, downloadFileName);
                    return;
                }else{
                    throw new AjaxSwingException("Error, download of this file is not allowed");
                }
            }
            // Must run before initNewAgent, which passes the parsed request data to agent.init,
            // and it throws once the descriptor's evalRequests reaches zero.
            processRequestData(appDesc, req, requestData);
            // getClientAgent sets the new-session flag only when it has just created the agent.
            if (requestData.isNewSession()){
                initNewAgent(appDesc, agent, req, resp, requestData);
            }
            configureResponse(req, resp);
            doPocessHttpRequest(req, resp, agent, appDesc, requestData);
            // Reached only when the request completed without an exception.
            filteredRequestsAllowed+=filteredRequestsDec;
            if(filteredRequestsAllowed==0){
                requestFilter=null;
            }
        }catch(Throwable x){
            try{
                handleRequestException(req, resp, appDesc, x);
            }catch(Exception x1){
                throw new RuntimeException(x1);
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the comparison. The
     * separator is appended so that a sibling such as /w/temp2/x is not taken as inside /w/temp,
     * and the directory itself does not count as inside.
     */
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException{
        String dir = new File(dirPath).getCanonicalPath();
        String file = new File(filePath).getCanonicalPath();
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return file.startsWith(prefix);
    }

    protected void configureResponse(HttpServletRequest req, HttpServletResponse resp){
        resp.setHeader("Expires", "Sat, 6 May 1995 12:00:00 GMT");
        resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        resp.addHeader("Cache-Control", "post-check=0, pre-check=0");
        resp.setHeader("Pragma", "no-cache");
    }

    protected void handleRequestException(HttpServletRequest req, HttpServletResponse resp,
                                          AppDesc appDesc, Throwable x) throws Exception{
        //First, set parameters for showing error page
        TraceMgr.trace(this, "Failed to process a request for session = " + req.getSession(), x, 1);
        String errorMessage = TraceMgr.getExceptionText("Failed to process request", x);
        //Exception message may contain symbols that would prevent parsing of the error page template; will make them safe by converting <> into special entities
        errorMessage = StringEscapeUtils.escapeHtml(errorMessage);
        setSessionAttribute(req.getSession(), "ajaxswing.errorMessage", errorMessage);
        // The submit URL is stored so the error page can offer a way back into the application.
        String submitURL = getSubmitURL(appDesc, req, resp);
        setSessionAttribute(req.getSession(), "ajaxswing.submitURL", submitURL);
        String redirectURL = null;
        if(appDesc!=null){
            // An html.errorPageURL property takes precedence over the theme's error.jsp.
            redirectURL = (String)appDesc.getProps().getProperty("html.errorPageURL");
            if(redirectURL==null){
                redirectURL = getThemeDocsURL(req, appDesc) + "/error.jsp";
            }
        }else{
            redirectURL = getDocsURL(appDesc, req) + "/Windows_docs/error.jsp";
        }
        // forwardToURL appends the submit and theme URLs and the original query string to the
        // target when the status is 3, as it is here.
        HttpResponseData responseData = new HttpResponseData(3);
        responseData.setRedirectURL(redirectURL);
        responseData.setErrorMessage(errorMessage);
        forwardToURL(responseData, req, resp, appDesc);
    }

    /**
     * Decides the answer for a request whose agent is known or absent. An existing agent gets the
     * request, an autoSubmit without an agent gets the expired-session page, and any other request
     * without an agent gets the initializing page or the configured initialization URL.
     */
    private void doPocessHttpRequest(HttpServletRequest req, HttpServletResponse resp, ClientAgentRemote agent,
                                     AppDesc appDesc, HttpRequestData requestData) throws Exception{

        // postProcessRequest sees the built request data and may end the request before the agent
        // is involved.
        if(getRequestFilter()!=null && !getRequestFilter().postProcessRequest(req, resp, appDesc, agent, requestData))
            return;

        if(agent != null){
            if(!delegateRequestToClientAgent(req, resp, appDesc, agent, requestData))
                return;
        }else{
            //Agent was not found in session, initialize a new agent only if it is not an AutoUpdate request
            if("router.autoSubmit".equals(requestData.getAction())){
                TraceMgr.trace(this, "Autoupdate for expired session", 3);
                //this is AutoUpdate request after session has gone. Redirect to /exit.jsp page
                //otherwise, if the page is refreshed by the user, a new session will be created whereas the
                //old one has expired.
                String submitURL = getSubmitURL(appDesc, req, resp);
                // Stored so the page shown after expiry can submit back to the application.
                setSessionAttribute(req.getSession(), "ajaxswing.submitURL", submitURL);
                String redirectURL = null;
                if(appDesc!=null){
                    if(agent!=null && agent.getExitPage()!=null){
                        appDesc.getProps().setProperty("html.exitPageURL", agent.getExitPage());
                    }
                    // The standard page URL is built from the theme's docs URL and the
                    // application's properties.
                    redirectURL = ServletUtils.getStandardPageURL(2,
                        getThemeDocsURL(req, appDesc), appDesc.getProps());
                    // The expired-session wording is stored under the session_closed attribute
                    // names.
                    setSessionAttribute(req.getSession(), "message.session_closed.title",
                        appDesc.getProps().get("message.session_expired.title"));
                    setSessionAttribute(req.getSession(), "message.session_closed.text",
                        appDesc.getProps().get("message.session_expired.text"));
                    // Removing the stale client id means a later new agent for this session is not
                    // treated as expired by initNewAgent.
                    removeSessionAttribute(req.getSession(), appDesc.getAppName());
                }else{
                    AjaxSwingProperties defaultProps = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
                    // Without a descriptor, the default properties and the server docs URL are
                    // used instead.
                    redirectURL = ServletUtils.getStandardPageURL(2,
                        getDocsURL(appDesc, req), defaultProps);
                }
                HttpResponseData responseData = new HttpResponseData(3);
                responseData.setRedirectURL(redirectURL);
                forwardToURL(responseData, req, resp, appDesc);
            }else{
                //check if we start initializing in separate window
                String initializationURL = appDesc.getProps().getProperty("html.initializationPageURL");
                if(TraceMgr.getCutoffLevel()>=6)
                    TraceMgr.trace(this, "Initializing new client agent using URL " + initializationURL, 6);
                if(initializationURL==null){
                    writeInitializingPage(req, resp, appDesc);
                }else{
                    HttpResponseData responseData = new HttpResponseData(3);
                    responseData.setRedirectURL(initializationURL);
                    forwardToURL(responseData, req, resp, appDesc);
                }
            }
       }
    }

    /**
     * Renders the initializing template with a model holding the request, page.submitURL,
     * page.themeDocsURL and the application's properties. The query string is appended to the
     * submit URL so its parameters are kept when the page submits again.
     */
    private void writeInitializingPage(HttpServletRequest req, HttpServletResponse resp,
                                       AppDesc appDesc) throws Exception{
        String submitURL = getSubmitURL(appDesc, req, resp);
        if(req.getQueryString()!=null){
            submitURL = submitURL + "?" + req.getQueryString();
        }
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("request", req);
        Map<String, String> page = new HashMap<String, String>();
        page.put("submitURL", submitURL);
        page.put("themeDocsURL", getThemeDocsURL(req, appDesc));
        root.put("page", page);
        root.put("props", appDesc.getProps());
        // html.template.initializing can name another template; the default is
        // default-page/initializing.html.
        String templateName = appDesc.getProps().getProperty("html.template.initializing", "default-page/initializing.html");
        if(TraceMgr.getCutoffLevel() >= 6){
           TraceMgr.trace(this, "Using initialization template " + templateName + " with submitURL " + submitURL, 6);
        }
        Template template = TemplateEngine.getInstance().getConfiguration().getTemplate(templateName);
        //Render the whole page into a string first, then write it to the response at once
        StringWriter writer = new StringWriter(2000);
        // If processing the template throws, nothing has been written to the response yet, and the
        // exception goes to handleRequestException.
        template.process(root, writer);
        resp.getWriter().println(writer.toString());
    }

    /**
     * Stores the current URL and the theme docs URL in both the request and the session and copies
     * the application's messages into the session. It then makes a server-relative target absolute
     * and, for status 3, adds query parameters, before writing the page for an Ajax submit or
     * sending a redirect.
     */
    protected void forwardToURL(HttpResponseData responseData, HttpServletRequest req, HttpServletResponse resp,
                                AppDesc appDesc) throws Exception{
        String targetURL = responseData.getRedirectURL();
        String themeDocsURL = getThemeDocsURL(req, appDesc);
        String currentURL = req.getRequestURL().toString();
        req.setAttribute("ajaxswing.submitURL", currentURL);
        setSessionAttribute(req.getSession(), "ajaxswing.submitURL", currentURL);
        req.setAttribute("ajaxswing.themeDocsURL", themeDocsURL);
        setSessionAttribute(req.getSession(), "ajaxswing.themeDocsURL", themeDocsURL);

        // Without a descriptor the "default" app's messages are used, read without registering a
        // descriptor, so an error page still shows once APPS_LIMIT apps exist.
        copyMessagesToSession(req.getSession(), appDesc!=null ? appDesc.getProps() :
            AjaxSwingPropertiesManager.getInstance().getAppProperties("default"));

        if(targetURL.startsWith("/")){
            //Prefix a server-relative target URL with the scheme and host of the current URL
            int port = currentURL.indexOf("//");
            if(port!=-1){
                port = currentURL.indexOf("/", port+2);
                if(port!=-1){
                    targetURL = currentURL.substring(0, port) +targetURL;
                }
            }
        }
        if( responseData.getStatus() == 3 ){
            //Provide absolute path for the remote site to be able to communicate back
            targetURL += "?ajaxswing.submitURL=";
            targetURL +=currentURL;
            targetURL+="&ajaxswing.themeDocsURL=";
            targetURL+=themeDocsURL;
            if(req.getQueryString()!=null && req.getQueryString().length()>0){
                targetURL +="&" + req.getQueryString();
            }
        }
        //encodeRedirectURL supports session rewriting in case client browser doesn't support cookies
        targetURL = resp.encodeRedirectURL(targetURL);
        // Requests that sent __Ajax=true get the page body itself, as long as the response holds a
        // non-empty page.
        boolean wasAjaxSubmit = "true".equals(req.getParameter("__Ajax"));
        String htmlPage = responseData.getHtmlPage();
        if(wasAjaxSubmit && htmlPage.length()>0){
            TraceMgr.trace(this, "Redirecting via Ajax to " + targetURL, 5);
            //If this was an Ajax submit, simply output the HTML page
            resp.getWriter().println(htmlPage);
        }else{
            TraceMgr.trace(this, "Redirecting via browser to " + targetURL, 5);
            //If not, redirect the browser to target URL
            resp.sendRedirect(targetURL);
        }
    }

    /**
     * Every property whose key starts with "message." becomes a session attribute of the same
     * name, overwriting any earlier value under that name.
     */
    protected void copyMessagesToSession(HttpSession session, AppProperties props){
        for(Enumeration enKeys = props.keys(); enKeys.hasMoreElements(); ){
            String key = enKeys.nextElement().toString();
            if(key.startsWith("message.")){
                session.setAttribute(key, props.getProperty(key));
            }
        }

    }

    /**
     * Uses html.docsURL when it is set and not empty; otherwise, and whenever there is no
     * descriptor, it uses the server URL with the context path.
     */
    protected static String getDocsURL(AppDesc appDesc, HttpServletRequest req){
        String docsURL = null;
        if(appDesc!=null){
            docsURL = (String)appDesc.getProps().getProperty("html.docsURL");
        }
        if (docsURL == null || docsURL.length()==0) {
          docsURL = getServerURL(req);
        }
        return docsURL;
    }

    /**
     * The theme directory is html.theme plus "_docs", so the theme "Blue" gives docsURL/Blue_docs;
     * without a descriptor Blue_docs is used.
     */
    protected String getThemeDocsURL(HttpServletRequest req, AppDesc appDesc){
        String theme = "Blue_docs";//default theme name
        if(appDesc!=null){
            theme = (String) appDesc.getProps().getProperty("html.theme")+"_docs";
        }
        String themeDocsURL = getDocsURL(appDesc, req) + "/" + theme;
        return themeDocsURL;
    }

    /**
     * Returns false when the request was already answered elsewhere: after a lost connection was
     * restarted through doPocessHttpRequest, or when the filter's processResponse declined.
     * Otherwise it writes a redirect, a download or the agent's HTML page, and returns true.
     */
    protected boolean delegateRequestToClientAgent(HttpServletRequest req, HttpServletResponse resp,
                                               AppDesc appDesc, ClientAgentRemote agent,
                                               HttpRequestData data)
        throws Exception, AjaxSwingException, RemoteException, IOException{
        HttpSession session = req.getSession();
        // The same Integer client id that initNewAgent stored under the application name.
        Integer sessionId = (Integer)getSessionAttribute(session, appDesc.getAppName());
        //Update timestamp for the session, if needed
        String keepSessionAlive = getParameterValue(req, "keepSessionAlive");
        // Only an explicit "false" skips the timestamp update; a missing parameter counts as
        // keeping the session alive.
        if(!"false".equals(keepSessionAlive)){
            appDesc.getSessionManager().actionPerformed(sessionId);
        }
        HttpResponseData responseData;
        try{
            responseData = agent.processHttpRequest(data);
        }catch(ConnectException x){
            // The agent's JVM has shut down: as ClientAgentFactory drops such a JVM, the agent
            // leaves the session and the application, and the request is answered as one without
            // an agent, which starts the application again in a live JVM.
            removeSessionAttribute(session, appDesc.getAppName());
            shutdownAgent(appDesc, sessionId, agent);
            // With a null agent, an autoSubmit action leads to the expired-session page and any
            // other action leads to the initializing page.
            doPocessHttpRequest(req, resp, null, appDesc, data);
            return false;
        }

        // processResponse sees the agent's answer and returning false leaves the response to the
        // filter.
        if(getRequestFilter()!=null && !getRequestFilter().processResponse(req, resp, appDesc, agent, data, responseData)){
            return false;
        }
        if(responseData.getRedirectURL()!=null){
            TraceMgr.trace(this, "Redirecting to " + responseData.getRedirectURL(), 6);
            if( responseData.getErrorMessage() != null ){
                setSessionAttribute(session, "ajaxswing.errorMessage", responseData.getErrorMessage());
            }
            if(responseData.getSubmitURL()!=null){
                setSessionAttribute(session, "ajaxswing.submitURL", responseData.getSubmitURL());
            }
            // Each response parameter becomes a request attribute of the same name before the
            // redirect is sent.
            copyResponseParameters(responseData, req);
            forwardToURL(responseData, req, resp, appDesc);
        }else if (responseData.getDownloadFileName() != null) {
            streamDownload(req, resp, responseData.getDownloadFileName());
        }else{
           resp.getWriter().println(responseData.getHtmlPage());
        }

        // The final response has already been written when this check runs; then the session's
        // client id is removed and the agent is shut down.
        if( responseData.getStatus() == 2 ){
            TraceMgr.trace(this, "Client has exited, cleanup the session");
            removeSessionAttribute(session, appDesc.getAppName());
            if(agent!=null){
                shutdownAgent(appDesc, sessionId, agent);
            }
        }
        return true;
    }

    protected void copyResponseParameters(HttpResponseData responseData, HttpServletRequest req){
        for(Iterator iter=responseData.getParams().keySet().iterator(); iter.hasNext(); ){
            String key = (String)iter.next();
            req.setAttribute(key, responseData.getParams().get(key));
        }
    }

    /**
     * Sends a file as an attachment with an ASCII filename and a UTF-8 filename*. A missing file
     * throws, and an empty file is sent as one space so the browser still starts a download.
     */
    protected void streamDownload(HttpServletRequest req, HttpServletResponse res,
        String fileName) throws Exception
    {
        TraceMgr.trace(this, "Streaming file for download " + fileName);
        File file = new File(fileName);
        if(!file.exists()){
            throw new AjaxSwingException("Internal error in streamDownload, file doesn't exist: " + fileName);
        }
        // The length is cast to int, and the same value sizes the read buffer below.
        int contentLength = (int) file.length();
        res.setContentType("application/octet-stream");

        //URL-encode the file name for Internet Explorer
        String userAgent = req.getHeader("User-Agent");
        boolean msie = userAgent != null && userAgent.indexOf("MSIE") != -1;
        String fileNameRaw = file.getName();
        // For Internet Explorer the plain filename is percent-encoded first, with '+' turned back
        // into spaces, so "a b.txt" stays "a b.txt".
        if(msie && fileNameRaw!=null){
            try {
                fileNameRaw = URLEncoder.encode(fileNameRaw, "UTF-8").replaceAll("\\+", " ");
            } catch (UnsupportedEncodingException e) { }
        }
        // The name in UTF-8 (RFC 5987), with an ASCII name beside it for browsers that read only that
        res.setHeader("Content-disposition", "attachment; filename=\"" + fileNameRaw.replaceAll("[^\\x20-\\x7e]", "_")
            + "\"; filename*=UTF-8''" + URLEncoder.encode(file.getName(), "UTF-8").replaceAll("\\+", "%20"));

        //Clear caching headers for Internet Explorer
        if (msie) {
            // Internet Explorer gets empty caching headers, while other browsers may cache the
            // file for 600 seconds.
            res.setHeader("pragma", "") ;
            res.setHeader("Cache-Control", "") ;
        } else {
            res.setHeader("Cache-Control", "max-age=600") ;
        }

        TraceMgr.trace(this, "Content length = " + contentLength, 6);
        if(contentLength==0){
            //Files with 0 length do not trigger Download file dialog. To work around this,
            //we'll stream a dummy file instead to make sure the file begins downloading
            TraceMgr.trace(this, "Stream dummy value instead of an empty file to make sure download begins", 4);
            res.setContentLength(1);
            OutputStream os = res.getOutputStream();
            os.write(' ');
            os.close();
        }else{
            res.setContentLength(contentLength);
            ServletOutputStream            outStream = null;
            FileInputStream  in = null;

            try{
                in = new FileInputStream(file);
                // read may return fewer bytes than the buffer holds, so the loop writes each chunk
                // until read returns -1. The output stream is opened on the first chunk, and the
                // finally block closes both streams even when a write fails.
                byte[] buffer = new byte[contentLength];
                for(int n=0; (n=in.read(buffer)) != -1;){
                  if(outStream==null)
                      outStream = res.getOutputStream();
                  outStream.write(buffer, 0, n);
                }
            }finally{
              if(in != null){
                  in.close();
              }
              if(outStream != null)
                  outStream.close();
            }
          }
    }

    /**
     * Returns a submit URL for this application. This method first tries to get the value from the
     * application properties (html.submitURL), then falls back to the URL of the original request
     *
     * @param appDesc AppDesc
     * @param req HttpServletRequest
     * @return String
     */
    public String getSubmitURL(AppDesc appDesc, HttpServletRequest req, HttpServletResponse response){
        // Returns null when there is no request; otherwise html.submitURL, or the full URL of this
        // request when that property is absent.
        String submitURL = null;
        if(req != null){
            //If html.submitURL is null take the url used for this request
            if(appDesc!=null){
                submitURL = (String)appDesc.getProps().getProperty("html.submitURL");
            }
            if(submitURL==null){
                submitURL = req.getRequestURL().toString();
            }
        }
        return submitURL;
    }

    /**
     * Returns the real path to the application's documents (e.g., where index.html is located),
     * taken from html.docsRealPath or from the servlet context
     *
     * @param appDesc AppDesc
     * @param req HttpServletRequest
     * @return String
     * @throws Exception
     */
    public String getDocsRealPath(AppDesc appDesc, HttpServletRequest req)
        throws Exception
    {
        // Used as the parent of the temp directory. The servlet context's real path is null when
        // the container cannot map the web application to a directory, and then only the warning
        // is traced and null is returned.
        String path = (String)appDesc.getProps().getProperty("html.docsRealPath");
        if(path==null){
            path = servletContext.getRealPath("");
        }
        if (path == null){
            TraceMgr.trace(this,
                "*** WARNING *** The path to the AjaxSwing documents within webserver public documents " +
                "could not be automatically set. Use html.docsRealPath setting to provide the path " +
                "explicitly",
                3);
        }else{
            path = new File(path).getCanonicalPath();
        }
        return path;
    }

    /**
    * Get the standard URL excluding all the application specific parts from the request
    */
    public static String getServerURL(HttpServletRequest request)
    {
    StringBuffer buf = new StringBuffer(100);
    String scheme = request.getScheme();
    int port = request.getServerPort();

    buf.append(scheme);
    buf.append("://");
    buf.append(request.getServerName());

    if ((scheme.equals("http") && port != 80) ||
        (scheme.equals("https") && port != 443)){
        buf.append(':');
        buf.append(port);
    }
    // Containers without getContextPath throw here, and the URL is then returned without a context
    // path.
    try{
        if(request.getContextPath()!=null && request.getContextPath().length()>0){
            buf.append(request.getContextPath());
        }
    }catch(Throwable x){
        //ignored, context path is left out
    }
    return buf.toString();
    }

    /**
     * Fills requestData from a multipart upload or from ordinary parameters, enforces the
     * evaluation request counter, checks the request id of ordinary form submits, and sets the
     * disable-Ajax, reload-page and raw-request fields.
     */
    public void processRequestData(AppDesc appDesc, HttpServletRequest req, HttpRequestData requestData) throws Exception{
        if(fileUploadHandler.isMultipartContent(req)){
            // The shared handler has the upload directory of the application created last.
            new FileUploadHandler(appDesc.getProps().getProperty("router.uploadDir", appDesc.tempDirPath))
                .handleUpload(appDesc, req, requestData);
        }else{
            copyRequestParameters(req, requestData);
        }
        // A count of exactly zero stops every further request of this application; each other
        // request decrements it.
        if(appDesc.evalRequests==0){
            throw new AjaxSwingException("Evaluation version is limited to the number of requests it can process. Please register to obtain the full-featured version. Visit us at http://www.vendor.example to obtain more information. Thank you for using AjaxSwing!");

        }else{
            appDesc.evalRequests--;
            // Only ordinary submits on an existing session are checked; refresh, ping, new
            // sessions and submits without parameters skip the check.
            if( !requestData.isNewSession() && !"refresh".equals( requestData.getAction() ) && !"ping".equals(requestData.getAction())
                    && requestData.getParams().size() != 0 ){
                String id = (String)requestData.getParams().get("__RequestId");
                // A non-fast submit without __RequestId is turned into a refresh with the
                // resynchronised message. A present but non-numeric id makes Long.parseLong throw,
                // and processHttpRequest turns that into the error page.
                if(!requestData.isFastSubmit() ){
                    if(id == null){
                        requestData.setAction("refresh");
                        String message = (String)appDesc.getProps().getProperty("message.browser_state_resynchronized");
                        if(message!=null){
                           requestData.setErrorMessage(message);
                        }
                        TraceMgr.trace(this, "Invalid form submitted, no request id is found. Refreshing the page", 3);
                    }else{
                        requestData.setRequestId(Long.parseLong(id));
                    }
                }
            }
            // html.disableAjax defaults to false.
            requestData.setDisableAjax(appDesc.getProps().getBooleanProperty("html.disableAjax", false));
            if(TraceMgr.getCutoffLevel()>=6)
                TraceMgr.trace(this, "Request query string = " + req.getQueryString(), 6);
            // A query string makes the page reload when it holds several parameters or does not
            // name JSESSIONID. For example, "jsessionid=ABC" alone does not reload, while "x=1"
            // and "jsessionid=ABC&x=1" do.
            if(!StringUtilities.isEmpty(req.getQueryString()) &&
                (req.getQueryString().indexOf('&')!=-1 || req.getQueryString().toUpperCase().indexOf("JSESSIONID")==-1)){
                TraceMgr.trace(this, "Setting reloadPage=true because of query string parameters " + req.getQueryString());
                requestData.setReloadPage(true);
            }
            // The level comes from router.httpRequestDataLevel in the default properties and
            // defaults to none, in which case no request object is attached.
            String requestDataLevel = AjaxSwingPropertiesManager.getInstance().getAppProperties("default").getProperty("router.httpRequestDataLevel", "none");
            if(!"none".equalsIgnoreCase(requestDataLevel)){
                //If running inProcess, simply preserve it
                if(appDesc.isInProcess()){
                    requestData.setHttpRequest(req);
                }else{
                    // Agents in another process receive an InProcessHttpServletRequest built from
                    // the request and the level instead of the container's object.
                    requestData.setHttpRequest(new InProcessHttpServletRequest(req, requestDataLevel));
                }
            }
        }
    }

    /**
     * __Action sets the action and is not stored among the parameters; an empty __Action leaves
     * the action taken from the path. Names starting with _List_ are stored as decoded String[]
     * arrays, and all other names as decoded strings.
     */
    private void copyRequestParameters(HttpServletRequest req, HttpRequestData data) throws Exception{
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        for(Enumeration e = req.getParameterNames(); e.hasMoreElements(); ){
            String name = (String)e.nextElement();
            String value = null;
            if (name.equals("__Action")){
                value = req.getParameter(name);
                if (value != null && value.length()!=0){
                    data.setAction(value);
                }
            }else if (name.startsWith("_List_")){
                paramsMap.put(name, getParameterValues(req, name));
                value = "String[]";
            }
            else{
                value = getParameterValue(req, name);
                paramsMap.put(name, value);
            }
            if(TraceMgr.getCutoffLevel()>=6)
                TraceMgr.trace(this, " param = " + name + ", value = " + value, 6);
        }
        data.setParams(paramsMap);
    }

    /**
     * This routine finds previously created ClientAgent or creates a new one.
     * ClientAgent is checked with the HTTP session that has been already created for this browser instance.
     * If for some reason the HTTP session hasn't been created yet, this routine creates it.
     *
     * @param req HttpServletRequest
     * @param requestData HttpRequestData
     * @throws Exception
     * @return ClientAgentRemote
     */
    public ClientAgentRemote getClientAgent(AppDesc appDesc, HttpServletRequest req, HttpRequestData requestData, HttpServletResponse resp)
        throws Exception
    {
        // Finds the agent through the client id stored in the session under the application name,
        // or creates a new one. A new agent is not registered with the descriptor here;
        // processHttpRequest must call initNewAgent, which stores its id and adds it, and until
        // then getAgentsCount does not include it.
        HttpSession session = req.getSession(true);
        Integer sessionId = (Integer)getSessionAttribute(session, appDesc.getAppName());
        if(TraceMgr.getCutoffLevel()>=5)
            TraceMgr.trace(this, "getClientAgent for session " + session + ", session id = " + sessionId);
        ClientAgentRemote clientAgent = null;

        if(sessionId!=null){
            clientAgent = appDesc.getAgent(sessionId);
        }
        if ( clientAgent == null){
            if(req.getParameter("AjaxSwingInitData")==null){
                return null;
            }
            //If this request was not initialization request, throw an exception
            if (requestData.getAction() != null && requestData.getAction().length() != 0){
                throw new AjaxSwingException("Invalid initialization URL, only application name should be specified, remove additional parameters:" +
                    requestData.getAction());
            }
            //Check the number of agents, throw an exception is open connections limit has been reached
            if(appDesc.getAgentsCount() >= AppDesc.CONNECTIONS_LIMIT){
                    throw new AjaxSwingException("The maximum allowed number of concurrent clients has been reached. Please contact Examplesoft " +
                    "at http://www.vendor.example to upgrade your edition of " +
                    "AjaxSwing", false);
            }
            // The session listener, when one is set, is told before and after the agent is
            // created.
            if(AjaxSwingManager.getAjaxSwingSessionListener()!=null){
                AjaxSwingManager.getAjaxSwingSessionListener().beforeCreate();
            }
            if(appDesc.isInProcess()){
                if(TraceMgr.getCutoffLevel()>=3)
                    TraceMgr.trace(this,
                       "createNewAgent, creating a new client inProcess=true for app " +
                        appDesc.getAppName() + ", cur agents = " + appDesc.getAgentsCount(), 3);
                clientAgent = createClientAgent(appDesc.getAppName());
            }else{
                if(TraceMgr.getCutoffLevel()>=3)
                    TraceMgr.trace(this,
                       "createNewAgent, creating a new client inProcess=false for app " +
                        appDesc.getAppName() + ", cur agents = " + appDesc.getAgentsCount(), 3);
                // A null agent from the factory ends the request with an exception instead of
                // continuing without one.
                clientAgent = ClientAgentFactory.getInstance().createNewAgent(appDesc.getAppName());
                if(clientAgent==null){
                    throw new AjaxSwingException("Failed to create Client Agent");
                }
            }
            requestData.setNewSession(true);
            if(AjaxSwingManager.getAjaxSwingSessionListener()!=null){
                AjaxSwingManager.getAjaxSwingSessionListener().afterCreate(getClientId(clientAgent), clientAgent);
            }
        }else{
            //Mark this data as not new session
            TraceMgr.trace(this, "Found existing agent");
            requestData.setNewSession(false);
        }
        return clientAgent;
    }

    /**
     * Creates the agent used when the descriptor reports in-process mode.
     */
    public ClientAgent createClientAgent(String appName) throws Exception{
        return new InProcessClientAgent(appName);
    }

    /**
     * Static so InProcessAppDesc.sessionExpired can call it without a helper instance. The
     * listener is told before and after, and the descriptor drops the agent only when both the
     * descriptor and the session id are given.
     */
    public static void shutdownAgent(AppDesc appDesc, Integer sessionId, ClientAgentRemote agent){
        TraceMgr.trace(ServletHelper.class, "shutdownAgent for appDesc " +appDesc + ", sessionId = " + sessionId, 4);
        if(AjaxSwingManager.getAjaxSwingSessionListener()!=null){
            AjaxSwingManager.getAjaxSwingSessionListener().beforeDestroy(getClientId(agent), agent);
        }
        if(null!=appDesc && null!=sessionId){
            appDesc.removeAgent(sessionId);
        }
        ClientAgentFactory.getInstance().shutdownAgent(agent, appDesc.getAppName());
        if(AjaxSwingManager.getAjaxSwingSessionListener()!=null){
            AjaxSwingManager.getAjaxSwingSessionListener().afterDestroy(getClientId(agent), agent);
        }
        TraceMgr.trace(ServletHelper.class, "shutdownAgent finished", 4);
        TraceMgr.newLine();
    }

    public static class InProcessClientAgent extends HTMLClientAgent{
        public InProcessClientAgent(String appName) throws Exception{
            super(null,appName);
        }
    }

    /**
     * Every descriptor that createAppDesc registers is of this type, whatever its in-process
     * setting.
     */
    public class InProcessAppDesc extends AppDesc{
        public InProcessAppDesc(String appName) throws Exception{
            super(appName);
        }
        public void sessionExpired(Object session){
            TraceMgr.trace(this, "Session expired for "+appName);
            // The expired session object is cast to Integer, matching the Integer client ids
            // passed to the session manager's actionPerformed.
            ServletHelper.shutdownAgent(this, (Integer)session, getAgent(session));

        }
    }

    /**
     * A session was found and initialized, gather system information
     *
     * @param appDesc AppDesc
     * @param agent ClientAgentRemote
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @param requestData HttpRequestData
     * @throws Exception
     */
    void initNewAgent(AppDesc appDesc, ClientAgentRemote agent, HttpServletRequest req, HttpServletResponse resp, HttpRequestData requestData) throws Exception{
        //Session was closed, send initialization information
        AgentInitData  initData = getAgentInitData(appDesc, req, resp);
        //Check if this is situation when browser submitted an old page, after timeout has expired
        if(getSessionAttribute(req.getSession(), appDesc.getAppName())!=null){
            //Will display an error message telling user to refresh the page and resubmit the next time
            TraceMgr.trace("Session expired, starting a new one", 6);
            // Reaching this block means the session still held a client id for this application
            // while no agent was found for it. The expired message is shown only when
            // message.session_expired is defined, and its refresh time is set to -1.
            String message = (String)appDesc.getProps().getProperty("message.session_expired");
            if(message!=null){
               initData.setErrorMessage(message);
               initData.setErrorMessageTitle((String)appDesc.getProps().getProperty("message.session_expired.title"));
               initData.setErrorMessageAutoRefreshText((String)appDesc.getProps().getProperty("message.session_expired.autoRefresh", "Auto refresh in"));
               initData.setErrorRefreshTime(-1);
            }
        }
        // The identity hash of the agent object is its client id, stored both in the session and
        // in the descriptor so later requests find the agent.
        Integer clientId = new Integer(getClientId(agent));
        //Store clientId in the HTTP session
        setSessionAttribute(req.getSession(), appDesc.getAppName(), clientId);
        appDesc.addAgent(clientId, agent);
        initData.clientId = clientId;
        //AjaxSwingInitData contains the following data:
        // [0] = width, [1] = height, [2] = GMT offset, [3] = STD offset, [4] = DLST offset, [5] = STD date and [6] = DLST date
        String ajaxswingInitData = req.getParameter("AjaxSwingInitData");
        TraceMgr.trace(this, "AjaxSwingInitData = " + ajaxswingInitData);
        // For example, "1024,768" sets only width 1024 and height 768. Longer data supplies the
        // offsets in minutes and two switch times in milliseconds.
        String [] initParams = ajaxswingInitData.split(",");
        initData.clientWidth = Integer.parseInt(initParams[0]);
        initData.clientHeight = Integer.parseInt(initParams[1]);
        if(initParams.length>2){
            //Calculate the timezone
            //get the host offset in minutes for NOW
            int offsetNow = Integer.parseInt(initParams[2]);
            initData.gmtOffest = offsetNow;
            //get the host daylight offset in minutes for winter
            int offset1 = Integer.parseInt(initParams[3]);
            //get the host daylight offset in minutes for summer
            int offset2 = Integer.parseInt(initParams[4]);
            //if the host has daylight lasting during the year or not
            initData.gmtHasDaylight = offset1 != offset2;
            //get the start of daylight
            Date switch1 = new Date(new Long(initParams[5]).longValue());
            //get the end of daylight
            Date switch2 = new Date(new Long(initParams[6]).longValue());
            try{
                //get the server timezone as close as possible to the offsets above
                initData.gmtTimeZone = getTimezone(offsetNow*60*1000, offset1*60*1000, offset2*60*1000, switch1, switch2);
            }catch(Exception ex){
                TraceMgr.trace("Failed to get host timezone", ex);
            }
        }else{
            try{//only width and height were sent
                //get GMT Offset for NOW using the server's default timezone information
                initData.gmtOffest = TimeZone.getDefault().getOffset(new Date().getTime())/1000/60;
            }catch(Exception ex){
                TraceMgr.trace("Failed to get host timezone", ex);
            }
        }
        //Context path is available starting with Servlet API 2.2
        if( !(servletContext.getMajorVersion()<2 ||
                (servletContext.getMajorVersion()==2 &&  servletContext.getMinorVersion()<2)) ){
            initData.servletContextPath = req.getContextPath();
        }
        // The agent is initialised last, after the descriptor has registered it under its client
        // id.
        agent.init(initData, requestData);
    }

    /**
     * Candidates are the server's default zone first, then every ID with the winter raw offset and
     * every ID with the summer raw offset. A candidate must match the given offsets on February 1
     * and August 1 of this year and right now. When both switch times are equal the first match
     * wins; otherwise its offset must change within five minutes after each switch time. If none
     * matches, the server's default zone, listed first, is returned.
     */
    private TimeZone getTimezone(int offsetNow, int offsetWinter, int offsetSummer, Date switch1, Date switch2) {
        TimeZone result = TimeZone.getDefault();
        String[] zones1 = TimeZone.getAvailableIDs(offsetWinter);//all zones with same GMTOffset as in Winter
        String[] zones2 = TimeZone.getAvailableIDs(offsetSummer);//all zones with same GMTOffset as in Summer
        ArrayList zones = new ArrayList();
        zones.add(TimeZone.getDefault().getID());
        zones.addAll(Arrays.asList(zones1));
        zones.addAll(Arrays.asList(zones2));
        Calendar cals1 = Calendar.getInstance();
        Calendar cals2 = Calendar.getInstance();
        cals1.setTime(switch1);
        cals2.setTime(switch2);
        // The list always holds at least the default ID, so it has exactly one entry only when
        // neither offset matches any available ID.
        if(zones.size()==1){
            //one only timezone
            result = TimeZone.getTimeZone((String) zones.get(0));
        }
        if(zones.size()>1){
            //more TZ -> keep searching  
            result = TimeZone.getTimeZone((String) zones.get(0));
            for(int i=0; i<zones.size(); i++){
                //GMT offset have another standards/definitions
                TimeZone temp = TimeZone.getTimeZone((String) zones.get(i));
                Date now = new Date();
                int year = Calendar.getInstance().get(Calendar.YEAR);
                Calendar cal1 = Calendar.getInstance(); cal1.set(year, Calendar.FEBRUARY, 1);
                Calendar cal2 = Calendar.getInstance(); cal2.set(year, Calendar.AUGUST, 1);
                if( temp.getOffset(cal1.getTimeInMillis()) != offsetWinter ||
                        temp.getOffset(cal2.getTimeInMillis()) != offsetSummer ||
                        temp.getOffset(now.getTime()) != offsetNow ){
                    continue;
                }
                //the timezone may switch on other days than the client's switch moments
                if( switch1.getTime() == switch2.getTime() ){//identify the timezones without daylight
                    result = temp;
                    break;
                }
                int s1offset1 = temp.getOffset(cals1.getTimeInMillis());
                cals1.add(Calendar.MINUTE, 5);
                int s1offset2 = temp.getOffset(cals1.getTimeInMillis());
                // The calendars are reset to the client's switch times so the next candidate is
                // tested from the same moments.
                cals1.setTime(switch1);//reset the calendar 
                int s2offset1 = temp.getOffset(cals2.getTimeInMillis());
                cals2.add(Calendar.MINUTE, 5);
                int s2offset2 = temp.getOffset(cals2.getTimeInMillis());
                cals2.setTime(switch2);//reset the calendar
                if(s1offset1==s1offset2 || s2offset1==s2offset2) continue;
                result = temp;
                break;
            }
        }
        return result;
    }

    /**
     * Detects the browser from User-Agent and builds the init data with the URLs and the real
     * path. For example, "Mozilla/4.0 (compatible; MSIE 6.0; ...)" gives ID 2 with version 6.0. A
     * header with Mozilla/5.0 and Chrome gives ID 5 with version 5.0, because the version is read
     * after "Mozilla/", not after "Chrome".
     */
    public AgentInitData getAgentInitData(AppDesc appDesc, HttpServletRequest req, HttpServletResponse resp) throws Exception{
        //Setting Router initialization data
        int browserID = 0;
        float version = 0;
        String sVersion = null;
        try{
           String header = req.getHeader("User-Agent");
           TraceMgr.trace(this, "Browser User-Agent header: " + header, 4);
           TraceMgr.trace(this, "Remote address: " + req.getRemoteAddr(), 4);
           int start = -1;
           if (header != null){
               if ((start = header.indexOf("MSIE")) != -1){
                   //Internet Explorer
                   browserID = 2;
                   start += 5;
               }else if((start = header.indexOf("Mozilla")) != -1){
                   //Mozilla-based browser
                   browserID = 1;
                   start += 8;
                   //Chrome user agent also contains Safari
                   if(header.indexOf("Chrome", start)!=-1){
                       browserID = 5;
                   //detect if Safari = subset of Mozilla
                   }else if(header.indexOf("Safari", start)!=-1){
                       browserID = 4;
                   }
               }
           }
           if (start != -1){
               int nChars = 0;
               // If the digits run to the end of the header, charAt throws; the catch below keeps
               // the browser ID already set and the version stays 0.
               while (Character.isDigit(header.charAt(start + nChars)) || header.charAt(start + nChars) == '.')
                   nChars++;
               if (nChars != 0){
                   sVersion = header.substring(start, start + nChars);
                   version = Float.parseFloat(sVersion);
               }
           }
       }catch (Throwable x){
           TraceMgr.trace(this, "Failed to detect the browser, User-Agent=" + req.getHeader("User-Agent"), x, 1);
       }
       if(TraceMgr.getCutoffLevel()>=5)
           TraceMgr.trace(this, "Browser detected as " + browserID + ", version = " + version);
       AgentInitData initData = new AgentInitData(browserID, version, appDesc.isInProcess(), appDesc.agents.size() );
       // Only the browser ID equal to AgentInitData.BROWSER_NS with a version below 5 gets the
       // old-browser message; its refresh time defaults to 5.
       if(browserID == AgentInitData.BROWSER_NS && version < 5 ){
           initData.setErrorMessage(appDesc.getProps().getProperty("message.old_browser"));
           initData.setErrorMessageTitle(appDesc.getProps().getProperty("message.internal_error.title","Internal Error"));
           initData.setErrorMessageAutoRefreshText(appDesc.getProps().getProperty("message.internal_error.autoRefresh", "Auto refresh in"));
           initData.setErrorRefreshTime(appDesc.getProps().getIntProperty("router.internal_error.refreshTime", 5));
       }
       String submitURL = getSubmitURL(appDesc, req, resp);
       // encodeURL lets the container add the session id to the submit URL when cookies are not in
       // use.
       initData.setURLs(resp.encodeURL(submitURL), getDocsURL(appDesc, req));
       initData.setWebappRealPath(getDocsRealPath(appDesc, req));
       return initData;
    }

    /**
     * The same agent object always yields the same id while it exists.
     */
    public static int getClientId(ClientAgentRemote agent){
        return System.identityHashCode(agent);
    }

    /**
     * Returns application descriptor if one has been already registered or creates a new one.
     *
     * @param appName String
     * @throws Exception
     * @return AppDesc
     */
    public AppDesc getAppDesc(HttpServletRequest req, String appName) throws Exception{
        if(TraceMgr.getCutoffLevel()>=7)
          TraceMgr.trace(this, "getAppDesc for app name = " + appName, 7);
        // Descriptors are registered under the lower-cased name (createAppDesc), so the lookup
        // ignores case as well.
        AppDesc appDesc = (AppDesc)appDescs.get(appName.toLowerCase());
        if(appDesc==null){
            synchronized(appDescs){
                appDesc = (AppDesc)appDescs.get(appName.toLowerCase());
                if(appDesc==null){
                    appDesc = createAppDesc(appName, req);
                }
            }
        }
        return appDesc;
    }

    /**
     * This method parses request data from the servlet path. It will parse the correct
     * App Name if invoked by "/servlet/<appname><path-info>" where <path-info> is extra path info, after
     * app name. The action for this request will be taken from the path info
     *
     * @param req HttpServletRequest
     * @param data HttpRequestData
     * @throws Exception
     */
    public void parseAppNameAndAction(HttpServletRequest req, HttpRequestData data)
        throws Exception
    {
        // For example, servlet path /servlet/demo with path info /refresh gives application demo
        // and action refresh, while servlet path /demo gives application demo.
        String servletPath = req.getServletPath();
        if(TraceMgr.getCutoffLevel()>=7)
            TraceMgr.trace(this, "parseAppNameAndAction, servletPath = " + servletPath, 7);
        if(!processRouterMode(req, data)){
            if (servletPath.startsWith("/servlet/") || servletPath.startsWith("/apps/")){
                int appNameStart = servletPath.indexOf('/', 1);
                data.setAppName(servletPath.substring(appNameStart+1));
            }else{
                data.setAppName(servletPath.substring(1));
            }
            String action = req.getPathInfo();
            if(action!=null){
                if(action.startsWith("/")){
                    action = action.substring(1);
                }
                data.setAction(action);
            }
        }
        // The check covers both the router mode and the plain servlet paths.
        if (data.getAppName() == null || data.getAppName().trim().length() == 0){
            throw new AjaxSwingException("Application name should be specified as part of the URL");
        }
    }

    /**
     * Router mode applies when the servlet path contains the AjaxSwingRouter class name or is
     * exactly /apps. For example, /apps with path info /demo/refresh gives application demo and
     * action refresh.
     */
    public boolean processRouterMode(HttpServletRequest req, HttpRequestData data) throws Exception{
        if(req.getServletPath().indexOf(AjaxSwingRouter.class.getName())!=-1){
           setDataFromPath(data, req.getPathInfo());
           return true;
        }else if(req.getServletPath().equals("/apps")){
           setDataFromPath(data, req.getPathInfo());
           return true;
        }
        return false;
    }

    public Object getSessionAttribute(HttpSession session, String name)
        throws Exception
    {
        // Servlet API versions before 2.2 only offer getValue, putValue and removeValue, so the
        // three session helpers pick the call by the container's version.
        if(servletContext.getMajorVersion()<2 || (servletContext.getMajorVersion()==2 &&  servletContext.getMinorVersion()<2) ){
           return session.getValue(name);
        }else{
            return session.getAttribute(name);
        }
    }

    public void setSessionAttribute(HttpSession session, String name, Object value)
    {
        if(servletContext.getMajorVersion()<2 || (servletContext.getMajorVersion()==2 &&  servletContext.getMinorVersion()<2) ){
           session.putValue(name, value);
        }else{
            session.setAttribute(name, value);
        }
    }

    public void removeSessionAttribute(HttpSession session, String name) throws Exception
    {
        if(servletContext.getMajorVersion()<2 || (servletContext.getMajorVersion()==2 &&  servletContext.getMinorVersion()<2) ){
           session.removeValue(name);
        }else{
            session.removeAttribute(name);
        }
    }

    /**
     * Set the application name and action from the request path
     * Format for this path: <app-name>/<action>
     * Where action is optional
     *
     * @param data HttpRequestData
     * @param path String
     * @throws Exception
     */
    public void setDataFromPath(HttpRequestData data, String path)
        throws Exception
    {
        // For example, "/demo/a/b" gives application demo and action a/b, and "demo" without a
        // leading slash gives application demo with no action.
        int appNameStart;
        int appNameEnd;

        if (path==null || path.length()==0)
            throw new AjaxSwingException("Incorrect URL passed, path info should be specified");
        appNameStart = path.indexOf('/') + 1;
        appNameEnd = path.indexOf('/', appNameStart);
        if (appNameEnd == -1)
            data.setAppName(path.substring(appNameStart));
        else{
            data.setAppName(path.substring(appNameStart, appNameEnd));
            data.setAction(path.substring(appNameEnd + 1));
        }
    }

    public static String getListenerName(String appName){
        // For example, "demo" gives "demoListener".
        return appName+"Listener";
    }

    /**
     * Runs under the appDescs lock when called from getAppDesc. It refuses a new application once
     * APPS_LIMIT descriptors exist. It then prepares and empties the temp directory, replaces the
     * shared upload handler, and registers the descriptor under the lower-cased name.
     */
    protected AppDesc createAppDesc(String appName, HttpServletRequest request) throws Exception{
        TraceMgr.trace(this, "createAppDesc, appName = " + appName);
        if(appDescs.size()>= AppDesc.APPS_LIMIT){
            throw new AjaxSwingException("The maximum allowed number of applications has been reached. Please " +
                    "contact Examplesoft " +
                    "at http://www.vendor.example to upgrade your edition of " +
                    "AjaxSwing", false);
        }
        appName = appName.toLowerCase();//to avoid app name is case sensitive -> DesktopAppdemo = desktopappdemo = desktopAppdemo
        AppDesc appDesc = new InProcessAppDesc(appName) ;
        // Must run before the upload directory is read, because router.uploadDir falls back to the
        // temp directory path set here.
        initTempDir(appDesc, request);
        String uploadDirPath =
            appDesc.getProps().getProperty("router.uploadDir", appDesc.tempDirPath);
        fileUploadHandler = new FileUploadHandler(uploadDirPath);
        appDescs.put(appName, appDesc);
        return appDesc;
    }

    /**
     * The temp directory is the docs real path plus "temp". When that path is null, File treats
     * the parent as absent and "temp" is taken relative to the working directory. Existing entries
     * are deleted one by one, and File.delete simply returns false for entries it cannot remove,
     * such as non-empty subdirectories.
     */
    protected void initTempDir(AppDesc appDesc, HttpServletRequest request) throws Exception{
        String dirPath = getDocsRealPath(appDesc, request);
        File tempDir = new File(dirPath, "temp");
        //Removing ".." from the temp dir path
        appDesc.tempDirPath = tempDir.getCanonicalPath();
        TraceMgr.trace(this, "Initializing temporary directory " + appDesc.tempDirPath + ", exists = " + tempDir.exists() );
        if(tempDir.exists()){
            File [] files = tempDir.listFiles();
            for (int i=0; i<files.length; i++){
                try{
                    TraceMgr.trace(this, "Deleting file " + files[i], 6);
                    files[i].delete();
                }catch(Exception x){
                    TraceMgr.trace(this, "Failed to delete temporary file " + files[i], x);
                }
            }
        }else{
            try{
                //mkdir may throw an exception if temp directory cannot be created
                if(!tempDir.mkdir()){
                    TraceMgr.trace(this, "Failed to create temporary directory " + tempDir.getCanonicalPath());
                }
            }catch(Exception x){
                TraceMgr.trace(this, "Failed to create temporary directory " + tempDir.getCanonicalPath(), x);
            }
        }
    }

    public RouterRequestFilter getRequestFilter(){
        // Can become null after the counter reaches zero, so callers check for null on each use.
        return requestFilter;
    }

    /**
     * The first call builds the instance with the given context; later calls return it and ignore
     * their argument.
     */
    public static ServletHelper getInstance(ServletContext servletContext) throws Exception{
        if(instance==null){
            instance = new ServletHelper(servletContext);
        }
        return instance;
    }

    /**
     * Returns null once shutdown has run.
     */
    Thread getRemoveTemporaryFileThread(){
        return removeTempFileThread;
    }
}
