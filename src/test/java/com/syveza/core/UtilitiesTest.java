/*
 * Checks three Utilities and TraceMgr behaviours: resolving paths under a settable home folder,
 * running an external command and reporting its exit status, and writing trace lines to a log file
 * according to a cutoff level.
 */
package com.syveza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void pathsResolveAgainstTheHomeFolder() {
        // The root dir is shared static state, so the finally block resets it from the
        // ajaxswing.home property for the other tests.
        try {
            Utilities.setRootDir("/opt/home");
            assertEquals("/opt/home/conf/ajaxswing.lic", Utilities.getConfFullPath("ajaxswing.lic"));
            assertEquals("/opt/home/bin/clientAgent.sh", Utilities.getFullPath("bin/clientAgent.sh"));
            // With a trailing slash on the root, the conf dir still comes out with a single
            // separator.
            Utilities.setRootDir("/opt/home/");
            assertEquals("/opt/home/conf/", Utilities.getConfDir());
        } finally {
            Utilities.setRootDir(System.getProperty("ajaxswing.home"));
        }
    }

    @Test
    public void execProcessWaitsAndReportsFailure() throws Exception {
        // The command true exits with 0, so no exception is expected.
        Utilities.execProcess("true", true);
        try {
            // The command false exits with 1, which must surface as an exception whose message
            // carries that code.
            Utilities.execProcess("false", true);
            fail("a failing command must throw");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("exit code 1"));
        }
    }

    @Test
    public void traceWritesOnlyUpToTheCutoffLevel() throws Exception {
        File log = File.createTempFile("trace", ".log");
        TraceMgr.setLogFileName(log.getAbsolutePath());
        int cutoff = TraceMgr.getCutoffLevel();
        // A message at exactly the cutoff is written, and one level above it is dropped.
        TraceMgr.trace(this, "shown message", cutoff);
        TraceMgr.trace(this, "hidden message", cutoff + 1);
        // The throwable form writes the text, a colon and the exception's toString.
        TraceMgr.trace("failure", new IllegalStateException("boom"));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains(getClass().getName() + ": shown message"));
        assertFalse(text.contains("hidden message"));
        assertTrue(text.contains("failure: java.lang.IllegalStateException: boom"));
        assertEquals(cutoff, TraceMgr.getTraceLevel(getClass()));
    }
}
