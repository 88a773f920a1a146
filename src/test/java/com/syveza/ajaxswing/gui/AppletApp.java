/*
 * Applet whose label shows its "greeting" parameter and its document base once init runs. Its
 * button asks the applet context to show help.html, resolved against the code base, in a new
 * window. Any exception from that shows its text in the label instead.
 */
package com.syveza.ajaxswing.gui;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Label;
import java.net.URL;

/** Test applet (src/test/conf/applet.properties): shows its parameter and opens a document. */
public class AppletApp extends Applet {

    public void init() {
        final Label greeting = new Label("not started");
        Button open = new Button("Open");
        open.addActionListener(e -> {
            try {
                getAppletContext().showDocument(new URL(getCodeBase(), "help.html"), "_blank");
            } catch (Exception x) {
                greeting.setText(x.toString());
            }
        });
        add(greeting);
        add(open);
        greeting.setText(getParameter("greeting") + " from " + getDocumentBase());
    }
}
