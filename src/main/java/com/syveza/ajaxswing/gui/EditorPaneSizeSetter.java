package com.syveza.ajaxswing.gui;

import com.syveza.core.awt.ContainerIterator;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JEditorPane;

/**
 * Gives editor panes that have no preferred size and almost no height a non-zero preferred size.
 */
public class EditorPaneSizeSetter implements ContainerIterator.Listener{
	/**
	 * Any JEditorPane that is shorter than 10 and has no preferred size gets a 40x40 preferred
	 * size.
	 */
	@Override
	public boolean processComponent(Component c) throws Exception {
		if (c instanceof JEditorPane){
			JEditorPane htmlEditor = (JEditorPane)c;
			if (!htmlEditor.isPreferredSizeSet() && htmlEditor.getHeight()<10){
				htmlEditor.setPreferredSize(new Dimension(40, 40));
			}
		}
		// Always true, so every component in the tree is visited.
		return true;
	}

	@Override
	public void postProcessComponent(Component c) {
	}
}
