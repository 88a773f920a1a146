/*
 * Runs the trees application's first three panel components through posted selection, expansion,
 * check box and menu values, checking JTree state on the event thread. The first two loops post
 * the same values to components 0 and 1, so both tree forms must give the same selection,
 * expansion and event order. A tree's page id is its Swing name plus a number, read next to its
 * tree attribute. Each test has its own session, closed after it.
 */
package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveza.ajaxswing.AgentSession;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The trees of TreesApp in the browser: tree-table and legacy forms, check box selection, icons. */
public class DefaultJTreeTableRendererTest {

    AgentSession session;
    Container panel;

    @Before
    public void start() throws Exception {
        session = new AgentSession("trees");
        // The first child of the content pane holds the trees in order: 0 and 1 are the two forms,
        // 2 the check box tree.
        panel = (Container) ((javax.swing.JFrame) session.agent.getUIManager().getTopWindows().get(0)).getContentPane().getComponent(0);
    }

    @After
    public void stop() {
        session.close();
    }

    @Test
    public void bothFormsSelectExpandAndOpenTheNodeMenu() throws Exception {
        for (int i = 0; i < 2; i++) {
            final JTree tree = (JTree) panel.getComponent(i);
            String name = session.find("id=\"(" + tree.getName() + "_\\d+)\" tree=\"true\"");
            assertFalse("the menu stands after the nodes, not in the tree's tag",
                session.page.matches("(?s).*<div id=\"" + name + "\"[^>]*<div.*"));
            // After this post row 3, Leaf01 under Folder0, is selected, row 1 is expanded and row
            // 5 is not.
            session.submit("/event/" + name + "/", "__HasClientChanges", "true", name, "3,0,,1");
            session.onEventThread(() -> {
                assertEquals("[Root, Folder0, Leaf01]", String.valueOf(tree.getSelectionPath()));
                assertTrue(tree.isExpanded(1));
                assertFalse(tree.isExpanded(5));
            });
            // The node menu of row 3 answers with a rename naming the tree, so the menu reaches
            // the right tree.
            String page = session.submit("/event/" + name + "/3/menu/0/0");
            assertTrue(page, page.contains(">rename " + tree.getName() + "<"));
        }
    }

    @Test
    public void eachExpansionAndCollapseFiresOneEvent() throws Exception {
        for (int i = 0; i < 2; i++) {
            final JTree tree = (JTree) panel.getComponent(i);
            final List<String> events = new ArrayList<>();
            // The listener is added on the event thread and keeps every expansion event in the
            // order it fired.
            session.onEventThread(() -> tree.addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent e) {
                    events.add("expanded " + e.getPath());
                }

                public void treeCollapsed(TreeExpansionEvent e) {
                    events.add("collapsed " + e.getPath());
                }
            }));
            String name = session.find("id=\"(" + tree.getName() + "_\\d+)\" tree=\"true\"");
            // Folder0 opened twice, Root closed and reopened, Folder0 and Root closed in one post (as a
            // tree without listeners posts its clicks), Root reopened
            for (String value : new String[] {"0,0,1", "0,0,1", "0,1", "0,0,1", "0", "0,0"}) {
                // Each value is posted alone; repeating "0,0,1" must add no event, and "0" must
                // close Folder0 and then Root.
                String page = session.submit("/event/" + name + "/", "__HasClientChanges", "true", name, value);
                if (value.equals("0,1")) {
                    // After Root is closed, the node script still builds Folder0 as open, so
                    // reopening Root shows it expanded without a new event.
                    assertTrue("Folder0 stays open under the closed Root", page.contains(name + "_1=new Folder(true)"));
                }
            }
            // Six posts give six events because the repeated open fires nothing and "0" fires two
            // collapses, Folder0 first.
            session.onEventThread(() -> assertEquals("[expanded [Root, Folder0], collapsed [Root], expanded [Root], "
                + "collapsed [Root, Folder0], collapsed [Root], expanded [Root]]", events.toString()));
        }
    }

    @Test
    public void checkBoxTreeTakesTheCheckedNodesAndShowsItsIcon() throws Exception {
        // The third component is the check box tree, with page id checks plus a number.
        final JTree tree = (JTree) panel.getComponent(2);
        String name = session.find("id=\"(checks_\\d+)\" tree=\"true\"");
        // Node T1's icon is written as a png under the temp folder and linked after the node.
        assertTrue(session.page.matches("(?s).*id=\"" + name + "_T1\".*<img src=\"http://localhost/ajaxswing/temp/itrees_\\d+_\\d+\\.png.*"));
        // Check boxes S1 and S2 posted as "on" select two paths.
        session.submit("/event/" + name, "__HasClientChanges", "true", name, "0,0", name + "_S1", "on", name + "_S2", "on");
        session.onEventThread(() -> assertEquals(2, tree.getSelectionCount()));
    }
}
