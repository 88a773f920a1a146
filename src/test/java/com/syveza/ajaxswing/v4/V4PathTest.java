/*
 * Runs the App below once for the whole class in an in-process agent with the "v4" configuration,
 * keeps the first page, and takes the canvas and field ids from it. One test inspects that first
 * page, and another posts browser-style event actions, checking the counters the canvas draws.
 * Those counters persist across tests, so their expected values assume the event test is the only
 * one that changes them. The third test feeds event strings straight to AjaxSwingV4Updater with a
 * component that records the AWT events it gets, under the shared agent registered for the test
 * thread.
 */
package com.syveza.ajaxswing.v4;

import static com.syveza.ajaxswing.AgentSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.HttpRequestData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test application configured for the v4 path as conf/examplev4.properties configures the
 * README's example (src/test/conf/v4.properties), in an in-process agent: its window drawn as a v4
 * page, the browser's events sent as the page script sends them.
 */
public class V4PathTest {

    /**
     * The test application: a painted canvas that counts the mouse events and a text field's keys;
     * the field's action (Enter) sets its text.
     */
    public static class App {
        public static void main(String[] args) {
            JFrame frame = new JFrame("V4");
            // final so the key listener can raise its counter.
            final Canvas canvas = new Canvas();
            JTextField field = new JTextField("init");
            field.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    // Counts every typed character and repaints so the drawn counter text changes.
                    canvas.typed++;
                    canvas.repaint();
                }
            });
            field.addActionListener(e -> field.setText("entered"));
            // A null layout makes setBounds exact, so the page positions can be matched literally
            // (canvas at 20,30, 200 by 120).
            frame.getContentPane().setLayout(null);
            frame.getContentPane().add(canvas).setBounds(20, 30, 200, 120);
            frame.getContentPane().add(field).setBounds(20, 160, 150, 24);
            frame.getContentPane().add(new JTextArea("one\ntwo")).setBounds(180, 160, 100, 40);
            frame.setSize(300, 250);
            frame.setVisible(true);
        }
    }

    public static class Canvas extends JPanel {
        /**
         * Counters drawn by paintComponent; the listeners below raise them.
         */
        int clicks, doubles, rights, wheel, typed;
        final BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);

        Canvas() {
            // Fills all 64 pixels red: i % 8 is the column and i / 8 the row.
            for (int i = 0; i < 64; i++)
                image.setRGB(i % 8, i / 8, 0xff0000);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A right click is counted first, whatever its click count; a left double
                    // click counts only its second click as a double, while its first click (count
                    // 1) goes to clicks.
                    if (SwingUtilities.isRightMouseButton(e))
                        rights++;
                    else if (e.getClickCount() == 2)
                        doubles++;
                    else
                        clicks++;
                    repaint();
                }
            });
            addMouseWheelListener(e -> {
                // Sums the rotation, so one event with rotation -2 gives wheel=-2.
                wheel += e.getWheelRotation();
                repaint();
            });
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(Color.BLACK);
            g.drawLine(10, 10, 60, 40);
            g.drawLine(10, 50, 60, 50);
            g.setColor(Color.BLUE);
            g.fillOval(70, 10, 30, 20);
            g.drawImage(image, 110, 10, null);
            g.setColor(Color.BLACK);
            g.drawString("clicks=" + clicks + " double=" + doubles + " right=" + rights + " wheel=" + wheel + " typed=" + typed, 10, 80);
            // A copy of g, so its clip does not limit the drawing that follows on g.
            Graphics clipped = g.create();
            clipped.clipRect(150, 10, 20, 20);
            clipped.setColor(new Color(0, 0xaa, 0));
            // Clipped to 150..170 by 10..30, the 50 by 50 fill shows as a 20 by 20 green square at
            // (150, 10).
            clipped.fillRect(140, 0, 50, 50);
            clipped.drawString("clipped", 140, 25);
            // The translation comes after the clipped drawing, so only this last fill moves: (0,
            // 0) lands at (5, 90).
            g.translate(5, 90);
            g.setColor(new Color(0, 0, 0xaa));
            g.fillRect(0, 0, 3, 3);
        }
    }

    static AgentSession session;
    /**
     * Set once in start and read by every test.
     */
    static String firstPage, canvasId, fieldId;

    @BeforeClass
    public static void start() throws Exception {
        session = new AgentSession("v4");
        firstPage = session.page;
        // The pattern pins the canvas's bounds, so the id comes from the element at 20,30 with
        // size 200 by 120.
        canvasId = session.find("class=\"v4 v4-jpanel\" id=\"(\\w+)\" style=\"position:absolute;top:30px;left:20px;width:200px;height:120px;");
        fieldId = session.find("class=\"v4 v4-jtextfield\" id=\"(\\w+)\"");
    }

    @AfterClass
    public static void stop() {
        session.close();
    }

    @Test
    public void windowRendersAsV4Page() throws Exception {
        String p = firstPage;
        assertTrue(p, p.contains("/scripts/ajaxswingv4.js\""));
        assertTrue(p, p.contains("class=\"v4 v4-jframe\"  left=\"0\" top=\"0\" width=\"300\" height=\"250\"  windowtitle=\"V4\""));
        // the canvas's own box, and what it painted placed in it
        String canvas = p.substring(p.indexOf("id=\"" + canvasId + "\""));
        assertTrue(canvas, canvas.contains("d=\"M10.0 10.0L60.0 40.0\""));
        // A horizontal line from x 10 to 60 includes both ends, so it becomes a box 51 wide and 1
        // high.
        assertTrue(canvas, canvas.contains("left:10px;top:50px;width:51px;height:1px;overflow:hidden;background-color:#000000"));
        assertTrue(canvas, canvas.contains("<svg style=\"position:absolute;left:70px;top:10px;overflow:hidden\" width=\"30\" height=\"20\">"));
        // Spaces in drawn text come out as &nbsp;.
        assertTrue(canvas, canvas.contains(">clicks=0&nbsp;double=0&nbsp;right=0&nbsp;wheel=0&nbsp;typed=0</div>"));
        String image = find("<img src=\"http://localhost/ajaxswing/temp/(v4_8x8_\\w+\\.png)\" style=\"position:absolute;left:110px;top:10px;width:8px;height:8px\">", canvas);
        // The image is saved as a PNG file under target/webapp/temp; pixel (3, 3) reads back as
        // opaque red.
        assertEquals(0xffff0000, ImageIO.read(new File("target/webapp/temp/" + image)).getRGB(3, 3));
        // clipped, then translated, as painted
        assertTrue(canvas, canvas.contains("left:150px;top:10px;width:20px;height:20px;overflow:hidden;background-color:#00aa00"));
        // The text's inner div sits at left -10 because it was drawn at x 140 inside the clip box
        // that starts at 150.
        find("<div style=\"position:absolute;left:150px;top:(1\\d)px;width:20px;height:\\d+px;overflow:hidden\"><div style=\"position:absolute;left:-10px;top:0px;[^>]*>clipped<", canvas);
        assertTrue(canvas, canvas.contains("left:5px;top:90px;width:3px;height:3px;overflow:hidden;background-color:#0000aa"));
        // the text field's input, its text set once the page is loaded
        assertTrue(p, p.contains("<input  type=\"text\" id=\"" + fieldId + "Input\" name=\"" + fieldId + "\""));
        assertTrue(p, p.contains("onInputSetValue('" + fieldId + "', 'init');"));
        // an editable text area holds all its lines, in its body and in the value the script sets
        String area = find("class=\"v4 v4-jtextarea\" id=\"(\\w+)\"", p);
        assertTrue(p, p.matches("(?s).*<textarea [^>]*>one\ntwo</textarea>.*"));
        // The textarea body holds a real newline, while the script value carries it escaped as \n.
        assertTrue(p, p.contains("onInputSetValue('" + area + "', 'one\\ntwo');"));
    }

    @Test
    public void browserEventsReachTheComponents() throws Exception {
        String contentPane = find("id=\"(\\w*contentPane\\w*)\"", firstPage);
        // a click on the content pane's element lands on the canvas under the point
        assertTrue(session.submit("/event/" + contentPane + "/click//70_130", "__Ajax", "true").contains(">clicks=1&nbsp;"));
        assertTrue(session.submit("/event/" + canvasId + "/click2//50_100", "__Ajax", "true").contains("double=1&nbsp;"));
        assertTrue(session.submit("/event/" + canvasId + "/context//50_100", "__Ajax", "true").contains("right=1&nbsp;"));
        // The modifiers segment "~-2" carries the wheel rotation -2.
        assertTrue(session.submit("/event/" + canvasId + "/mousewheel/~-2/50_100", "__Ajax", "true").contains("wheel=-2&nbsp;"));
        String typed = session.submit("/event/" + fieldId + "/type//init a/b", "__Ajax", "true");
        // typed=4 matches the four characters " a/b" that follow the field's existing "init".
        assertTrue(typed, typed.contains("typed=4<"));
        assertTrue(typed, typed.contains("onInputSetValue('" + fieldId + "', 'init a"));
        // text the page posts with another event is typed before the event (a double click counted one click)
        String clicked = session.submit("/event/" + canvasId + "/click//5_5", "__Ajax", "true", fieldId, "init a/bc");
        assertTrue(clicked, clicked.contains(">clicks=3&nbsp;") && clicked.contains("typed=5<"));
        // Enter in the field runs its action
        String entered = session.submit("/event/" + fieldId + "/keydown//_13", "__Ajax", "true");
        assertTrue(entered, entered.contains("onInputSetValue('" + fieldId + "', 'entered')"));
    }

    /** A component that records the mouse and key events it gets. */
    static class Recorder extends JPanel {
        /**
         * Raw list of the AWTEvents received, in arrival order.
         */
        final List events = new ArrayList();

        Recorder() {
            // A mask of -1 sets every event bit, so processEvent receives all event types.
            enableEvents(-1);
        }

        protected void processEvent(java.awt.AWTEvent e) {
            // super is not called, so events are only recorded and never reach listeners.
            events.add(e);
        }
    }

    @Test
    public void updaterParsesTheEventParts() throws Exception {
        Recorder comp = new Recorder();
        // The updater needs an agent bound to the calling thread; the finally block removes it
        // again even when an assertion fails.
        ClientAgentManager.setMyAgent(Thread.currentThread(), session.agent);
        try {
            // "sc" gives shift and ctrl, and "7_9" gives x 7 and y 9; the first event recorded is
            // the press.
            update(comp, "/event/x/click/sc/7_9");
            MouseEvent click = (MouseEvent) comp.events.get(0);
            assertEquals(MouseEvent.MOUSE_PRESSED, click.getID());
            // The button-1 bit is masked out, so only the modifier keys are compared.
            assertEquals(InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, click.getModifiersEx() & ~InputEvent.BUTTON1_DOWN_MASK);
            assertEquals(7, click.getX());
            assertEquals(9, click.getY());
            comp.events.clear();
            // "ca~-3" gives ctrl and alt before the "~" and rotation -3 after it.
            update(comp, "/event/x/mousewheel/ca~-3/1_2");
            MouseWheelEvent wheel = (MouseWheelEvent) comp.events.get(0);
            assertEquals(-3, wheel.getWheelRotation());
            assertEquals(InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, wheel.getModifiersEx());
            comp.events.clear();
            // "s_13" gives shift and key code 13, which is VK_ENTER.
            update(comp, "/event/x/keydown//s_13");
            KeyEvent key = (KeyEvent) comp.events.get(0);
            assertEquals(KeyEvent.VK_ENTER, key.getKeyCode());
            assertEquals(InputEvent.SHIFT_DOWN_MASK, key.getModifiersEx());
        } finally {
            ClientAgentManager.clearMyAgent(Thread.currentThread());
        }
    }

    /**
     * Builds the action with the recorder as its target and runs it through a new updater with an
     * empty request.
     */
    static void update(Recorder comp, String action) throws Exception {
        ActionData actionData = new ActionData();
        actionData.setActionString(action);
        actionData.setActionObject(comp);
        new AjaxSwingV4Updater().updateComponent(new HttpRequestData(), actionData);
    }
}
