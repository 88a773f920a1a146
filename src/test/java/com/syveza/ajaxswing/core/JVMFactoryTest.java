/*
 * Drives ClientAgentFactory over a FakeFactory to check how agents are spread over agent JVMs.
 * FakeFactory's execJVMProcess registers an in-process FakeJVM at once, or never when register is
 * false. The cases are: a second JVM when one is full, reuse after an agent ends, retirement after
 * a client limit, replacing dead JVMs and dead warmed-up agents, a timeout when no JVM registers,
 * and loading a custom factory class by name. FakeJVM counts the agents it makes and can be
 * flagged dead. Each test gets a free registry port and new factories, and tearDown shuts them
 * down and removes every property a test sets.
 */
package com.syveza.ajaxswing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * JVMFactory's choice of agent JVMs as ClientAgentFactory drives it, with agent JVMs that register
 * at once and live in this JVM.
 */
public class JVMFactoryTest {

    public static class FakeJVM implements JVMProcessRemote {
        /**
         * dead makes createClientAgent and the agents' ping throw ConnectException; shutdown
         * records the factory's call; agents counts successful creations, never decreasing.
         */
        boolean dead, shutdown;
        int agents;

        public ClientAgentRemote createClientAgent(String agentName) throws Exception {
            if (dead) {
                throw new ConnectException("Connection refused");
            }
            agents++;
            // Each agent is a proxy whose ping fails only while its JVM is dead. hashCode and
            // equals go by identity, so agents can serve as map keys. Every other call returns
            // null.
            return (ClientAgentRemote) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ClientAgentRemote.class}, (proxy, method, args) -> {
                    if (dead && method.getName().equals("ping")) {
                        throw new ConnectException("Connection refused");
                    }
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : null;
                });
        }

        public void shutdown() {
            shutdown = true;
        }

        public void ping() {
        }
    }

    /** A custom factory as router.jvmFactoryClass names one: its JVMs register as they start. */
    public static class FakeFactory extends JVMFactory {
        List<FakeJVM> launched = new ArrayList<FakeJVM>();
        boolean register = true;

        public FakeFactory() throws Exception {
            // The wait for a JVM to register starts at one millisecond, so a test where none
            // registers times out almost at once.
            jvmWaitTimeout = 1;
        }

        void waitUpTo(int milliseconds) {
            jvmWaitTimeout = milliseconds;
        }

        /**
         * Registration happens inside this call, so the new JVM is known before execJVMProcess
         * returns. With register false nothing registers, and the factory is left to time out.
         */
        public void execJVMProcess(String appName) throws Exception {
            if (register) {
                FakeJVM jvm = new FakeJVM();
                launched.add(jvm);
                registerJVM(appName, jvm);
            }
        }
    }

    /** Reaches the factory's protected members from the test's class loader. */
    static class AgentFactory extends ClientAgentFactory {
        AgentFactory(JVMFactory jvmFactory) throws Exception {
            super(jvmFactory);
        }

        static JVMFactory createCustomJvmFactory() throws Exception {
            return createJvmFactory(null);
        }

        /** Keeps the agent as the warmup thread keeps a warmed-up one. */
        void warmedUp(String appName, ClientAgentRemote agent) {
            appToAgentMap.put(appName, agent);
        }
    }

    /**
     * Changes to these property sets outlast a test, which is why tearDown removes each key the
     * tests set.
     */
    AjaxSwingProperties defaults = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
    AjaxSwingProperties app = AjaxSwingPropertiesManager.getInstance().getAppProperties("example");
    FakeFactory jvmFactory;
    ClientAgentFactory agentFactory;

    /**
     * Has the factory's registry take a free port: the first free one of ten from a port the
     * system just handed out and took back, which may be taken again before the registry binds it.
     */
    public static void useFreeRegistryPort(AjaxSwingProperties defaults) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            defaults.setProperty("router.registryPort", String.valueOf(socket.getLocalPort()));
        }
        defaults.setProperty("router.registryPortRange", "10");
    }

    /** Takes back what useFreeRegistryPort set. */
    public static void forgetRegistryPort(AjaxSwingProperties defaults) {
        defaults.remove("router.registryPort");
        defaults.remove("router.registryPortRange");
    }

    @Before
    public void setUp() throws Exception {
        useFreeRegistryPort(defaults);
        // The agent factory is built on the fake JVM factory, so every agent it makes comes from a
        // FakeJVM.
        jvmFactory = new FakeFactory();
        agentFactory = new AgentFactory(jvmFactory);
    }

    @After
    public void tearDown() {
        // The agent factory is shut down first. The custom-factory test replaces agentFactory, so
        // this closes whichever one is current.
        agentFactory.shutdown();
        forgetRegistryPort(defaults);
        defaults.remove("router.jvmFactoryClass");
        app.remove("router.clientsPerJVM");
        app.remove("router.retireJVMAfterClients");
    }

    @Test
    public void aFullJVMMakesANewOneStartAndTakesClientsAgainWhenOneEnds() throws Exception {
        // With two clients per JVM, agents 1 and 2 go to the first JVM and agent 3 launches a
        // second. After the first agent ends, the fourth fits in the first JVM again, whose
        // creation count becomes 3.
        app.setProperty("router.clientsPerJVM", "2");
        ClientAgentRemote first = agentFactory.createNewAgent("example");
        agentFactory.createNewAgent("example");
        agentFactory.createNewAgent("example");
        assertEquals(2, jvmFactory.launched.size());
        assertEquals(2, jvmFactory.launched.get(0).agents);
        agentFactory.shutdownAgent(first, "example");
        agentFactory.createNewAgent("example");
        assertEquals(2, jvmFactory.launched.size());
        assertEquals(3, jvmFactory.launched.get(0).agents);
    }

    @Test(timeout = 30000)
    public void aJVMThatRegisteredBeforeTheWaitIsTakenWithoutWaiting() throws Exception {
        // A ten-minute wait would exceed the 30-second test timeout, so passing shows the
        // already-registered JVM was taken without waiting.
        jvmFactory.waitUpTo(600000);
        agentFactory.createNewAgent("example");
        assertEquals(1, jvmFactory.launched.get(0).agents);
    }

    @Test
    public void aJVMIsRetiredWhenItsLastClientEndsAfterTheLimit() throws Exception {
        // With a limit of two, the first JVM takes two clients and the third client goes to a
        // second JVM. The first JVM is shut down only when its second client also ends, which
        // leaves one JVM for the application.
        app.setProperty("router.retireJVMAfterClients", "2");
        ClientAgentRemote first = agentFactory.createNewAgent("example");
        ClientAgentRemote second = agentFactory.createNewAgent("example");
        agentFactory.createNewAgent("example");
        assertEquals(2, jvmFactory.launched.size());
        FakeJVM retiring = jvmFactory.launched.get(0);
        agentFactory.shutdownAgent(first, "example");
        assertFalse(retiring.shutdown);
        agentFactory.shutdownAgent(second, "example");
        assertTrue(retiring.shutdown);
        assertEquals(1, jvmFactory.getAppJvms("example").size());
    }

    @Test
    public void aDeadJVMIsUnregisteredAndTheAgentMadeInANewOne() throws Exception {
        agentFactory.createNewAgent("example");
        // Marking the JVM dead makes its next createClientAgent throw. The factory must drop it
        // and launch another, leaving two launched, one registered, and one agent made in the new
        // JVM.
        jvmFactory.launched.get(0).dead = true;
        assertNotNull(agentFactory.createNewAgent("example"));
        assertEquals(2, jvmFactory.launched.size());
        assertEquals(1, jvmFactory.getAppJvms("example").size());
        assertEquals(1, jvmFactory.launched.get(1).agents);
    }

    @Test
    public void aDeadWarmedUpAgentIsDroppedAndTheClientMadeInANewJVM() throws Exception {
        ClientAgentRemote warmedUp = agentFactory.createNewAgent("example");
        ((AgentFactory) agentFactory).warmedUp("example", warmedUp);
        jvmFactory.launched.get(0).dead = true;
        assertNotSame(warmedUp, agentFactory.createNewAgent("example"));
        assertEquals(1, jvmFactory.getAppJvms("example").size());
        assertEquals(1, jvmFactory.launched.get(1).agents);
    }

    @Test
    public void aJVMThatNeverRegistersTimesOut() throws Exception {
        // No JVM ever registers, so the one-millisecond wait expires and the factory throws an
        // AjaxSwingException whose message starts with "Timed out".
        jvmFactory.register = false;
        try {
            agentFactory.createNewAgent("example");
            fail("no JVM registered");
        } catch (AjaxSwingException expected) {
            assertTrue(expected.getMessage().startsWith("Timed out"));
        }
    }

    @Test
    public void theCustomFactoryClassMustExtendJVMFactory() throws Exception {
        // The agent factory from setUp is shut down first, because this test builds its own on the
        // custom factory.
        agentFactory.shutdown();
        defaults.setProperty("router.jvmFactoryClass", FakeFactory.class.getName());
        // The class named in router.jvmFactoryClass is instantiated. As a FakeFactory, it must
        // still launch through its own execJVMProcess.
        JVMFactory custom = AgentFactory.createCustomJvmFactory();
        assertSame(FakeFactory.class, custom.getClass());
        agentFactory = new AgentFactory(custom);
        agentFactory.createNewAgent("example");
        assertEquals(1, ((FakeFactory) custom).launched.size());
        // FakeJVM implements JVMProcessRemote but does not extend JVMFactory, so naming it as the
        // factory class must be refused.
        defaults.setProperty("router.jvmFactoryClass", FakeJVM.class.getName());
        try {
            AgentFactory.createCustomJvmFactory();
            fail("not a JVMFactory");
        } catch (AjaxSwingException expected) {
            assertTrue(expected.getMessage().contains("does not extend"));
        }
    }
}
