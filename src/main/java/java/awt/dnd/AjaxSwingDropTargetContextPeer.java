/*
 * Drop-target peer for one drag listener, source and target, used for drags that doDragAndDrop
 * starts. It holds the Transferable that the drag-source peer's startDrag hands over and serves it
 * to the drop target until dropComplete clears it. Accept, reject and setTargetActions calls are
 * ignored, and target actions come from the target's DropTarget.
 */
package java.awt.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.peer.DropTargetContextPeer;

/**
 * This is a dummy peer implementation that supports DnD over AJAX gateway
 *
 */
public class AjaxSwingDropTargetContextPeer implements DropTargetContextPeer {
	
	private final AjaxSwingDragListener ajaxSwingDragListener;

	
	private final Component source;
	private final Component target;
	private AjaxSwingDragSourceContextPeer sourceContext;
	
	
	
	public AjaxSwingDropTargetContextPeer(AjaxSwingDragListener ajaxSwingDragListener, Component source, Component target) {
		this.ajaxSwingDragListener = ajaxSwingDragListener;
		this.source = source;
		// Read once here, so a source peer that is set on the listener later is not seen by this
		// field.
		sourceContext = ajaxSwingDragListener.getAjaxSwingDragSourceContextPeer();
		this.target = target;
	}

	public void acceptDrag( int dragOperation ) {
	}

	public void acceptDrop( int dropOperation ) {
	}

	public void dropComplete( boolean success ) {
		transferable = null;
	}

	/**
	 * target must be non-null with a DropTarget; doDragAndDrop walks up to such a parent and skips
	 * the drop events when none is found.
	 */
	public DropTarget getDropTarget() {
		return target.getDropTarget(); 
	}

	public int getTargetActions() {
		return target.getDropTarget().getDefaultActions();
	}

	/**
	 * Only valid between startDrag and dropComplete; outside that window transferable is null and
	 * this throws NullPointerException.
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return transferable.getTransferDataFlavors();
	}


	private Transferable transferable;
	
	public Transferable getTransferable() throws InvalidDnDOperationException {
		return transferable;
	}


	public boolean isTransferableJVMLocal() {
		return true;
	}


	public void rejectDrag() {
	}


	public void rejectDrop() {
	}


	public void setTargetActions( int actions ) {
	}

	
	
	/**
	 * Called by AjaxSwingDragSourceContextPeer.startDrag
	 */
	public void startDrag( Transferable transferable ) {
		this.transferable = transferable;
	}
}
