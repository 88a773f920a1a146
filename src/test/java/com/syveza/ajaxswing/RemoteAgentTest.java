/*
 * Starts a real agent JVM through JVMFactory and creates an agent of the example application in
 * it. It sends a first page request, then a submission that fills the text field, ticks the
 * checkbox and clicks the button, and checks the greeting. After the factory shuts down, it checks
 * that its RMI registry no longer answers and waits until no child agent JVM remains. The @After
 * hook forcibly kills any child agent JVM still running, so a failed run leaves none behind.
 */
package com.syveza.ajaxswing;

import static com.syveza.ajaxswing.AgentSession.find;
import static com.syveza.ajaxswing.core.ClientAgentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingRegistryManager;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.JVMFactory;
import com.syveza.ajaxswing.core.JVMFactoryTest;
import com.syveza.ajaxswing.core.RestrictedRMIRegistry;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/** The example application in an agent JVM that JVMFactory starts through bin/clientAgent.sh. */
public class RemoteAgentTest {

    /**
     * A child counts as an agent JVM when its command line names the JVMProcess class. A child
     * whose command line the OS does not report reads as empty and never matches.
     */
    static boolean isAgentJVM(ProcessHandle process) {
        return process.info().commandLine().orElse("").contains(JVMProcess.class.getName());
    }

    @After
    public void stopAgentJVMs() {
        // Only direct children are considered, and they are destroyed forcibly so a hung agent JVM
        // cannot outlive the test.
        ProcessHandle.current().children().filter(RemoteAgentTest::isAgentJVM).forEach(ProcessHandle::destroyForcibly);
    }

    static HttpRequestData request(String action, Map params) {
        HttpRequestData data = new HttpRequestData();
        data.setAppName("example");
        data.setAction(action);
        // The parameters are copied into a fresh HashMap, so the request never holds the caller's
        // map, which may be immutable such as Collections.emptyMap.
        data.setParams(new HashMap(params));
        return data;
    }

    /** A browser request as the container hands it to the router, with a session cookie. */
    static HttpServletRequest browserRequest() {
        // The proxy answers each call by return type: one JSESSIONID cookie, empty enumerations
        // and maps, a fixed request URL, 0 for ints, false for booleans and null for anything
        // else, String getters included. getParameterNames is matched by name before the
        // Enumeration case, or it would fall into the empty enumeration.
        return (HttpServletRequest) Proxy.newProxyInstance(RemoteAgentTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                Class type = method.getReturnType();
                return type == Cookie[].class ? new Cookie[] {new Cookie("JSESSIONID", "node0")}
                    : method.getName().equals("getParameterNames") ? Collections.enumeration(List.of("name"))
                    : type == Enumeration.class ? Collections.emptyEnumeration()
                    : type == Map.class ? new HashMap()
                    : type == StringBuffer.class ? new StringBuffer("http://localhost/ajaxswing/apps/example")
                    : type == int.class ? 0 : type == boolean.class ? false : null;
            });
    }

    @Test(timeout = 120000)
    public void anAgentJVMServesThePageAndTakesTextAndClicks() throws Exception {
        AjaxSwingProperties defaults = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
        // The free port is set before the JVMFactory is created, and the active port is read after
        // creation so the registry can be probed once the factory has shut down.
        JVMFactoryTest.useFreeRegistryPort(defaults);
        JVMFactory factory = new JVMFactory();
        int port = AjaxSwingRegistryManager.getActivePort();
        try {
            // The agent is created inside the JVM that the factory hands out for the application,
            // not in this test's JVM.
            ClientAgentRemote agent = factory.getAvailableJVM("example").jvmProcess.createClientAgent("example");
            AgentInitData initData = new AgentInitData(AgentInitData.BROWSER_CHROME, 120, false, 0);
            initData.setURLs("http://localhost/ajaxswing/apps/example", "http://localhost/ajaxswing");
            initData.setWebappRealPath(System.getProperty("ajaxswing.home") + "/web");
            initData.clientWidth = 1024;
            initData.clientHeight = 768;
            HttpRequestData first = request("", Collections.emptyMap());
            first.setNewSession(true);
            // The asserts below check the answers of the wrapped copy, and that copy is what
            // travels with the first request.
            InProcessHttpServletRequest copied = new InProcessHttpServletRequest(browserRequest(), "debug");
            // a header the browser did not send reads as the servlet API answers it
            assertEquals(-1, copied.getDateHeader("If-Modified-Since"));
            assertEquals(-1, copied.getIntHeader("Max-Forwards"));
            // every caller reads all the copied names, not only the first
            assertEquals(List.of("name"), Collections.list(copied.getParameterNames()));
            assertEquals(List.of("name"), Collections.list(copied.getParameterNames()));
            first.setHttpRequest(copied);
            // init takes the first request, flagged as a new session, before that same request is
            // processed for the page.
            agent.init(initData, first);
            String page = agent.processHttpRequest(first).getHtmlPage();
            // The page itself is the assertion message, so a failure shows what the agent
            // rendered.
            assertTrue(page, page.contains("<title>Example</title>"));

            Map params = new HashMap();
            // Component field names end in generated numbers, so they are taken from the rendered
            // page by the regex group rather than hard-coded.
            params.put(find("name=\"(JTextField_\\d+)\"", page), "Bob");
            params.put(find("name=\"(JCheckBox_\\d+)\"", page), "on");
            // The request id goes both into the __RequestId parameter and into setRequestId, with
            // the same value 1.
            params.put("__RequestId", "1");
            params.put("__HasClientChanges", "true");
            // The action is the button path captured from the page's doSubmit call, of the form
            // /button/JButton_ followed by digits.
            HttpRequestData click = request(find("doSubmit\\('(/button/JButton_\\d+)'\\)", page), params);
            click.setRequestId(1);
            page = agent.processHttpRequest(click).getHtmlPage();
            assertTrue(page, page.contains("Hello, dear Bob!"));
        } finally {
            // Shutdown and forgetting the port sit in finally, so a failed step still frees the
            // registry and restores the default properties.
            factory.shutdown();
            JVMFactoryTest.forgetRegistryPort(defaults);
        }
        try {
            // Listing the registry on the old port must throw RemoteException; reaching fail means
            // something still answers on that port.
            LocateRegistry.getRegistry(null, port, new RestrictedRMIRegistry()).list();
            fail("the factory's registry still answers");
        } catch (RemoteException expected) {
        }
        // The agent JVM may exit some time after shutdown, so the check polls through waitFor for
        // up to ten seconds.
        waitFor(() -> ProcessHandle.current().children().noneMatch(RemoteAgentTest::isAgentJVM));
    }
}
