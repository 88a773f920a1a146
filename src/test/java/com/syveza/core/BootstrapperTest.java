/*
 * Creates a throwaway home under target with an executable setup script, runs Bootstrapper in a
 * separate JVM through AgentJvm.java, and checks the end of its output together with the files the
 * run leaves. One test checks that a new JDK runs the script once and records its version; the
 * other checks that a failing script exits with 1 and records nothing.
 */
package com.syveza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.AgentJvm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Bootstrapper in homes whose bin/setup/enableJdk170.sh only leaves a trace or fails. */
public class BootstrapperTest {

    /**
     * Deletes the recorded version and the trace file, so every test run starts as if this JDK had
     * not been seen yet.
     */
    static File home(String name, String script) throws Exception {
        File home = new File("target", name);
        File setup = new File(home, "bin/setup");
        setup.mkdirs();
        new File(home, "conf").mkdirs();
        new File(home, "conf/lastKnownJdkVersion.txt").delete();
        new File(home, "ran.txt").delete();
        File file = new File(setup, "enableJdk170.sh");
        // Writes a /bin/sh script around the given line and makes it executable.
        Files.write(file.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes());
        file.setExecutable(true);
        return home;
    }

    static String bootstrap(File home) throws Exception {
        // The JVM options come from the bin/jvm.args file; the home is passed as an absolute path.
        return AgentJvm.java("@bin/jvm.args", "-Dajaxswing.home=" + home.getAbsolutePath(), Bootstrapper.class.getName());
    }

    @Test
    public void newJdkRunsTheSetupScriptOnceAndIsRecorded() throws Exception {
        // The script's directory is bin/setup, so two levels up is the home, where it appends
        // "ran".
        File home = home("boot-home", "echo ran >> \"$(dirname \"$0\")/../../ran.txt\"");
        String out = bootstrap(home);
        assertTrue(out, out.endsWith("exit 0"));
        // The recorded version is exactly the running JVM's java.version, with no trailing
        // newline.
        assertEquals(System.getProperty("java.version"), new String(Files.readAllBytes(new File(home, "conf/lastKnownJdkVersion.txt").toPath())));
        out = bootstrap(home);
        assertTrue(out, out.endsWith("exit 0"));
        // One "ran" line after two runs shows the second run skipped the script.
        assertEquals("ran\n", new String(Files.readAllBytes(new File(home, "ran.txt").toPath())));
    }

    @Test
    public void failingSetupScriptExitsWithOneAndRecordsNothing() throws Exception {
        // The script exits with 3, but Bootstrapper's output must end with "exit 1".
        File home = home("boot-fail-home", "exit 3");
        String out = bootstrap(home);
        assertTrue(out, out.endsWith("exit 1"));
        assertFalse(new File(home, "conf/lastKnownJdkVersion.txt").exists());
    }
}
