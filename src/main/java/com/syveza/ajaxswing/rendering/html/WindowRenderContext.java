package com.syveza.ajaxswing.rendering.html;

import java.awt.Container;

/**
 * Window chrome settings a window renderer hands to the shared window markup of WindowRenderer:
 * title, which buttons to show, the maximized state and the container to render as content.
 */
public class WindowRenderContext {

    private String title;
    private boolean closable;
    private boolean maximizable;
    private boolean maximum;
    private boolean resizable;
    private Container contentPane;

    public WindowRenderContext() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isClosable() {
        return closable;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public boolean isMaximizable() {
        return maximizable;
    }

    public void setMaximizable(boolean maximizable) {
        this.maximizable = maximizable;
    }

    public boolean isMaximum() {
        return maximum;
    }

    public void setMaximum(boolean maximum) {
        this.maximum = maximum;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public Container getContentPane() {
        return contentPane;
    }

    public void setContentPane(Container contentPane) {
        this.contentPane = contentPane;
    }
}
