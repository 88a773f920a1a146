package com.syveza.core;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;

public class GUIUtilities {

    /** Centres the window over its owner, or over the screen when it has none. */
    public static void centerWindow(Window window) {
        Dimension size = window.getSize();
        Rectangle area = window.getOwner() != null && window.getOwner().isShowing() ? window.getOwner().getBounds()
            : new Rectangle(window.getToolkit().getScreenSize());
        window.setLocation(area.x + Math.max(0, (area.width - size.width) / 2),
            area.y + Math.max(0, (area.height - size.height) / 2));
    }

    /** Depth-first search for the first descendant that is an instance of the class. */
    public static Component findChildOfClass(Container parent, Class cls) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component child = parent.getComponent(i);
            if (cls.isInstance(child))
                return child;
            if (child instanceof Container) {
                Component found = findChildOfClass((Container)child, cls);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The window in focus of the current client agent, or null. */
    public static Container getActiveWindow() {
        ClientAgent agent = ClientAgent.getCurrentInstance();
        return agent == null || agent.getUIManager() == null ? null : agent.getUIManager().getWindowInFocus();
    }
}
