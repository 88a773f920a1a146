/*
 * Builds the render context for an undecorated window: empty title, not closable or maximizable,
 * but resizable; for a JWindow the root pane, not the window itself, becomes the rendered content
 * pane.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.Container;

import javax.swing.JWindow;

public class DefaultJWindowRenderer extends WindowRenderer {
    @Override
    protected WindowRenderContext getWindowRenderingContext(HTMLPage page, Container window) {
        WindowRenderContext context = new WindowRenderContext();
        context.setTitle("");
        context.setClosable(false);
        context.setResizable(true);
        context.setMaximizable(false);
        context.setMaximum(false);

        if (window instanceof JWindow)
            context.setContentPane(((JWindow) window).getRootPane());
        else
            context.setContentPane(window);

        return context;
    }
}
