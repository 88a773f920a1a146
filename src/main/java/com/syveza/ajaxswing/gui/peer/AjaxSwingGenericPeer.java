/*
 * Canvas peer with no behaviour of its own beyond the inherited component peer.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.peer.CanvasPeer;

public class AjaxSwingGenericPeer extends AjaxSwingComponentPeer implements CanvasPeer
{
    public AjaxSwingGenericPeer(Component target)
    {
        super(target);
    }

}
