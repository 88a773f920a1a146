/*
 * A one-method contract for writing a container's layout into an HTMLPage.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.Container;

public interface LayoutRenderer
{

    public abstract void renderLayout(HTMLPage htmlpage, Container container)
        throws Exception;
}
