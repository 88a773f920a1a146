/*
 * One "awt" agent is started before all tests and closed after them, and every test works on its
 * one frame. Tests that change the frame's components (focus, the text area, the check box, the
 * choice, the list) therefore share that state. Components are picked by their index in AwtApp's
 * add order. Each test either reads or acts on the component tree on the event thread, or posts to
 * the agent and reads the page or Ajax answer. The last test starts and closes its own "example"
 * agent for a Swing frame.
 */
package com.syveza.ajaxswing.gui.peer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.html.HTMLPageRenderer;

import java.awt.AWTHelper;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.List;
import java.awt.NativeEmulator;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.awt.AWTAccessor;

/**
 * Windows of applications in agents under the program's toolkit: the AWT frame of AwtApp
 * (src/test/conf/awt.properties) and the Swing frame of the README's example.
 */
public class AjaxSwingPeersTest {

    /**
     * Shared by all tests, set once in start.
     */
    static AgentSession awt;
    static Frame frame;

    @BeforeClass
    public static void start() throws Exception {
        awt = new AgentSession("awt");
        // The agent's first top window is AwtApp's frame.
        frame = (Frame) awt.agent.getUIManager().getTopWindows().get(0);
    }

    @AfterClass
    public static void stop() {
        awt.close();
    }

    @Test
    public void awtComponentsGetTheProjectsPeersAndLayOut() throws Exception {
        assertTrue(awt.page, awt.page.contains("<title>AWT</title>"));
        assertTrue(AWTHelper.getPeer(frame) instanceof AjaxSwingFramePeer);
        assertTrue(AWTAccessor.getMenuComponentAccessor().getPeer(frame.getMenuBar()) instanceof AjaxSwingMenuPeer);
        // Expected peer classes in the order of the frame's first seven children: button, check
        // box, choice, label, list, text area, text field.
        Class[] peers = {AjaxSwingButtonPeer.class, AjaxSwingCheckboxPeer.class, AjaxSwingChoicePeer.class,
            AjaxSwingLabelPeer.class, AjaxSwingListPeer.class, AjaxSwingTextAreaPeer.class, AjaxSwingTextFieldPeer.class};
        // Right edge of the previous component. Under FlowLayout each component starts at or past
        // it, unless it starts a new row further left.
        int right = 0;
        for (int i = 0; i < peers.length; i++) {
            Component c = frame.getComponent(i);
            assertTrue(c + " has " + AWTHelper.getPeer(c), peers[i].isInstance(AWTHelper.getPeer(c)));
            assertTrue(c.toString(), c.getWidth() > 0 && c.getHeight() > 0);
            // For i = 0, right is 0, so the first operand holds and getComponent(-1) is never
            // reached.
            assertTrue("flows left to right, then down: " + c, c.getX() >= right || c.getX() < frame.getComponent(i - 1).getX());
            right = c.getX() + c.getWidth();
        }
        final String[] placed = new String[1];
        // The label inside the null-layout panel at index 8 is rendered through its peer's
        // delegate, whose name is the one in the page. The one-element array carries the value out
        // of the lambda.
        awt.onEventThread(() -> placed[0] = NameUtils.getComponentName(((AjaxSwingComponentPeer)
            AWTHelper.getPeer(((Container) frame.getComponent(8)).getComponent(0))).getDelegateComponent()));
        // The bounds set in AwtApp (5, 6, 70 by 20) must appear in the rendered style.
        assertTrue("placed before the frame showed: " + awt.page, awt.page.matches(
            "(?s).*id=\"" + placed[0] + "\" style=\"[^\"]*;left:5px;top:6px;width:70px;height:20px;.*"));
    }

