package java.awt.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

import sun.awt.dnd.SunDragSourceContextPeer;

/**
 * This class is invoked by other classes to initiate a drag and drop operation
 *
 */
public class AjaxSwingDndSupport {
	

	/**
	 * Perform a drag and drop operation
	 * @param source is the component being dragged
	 * @param target is the final target drop location
	 * @param startPoint is the point that was clicked within the <code>source</code> component
	 * @param targetPoint is the reference point on the <code>target</code> component to map to the dragged icon
	 * @return <code>false</code> if drag and drop support was provided by source component
	 */
	public static boolean doDragAndDrop( Component source, Component target, final Point startPoint, final Point targetPoint ) {
	    
	    // Only an AjaxSwingDragListener attached as a mouse motion listener drives the drag here.
	    // Otherwise true is returned and nothing is scheduled.
	    MouseMotionListener[] listeners = (MouseMotionListener[]) source.getListeners(MouseMotionListener.class);
	    for (int i = 0; i < listeners.length; i++) {
			if( listeners[i] instanceof AjaxSwingDragListener && target != null ) {
				final AjaxSwingDragListener ajaxSwingDragListener = (AjaxSwingDragListener) listeners[i];

				// The drag runs later on the event dispatch thread. The false result only means it
				// was scheduled.
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						
						Component target1= target;
						
						//Press at the drag start point
						final MouseEvent event = new MouseEvent( source, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, startPoint.x, startPoint.y, 1, false, MouseEvent.BUTTON1 );
						
				        try {
							
							//Find component with the drop target
							while (target1 != null && target1.getDropTarget() == null) {
								target1 = target1.getParent();
							}
							
							//Create a peer for dnd
							final AjaxSwingDropTargetContextPeer targetPeer = new AjaxSwingDropTargetContextPeer( ajaxSwingDragListener, source, target1 );
							// The peer must be set before the press is dispatched, because the
							// drag source peer's startDrag reads it to pass on the Transferable.
							ajaxSwingDragListener.setAjaxSwingDropTargetContextPeer( targetPeer );
							
							source.dispatchEvent( event );
							
						    final int action = ajaxSwingDragListener.startDrag(event);
						    // dropped outside every drop target: the drag ends with no drop
						    if (target1 == null)
						    	return;
						    
							DropTargetContext dtc = new DropTargetContext( target1.getDropTarget() );
							
							dtc.setDropTargetContextPeer(targetPeer);
							
							DropTargetDragEvent dte = new DropTargetDragEvent(dtc, targetPoint, action, ajaxSwingDragListener.getSourceActions());
							
							// Enter, over and drop are called in the order a native drag would
							// deliver them, all at targetPoint.
							target1.getDropTarget().dragEnter( dte );
							target1.getDropTarget().dragOver( dte );
							
							DropTargetDropEvent ev2 = new DropTargetDropEvent(dtc, targetPoint, action, ajaxSwingDragListener.getSourceActions(), true);
							
							target1.getDropTarget().drop(ev2);
							
						} finally {
							// The in-progress flag is cleared even if a listener throws, so a
							// later drag is not blocked.
							SunDragSourceContextPeer.setDragDropInProgress(false);
						}
					}
				});
				
				return false;
			}
	    }
	    return true;
	}

}
