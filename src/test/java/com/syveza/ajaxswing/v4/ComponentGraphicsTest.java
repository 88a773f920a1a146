/*
 * Tests of ComponentGraphics writing into an HTMLPage body with no agent running. Each drawing
 * call appends HTML to the page body, and output() returns what has built up since its last call
 * and clears it. box builds the exact div expected for a black rectangle fill. The last test
 * checks how ActionData splits event action strings into type, modifiers and parameters.
 */
package com.syveza.ajaxswing.v4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.rendering.html.HTMLPage;

import java.awt.Graphics;

import org.junit.Test;

/** Clip and translation of the v4 graphics, without an agent: what a fill writes into the page. */
public class ComponentGraphicsTest {

    final HTMLPage page = new HTMLPage();
    /**
     * Built with null as its second argument, which is enough for drawing into the page.
     */
    final ComponentGraphics g = new ComponentGraphics(page, null);

    String output() {
        String body = page.getBody().toString();
        // Clearing after reading means each assertion sees only the output of the calls since the
        // previous one.
        page.getBody().clear();
        return body;
    }

    static String box(int left, int top, int width, int height) {
        return "<div style=\"position:absolute;left:" + left + "px;top:" + top + "px;width:" + width + "px;height:" + height
                + "px;overflow:hidden;background-color:#000000\"></div>";
    }

    @Test
    public void translationMovesTheOutputAndTheClip() {
        g.translate(10, 20);
        g.clipRect(0, 0, 50, 30);
        // Clip in page space is x 10..60, y 20..50; the fill lands at x 5..105, y 25..35; their
        // overlap gives box(10, 25, 50, 10).
        g.fillRect(-5, 5, 100, 10);
        assertEquals(box(10, 25, 50, 10), output());
        Graphics child = g.create();
        child.translate(5, 5);
        // The child's total offset is (15, 25), so the fill covers x 15..115, y 25..125; cut to
        // the inherited clip it gives 45 by 25 at (15, 25).
        child.fillRect(0, 0, 100, 100);
        assertEquals(box(15, 25, 45, 25), output());
        // the parent keeps its own translation and clip
        g.fillRect(0, 0, 5, 5);
        assertEquals(box(10, 20, 5, 5), output());
        // moving the output alone leaves the clip where it is in user space
        g.translateNoClip(-10, -20);
        // The origin is back at (0, 0) while the clip stays at user 0..50, 0..30; the fill 45..55,
        // 25..35 is cut to 5 by 5.
        g.fillRect(45, 25, 10, 10);
        assertEquals(box(45, 25, 5, 5), output());
    }

    @Test
    public void outsideTheClipNothingIsWritten() {
        g.clipRect(0, 0, 50, 30);
        // Each of the three shapes lies fully outside the clip 0..50 by 0..30: past x 50, below y
        // 30, and far outside.
        g.fillRect(60, 0, 5, 5);
        g.drawLine(0, 40, 40, 40);
        g.drawOval(100, 100, 5, 5);
        assertEquals("", output());
        // A null clip removes the limit, so the same fill now comes out whole.
        g.setClip(null);
        g.fillRect(60, 0, 5, 5);
        assertEquals(box(60, 0, 5, 5), output());
    }

    @Test
    public void shapesAreCutToTheClip() {
        g.translate(3, 4);
        g.clipRect(0, 0, 50, 30);
        // The clip ends at page x 53 (50 plus the offset 3), so the svg is 11 wide, while its
        // height of 21 still holds the whole oval.
        g.drawOval(40, 0, 20, 20);
        String svg = output();
        assertTrue(svg, svg.startsWith("<svg style=\"position:absolute;left:42px;top:4px;overflow:hidden\" width=\"11\" height=\"21\">"
                + "<path transform=\"translate(-38.5,0.5)\" d=\"M60.0 10.0C"));
    }

    @Test
    public void eventActionsSplitIntoTypeModifiersAndParams() {
        ActionData data = new ActionData();
        // The empty segment after "type" gives empty modifiers, and the rest "a/b c" splits on "/"
        // into two parameters.
        data.setActionString("/event/field1/type//a/b c");
        assertEquals("type", data.getEventType());
        assertEquals("", data.getModifiers());
        assertEquals("a/b c", data.getParamsStr());
        assertArrayEquals(new String[] {"a", "b c"}, data.getParams());
        // A "~" stays inside the modifiers string, and "3_4" remains a single parameter.
        data.setActionString("/event/pane/mousewheel/c~-2/3_4");
        assertEquals("c~-2", data.getModifiers());
        assertEquals("3_4", data.getParams()[0]);
        // With no segment after the component, or a path that is not an event, there is no event
        // type.
        data.setActionString("/event/button1");
        assertNull(data.getEventType());
        data.setActionString("/menu/File/Exit");
        assertNull(data.getEventType());
    }
}
