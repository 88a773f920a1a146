/*
 * Holds the drag cursor and, when a drag starts, passes the dragged Transferable to the
 * drop-target peer of the triggering AjaxSwingDragListener. doDragAndDrop sets that drop-target
 * peer on the listener before it dispatches the press, so the peer is already there when this
 * startDrag runs.
 */
package java.awt.dnd;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.peer.DragSourceContextPeer;

/**
 * This is a dummy peer implementation that supports DnD over AJAX gateway
 *
 */
public class AjaxSwingDragSourceContextPeer implements DragSourceContextPeer {

	Transferable transferable;

	public AjaxSwingDragSourceContextPeer() {
	}

	public Cursor getCursor() {
		return this.cursor;
	}

	private Cursor cursor;
	
	public void setCursor( Cursor sc ) throws InvalidDnDOperationException {
		this.cursor = sc;
	}

	/**
	 * @see java.awt.dnd.peer.DragSourceContextPeer#startDrag(DragSourceContext,
	 *      Cursor, Image, Point)
	 */
	public void startDrag(DragSourceContext dsc, Cursor c, Image di, Point p) throws InvalidDnDOperationException {
		// Throws ClassCastException unless the drag's gesture recognizer is an
		// AjaxSwingDragListener, and the listener must already hold a drop-target peer.
		AjaxSwingDragListener ajaxSwingDragListener = (AjaxSwingDragListener) dsc.getTrigger().getSourceAsDragGestureRecognizer();
		//Establish back links
		ajaxSwingDragListener.setSourcePeer(this);
		ajaxSwingDragListener.getAjaxSwingDropTargetContextPeer().startDrag(dsc.getTransferable());
	}

	public void transferablesFlavorsChanged() {
	}
	
}