    @Test
    public void focusRequestReachesTheComponent() throws Exception {
        // Index 6 is the text field.
        final Component field = frame.getComponent(6);
        // The focus owner is read in a later event-thread task than the request.
        awt.onEventThread(() -> field.requestFocus());
        awt.onEventThread(() -> assertSame(field, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
    }

    @Test
    public void emulatedDragDropsOnTheDropTarget() throws Exception {
        // The label at index 3 is the drag source; the text area at index 5 is the drop target
        // whose listener writes "dropped " and the text.
        final Component label = frame.getComponent(3);
        final TextArea area = (TextArea) frame.getComponent(5);
        awt.onEventThread(() -> NativeEmulator.mouseDragAndDrop(label, area, new Point(2, 2), new Point(5, 5), 0));
        awt.onEventThread(() -> assertEquals("dropped drag me", area.getText()));
    }

    @Test
    public void menuBarShowsInTheFrameAndItsItemActs() throws Exception {
        // In order: the title bar div showing "AWT", the menu with File, then the window's
        // content.
        assertTrue(awt.page, awt.page.matches("(?s).*<div id=\"frame\\d+_\\d+Bar\" [^>]*>AWT</div>.*class=\"menu\".*>File</a>.*class=\"windowContent\".*"));
        // The menu path is the bar's name, the menu's label, then the item's label.
        awt.submit("/menu/" + frame.getMenuBar().getName() + "/File/Open");
        // Index 7 is the log label.
        awt.onEventThread(() -> assertEquals("opened", ((Label) frame.getComponent(7)).getText()));
    }

    @Test
    public void menuBarRowAddsToTheWindowsHeightAndItsSeparatorIsNoItem() throws Exception {
        String page = awt.submit("update");
        final String[] name = new String[1];
        awt.onEventThread(() -> name[0] = NameUtils.getComponentName(frame));
        // The expected rendered height is the frame's height plus 20 plus the menu row; for
        // example, a 300-pixel frame gives 320 plus MENU_BAR_HEIGHT.
        final int menu = HTMLPageRenderer.MENU_BAR_HEIGHT, frameHeight = frame.getHeight(), height = frameHeight + 20 + menu;
        assertEquals(page, String.valueOf(height), AgentSession.find("<div id=\"" + name[0] + "\" style=\"[^\"]*;height:(\\d+)px", page));
        assertTrue("one row of menu names, as high as the window grew", page.matches("(?s).*<tr style=\"height:" + menu
            + "px\">\\s*<td colspan=2>\\s*<table [^>]*class=\"menu\".*class=menuButton>File</a>.*<img [^>]*style=\"display:block;.*"));
        // The separator is written into the menu script as "-" with an empty action, and no
        // /File/- path appears.
        assertTrue("a separator posts nothing", page.contains("FileMenu.addMenuItem(\"-\", \"\", \"gray\");") && !page.contains("/File/-"));
        // Expected maximum window height: 768 less 28 less the menu row.
        assertEquals("a maximized frame's window fits the browser", 768 - 28 - menu, awt.agent.getMaximumWindowSize(frame).height);
        // Posts the window's bounds back with the grown height and the remaining fields as listed.
        // The frame must take back its original height, so the menu row and the 20 are taken off
        // again.
        awt.submit("update", "__HasClientChanges", "true",
            name[0] + "Value", frame.getX() + "," + frame.getY() + "," + frame.getWidth() + "," + height + ",,false,true");
        awt.onEventThread(() -> assertEquals("the page's size comes back as the frame's", frameHeight, frame.getHeight()));
    }

    @Test
    public void listTakesEveryPostedIndexAndTextAreaLinesEndInLf() throws Exception {
        final List list = (List) frame.getComponent(4);
        final TextArea area = (TextArea) frame.getComponent(5);
        final String[] names = new String[2];
        awt.onEventThread(() -> {
            names[0] = NameUtils.getComponentName(list);
            // The text area is named by its peer's delegate component, while the list is named by
            // itself.
            names[1] = NameUtils.getComponentName(((AjaxSwingComponentPeer) AWTHelper.getPeer(area)).getDelegateComponent());
        });
        // The list's name is posted twice, with 0 and 1, to select both rows of the
        // multiple-selection list; the CRLF in the area's text must arrive as LF.
        awt.submit("update", "__HasClientChanges", "true", names[0], "0", names[0], "1", names[1], "first line\r\nsecond line");
        awt.onEventThread(() -> {
            assertArrayEquals(new int[] {0, 1}, list.getSelectedIndexes());
            assertEquals("first line\nsecond line", area.getText());
        });
    }

    @Test
    public void valuesComeBackFromTheBrowserAndChangesGoBackToIt() throws Exception {
        final String[] names = new String[4];
        awt.onEventThread(() -> {
            for (int i = 0; i < names.length; i++) {
                // Indexes 1, 2, 7 and 0: check box, choice, log label, button.
                names[i] = NameUtils.getComponentName(frame.getComponent(new int[] {1, 2, 7, 0}[i]));
            }
        });
        assertTrue(awt.page, awt.page.contains("<nobr id=\"" + names[0] + "\""));
        assertTrue(awt.page.contains("<select name=\"" + names[1] + "\" id=\"" + names[1] + "\""));
        // Mode 1 with no check box field clears the check box, which started checked; choice value
        // 1 selects "two".
        awt.submit("update", "__HasClientChanges", "true", names[0] + "Enabled", "1", names[1], "1");
        awt.onEventThread(() -> {
            assertEquals(false, ((Checkbox) frame.getComponent(1)).getState());
            assertEquals(1, ((Choice) frame.getComponent(2)).getSelectedIndex());
            assertTrue("sized by its items", frame.getComponent(2).getWidth() > 30);
        });
        // The button's rendered id is its name followed by a numeric suffix.
        String button = awt.find("id=\"(" + names[3] + "_\\d+)\"");
        String answer = awt.submit("/button/" + button, "__Ajax", "true");
        // The Ajax answer updates the log label, identified by its name, to "pressed".
        assertTrue(answer, answer.contains("\"componentId\":\"" + names[2] + "\"") && answer.contains(">pressed<"));
    }

    @Test
    public void dragAndDropActionDropsThroughTheDndPeers() throws Exception {
        final TextArea area = (TextArea) frame.getComponent(5);
        final String[] names = new String[3];
        awt.onEventThread(() -> {
            area.setText("");
            names[0] = NameUtils.getComponentName(frame.getComponent(3));
            names[1] = NameUtils.getComponentName(area);
            names[2] = NameUtils.getComponentName(frame.getComponent(0));
        });
        // on the button, outside every drop target, the drag ends with no drop and throws nothing
        ArrayList thrown = new ArrayList();
        // The default handler is swapped to collect exceptions from any thread during the drop
        // with no target. It is restored in finally so later code sees the old one.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, x) -> thrown.add(x));
        try {
            // Drags the label onto the button, which has no DropTarget.
            awt.submit("/draganddrop/" + names[0] + "/to/" + names[2]);
            awt.onEventThread(() -> assertEquals("", area.getText()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Nothing was thrown.
        assertEquals("[]", thrown.toString());
        // Dropping onto the text area delivers the label's text.
        awt.submit("/draganddrop/" + names[0] + "/to/" + names[1]);
        awt.onEventThread(() -> assertEquals("dropped drag me", area.getText()));
    }

    @Test
    public void swingFramePaintsAndTakesEmulatedMouseAndKeys() throws Exception {
        // A separate agent for the example configuration, closed in finally.
        AgentSession example = new AgentSession("example");
        try {
            final JFrame swing = (JFrame) example.agent.getUIManager().getTopWindows().get(0);
            // Form children by index: the name field at 1, the button at 4, the greeting label at
            // 5.
            final JPanel form = (JPanel) swing.getContentPane().getComponent(0);
            final JTextField name = (JTextField) form.getComponent(1);
            final JButton greet = (JButton) form.getComponent(4);
            example.onEventThread(() -> {
                assertTrue(AWTHelper.getPeer(swing) instanceof AjaxSwingFramePeer);
                // Paints the frame into an off-screen RGB image and samples the row through the
                // button's middle. The content pane's y turns the button's position into frame
                // coordinates.
                BufferedImage image = new BufferedImage(swing.getWidth(), swing.getHeight(), BufferedImage.TYPE_INT_RGB);
                swing.paint(image.getGraphics());
                Set colours = new HashSet();
                for (int x = 0; x < image.getWidth(); x++) {
                    colours.add(image.getRGB(x, greet.getY() + greet.getHeight() / 2 + swing.getContentPane().getY()));
                }
                assertTrue("the button's text is drawn: " + colours, colours.contains(greet.getForeground().getRGB()));
                // The sampled row must hold at least four distinct colours.
                assertTrue("and its face and border: " + colours, colours.size() >= 4);
                NativeEmulator.emulateFocus(name);
                assertSame(name, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
                NativeEmulator.typeText(name, "Wood", "World");
                // A single left click at (5, 5) inside the button.
                NativeEmulator.mouseLeftClick(greet, new Point(5, 5), 1, 0);
            });
            // Checked in a later task, once the emulated typing and click have been handled.
            example.onEventThread(() -> {
                assertEquals("Wood", name.getText());
                assertEquals("Hello, dear Wood!", ((JLabel) form.getComponent(5)).getText());
            });
        } finally {
            example.close();
        }
    }
}
