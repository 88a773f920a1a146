package com.syveza.ajaxswing.rendering.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The client script (web/Blue_docs/scripts/ajaxswing.js) in headless Chromium, where there is one:
 * a page with the script runs mouse events on an element with the drag source handler the page
 * renderer writes, and shows what the script posted.
 */
public class ClientScriptTest {

    @Test
    public void dragOfASelectedDragSourceCancelsTheBrowsersOwnDrag() throws Exception {
        assumeTrue(new File("/usr/bin/chromium").canExecute());
        String docs = new File("web/Blue_docs").toURI().toString();
        File page = new File("target/client-script/drag.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("<html><body><span id=\"label_1\" onmousedown=\"return initDragSource(this, event)\">"
            + "drag me</span><div id=\"result\"></div><script src=\"" + docs + "lib/jquery.min.js\"></script>"
            + "<script src=\"" + docs + "scripts/ajaxswing.js\"></script><script>"
            + "var posts = [], label = document.getElementById('label_1');"
            + "doSubmit = function (action) { posts.push(action); };"
            + "function fire(target, type, x) {"
            + "  target.dispatchEvent(new MouseEvent(type, {bubbles: true, button: 0, clientX: x, clientY: 5}));"
            + "}"
            + "getSelection().selectAllChildren(label);"            // a selected text: the mouse moved on it starts the browser's drag
            + "fire(label, 'mousedown', 5);"
            + "var own = label.dispatchEvent(new DragEvent('dragstart', {bubbles: true, cancelable: true}));"
            + "fire(document, 'mousemove', 40); fire(document, 'mouseup', 40);"
            + "document.getElementById('result').textContent = posts.length + ' ' + own;"
            + "</script></body></html>").getBytes(StandardCharsets.UTF_8));
        Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
            "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
            "--disable-sync", "--user-data-dir=" + Files.createTempDirectory(page.getParentFile().toPath(), "chromium"), "--dump-dom",
            page.toURI().toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String dom = new String(chromium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        chromium.waitFor();
        assertEquals("one drop posted, the browser's own drag cancelled", "1 false",
            dom.replaceAll("(?s).*<div id=\"result\">(.*?)</div>.*", "$1"));
    }
}
