package com.syveza.ajaxswing.rendering.html;

/**
 * The default renderer for the JTree component. It reuses the tree table
 * rendering functionality.
 */
public class DefaultJTreeRenderer extends DefaultJTreeTableRenderer
{

}
