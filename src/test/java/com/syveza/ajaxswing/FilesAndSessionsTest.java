/*
 * Exercises the files test application and its expiring variant end to end, both through the
 * router that AjaxSwingRouterTest starts in Jetty and through agents created in this JVM by
 * AgentSession. The helpers open an application with the two-request handshake, find a button's
 * action by its label, click it with an Ajax post that carries the page's request id, and pull the
 * redirect address out of an Ajax answer. Several tests reach into the router's descriptors to
 * plant agents, fill the client limit or swap in a dead agent, and most undo those changes in
 * finally blocks. Covered are downloads and their path checks, multipart upload, printing,
 * temporary files, session expiry, System.exit, a lost agent JVM, escaped error messages and the
 * client limit.
 */
package com.syveza.ajaxswing;

import static com.syveza.ajaxswing.AgentSession.find;
import static com.syveza.ajaxswing.AjaxSwingRouterTest.appDescs;
import static com.syveza.ajaxswing.AjaxSwingRouterTest.form;
import static com.syveza.ajaxswing.core.ClientAgentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AjaxSwingRouterTest.Browser;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.LicenseHelper;
import com.syveza.ajaxswing.servlet.AppDesc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test application src/test/conf/files.properties (FilesApp) and its one-second-session
 * variant expiring.properties, in the router in Jetty and in agents of this JVM.
 */
public class FilesAndSessionsTest {

    @BeforeClass
    public static void startRouter() throws Exception {
        // Reloads the configuration before starting, since an earlier test class may have loaded
        // or changed another one and the test applications' properties must be present.
        AgentSession.reloadConf();
        AjaxSwingRouterTest.startRouter();
    }

    @AfterClass
    public static void stopRouter() throws Exception {
        AjaxSwingRouterTest.stopRouter();
    }

    /** Opens the application in the browser: the initializing page, then the first page. */
    static String start(Browser browser, String app) throws Exception {
        // The first GET must return the page that asks for the client size; the post that answers
        // it returns the application's first page.
        assertTrue(browser.request("/apps/" + app, null).contains("AjaxSwingInitData"));
        return browser.request("/apps/" + app, form("AjaxSwingInitData", "1024,768"));
    }

    /** The action of the button with the label on the page. */
    static String button(String page, String label) {
        // (?s) lets the dot cross line breaks, and the lazy run that cannot step over another
        // doSubmit ties the label to the nearest action before it. In
        // "doSubmit('/button/b1')…<nobr>Open<…doSubmit('/button/b2')…<nobr>Print<", the label
        // Print yields /button/b2: a match starting at b1 would have to cross b2's doSubmit, so
        // the search moves on to b2.
        return find("(?s)doSubmit\\('(/button/\\w+)'\\)(?:(?!doSubmit).)*?<nobr>" + label + "<", page);
    }

    /** Clicks the button with the label on the page (a full page or an Ajax answer) by an Ajax post. */
    static String click(Browser browser, String app, String page, String label) throws Exception {
        // Works on full pages and on Ajax answers alike, since requestId reads the id from either
        // form.
        return browser.request("/apps/" + app, form("__RequestId", requestId(page), "__Action", button(page, label), "__Ajax", "true"));
    }

    static String requestId(String page) {
        String id = AgentSession.requestIdIn(page);
        // The page itself is the assertion message, so a failure shows what came back.
        assertTrue(page, id != null);
        return id;
    }

    /** The address an Ajax answer sends the browser to. */
    static String redirect(String answer) {
        // The answer escapes slashes, so "\/ajaxswing\/apps\/files" becomes
        // "/ajaxswing/apps/files".
        return find("\"redirectURL\":\"([^\"]+)\"", answer).replace("\\/", "/");
    }

    /**
     * Copies the descriptor's agents out of its raw iterator into a typed list the tests can loop
     * over.
     */
    static List<ClientAgent> agents(String app) throws Exception {
        List<ClientAgent> agents = new ArrayList<ClientAgent>();
        for (Iterator i = appDescs().get(app).getAgents(); i.hasNext(); ) {
            agents.add((ClientAgent) i.next());
        }
        return agents;
    }

