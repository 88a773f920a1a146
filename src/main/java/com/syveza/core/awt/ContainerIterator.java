/*
 * Walks a component tree depth-first, asking a Listener whether to descend into each component and
 * calling it again once that component's subtree is done. Invisible components are skipped unless
 * the iterator was built to include them. For a window, owned windows that SwingHelper reports as
 * heavyweight popup windows have the popup menu found in them walked as well.
 */
package com.syveza.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingHelper;

public class ContainerIterator {

	public ContainerIterator (Listener listener) {
		this(listener, false);
	}
	public ContainerIterator (Listener listener, boolean iterateInvisible) {
		this.iterateInvisible = iterateInvisible;
		this.listener = listener;
	}
	/**
	 * Children and popups are visited only when processComponent returns true, but
	 * postProcessComponent runs either way, so a visible component the listener refuses still gets
	 * its post call.
	 */
	public void iterate(Component comp) throws Exception {
		if ( processComponent(comp) ) {
			if ( comp instanceof Container ) {
				Container cont = (Container) comp;
				for (int i = 0; i < cont.getComponentCount(); i++) {
					Component component = cont.getComponent(i);
					iterate(component);

					// step back if the component was removed from its parent
					if (i < cont.getComponentCount() && component != cont.getComponent(i)) {
						i--;
					}
				}
			}
			if(comp instanceof Window && ((Window)comp).getOwnedWindows().length>0){
				Window[] ownedWindows = ((Window)comp).getOwnedWindows();
				for(int i = 0; i < ownedWindows.length; i++){
					Window ownedWindow = ownedWindows[i];
					// Only the popup menu inside an owned window is walked, not the window itself;
					// when none is found the window is passed over.
					if(SwingHelper.isAPopupHeavyWeightWindow(ownedWindow)){
						Component popupMenu = SwingHelper.findPopupMenuInWindow(ownedWindow);
						if(popupMenu!=null){
							iterate(popupMenu);
						}
					}
				}
			}
		}
		postProcessComponent(comp);
		
	}
	boolean processComponent(Component comp) throws Exception {
        if ( ! comp.isVisible() && ! iterateInvisible )
            return false;
		return listener.processComponent(comp);
	}
	void postProcessComponent(Component comp) throws Exception {
        if ( ! comp.isVisible() && ! iterateInvisible )
            return;
		listener.postProcessComponent(comp);
	}

	public interface Listener  {
		public boolean processComponent(Component comp) throws Exception;
		public void postProcessComponent(Component comp);
	}

	private boolean iterateInvisible = false;
	private Listener listener;

}
