/*
 * Checks an agent's life in this JVM through AgentSession. It covers starting an application from
 * the application's own class path, installing the toolkit and graphics environment, keeping
 * timers, event threads and AWT contexts per agent, and cleaning up at shutdown. Two checks run in
 * child JVMs through AgentJvm: one without AjaxSwing on the boot class path, and one with a single
 * idle agent. waitFor, which other tests share, polls a condition every 50 ms. field reads a
 * private ClientAgent field by reflection.
 */
package com.syveza.ajaxswing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.gui.VersionHelper;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import sun.awt.AppContext;

public class ClientAgentTest {

    @Test
    public void agentStartsTheApplicationFromItsClassPathAndWaitsForItsStartWindow() throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        // as in a servlet container, the loader of the request thread does not hold the application
        thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
        AgentSession session;
        try {
            session = new AgentSession("params");
        } finally {
            // The loader is restored in finally, so a failing start does not leave later tests on
            // the platform loader.
            thread.setContextClassLoader(saved);
        }
        try {
            assertTrue(session.page, session.page.contains("<title>Started</title>"));
            // The page must show the arguments, the Java specification version, the loader class
            // and the agent's thread group name, all between > and <.
            assertTrue(session.page.contains(">one|two words|" + System.getProperty("java.specification.version")
                + " loader AjaxSwingClassLoader group " + session.agent.getAjaxSwingThreadGroup().getName() + "<"));
        } finally {
            session.close();
        }
    }

    @Test
    public void toolkitAndGraphicsEnvironmentInstallForThisJdk() throws Exception {
        AgentSession session = new AgentSession("example");
        // The session is closed before the checks, which look at the JVM-wide toolkit and graphics
        // environment it installed.
        session.close();
        assertEquals(VersionHelper.getToolkitClassName(), Toolkit.getDefaultToolkit().getClass().getName());
        assertEquals("com.syveza.ajaxswing.gui.AjaxSwingGraphicsEnvironment", GraphicsEnvironment.getLocalGraphicsEnvironment().getClass().getName());
        assertFalse(GraphicsEnvironment.isHeadless());
        VersionHelper.checkJdkVersion();
    }

    @Test
    public void agentClassesOffTheBootClassPathAreRefused() throws Exception {
        // A one-element array lets the lambda hand back the boot class path it removed from the
        // args file.
        String[] boot = {null};
        String args = AgentJvm.argsFile("noboot.args", line -> {
            // The boot class path line becomes an empty line, and its entries move to the ordinary
            // class path; for example, -Xbootclasspath/a:x.jar sets boot[0] to x.jar.
            if (line.startsWith("-Xbootclasspath/a:")) {
                boot[0] = line.substring("-Xbootclasspath/a:".length());
                return "";
            }
            return line;
        });
        // The child runs AgentJvm's main with no application, so it tries to create an agent and
        // prints the message of whatever it catches.
        String out = AgentJvm.java(args, "-cp", boot[0] + ":target/test-classes", "-Dajaxswing.home=" + System.getProperty("ajaxswing.home"),
            AgentJvm.class.getName());
        assertTrue(out, out.contains("Initialization error, AjaxSwing classes are not found in boot class path"));
    }

    /** Waits up to ten seconds for the condition. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each sleep, so one that is already true returns at once.
        // The check after the 200th sleep, about ten seconds in, fails the test.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(50);
        }
    }

    @Test
    public void eachAgentsTimersFlagItsOwnBrowserAndStopWithIt() throws Exception {
        AgentSession first = new AgentSession("example");
        AgentSession second = new AgentSession("example");
        try {
            // the example's clock is a Swing timer: each agent's pings see the changes of its own
            for (AgentSession session : new AgentSession[] {first, second}) {
                // Each session is polled until a ping reports an update, so both agents' timers
                // must have fired.
                waitFor(() -> session.submit("ping").contains("\"update\":true"));
            }
        } finally {
            second.close();
        }
        Thread[] threads = new Thread[20];
        Thread timers = null;
        // enumerate copies up to twenty of the group's threads and returns how many it copied. The
        // loop walks them from last to first, so it keeps the lowest-indexed thread named
        // TimerQueue.
        for (int i = first.agent.getAjaxSwingThreadGroup().enumerate(threads) - 1; i >= 0; i--) {
            timers = threads[i].getName().equals("TimerQueue") ? threads[i] : timers;
        }
        assertNotNull(timers);
        // The first agent is closed only after its timer thread is found, and that thread must
        // then die within waitFor's ten seconds.
        first.close();
        Thread stopped = timers;
        waitFor(() -> !stopped.isAlive());
    }

    @Test
    public void anIdleAgentKeepsItsEventDispatchThread() throws Exception {
        // in a JVM of its own, where no other agent keeps AWT busy: AWT stops the dispatch threads
        // of all its AppContexts once it has been idle for a second
        String out = AgentJvm.java("@bin/jvm.args", "-Dajaxswing.home=" + System.getProperty("ajaxswing.home"),
            "-cp", "target/test-classes", AgentJvm.class.getName(), "files");
        // The child prints "kept" only if, after 2.5 seconds idle, the same dispatch thread is
        // still alive and still serves the agent's queue.
        assertTrue(out, out.contains("dispatch thread kept"));
    }

    @Test
    public void anAgentDoesNotWaitOnTheEventThreadOfAnotherAgent() throws Exception {
        AgentSession first = new AgentSession("example");
        AgentSession second = new AgentSession("example");
        CountDownLatch busy = new CountDownLatch(1);
        try {
            first.submit("update");
            // the first agent's window is the active one, and its event thread is busy
            new Thread(() -> {
                try {
                    first.onEventThread(() -> {
                        try {
                            busy.await();
                        } catch (InterruptedException x) {
                        }
                    });
                } catch (Exception x) {
                }
            }).start();
            // The second submit runs asynchronously with a ten-second limit. If it waits on the
            // first agent's busy event thread, the test fails with a timeout instead of hanging.
            String page = CompletableFuture.supplyAsync(() -> {
                try {
                    return second.submit("update");
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
            }).get(10, TimeUnit.SECONDS);
            assertTrue(page, page.contains("Greet"));
        } finally {
            // Counting down first frees the first agent's event thread, so both sessions can
            // close.
            busy.countDown();
            first.close();
            second.close();
        }
    }

    @Test
    public void shutdownResetsItsOwnPageAndDisposesItsWindowsAndContext() throws Exception {
        AgentSession other = new AgentSession("example");
        // its frame holds a table in a scroll pane, which its disposal revalidates
        AgentSession ending = new AgentSession("tables");
        // The window is taken before close, because the check after shutdown still needs it.
        Window frame = (Window) ending.agent.getUIManager().getWindows().get(0);
        // The other agent's map is emptied first, so any entry found after the tables agent closes
        // was put there by that shutdown.
        Map handlers = (Map) field(other.agent, "fastSubmitHandlers");
        handlers.clear();
        ending.close();
        // The AppContext's disposal is polled because it may finish after close returns.
        waitFor(() -> ((AppContext) field(ending.agent, "appContext")).isDisposed());
        assertTrue(handlers.toString(), handlers.isEmpty());
        assertFalse(frame.isDisplayable());
        other.close();
    }

    static Object field(ClientAgent agent, String name) throws Exception {
        // The field is looked up on ClientAgent itself, so only fields declared there can be read,
        // not those of subclasses.
        Field field = ClientAgent.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(agent);
    }
}
