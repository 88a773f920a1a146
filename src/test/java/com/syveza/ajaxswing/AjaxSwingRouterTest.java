/*
 * Runs the router's web application in an embedded Jetty runner on a loopback port chosen at
 * start, and drives it over plain HTTP through a small browser that keeps the session cookie.
 * startRouter records the application descriptors already registered and clears the servlet helper
 * singleton before starting. stopRouter restores the exit trap and the test configuration and
 * drops the descriptors this run added, so later test classes in the same JVM find the state they
 * started with. The tests cover the initializing handshake and an Ajax button click, redirects to
 * the error pages, the limit on applications, and how request paths split into application name
 * and action.
 */
package com.syveza.ajaxswing;

import static com.syveza.ajaxswing.AgentSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.servlet.AppDesc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.runner.Runner;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The router in Jetty (as bin/ajaxswing.sh runs it) on a free loopback port, driven by plain HTTP. */
public class AjaxSwingRouterTest {

    /**
     * Exposes the runner's protected server field, so the test can poll for startup and read the
     * port that was bound.
     */
    static class TestRunner extends Runner {
        Server server() {
            return _server;
        }
    }

    /**
     * Shared by startRouter, stopRouter and the tests; base is the router's root URL, and relative
     * URLs given to Browser are appended to it.
     */
    static TestRunner runner;
    static String base;
    static List<String> appsBefore;

    /** The router's application descriptors (the router's classes are on the boot class path). */
    static Map<String, AppDesc> appDescs() throws Exception {
        // Reflection returns the router's own map object, not a copy, so retainAll and remove
        // through it change the live registry.
        Field field = ServletHelper.class.getDeclaredField("appDescs");
        field.setAccessible(true);
        return (Map<String, AppDesc>) field.get(null);
    }

    @BeforeClass
    public static void startRouter() throws Exception {
        // Taken before this router registers anything, so stopRouter can keep exactly these names.
        appsBefore = new ArrayList<String>(appDescs().keySet());
        // the servlet helper is made once per JVM with the first router's context, whose real path
        // (the temp folder's parent) is gone once that router stops: each router makes its own
        Field helper = ServletHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        runner = new TestRunner();
        // Port 0 makes the server bind any free port; the real one is read from the connector once
        // the server has started. The web directory is served under /ajaxswing.
        runner.configure(new String[] {"--host", "127.0.0.1", "--port", "0", "--path", "/ajaxswing", "web"});
        // run() blocks until the server stops, so it gets its own thread; as a daemon, that thread
        // does not keep the JVM alive at exit.
        Thread thread = new Thread() {
            public void run() {
                try {
                    runner.run();
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        // Polls every 100 ms for at most 600 rounds, about a minute. server() stays null until
        // run() has built the server, hence the null check.
        for (int i = 0; i < 600 && (runner.server() == null || !runner.server().isStarted()); i++) {
            Thread.sleep(100);
        }
        base = "http://127.0.0.1:" + ((ServerConnector) runner.server().getConnectors()[0]).getLocalPort() + "/ajaxswing";
    }

    @AfterClass
    public static void stopRouter() throws Exception {
        runner.server().stop();
        // the shutdown lets System.exit through and the unknown app reloaded conf/: the other
        // tests' agents in this JVM need the exit trap and their configuration back
        AjaxSwingSecurityManager.setCheckExit(true);
        // Copies conf/ and src/test/conf/ again and reinitializes the properties manager from the
        // copy.
        AgentSession.reloadConf();
        // the router test counts applications against the standard edition's limit: the ones this
        // router run added go
        appDescs().keySet().retainAll(appsBefore);
    }

    /** One browser: keeps the session cookie, follows no redirects. */
    static class Browser {
        /**
         * cookie holds only the name=value part of the last Set-Cookie and is sent back on every
         * later request; status, location and disposition describe the most recent response only.
         */
        String cookie;
        int status;
        String location;
        String disposition;

        String request(String url, String form) throws Exception {
            return request(url, form, "application/x-www-form-urlencoded");
        }

        /**
         * URLs not starting with http are taken as relative to base. Redirects are not followed,
         * so tests can check the 302 and its Location themselves.
         */
        String request(String url, String form, String contentType) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                c.setRequestProperty("Content-Type", contentType);
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            status = c.getResponseCode();
            location = c.getHeaderField("Location");
            disposition = c.getHeaderField("Content-Disposition");
            // For a header such as "name=value; Path=/ajaxswing", split keeps "name=value", which
            // is the form a Cookie request header expects.
            String setCookie = c.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            // For status 400 or above, getInputStream throws, so the error stream is read instead.
            // It can be null when there is no body; the loop's null check then yields an empty
            // string.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; in != null && (n = in.read()) != -1; ) {
                body.write(n);
            }
            return body.toString("UTF-8");
        }

        /** Requests the URL and expects to be sent to the error page, whose text is returned. */
        String errorPage(String url, String form, String page) throws Exception {
            // Follows the redirect by hand with the same cookie, so the error page is fetched
            // within the same session.
            request(url, form);
            assertEquals(302, status);
            assertTrue(location, location.contains(page));
            return request(location, null);
        }
    }

    /**
     * Takes name, value pairs and encodes only the values; form("a", "x y", "b", "1") gives
     * a=x+y&b=1. An odd count of arguments makes the last pair's value index run past the array.
     */
    static String form(String... pairs) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            s.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return s.toString();
    }

