/*
 * Checks that the painted component of the paint applications is written as an image file in the
 * webapp temp folder, in PNG or JPEG as the window asks, and that a click on it reaches the
 * component. The format is told by the file's first two bytes: 0x89 and 'P' for PNG, 0xFF and 0xD8
 * for JPEG. Each test opens and closes its own session.
 */
package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;

/** The painted component of PaintApp shows as an image in the format its window settings ask for. */
public class SnapshotRendererTest {

    /**
     * Reads the first two bytes of the named image under target/webapp/temp.
     */
    static byte[] head(String image) throws Exception {
        byte[] bytes = new byte[2];
        try (InputStream in = new FileInputStream(new File("target/webapp/temp", image))) {
            in.read(bytes);
        }
        return bytes;
    }

    @Test
    public void paintedComponentIsAPngImageThatTakesClicks() throws Exception {
        AgentSession session = new AgentSession("paint");
        try {
            // The captured name leaves out the ?a= query, so it matches the file name on disk.
            String image = session.find("<img src=\"http://localhost/ajaxswing/temp/(ipaint_\\d+_\\d+\\.png)\\?a=\\d+\" id=\"painted_\\d+\"");
            assertArrayEquals(new byte[] {(byte) 0x89, 'P'}, head(image));
            // The click position 30_20 reaches the component, which reports it as 30,20.
            String page = session.submit("/event/" + session.find("id=\"(painted_\\d+)\"") + "/mouseclick/30_20");
            assertTrue(page, page.contains(">clicked at 30,20<"));
        } finally {
            session.close();
        }
    }

    @Test
    public void paintedComponentIsAJpegImageWhenTheWindowAsks() throws Exception {
        // The paintjpeg setting asks for JPEG, so the image ends in .jpg.
        AgentSession session = new AgentSession("paintjpeg");
        try {
            String image = session.find("<img src=\"http://localhost/ajaxswing/temp/(ipaintjpeg_\\d+_\\d+\\.jpg)\\?a=\\d+\" id=\"painted_\\d+\"");
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(image));
        } finally {
            session.close();
        }
    }
}
