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
        Files.copy(new File("lib/boot/asboot.jar").toPath(), new File(boot, "asboot.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String saved = ClassPatcher.rootDir;
        ClassPatcher.rootDir = "target/patch-home";
        try {
            ClassPatcher.main(new String[0]);
        } finally {
            ClassPatcher.rootDir = saved;
        }
        assertTrue(new File(boot, "java/awt/Component.class").isFile());
        String args = AgentJvm.argsFile("patched.args", line -> line.startsWith("--patch-module java.desktop=")
            ? "--patch-module java.desktop=lib/boot/asjdk.jar:" + boot.getPath() : line);
        String out = AgentJvm.java(args, "-cp", "target/test-classes", "-Dajaxswing.home=" + System.getProperty("ajaxswing.home"),
            AgentJvm.class.getName());
        assertTrue(out, out.contains("tree lock of the agent"));
    }
}
