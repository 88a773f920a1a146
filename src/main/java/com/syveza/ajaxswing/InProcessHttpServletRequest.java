package com.syveza.ajaxswing;

import com.syveza.core.TraceMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * This class is a serializable implementation of the HttpServletRequest. 
 */
public class InProcessHttpServletRequest implements HttpServletRequest, Serializable {

    /**
     * Marker stored in dateHeaders when the source request's getDateHeader threw. getDateHeader
     * rethrows when it reads this value back.
     */
    private final static long THROW_ILLEGAL_ARGUMENT_EXCEPTION = -100l;
    /**
     * Marker stored in intHeaders when the source request's getIntHeader threw. getIntHeader reads
     * it back as a NumberFormatException.
     */
    private final static int THROW_NUMBER_FORMAT_EXCEPTION = -100;

    private String authType;
    private String contextPath;
    private SerializableCookie[] cookies;

    private String method;
    private String pathInfo;
    private String pathTranslated;
    private String queryString;
    private String remoteUser;
    private String requestedSessionId;
    private String requestURI;
    private StringBuffer requestURL;
    private String servletPath;

    private boolean requestedSessionIdFromCookie;
    private boolean requestedSessionIdFromURL;
    private boolean requestedSessionIdValid;

    // ServletRequest

    private String characterEncoding;
    private int contentLength;
    private String contentType;
    private Locale locale;
    private SerializableEnumeration locales;
    /**
     * Copy of the container's parameter map. Values are whatever the container stored, usually
     * String[].
     */
    private HashMap parameterMap;
    private String protocol;
    private String remoteAddr;
    private String remoteHost;
    private String scheme;
    private String serverName;
    private int serverPort;
    private boolean secure;

    private SerializableEnumeration params;

    private SerializableEnumeration attrNames;
    private HashMap attrMap;

    private SerializableEnumeration headerNames;
    private HashMap dateHeaders;
    private HashMap stringHeaders;
    private HashMap enumHeaders;
    private HashMap intHeaders;

    private String localAddr;
    private String localName;
    private int localPort;
    private int remotePort;

    /**
     * Create a new InProcessHttpServletRequest holding a serializable copy of
     * the data of the original HttpServletRequest passed in.
     * Two levels of copied data are supported:
     * <li>"info" - <code>getXXX()</code> methods that are painless to provide. 
     *              Typically invoked often for logging purposes.
     * <li>"debug" - additionally cookies, locales, parameters, serializable
     *               attributes and headers. Typically used for debugging
     *               purposes.
     * @param request
     *            Real HttpServletRequest to copy.
     * @param requestDataLevel
     *            A string containing a setting of "info" or "debug" indicating
     *            what data from the request should be serialized. Any other value
     *            causes an UnsupportedOperationException.
     */
    public InProcessHttpServletRequest(HttpServletRequest request, String requestDataLevel) {
        initRequest(request, requestDataLevel);
    }

    /**
     * Take HttpServletRequest and create a serializable version to return
     * across JVM boundaries.
     * 
     * @param request
     *            The HttpServletRequest to serialize.
     * @param requestDataLevel
     *            A string containing a setting  showing what level of data will be
     *            available for probing with the "getXXX" methods. Only 2 levels
     *            are interpreted:
     *            1. "info" - provides a level of support where data that can be
     *               painlessly provided is populated. These fields are ones commonly
     *               checked in logging.
     *            2. "debug" - all data is populated. 
     */
    private void initRequest(HttpServletRequest request, String requestDataLevel) {
        // Only "info" and "debug" pass. Null, "none" and any other value throw before anything is
        // copied.
        if (!("info".equals(requestDataLevel)) && !("debug".equals(requestDataLevel))) {
            throw new UnsupportedOperationException(
                "Invalid request data level:" + requestDataLevel
                    + "; Supported values: none, info and debug.");
        }
        // Info fields are always copied. Parameter, attribute, cookie, locale and header lookups
        // need "debug", because their fields stay null otherwise.
        copyInfoLevelData(request);
        if ("debug".equals(requestDataLevel)) {
            copyDebugLevelData(request);
        }
    }

