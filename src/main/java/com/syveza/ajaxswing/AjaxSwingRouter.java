package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.ClientAgentFactory;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The router servlet. It takes the home folder from -Dajaxswing.home, starts the servlet helper and
 * the client agent factory, and hands every request to the helper. Map it to /apps/* (the path info
 * is /<app>[/<action>]), or once per application to /servlet/<app>/* or /<app>/*.
 */
public class AjaxSwingRouter extends HttpServlet {

    protected ServletHelper servletHelper;

    public void init() throws ServletException {
        String root = System.getProperty(AjaxSwingProperties.AJAXSWING_HOME);
        if (root == null) {
            throw new ServletException("Initialization property ajaxswing.home is not specified. "
                    + "Use -Dajaxswing.home=dir switch to java command line");
        }
        Utilities.setRootDir(root);
        try {
            servletHelper = ServletHelper.getInstance(getServletContext());
            ClientAgentFactory.init(servletHelper);
        } catch (Throwable x) {
            TraceMgr.trace(this, "Failed to initialize the router", x);
            throw new ServletException(TraceMgr.getExceptionText("Failed to initialize the router", x), x);
        }
        TraceMgr.trace(this, "Router initialized, home = " + root, 3);
    }

    protected void service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        servletHelper.processHttpRequest(req, resp);
    }

    public void destroy() {
        if (servletHelper != null) {
            servletHelper.shutdown();
        }
    }
}
