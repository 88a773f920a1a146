/*
 * Runs ClassPatcher in a separate JVM over a home that holds only the copied asboot.jar and checks
 * that it writes a patched java/awt/Component.class. It then starts AgentJvm in another JVM whose
 * args file points the java.desktop module patch at asjdk.jar plus that directory, and expects
 * output showing the agent's tree lock.
 */
package com.syveza.core;

import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.AgentJvm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class ClassPatcherTest {

    @Test
    public void agentJvmRunsWithThePatchedComponent() throws Exception {
        File boot = new File("target/patch-home/lib/boot");
        boot.mkdirs();
        // Removing the old class first means the isFile check proves this run wrote it.
        new File(boot, "java/awt/Component.class").delete();
        Files.copy(new File("lib/boot/asboot.jar").toPath(), new File(boot, "asboot.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String out = AgentJvm.java("@bin/jvm.args", "-Dcom.syveza.home=" + new File("target/patch-home").getAbsolutePath(),
            ClassPatcher.class.getName());
        assertTrue(out, out.endsWith("exit 0") && new File(boot, "java/awt/Component.class").isFile());
        // Only the line starting with the java.desktop patch is replaced; every other args line is
        // kept as it is.
        String args = AgentJvm.argsFile("patched.args", line -> line.startsWith("--patch-module java.desktop=")
            ? "--patch-module java.desktop=lib/boot/asjdk.jar:" + boot.getPath() : line);
        out = AgentJvm.java(args, "-cp", "target/test-classes", "-Dajaxswing.home=" + System.getProperty("ajaxswing.home"),
            AgentJvm.class.getName());
        assertTrue(out, out.contains("tree lock of the agent"));
    }
}
