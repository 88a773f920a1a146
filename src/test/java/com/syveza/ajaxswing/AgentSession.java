package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.core.TraceMgr;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: one browser session with an in-process agent, created, initialized and driven the
 * way ServletHelper does it. The test applications' properties (src/test/conf) join the
 * configuration beside conf/.
 */
public class AgentSession {

    public final ClientAgent agent;
    /** The last answer: a full page, an Ajax answer, or the redirect URL. */
    public String page;
    long requestId;

    public AgentSession(String app) throws Exception {
        loadConf();
        agent = new ServletHelper.InProcessClientAgent(app);
        AgentInitData init = new AgentInitData(5, 120, true, 0);
        init.setURLs("http://localhost/ajaxswing/apps/" + app, "http://localhost/ajaxswing");
        new File("target/webapp/temp").mkdirs();
        init.setWebappRealPath("target/webapp");
        init.clientId = ServletHelper.getClientId(agent);
        init.clientWidth = 1024;
        init.clientHeight = 768;
        HttpRequestData data = new HttpRequestData();
        data.setAppName(app);
        data.setParams(new HashMap());
        data.setNewSession(true);
        agent.init(init, data);
        answer(agent.processHttpRequest(data));
    }

    /** Posts the form with the page's request id; params are name, value pairs. */
    public String submit(String action, String... params) throws Exception {
        HashMap map = new HashMap();
        map.put("__RequestId", String.valueOf(requestId));
        for (int i = 0; i < params.length; i += 2) {
            if (params[i].startsWith("_List_")) {
                // every value of a list parameter, as ServletHelper copies them
                String[] values = (String[]) map.getOrDefault(params[i], new String[0]);
                values = Arrays.copyOf(values, values.length + 1);
                values[values.length - 1] = params[i + 1];
                map.put(params[i], values);
            } else {
                map.put(params[i], params[i + 1]);
            }
        }
        HttpRequestData data = new HttpRequestData();
        data.setAppName(agent.getAppName());
        data.setParams(map);
        data.setRequestId(Long.parseLong((String) map.get("__RequestId")));
        data.setAction(action);
        return answer(agent.processHttpRequest(data));
    }

    String answer(HttpResponseData response) {
        page = response.getRedirectURL() != null ? response.getRedirectURL() : response.getHtmlPage();
        String id = requestIdIn(page);
        if (id != null) {
            requestId = Long.parseLong(id);
        }
        return page;
    }

    /** Writes the trace to the stream until the returned handle is closed. */
    public static AutoCloseable traceTo(OutputStream stream) throws Exception {
        Field out = TraceMgr.class.getDeclaredField("out");
        out.setAccessible(true);
        Object saved = out.get(null);
        out.set(null, new PrintStream(stream, true));
        return () -> out.set(null, saved);
    }

    /** The request id of a full page (its hidden field) or of an Ajax answer; null when the text has none. */
    public static String requestIdIn(String text) {
        Matcher id = Pattern.compile("id=\"__RequestId\" value=\"(\\d+)\"|\"requestId\":(\\d+)").matcher(text);
        return !id.find() ? null : id.group(1) != null ? id.group(1) : id.group(2);
    }

    /** The first group of the pattern in the last answer. */
    public String find(String regex) {
        return find(regex, page);
    }

    /**
     * The name in the last answer of the first component named after the prefix (the name the
     * application gave it, else its class) and a number.
     */
    public String name(String prefix) {
        return find("name=\"(" + prefix + "_\\d+)\"");
    }

    /** The first group of the pattern in the text; fails when the text has no match. */
    public static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            throw new AssertionError("no " + regex + " in " + text);
        }
        return m.group(1);
    }

    /** Runs the code on the agent's event dispatch thread, after the events already queued there. */
    public void onEventThread(Runnable code) throws Exception {
        ClientAgentManager.setMyAgent(Thread.currentThread(), agent);
        try {
            EventQueue.invokeAndWait(code);
        } finally {
            ClientAgentManager.clearMyAgent(Thread.currentThread());
        }
    }

    public void close() {
        agent.setAllowExit(true);
        agent.shutdown();
    }

    private static boolean confLoaded;

    static synchronized void loadConf() throws Exception {
        if (!confLoaded) {
            File dir = new File("target/test-conf");
            dir.mkdirs();
            for (File conf : new File[] {new File("conf"), new File("src/test/conf")}) {
                for (File file : conf.listFiles((d, name) -> name.endsWith(".properties"))) {
                    Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            AjaxSwingPropertiesManager.init(dir.getPath());
            confLoaded = true;
        }
    }

    /** Loads the configuration again: the router or a test may have loaded or changed another one. */
    static synchronized void reloadConf() throws Exception {
        confLoaded = false;
        loadConf();
    }
}