    /**
     * The first GET returns the page that asks for the client size; posting AjaxSwingInitData with
     * 1024,768 yields the application's first page. The request id, the text field's name and the
     * button's action are scraped from that page for the Ajax post.
     */
    @Test
    public void exampleStartsAndAnswersAButtonClick() throws Exception {
        Browser browser = new Browser();
        String init = browser.request("/apps/example", null);
        assertEquals(200, browser.status);
        assertTrue(init.contains("AjaxSwingInitData"));

        String page = browser.request("/apps/example", form("AjaxSwingInitData", "1024,768"));
        assertTrue(page.contains("<title>Example</title>"));
        String requestId = find("name=\"__RequestId\" id=\"__RequestId\" value=\"(\\d+)\"", page);
        String field = find("<input type=\"text\" id=\"\\w+\" name=\"(\\w+)\"", page);
        String button = find("doSubmit\\('(/button/\\w+)'\\)", page);

        String answer = browser.request("/apps/example", form("__RequestId", requestId, "__Action", button,
                "__Ajax", "true", "__HasClientChanges", "true", field, "Alice"));
        // An Ajax answer starts with "{"; it must carry the text built from the typed name, and it
        // must not repeat the button's action.
        assertTrue(answer, answer.startsWith("{") && answer.contains("Alice!"));
        assertFalse(answer, answer.contains(button));
    }

    @Test
    public void failuresLandOnTheErrorPage() throws Exception {
        // The two failures redirect to error pages under different folders: an unknown application
        // to one, an initializing post to a URL that carries an action to the other.
        assertTrue(new Browser().errorPage("/apps/nosuchapp", null, "/Windows_docs/error.jsp")
                .contains("Failed to find application properties file for app nosuchapp"));
        assertTrue(new Browser().errorPage("/apps/example/button/b", form("AjaxSwingInitData", "1024,768"),
                "/Blue_docs/error.jsp").contains("Invalid initialization URL"));
    }

    @Test
    public void aFourthApplicationIsRefusedWithoutALicence() throws Exception {
        Browser browser = new Browser();
        // Makes sure example is registered, so it counts towards the limit and its properties
        // exist to copy.
        browser.request("/apps/example", null);
        Map props = AjaxSwingPropertiesManager.getInstance().getPropertiesMap();
        Map<String, AppDesc> appDescs = appDescs();
        List<String> added = new ArrayList<String>();
        try {
            // Registers copies of example's properties as app0, app1, and so on until the registry
            // is full; with, say, a limit of 3 and only example counted, app0 and app1 are added
            // and onemore is the one refused.
            while (appDescs.size() < AppDesc.APPS_LIMIT) {
                added.add("app" + added.size());
                props.put(added.get(added.size() - 1), props.get("example"));
                assertTrue(browser.request("/apps/" + added.get(added.size() - 1), null).contains("AjaxSwingInitData"));
            }
            added.add("onemore");
            props.put("onemore", props.get("example"));
            // the message reads as plain text on the page, which escapes it, and without a stack trace
            String page = browser.errorPage("/apps/onemore", null, "/Windows_docs/error.jsp");
            assertTrue(page, page.contains("request: The maximum allowed number of applications has been reached. Please contact Examplesoft at http://www.vendor.example to"));
            assertFalse(page, page.contains("at com.syveza.ajaxswing.ServletHelper"));
        } finally {
            // Unregisters both the properties and the descriptors, so the limit is not used up for
            // later tests.
            for (String app : added) {
                props.remove(app);
                appDescs.remove(app);
            }
        }
    }

    /**
     * A dynamic proxy that answers only getServletPath and getPathInfo; every other method returns
     * null.
     */
    static HttpServletRequest request(final String servletPath, final String pathInfo) {
        return (HttpServletRequest) Proxy.newProxyInstance(AjaxSwingRouterTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) ->
                method.getName().equals("getServletPath") ? servletPath
                : method.getName().equals("getPathInfo") ? pathInfo : null);
    }

    static HttpRequestData parse(String servletPath, String pathInfo) throws Exception {
        HttpRequestData data = new HttpRequestData();
        ServletHelper.getInstance(null).parseAppNameAndAction(request(servletPath, pathInfo), data);
        return data;
    }

    @Test
    public void urlsNameTheApplicationAndAction() throws Exception {
        // "/Example" comes back as "example", and the rest of the path info becomes the action.
        // With no path info, the servlet path names the application and the action is empty.
        HttpRequestData data = parse("/apps", "/Example/event/f1/menu/0");
        assertEquals("example", data.getAppName());
        assertEquals("event/f1/menu/0", data.getAction());
        data = parse("/servlet/demo", "/save");
        assertEquals("demo", data.getAppName());
        assertEquals("save", data.getAction());
        data = parse("/demo", null);
        assertEquals("demo", data.getAppName());
        assertEquals("", data.getAction());
        // A servlet path of /apps with no application after it must throw. fail raises an
        // AssertionError, which is not an Exception, so the catch below does not swallow it.
        for (String[] url : new String[][] {{"/apps", null}, {"/apps", "/"}}) {
            try {
                parse(url[0], url[1]);
                fail(url[1]);
            } catch (Exception expected) {
            }
        }
    }
}