    @Test
    public void theBrowserDownloadsTheOfferedFileAndNoOther() throws Exception {
        Browser browser = new Browser();
        String answer = click(browser, "files", start(browser, "files"), "Download");
        String url = redirect(answer);
        // The name is read from the redirect's query and URL-decoded; it must keep the non-ASCII
        // letter.
        String name = URLDecoder.decode(find("downloadFileName=([^&]+)", url), "UTF-8");
        assertTrue(name, name.startsWith("report \u00e9 "));
        assertEquals("The report", browser.request(url, null));
        // a client that sends no User-Agent gets the file as well
        URL address = new URL(url.startsWith("http") ? url : AjaxSwingRouterTest.base + url);
        // A raw HTTP/1.0 request carries only the session cookie and no User-Agent header.
        // readAllBytes reads until the server closes the stream, so the result holds the status
        // line and headers as well as the body.
        try (Socket socket = new Socket(address.getHost(), address.getPort())) {
            socket.getOutputStream().write(("GET " + address.getFile() + " HTTP/1.0\r\nCookie: " + browser.cookie + "\r\n\r\n").getBytes("UTF-8"));
            String plain = new String(socket.getInputStream().readAllBytes(), "UTF-8");
            assertTrue(plain, plain.startsWith("HTTP/1.1 200") && plain.endsWith("The report"));
        }
        // the browser saves it under its name: in UTF-8 beside an ASCII name, the header all ASCII
        assertTrue(browser.disposition, browser.disposition.matches("\\p{ASCII}*")
            && browser.disposition.endsWith("; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")));

