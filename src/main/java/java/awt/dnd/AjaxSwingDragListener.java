package java.awt.dnd;

import java.awt.Component;
import java.awt.event.MouseEvent;

import sun.awt.dnd.SunDragSourceContextPeer;

/**
 * Drag gesture recognizer of the program's toolkit. The browser reports a finished drag and drop,
 * so the gesture is fired by startDrag instead of by mouse motion; the recognizer also links the
 * drag source peer and the drop target peer of that drag.
 */
public class AjaxSwingDragListener extends MouseDragGestureRecognizer {

	private AjaxSwingDropTargetContextPeer dropTargetContextPeer;
	private AjaxSwingDragSourceContextPeer dragSourceContextPeer;

	public AjaxSwingDragListener(DragSource ds, Component c, int actions, DragGestureListener dgl) {
		super(ds, c, actions, dgl);
	}

	public void setAjaxSwingDropTargetContextPeer(AjaxSwingDropTargetContextPeer peer) {
		dropTargetContextPeer = peer;
	}

	public AjaxSwingDropTargetContextPeer getAjaxSwingDropTargetContextPeer() {
		return dropTargetContextPeer;
	}

	public void setSourcePeer(AjaxSwingDragSourceContextPeer peer) {
		dragSourceContextPeer = peer;
	}

	public AjaxSwingDragSourceContextPeer getAjaxSwingDragSourceContextPeer() {
		return dragSourceContextPeer;
	}

	/**
	 * Fires the drag gesture for the mouse press that starts the drag and returns the drop action
	 * its modifiers select among the source actions; ACTION_NONE fires nothing.
	 */
	public int startDrag(MouseEvent pressEvent) {
		int action = SunDragSourceContextPeer.convertModifiersToDropAction(pressEvent.getModifiersEx(), getSourceActions());
		if (action != DnDConstants.ACTION_NONE) {
			appendEvent(pressEvent);
			fireDragGestureRecognized(action, pressEvent.getPoint());
		}
		return action;
	}
}
