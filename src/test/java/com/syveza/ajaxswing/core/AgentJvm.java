package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.rendering.html.HTMLClientAgent;

import java.awt.Label;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * Test helper: runs child JVMs from the checkout root without a display. Its own main, run in
 * such a JVM, creates an agent and tells which tree lock the agent's threads get, or, given an
 * application, whether an idle agent of it keeps its event dispatch thread.
 */
public class AgentJvm {

    /** Runs java with the arguments; returns the output and "exit &lt;code&gt;". */
    public static String java(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().remove("DISPLAY");
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes());
        return out + "exit " + process.waitFor();
    }

    /** bin/jvm.args with each line edited, written under target/; returns its @file argument. */
    public static String argsFile(String name, UnaryOperator<String> edit) throws Exception {
        File file = new File("target", name);
        Files.write(file.toPath(), Files.readAllLines(Paths.get("bin/jvm.args")).stream().map(edit).collect(Collectors.toList()));
        return "@" + file.getPath();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            // an agent of the application that stays idle for a while
            AgentSession session = new AgentSession(args[0]);
            Thread dispatcher = SafeAWTHelper.getDispatchThread(session.agent.getEventQueue());
            Thread.sleep(2500);
            System.out.println("dispatch thread " + (dispatcher.isAlive()
                && dispatcher == SafeAWTHelper.getDispatchThread(session.agent.getEventQueue()) ? "kept" : "stopped"));
            System.exit(0);
        }
        try {
            ClientAgent agent = new HTMLClientAgent(null, "example");
            Thread thread = new Thread(agent.getAjaxSwingThreadGroup(), () -> System.out.println("tree lock "
                + (new Label().getTreeLock() == Thread.currentThread().getThreadGroup() ? "of the agent" : "of AWT")));
            thread.start();
            thread.join();
        } catch (Throwable x) {
            System.out.println(x.getMessage());
        }
        System.exit(0);
    }
}
