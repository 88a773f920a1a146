package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.syveza.ajaxswing.AgentSession;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTree;

import org.junit.Test;

/**
 * The client script (web/Blue_docs/scripts/ajaxswing.js) in headless Chromium, where there is one:
 * a page with the script, most often one the program rendered, runs a script that acts as the user
 * and shows what the client script posted or wrote.
 */
public class ClientScriptTest {

    /**
     * Opens the page (the program's URLs lead to web/) in headless Chromium, where doSubmit notes
     * each action in posts, and returns what the script, run once the page is ready, returns (or
     * what the page it wrote holds in its result element, once that page has loaded).
     */
    static String run(String name, String page, String script) throws Exception {
        assumeTrue(new File("/usr/bin/chromium").canExecute());
        File file = new File("target/client-script/" + name + ".html");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), page.replace("http://localhost/ajaxswing/", new File("web").toURI().toString())
            .replace("</body>", "<div id=\"result\"></div><script>var posts = [];"
                + "doSubmit = function (action) { posts.push(action); };"
                + "$(function () { document.getElementById('result').textContent = (function () {" + script + "})(); });"
                + "</script></body>").getBytes(StandardCharsets.UTF_8));
        Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
            "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
            "--disable-sync", "--virtual-time-budget=5000", "--window-size=1024,768", "--user-data-dir=" + Files.createTempDirectory(file.getParentFile().toPath(), "chromium"), "--dump-dom",
            file.toURI().toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String dom = new String(chromium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        chromium.waitFor();
        return dom.replaceAll("(?s).*<div id=\"result\">(.*?)</div>.*", "$1");
    }

    @Test
    public void dragOfASelectedDragSourceCancelsTheBrowsersOwnDrag() throws Exception {
        assertEquals("one drop posted, the browser's own drag cancelled", "1 false", run("drag",
            "<html><body><span id=\"label_1\" onmousedown=\"return initDragSource(this, event)\">drag me</span>"
            + "<script src=\"http://localhost/ajaxswing/Blue_docs/lib/jquery.min.js\"></script>"
            + "<script src=\"http://localhost/ajaxswing/Blue_docs/scripts/ajaxswing.js\"></script></body></html>",
            "var label = document.getElementById('label_1');"
            + "function fire(target, type, x) {"
            + "  target.dispatchEvent(new MouseEvent(type, {bubbles: true, button: 0, clientX: x, clientY: 5}));"
            + "}"
            + "getSelection().selectAllChildren(label);"            // a selected text: the mouse moved on it starts the browser's drag
            + "fire(label, 'mousedown', 5);"
            + "var own = label.dispatchEvent(new DragEvent('dragstart', {bubbles: true, cancelable: true}));"
            + "fire(document, 'mousemove', 40); fire(document, 'mouseup', 40);"
            + "return posts.length + ' ' + own;"));
    }

    @Test
    public void itemsRemovedFromAListShownAsASelectLeaveTheOthersInTheirPlaces() throws Exception {
        AgentSession session = new AgentSession("widgets");
        try {
            String name = session.find("<select name=(_List__\\d+)[^>]* multiple");
            JList list = (JList) session.agent.getUIManager().getComponentByName(name);
            // the script of a partial update, for the page that showed the list, once p, q and r became q
            Method update = DefaultJListSelectRenderer.class.getDeclaredMethod("getUpdateJavaScriptCode", HTMLPage.class, JList.class);
            update.setAccessible(true);
            String[] script = new String[1];
            session.onEventThread(() -> {
                DefaultListModel model = new DefaultListModel();
                model.addElement("q");
                list.setModel(model);
                try {
                    script[0] = (String) update.invoke(new DefaultJListSelectRenderer(), session.agent.getHTMLPage(), list);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals("q", run("listremoved", session.page,
                script[0] + "return $.map($('#" + name + "')[0].options, function (o) { return o.text; }).join(',');"));
        } finally {
            session.close();
        }
    }

    @Test
    public void folderImageAndLabelDoubleClickOfATreeWithListenersPostTheExpansion() throws Exception {
        AgentSession session = new AgentSession("trees");
        try {
            Container panel = (Container) ((JFrame) session.agent.getUIManager().getTopWindows().get(0)).getContentPane().getComponent(0);
            // posts its changes at once, as when the application listens to it
            session.onEventThread(() -> ((JTree) panel.getComponent(0)).putClientProperty("dynamicEventsEnabled", "true"));
            String name = AgentSession.find("id=\"(tree_\\d+)\" tree=\"true\"", session.submit("update"));
            String page = session.page;
            assertEquals("/event/" + name + "/ 0,0,1", run("tree", page,
                "$('#" + name + "_N1').children('img').last().click(); return posts + ' ' + $('#" + name + "Value').val();"));
            // the answer to the first click of a double click on Folder0's label, which re-renders the tree, comes after the double click
            String answer = session.submit("/event/" + name + "/", "__HasClientChanges", "true", "__Ajax", "true", name, "1,0");
            assertEquals("/event/" + name + "/ 1,0;/event/" + name + "/ ;/event/" + name + "/ 1,0,1", run("treelabel", page,
                "var label = $('#" + name + "_T1')[0], later = [];"
                + "doSubmit = function (action) {"          // one post at a time, the others wait, as ajaxSwingSend sends them
                + "  if (ajaxSwing.busy) ajaxSwing.pending = action; else posts.push(action + ' ' + $('#" + name + "Value').val());"
                + "};"
                + "setTimeout = function (f) { later.push(f); };"
                + "label.click(); ajaxSwing.busy = true;"
                + "label.click(); label.dispatchEvent(new MouseEvent('dblclick', {bubbles: true}));"
                + "ajaxSwingApply(" + answer.replace("</", "<\\/") + "); ajaxSwing.busy = false; doSubmit(ajaxSwing.pending);"
                + "later.forEach(function (f) { f(); }); return posts.join(';');"));
        } finally {
            session.close();
        }
    }

    @Test
    public void awtMenuSeparatorIsALine() throws Exception {
        AgentSession session = new AgentSession("awt");
        try {
            assertEquals("menuText:Open menuTextSep:", run("menu", session.page, "return $('.wcPulldownMenu').children()"
                + ".map(function () { return this.className + ':' + $(this).text(); }).get().join(' ');"));
        } finally {
            session.close();
        }
    }

    @Test
    public void actionAskedForWhileAPostIsInFlightIsPostedFromThePageTheAnswerWrote() throws Exception {
        AgentSession session = new AgentSession("structuredwidgets");
        try {
            String page = session.page, field = session.name("JTextField");
            String apply = session.find("doSubmit\\('(/button/JButton_\\d+)'\\)");
            // the structured page answers the field's change with a whole page, in which doSubmit notes what it posts
            String answer = session.submit("/event/" + field, field, "Bob", "__Ajax", "true")
                .replace("http://localhost/ajaxswing/", new File("web").toURI().toString()).replace("</body>", "<div id=\"result\"></div><script>doSubmit = function (action) {"
                    + " document.getElementById('result').textContent = action; };</script></body>");
            assertEquals(apply, run("pending", page, "ajaxSwing.pending = '" + apply + "'; ajaxSwingHandleAnswer('"
                + answer.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n").replace("</", "<\\/")
                + "', null); return '';"));
            session.submit(apply);
            assertTrue(session.page, session.page.contains("values Bob|"));
        } finally {
            session.close();
        }
    }

    @Test
    public void structuredPageShowsTheWindowAtItsSizeWithEachComponentsPartsInsideIt() throws Exception {
        String inside = "function inside(part, comp) { var p = part.getBoundingClientRect(), c = comp.getBoundingClientRect();"
            + " return p.left >= c.left && p.top >= c.top && p.right <= c.right && p.bottom <= c.bottom; }";
        AgentSession session = new AgentSession("structuredwidgets");
        try {
            String combo = session.find("id=\"(JComboBox_\\d+)Value\"");
            String slider = session.name("JSlider");
            // the frame's 640x420 and the title bar's row
            assertEquals("640x440 true true", run("structured", session.page, inside
                + "var win = $('#rootContainer > .window'); return win.width() + 'x' + win.height()"
                + " + ' ' + inside($('#" + combo + "Value')[0], $('#" + combo + "')[0])"
                + " + ' ' + inside($('#" + slider + "-track')[0], $('#" + slider + "')[0]);"));
        } finally {
            session.close();
        }
        session = new AgentSession("structuredpanes");
        try {
            String tabs = session.find("id=\"(JTabbedPane_\\d+)\"");
            // the selected tab's panel under the tab row; what lies past the frame's edge (the status label) or past the
            // edge of a tab's panel comes into view only by what the user can scroll
            assertEquals("true true true", run("structuredtabs", session.page, inside
                + "function reachable(part, box) { part.scrollIntoView({block: 'nearest'}); return inside(part, box) && $(part).parents()"
                + ".filter(function () { return this.scrollTop > 0 && !/auto|scroll/.test($(this).css('overflow-y')); }).length === 0; }"
                + "var status = $('#rootContainer *').filter(function () { return $(this).text() === 'none'; }).last()[0];"
                + "var tab = $('#" + tabs + "-tab-0'), last = $('<div style=\"height:1000px\"></div><span>last</span>').appendTo(tab).last()[0];"
                + "return (tab[0].getBoundingClientRect().top >= $('#" + tabs + " > ul')[0].getBoundingClientRect().bottom)"
                + " + ' ' + reachable(status, $('#rootContainer > .window')[0]) + ' ' + reachable(last, $('#" + tabs + "')[0]);"));
        } finally {
            session.close();
        }
    }
}
