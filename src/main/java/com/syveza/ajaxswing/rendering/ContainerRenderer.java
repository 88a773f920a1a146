/*
 * Marker interface; knownContainer() treats renderers implementing it as containers.
 */
package com.syveza.ajaxswing.rendering;

public interface ContainerRenderer extends ComponentRenderer {

}