    /**
     * Set the fields that are copied only
     * for the requestDataLevel value of "debug"
     * @param request
     *            RealHttpServletRequest to use as data source.
     */
    private void copyDebugLevelData(HttpServletRequest request) {
        Cookie[] requestCookies = request.getCookies();
        // The container returns null when there are no cookies. cookies then stays null, matching
        // getCookies' contract.
        if (requestCookies != null) {
            cookies = new SerializableCookie[requestCookies.length];
            for (int i = 0; i < requestCookies.length; i++) {
                cookies[i] = new SerializableCookie(requestCookies[i]);
            }
        }
        locales = new SerializableEnumeration(request.getLocales());
        params = new SerializableEnumeration(request.getParameterNames());

        attrNames = new SerializableEnumeration(request.getAttributeNames());

        Map requestParametersMap = request.getParameterMap();
        requestParametersMap.keySet();
        // Copies only the map. The String[] values are shared with the source request.
        parameterMap = new HashMap(requestParametersMap);

        // A fresh enumeration is needed because building attrNames consumed the first one.
        Enumeration tmpNames = request.getAttributeNames();
        attrMap = new HashMap();
        while (tmpNames.hasMoreElements()) {
            String attributeName = (String) tmpNames.nextElement();
            Object attribute = request.getAttribute(attributeName);
            // Can only copy serializable content!
            if (attribute instanceof Serializable) {
	            attrMap.put(attributeName, attribute);
            } else {
            	TraceMgr.trace(this, "Not serializable object " + attribute 
            			+ " - skip.", TraceMgr.DEFAULT_TRACE_LEVEL);
            }
        }

        headerNames = new SerializableEnumeration(request.getHeaderNames());
        // headerNames consumed the previous enumeration, so the loop asks for a new one.
        tmpNames = request.getHeaderNames();
        dateHeaders = new HashMap();
        stringHeaders = new HashMap();
        enumHeaders = new HashMap();
        intHeaders = new HashMap();
        while (tmpNames.hasMoreElements()) {
            String headerName = (String) tmpNames.nextElement();
            // Each header is read in all four forms now, since the copy cannot reach the original
            // request later. Parse failures are kept as the markers above.
            try {
                dateHeaders.put(headerName, new Long(request.getDateHeader(headerName)));
            } catch (IllegalArgumentException e) {
                dateHeaders.put(headerName, new Long(THROW_ILLEGAL_ARGUMENT_EXCEPTION));
            }
            stringHeaders.put(headerName, request.getHeader(headerName));
            enumHeaders.put(headerName, new SerializableEnumeration(request.getHeaders(headerName)));
            try {
                intHeaders.put(headerName, new Integer(request.getIntHeader(headerName)));
            } catch (NumberFormatException e) {
                intHeaders.put(headerName, new Integer(THROW_NUMBER_FORMAT_EXCEPTION));
            }
        }
    }

    /**
    * Set the fields that are copied
    * for the requestDataLevel values of "info" and "debug"
    * @param request
    * RealHttpServletRequest to use as data source.
    */
    private void copyInfoLevelData(HttpServletRequest request) {
        authType = request.getAuthType();
        characterEncoding = request.getCharacterEncoding();
        contentLength = request.getContentLength();
        contentType = request.getContentType();
        contextPath = request.getContextPath();
        locale = request.getLocale();
        method = request.getMethod();
        pathInfo = request.getPathInfo();
        pathTranslated = request.getPathTranslated();
        protocol = request.getProtocol();
        queryString = request.getQueryString();
        remoteAddr = request.getRemoteAddr();
        remoteHost = request.getRemoteHost();
        remoteUser = request.getRemoteUser();
        requestedSessionId = request.getRequestedSessionId();
        requestedSessionIdFromCookie = request.isRequestedSessionIdFromCookie();
        requestedSessionIdFromURL = request.isRequestedSessionIdFromURL();
        requestedSessionIdValid = request.isRequestedSessionIdValid();
        requestURI = request.getRequestURI();
        requestURL = request.getRequestURL();
        scheme = request.getScheme();
        secure = request.isSecure();
        serverName = request.getServerName();
        serverPort = request.getServerPort();
        servletPath = request.getServletPath();
        localAddr = request.getLocalAddr();
        localName = request.getLocalName();
        localPort = request.getLocalPort();
        remotePort = request.getRemotePort();
    }

    /* HttpServletRequest interface */

    public String getAuthType() {
        return this.authType;
    }

    public String getContextPath() {
        return this.contextPath;
    }

    /**
     * Returns the internal array. SerializableCookie extends Cookie, so the array type fits.
     */
    public Cookie[] getCookies() {
        return this.cookies;
    }

    public String getMethod() {
        return this.method;
    }

    public String getPathInfo() {
        return this.pathInfo;
    }

    public String getPathTranslated() {
        return this.pathTranslated;
    }

