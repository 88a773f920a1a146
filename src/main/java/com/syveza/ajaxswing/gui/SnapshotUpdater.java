/*
 * Turns a "/click/<name>_<x>_<y>" action aimed at this component into a press, release and click
 * mouse sequence at the deflated coordinates, sent to the deepest child under the point.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.DocumentRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

public class SnapshotUpdater implements ComponentUpdater {
	@Override
	public boolean updateComponent(Component c, HttpRequestData data, ActionData actionData) throws Exception{
		if (actionData.getActionString().startsWith("/click/")){
			String compName=NameUtils.getComponentName(c);
			String compAction=actionData.getActionString().substring("/click/".length());
			// Requires exactly one underscore after "<name>_". For name "snap" and action
			// "/click/snap_120_45", the next '_' after index 5 is at 8, which is also the last
			// one, so coords is "120_45".
			if (compAction.startsWith(compName+"_")
					&& compAction.indexOf('_', compName.length()+1)==compAction.lastIndexOf('_')){
				String coords=compAction.substring(compName.length()+1);
				int separatorIndex=coords.indexOf('_');
				// Non-numeric coordinates throw NumberFormatException out of this method.
				int x=Integer.parseInt(coords.substring(0, separatorIndex));
				int y=Integer.parseInt(coords.substring(separatorIndex+1));
				// Only AbstractDocumentRenderer can scale client coordinates back; with other
				// renderers the raw values are used.
				DocumentRenderer renderer = ClientAgent.getCurrentInstance().getHTMLPage().getDocumentRenderer();
				if (renderer instanceof AbstractDocumentRenderer){
					AbstractDocumentRenderer posRenderer = (AbstractDocumentRenderer)renderer;
					x=posRenderer.getDeflatedWidth(x);
					y=posRenderer.getDeflatedHeight(y);
				}
				dispatchMouseEvent(c, x, y);
				actionData.setProcessed(true);
			}
			
		}
		// Returns false whether or not the click matched, so iteration stops after this component.
		return false;
	}

	protected void dispatchMouseEvent(Component c, int x, int y) {
		if (c instanceof Container){
			// findComponentAt returns the deepest component under the point. The loop subtracts
			// each ancestor's offset up to c. For example, a target at (10,5) inside a panel at
			// (20,20) turns a click at (50,40) into (20,15).
			Component target = ((Container)c).findComponentAt(x,y);
			if (target!=c && target!=null){
				Component parent = target;
				while (parent!=null && parent!=c){
					x-=parent.getX(); y-=parent.getY(); parent=parent.getParent();
				}
				c=target;
			}
		}
		// Modifier 16 is the button-1 mask. clickCount is 1 and the event is not a popup trigger,
		// sent in press, release, click order.
		MouseEvent event = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 16, x, y, 1, false);
		c.dispatchEvent(event);
		event = new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 16, x, y, 1, false);
		c.dispatchEvent(event);
		event = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 16, x, y, 1, false);
		c.dispatchEvent(event);
	}

	@Override
	public void postUpdateComponent(Component c, HttpRequestData data, ActionData actionData) {
	}
}