        String refused = "download of this file is not allowed";
        // A name the agent never offered is refused at once.
        assertTrue(browser.errorPage("/apps/files?downloadFileName=..%2FWEB-INF%2Fweb.xml", null, "/Blue_docs/error.jsp").contains(refused));
        // names the agent allowed that still leave the temp folder: a parent, a sibling whose name
        // begins like it, a link inside it that points out of it
        File temp = new File(appDescs().get("files").getTempDirPath());
        // Deleting a leftover link first keeps createSymbolicLink from failing with an
        // already-existing file.
        Files.deleteIfExists(new File(temp, "outside").toPath());
        Files.createSymbolicLink(new File(temp, "outside").toPath(), new File("web/WEB-INF/web.xml").getAbsoluteFile().toPath());
        try {
            // The sibling's name starts with the temp folder's own name followed by 2, so a
            // comparison of path prefixes as plain strings would accept it.
            for (String outside : new String[] {"../WEB-INF/web.xml", "../" + temp.getName() + "2/" + name, "outside"}) {
                // Every agent of the application allows the name, so whichever one serves this
                // browser's session has it allowed, and only the router's own path check remains
                // to refuse it.
                for (ClientAgent agent : agents("files")) {
                    agent.allowDownload(outside);
                }
                assertTrue(outside, browser.errorPage("/apps/files?downloadFileName=" + URLEncoder.encode(outside, "UTF-8").replace("+", "%20"),
                    null, "/Blue_docs/error.jsp").contains(refused));
            }
        } finally {
            // Deletes the link itself; the file it points to is untouched.
            new File(temp, "outside").delete();
        }
    }

    @Test
    public void anUploadReachesTheApplicationInTheUploadDirAndCancelClosesTheChooser() throws Exception {
        Browser browser = new Browser();
        // Clicking Open returns an answer with the upload form's file input.
        String chooser = click(browser, "files", start(browser, "files"), "Open");
        assertTrue(chooser, chooser.contains("upload.file"));
        String boundary = "AjaxSwingTestBoundary";
        StringBuilder body = new StringBuilder();
        // __Ajax is false here, so the reply to the upload is a full page.
        for (String[] field : new String[][] {{"__RequestId", requestId(chooser)}, {"__Action", "/upload/ok"}, {"__Ajax", "false"}}) {
            body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n");
        }
        body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload.file\"; filename=\"hello.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nHello upload\r\n--" + boundary + "--\r\n");
        String page = browser.request("/apps/files", body.toString(), "multipart/form-data; boundary=" + boundary);
        // router.uploadDir of files.properties is target
        String uploaded = find(">(\\S+hello\\.txt): Hello upload<", page);
        assertEquals(new File("target").getCanonicalPath(), new File(uploaded).getParent());

        chooser = click(browser, "files", page, "Open");
        // A second chooser is opened from the new page and cancelled by an Ajax post; the
        // application's page then reads cancelled.
        String answer = browser.request("/apps/files", form("__RequestId", requestId(chooser), "__Action", "/upload/cancel", "__Ajax", "true"));
        assertTrue(answer, answer.contains(">cancelled<"));
    }

    @Test
    public void printOpensThePdfTheApplicationPrintedInTheTempFolder() throws Exception {
        AgentSession session = new AgentSession("files");
        try {
            // Runs in an in-process agent, so the PDF is written under target/webapp/temp, the web
            // application path AgentSession gives its agents.
            String answer = session.submit(button(session.page, "Print"), "__Ajax", "true");
            // The file name sits inside a JSON string, so its quotes arrive escaped as \" and the
            // pattern matches a backslash before each quote.
            String pdf = find("printPdf\\(\\\\\"(\\d+\\.pdf)\\\\\"\\)", answer);
            assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(new File("target/webapp/temp", pdf).toPath())));
        } finally {
            session.close();
        }
    }

    @Test
    public void temporaryFilesGoWithTheSession() throws Exception {
        AgentSession session = new AgentSession("files");
        List<File> files = new ArrayList<File>();
        try {
            // The agent calls run on the agent's event dispatch thread; invokeAndWait returns only
            // after the block has finished, so the list is filled before the checks below.
            session.onEventThread(() -> {
                ClientAgent agent = session.agent;
                // Printing one byte is expected to leave one temporary file on the agent's list;
                // the second file is added by hand.
                agent.print(new byte[] {1});
                try {
                    File file = new File(agent.getInitData().getTempDirPath(), "kept until the end.txt");
                    Files.write(file.toPath(), new byte[] {2});
                    agent.getTempFiles().add(file.getPath());
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
                for (Object name : agent.getTempFiles()) {
                    files.add(new File((String) name));
                }
            });
            assertEquals(2, files.size());
            assertTrue(files.get(0).exists() && files.get(1).exists());
        } finally {
            session.close();
        }
        // After shutdown both files must disappear; waitFor polls, since the removal may come
        // after close returns.
        waitFor(() -> !files.get(0).exists() && !files.get(1).exists());
    }

    @Test
    public void idleSessionsExpireToTheSessionExpiredPageUnlessKeptAlive() throws Exception {
        // idle never keeps its session alive; restarted also lets it expire and then starts again;
        // kept pings with keepSessionAlive set, which must keep its agent.
        Browser idle = new Browser(), restarted = new Browser(), kept = new Browser();
        String page = start(idle, "expiring");
        // the page warns before its session expires
        assertTrue(page.contains("notifyBeforeSessionExpiration('Your session will expire soon unless you continue working.')"));
        start(restarted, "expiring");
        String keptPage = start(kept, "expiring");
        String ping = form("__Action", "ping", "__Ajax", "true", "__RequestId", requestId(keptPage), "keepSessionAlive", "true");
        // pings that keep the session alive (the page's timer with window.*.session.keepAlive) keep
        // the agent; pings that do not leave the idle session to expire after router.sessionTimeout
        String idlePing = form("__Action", "ping", "__Ajax", "true", "__RequestId", "1", "keepSessionAlive", "false");
        // Each round first checks that kept still gets an Ajax answer, then ends once neither idle
        // nor restarted gets one, meaning both sessions have expired.
        waitFor(() -> {
            assertTrue(kept.request("/apps/expiring", ping).startsWith("{"));
            return !idle.request("/apps/expiring", idlePing).startsWith("{") && !restarted.request("/apps/expiring", idlePing).startsWith("{");
        });
        // An expired session's next request redirects to the exit page with the expiry message.
        assertTrue(idle.errorPage("/apps/expiring", form("__Action", "router.autoSubmit", "__RequestId", "1"), "/Blue_docs/exit.jsp")
            .contains("Your session has expired because it was idle too long."));
        // A fresh handshake starts the application again, and its first page tells the user why.
        assertTrue(restarted.request("/apps/expiring", null).contains("AjaxSwingInitData"));
        assertTrue(restarted.request("/apps/expiring", form("AjaxSwingInitData", "1024,768"))
            .contains("showErrorMessageUI('Your session has expired because it was idle too long. The application has been started again.'"));
    }

    @Test
    public void systemExitLandsOnTheExitPageAndTheRouterServesOn() throws Exception {
        // also where the application's exceptions surface, the exit's wrapped in the event handler's
        AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance().getAppProperties("files");
        // Both properties take each value in turn, so the exit is checked with exceptions ignored
        // and shown, in production mode and outside it.
        for (String ignored : new String[] {"true", "false"}) {
            props.setProperty("agent.ignoreSwingExceptions", ignored);
            props.setProperty("agent.productionMode", ignored);
            try {
                Browser browser = new Browser();
                String answer = click(browser, "files", start(browser, "files"), "Quit");
                String exitPage = redirect(answer);
                assertTrue(exitPage, exitPage.endsWith("/Blue_docs/exit.jsp"));
                assertTrue(browser.request(exitPage, null).contains("The application has exited."));
                // After the exit the router serves the same browser a fresh start with no error
                // message.
                assertFalse(start(browser, "files").contains("showErrorMessageUI"));
            } finally {
                // Removing the properties returns the application to its file's settings for later
                // tests.
                props.remove("agent.ignoreSwingExceptions");
                props.remove("agent.productionMode");
            }
        }
    }

    @Test
    public void aSessionWhoseAgentJVMDiedLosesTheAgentAndStartsTheApplicationAgain() throws Exception {
        Browser browser = new Browser();
        assertTrue(browser.request("/apps/files", null).contains("AjaxSwingInitData"));
        AppDesc appDesc = appDescs().get("files");
        // Client ids taken before the initializing post, so the one new key afterwards is this
        // session's agent.
        List<Object> others = new ArrayList<Object>(appDesc.agents.keySet());
        browser.request("/apps/files", form("AjaxSwingInitData", "1024,768"));
        Object clientId = appDesc.agents.keySet().stream().filter(id -> !others.contains(id)).findFirst().get();
        // the session's agent as the router holds one whose JVM died: every call is refused
        Object dead = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ClientAgentRemote.class}, (proxy, method, args) -> {
            if (method.getName().equals("hashCode") || method.getName().equals("equals")) {
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0];
            }
            throw new ConnectException("Connection refused");
        });
        // put returns the live agent it replaced, which is then shut down with exit allowed so it
        // goes away.
        ClientAgent live = (ClientAgent) appDesc.agents.put(clientId, dead);
        live.setAllowExit(true);
        live.shutdown();
        // a reload: the initializing page, then the application without a session-expired message
        assertFalse(start(browser, "files").contains("showErrorMessageUI"));
        // The router must have dropped the dead proxy from the map while starting the application
        // again.
        assertFalse(appDesc.agents.containsValue(dead));
    }

    @Test
    public void anErrorInTheApplicationShowsTheErrorPageWithItsMessageEscaped() throws Exception {
        Browser browser = new Browser();
        // The first request only fetches the initializing page; the post that answers it starts
        // the application with the parameter that makes it throw.
        browser.request("/apps/files?appParams=oops", null);
        assertTrue(browser.errorPage("/apps/files?appParams=oops", form("AjaxSwingInitData", "1024,768"), "/Blue_docs/error.jsp")
            .contains("java.lang.IllegalStateException: &lt;b&gt;oops&lt;/b&gt; &amp; gone"));
    }

    @Test
    public void withoutALicenceTenClientsAtMostAndTheUsageReportFailsQuietly() throws Exception {
        Browser browser = new Browser();
        start(browser, "files");
        AppDesc appDesc = appDescs().get("files");
        assertEquals(10, AppDesc.CONNECTIONS_LIMIT);
        List<Object> added = new ArrayList<Object>();
        try {
            // Plants entries with null agents under keys -1, -2, … until getAgentsCount reaches
            // the limit; with one real client, nine are added.
            for (int i = -1; appDesc.getAgentsCount() < AppDesc.CONNECTIONS_LIMIT; i--) {
                added.add(i);
                appDesc.agents.put(i, null);
            }
            browser = new Browser();
            browser.request("/apps/files", null);
            // A new browser's handshake is then refused with the concurrent clients message.
            assertTrue(browser.errorPage("/apps/files", form("AjaxSwingInitData", "1024,768"), "/Blue_docs/error.jsp")
                .contains("maximum allowed number of concurrent clients has been reached. Please contact Examplesoft at http://www.vendor.example to"));
        } finally {
            // Removing the planted keys returns the descriptor to its real clients.
            appDesc.agents.keySet().removeAll(added);
        }

        // the report goes to the licence server named in the code, which no test may reach: here
        // the attempt fails and is traced
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // traceTo swaps the trace stream for the buffer, and closing the handle restores the
        // previous one.
        try (AutoCloseable traced = AgentSession.traceTo(trace)) {
            LicenseHelper.submitUsage(null);
            // waitFor polls because the failure may be traced after submitUsage has returned.
            waitFor(() -> trace.toString().contains("LicenseHelper: Submit usage failed."));
        }
    }
}