    public String getQueryString() {
        return this.queryString;
    }

    public String getRemoteUser() {
        return this.remoteUser;
    }

    public String getRequestedSessionId() {
        return this.requestedSessionId;
    }

    public String getRequestURI() {
        return this.requestURI;
    }

    public StringBuffer getRequestURL() {
        return this.requestURL;
    }

    public String getServletPath() {
        return servletPath;
    }

    public boolean isRequestedSessionIdFromCookie() {
        return this.requestedSessionIdFromCookie;
    }

    public boolean isRequestedSessionIdFromURL() {
        return this.requestedSessionIdFromURL;
    }

    public boolean isRequestedSessionIdValid() {
        return this.requestedSessionIdValid;
    }

    /* ServletRequest interface */

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLocalAddr() {
        return localAddr;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public Enumeration getLocales() {
        return this.locales == null ? null : Collections.enumeration(this.locales);
    }

    public String getLocalName() {
        return localName;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * A String[] entry yields its first element, any other object its toString(), and an unknown
     * name null. For example, {"a","b"} gives "a".
     */
    public String getParameter(String name) {
        String value = null;
        Object objValue = parameterMap.get(name);
        if (objValue != null) {
            if (objValue instanceof String[]) {
                value = ((String[]) objValue)[0];
            } else {
                value = objValue.toString();
            }
        }
        return value;
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * A String[] entry is returned as stored, and any other object is wrapped in a one-element
     * array.
     */
    public String[] getParameterValues(String name) {
        String[] value = null;
        Object objValue = parameterMap.get(name);
        if (objValue != null) {
            if (objValue instanceof String[]) {
                value = (String[]) objValue;
            } else {
                value = new String[1];
                value[0] = objValue.toString();
            }
        }
        return value;
    }

    /**
     * All enumeration getters return a new enumeration over the stored names, so every caller reads
     * them all.
     */
    public Enumeration getParameterNames() {
        return this.params == null ? null : Collections.enumeration(this.params);
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getRemoteAddr() {
        return this.remoteAddr;
    }

    public String getRemoteHost() {
        return this.remoteHost;
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    public String getScheme() {
        return this.scheme;
    }

    public String getServerName() {
        return this.serverName;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public Object getAttribute(String name) {
        return this.attrMap.get(name);
    }

    public Enumeration getAttributeNames() {
        return this.attrNames == null ? null : Collections.enumeration(this.attrNames);
    }

    /*
     * Methods whose data is not available in the copy always fail.
     */
    public HttpSession getSession(boolean create) {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public ServletInputStream getInputStream() throws IOException {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public HttpSession getSession() {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public Principal getUserPrincipal() {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public BufferedReader getReader() throws IOException {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public String getRealPath(String path) {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    /**
     * Throws, while isRequestedSessionIdFromURL returns the copied flag.
     */
    public boolean isRequestedSessionIdFromUrl() {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

    public void removeAttribute(String name) {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest");
    }

    public void setAttribute(String name, Object value) {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest");
    }

    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest");
    }

    /**
     * Adds the no-arg constructor Cookie lacks. If Cookie is not Serializable, Java
     * deserialization runs the no-arg constructor of the nearest non-serializable superclass,
     * which is this one.
     */
    public static class MyCookie extends Cookie {

        public MyCookie() {
            super("", "");
        }

        public MyCookie(String name, String value) {
            super(name, value);
        }

    }

    public static class SerializableCookie extends MyCookie implements Serializable {
        /** The version ID set when this class was written out. */
        private static final long serialVersionUID = 123L;

        /**
         * Name and value are kept in this class's own serializable fields. The getters prefer
         * them, so they survive even when Cookie's fields are rebuilt by MyCookie().
         */
        private String myName = null;
        private String myValue = null;

        public SerializableCookie() {
            super();
        }

        public SerializableCookie(Cookie cookie) {
            super(cookie.getName(), cookie.getValue());
            setComment(cookie.getComment());
            // Cookie.setDomain lowercases its argument, so a null domain would throw
            // NullPointerException.
            if (cookie.getDomain() != null) {
                setDomain(cookie.getDomain());
            }
            setMaxAge(cookie.getMaxAge());
            setPath(cookie.getPath());
            setSecure(cookie.getSecure());
            myName = cookie.getName();
            myValue = cookie.getValue();
        }

        public String getName() {
            if (myName != null) {
                return myName;
            } else {
                return super.getName();
            }
        }

        public String getValue() {
            if (myValue != null) {
                return myValue;
            } else {
                return super.getValue();
            }
        }
    }

    /**
     * Serializable enumeration that keeps the content of another
     * enumeration in a list.
     * Only the serializable elements of the source enumeration are kept.
     */
    public static class SerializableEnumeration extends ArrayList implements Enumeration {
        /** The version ID set when this class was written out. */
        private static final long serialVersionUID = 123L;
        private int current = 0;

        public SerializableEnumeration() {
            super();
        }

        /**
         * Create a copy of any enumeration. Elements that are not
         * Serializable are skipped.
         */
        public SerializableEnumeration(Enumeration enumeration) {
            // A null source yields an empty enumeration. The source is read to its end, so it is
            // used up after this.
            super();
            current = 0;
            while ((enumeration != null) && (enumeration.hasMoreElements())) {
                Object o = enumeration.nextElement();
                if (o instanceof Serializable) {
	                add(o);
                } else {
                	TraceMgr.trace(this, "Not serializable object " + o 
                			+ " - skip.", TraceMgr.DEFAULT_TRACE_LEVEL);
                }
            }
        }

        public boolean hasMoreElements() {
            return (current < size());
        }

        public Object nextElement() throws NoSuchElementException {
            try {
                // current is incremented even when get fails. The index error is turned into the
                // NoSuchElementException that the Enumeration contract requires.
                return (get(current++));
            } catch (IndexOutOfBoundsException ioobe) {
                throw new NoSuchElementException();
            }
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
        }

        private void readObject(ObjectInputStream in) throws IOException,
                ClassNotFoundException {
            in.defaultReadObject();
        }
    }

    /**
     * Returns the value of the specified request header as a long value that represents a Date object,
     * as copied from the original request.
     *
     * @param name a String specifying the name of the header
     *
     * @return a long value representing the date specified in the header
     * expressed as the number of milliseconds since January 1, 1970 GMT
     *
     * @exception IllegalArgumentException
     * If the header value can't be converted to a date
     *
     */
    public long getDateHeader(String name) {
        if (dateHeaders.get(name) == null) {
            return -1;
        }
        long value = ((Long) dateHeaders.get(name)).longValue();
        // Converts the stored marker back into the exception the source request threw.
        if (value == THROW_ILLEGAL_ARGUMENT_EXCEPTION) {
            throw new IllegalArgumentException("Header value can't be converted to a date");
        }
        return value;
    }

    /**
     * Returns the value of the specified request header as a String. If the copied headers do not include
     * a header of the specified name, this method returns null.
     *
     *
     * @param name
     *            a String specifying the header name
     *
     * @return a String containing the value of the requested header, or null if there is no header of
     *         that name
     */
    public String getHeader(String name) {
        return (String) stringHeaders.get(name);
    }

    /* HttpServletRequest interface */

    /**
     * Returns all the values of the specified request header as an Enumeration,
     * or null if the copied headers do not include a header of that name.
     *
     * @param name  a String specifying the header name
     *
     * @return a Enumeration containing the values of the requested
     *                header
     */

    public Enumeration getHeaders(String name) {
        SerializableEnumeration values = (SerializableEnumeration) enumHeaders.get(name);
        return values == null ? null : Collections.enumeration(values);
    }

    /**
     * Returns an enumeration of all the header names copied from the original request.
     *
     *
     * @return an enumeration of all the header names sent with this request
     */
    public Enumeration getHeaderNames() {
        return headerNames == null ? null : Collections.enumeration(headerNames);
    }

    /**
     * Returns the value of the specified request header as an int, as copied from the
     * original request. If the header cannot be converted to an integer, this method throws a
     * NumberFormatException.
     *
     * @param name
     *            a String specifying the name of a request header
     *
     * @return an integer expressing the value of the request header
     *
     * @exception NumberFormatException
     *                If the header value can't be converted to an int
     */
    public int getIntHeader(String name) {
        if (intHeaders.get(name) == null) {
            return -1;
        }
        int value = ((Integer) intHeaders.get(name)).intValue();
        // Converts the stored marker back into the exception the source request threw.
        if (value == THROW_NUMBER_FORMAT_EXCEPTION) {
            throw new NumberFormatException("If the header value can't be converted to an int");
        }
        return value;
    }

    /**
     * Role membership is not available for the remote client, so this method always
     * throws an UnsupportedOperationException.
     *
     */
    public boolean isUserInRole(String role) {
        throw new UnsupportedOperationException("Method not supported in InProcessHttpServletRequest. "
                + "Value is not available for remote client.");
    }

}
