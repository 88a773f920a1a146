/*
 * Runs the main methods of StringUtilities and ComponentUpdateManager as self-check programs and
 * asserts on the text they print. The run helper redirects System.out into a buffer, invokes the
 * static main reflectively and puts the old stream back before the output is inspected.
 */
package com.syveza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syveza.core.util.ComponentUpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The self-check programs, run from the built boot jar as the README runs them. */
public class SelfCheckTest {

    static String run(Class mainClass) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            // The cast to Object passes the empty array as main's single argument instead of
            // spreading it as varargs.
            mainClass.getMethod("main", String[].class).invoke(null, (Object)new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing normally even if main throws.
            System.setOut(saved);
        }
        return bytes.toString();
    }

    @Test
    public void stringUtilitiesReplacesParametersAndEscapes() throws Exception {
        // A null class loader means the bootstrap loader, so this holds only when the class comes
        // from the boot class path.
        assertNull("loaded from lib/boot/asboot.jar", StringUtilities.class.getClassLoader());
        String out = run(StringUtilities.class);
        assertTrue(out, out.contains("Today is Wed of year 2002 and things are {OK}"));
        assertTrue(out, out.contains("Today is &amp; of year &x039; and things are &quot;"));
    }

    @Test
    public void componentUpdateManagerReportsListDeltas() throws Exception {
        String out = run(ComponentUpdateManager.class);
        // The slice runs from the deleted header to the next Current State header after it, so
        // packets from other sections are not counted.
        String deleted = out.substring(out.indexOf("| Deleted elements:"), out.indexOf("| Current State:", out.indexOf("| Deleted elements:")));
        assertTrue(deleted, deleted.contains("UpdatePacket[id=0, type=3, data=Element1]"));
        assertTrue(deleted, deleted.contains("UpdatePacket[id=1, type=3, data=Element2]"));
        String updated = out.substring(out.indexOf("| Updated elements:"), out.indexOf("| Current State:", out.indexOf("| Updated elements:")));
        // Splitting on the marker yields one more piece than its occurrences, so "x type=2 y"
        // gives 2 pieces and 1 update.
        assertEquals(1, updated.split("type=2").length - 1);
        assertTrue(updated, updated.contains("data=Element6_updated"));
    }
}
