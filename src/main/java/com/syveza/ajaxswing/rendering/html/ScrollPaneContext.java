/*
 * Decides which components inside a scroll pane get rendered, by testing whether their position
 * relative to a base component intersects the visible area grown by a preload factor. A component
 * that passes is marked in renderCache, so later calls to shouldRender return false for it, and it
 * is added to newComponents until resetItems clears that list. The scroll pane's preloadPages,
 * preloadLastPage and scrollDebug properties, read once in the constructor, set the growth factor
 * and flags. Callers move the visible area with setVisibleRect, which rebuilds the two preload
 * rectangles that shouldRender tests, and they supply the last-item areas through setLastRect.
 */
package com.syveza.ajaxswing.rendering.html;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * keeps track of scroll pane rendering context as it renderes each component
 * inside the pane
 * 
 * 
 */
public class ScrollPaneContext {

	protected Rectangle visibleRect = null;
	protected Rectangle preloadRect = null;
	protected Rectangle preloadRect2 = null;
	protected JComponent baseComp = null;
	protected Hashtable positionCache = null;
	protected Hashtable renderCache = null;// Hashtable<Component,Boolean>
	protected List newComponents = null; // List<Component>
	protected boolean preload = false;
	/**
	 * Fraction of the visible size added on each side. For example, a height of 200 with factor
	 * 1.1 moves y up by 220 and grows the height by 440, to 640.
	 */
	protected float preloadPages = 1.1f;
	protected boolean preloadLast = true;
	protected Rectangle lastBottomRect = null; // position of the last item
	protected Rectangle lastRightRect = null; // position of the last item
	protected boolean debug = false;
			
	public List getNewComponents() {
		return newComponents;
	}

	public ScrollPaneContext(Rectangle visibleRect, JComponent baseComp,
			JScrollPane comp, HTMLPage page) {
		// The preload rectangles start equal to the ungrown rectangle; only visibleRect is grown
		// below. shouldRender uses the grown rectangles only after setVisibleRect has run.
		this.visibleRect = visibleRect;
		this.preloadRect = visibleRect;
		this.preloadRect2 = visibleRect;
		this.baseComp = baseComp;
		positionCache = new Hashtable();
		renderCache = new Hashtable();
		newComponents = new ArrayList();
		Object vobj = page.getClientAgent().getComponentProperty(comp,
				"preloadPages");
		// Float.parseFloat throws on a value that is not numeric. A preloadLastPage or scrollDebug
		// flag is turned off only by the exact string "false".
		if (vobj != null)
			preloadPages = Float.parseFloat(vobj.toString());
		vobj = page.getClientAgent().getComponentProperty(comp,
				"preloadLastPage");
		if (vobj != null)
			preloadLast = !"false".equals(vobj);
    	vobj = page.getClientAgent().getComponentProperty(comp,
				"scrollDebug");
		if (vobj != null)
			debug = !"false".equals(vobj);
    	// preload pages - grow visible rect
		if (preloadPages != 1)
			this.visibleRect = growRect(this.visibleRect,preloadPages);
	}

	public boolean shouldRender(HTMLPage page, Component comp) {
		// if the component has alredy been marked as rendered return false
		if (Boolean.TRUE.equals(renderCache.get(comp)))
			return false;

		// the base component is always rendered
		if (comp == baseComp) {
			renderCache.put(baseComp, Boolean.TRUE);
			newComponents.add(comp);
			return true;
		}
		// With no visible rectangle, every component is rendered.
		if (visibleRect != null) {
			Rectangle r = getBaseRelativeRect(page, comp);
			// Testing the horizontally grown and the vertically grown rectangles separately covers
			// a cross shape, not the full grown box.
			boolean render = preloadRect.intersects(r)
					|| preloadRect2.intersects(r);
			if (!render) {
				if (preload) { // check pre-loading
					// Components outside the preload area still render if they meet the last
					// bottom or right item area set through setLastRect.
					if (preloadLast) {
						// also render components intersecting the last
						// bottom or right areas
						if (lastBottomRect != null)
							render = lastBottomRect.intersects(r);
						if (!render && (lastRightRect != null))
							render = lastRightRect.intersects(r);
					}
				}
			}

			if (render) {
				renderCache.put(comp, render);
				newComponents.add(comp);
			}
			return render;
		}
		renderCache.put(comp, Boolean.TRUE);
		newComponents.add(comp);
		return true;
	}

	/** tells whether the component has already been rendered
	 * @param page
	 * @param component
	 * @return true if the component is in the render cache
	 */
	public boolean isScrollCached(HTMLPage page,Component component) {
		if (Boolean.TRUE.equals(renderCache.get(component)))
			return true;
		else
			return false;
	}
	
	private Rectangle getBaseRelativeRect(HTMLPage page, Component comp) {
		return getBaseRelativeRect(page, comp.getParent(), getRect(page, comp));
	}

	/**
	 * Walks up the parent chain, adding each parent's offset, until it reaches the base component
	 * or the top. For example, a child at (5,5) in a panel at (100,40) gives (105,45).
	 */
	private Rectangle getBaseRelativeRect(HTMLPage page, Component comp,
			Rectangle rect) {
		if (comp == null)
			return rect;
		if (comp == baseComp)
			return rect;
		Rectangle r = getRect(page, comp);
		rect.x += r.x;
		rect.y += r.y;
		return getBaseRelativeRect(page, comp.getParent(), rect);
	}

	private Rectangle getRect(HTMLPage page, Component comp) {

		Rectangle rect = page.getPageRenderer().getComponentRect(page, comp);
		return rect;
	}

	public void setVisibleRect(Rectangle visibleRect) {
		// A copy is stored, so later changes to the caller's rectangle do not move the visible
		// area.
		this.visibleRect = (Rectangle) visibleRect.clone();
		if (preloadPages != 1) {
			preloadRect = growRectH(this.visibleRect, preloadPages);
			preloadRect2 = growRectV(this.visibleRect, preloadPages);
		} else {
			preloadRect = this.visibleRect;
			preloadRect2 = this.visibleRect;
		}

	}

	public void resetItems() {
		newComponents.clear();

	}

	public void setPreload(boolean preload) {
	}

	private Rectangle growRect(Rectangle visibleRect, float preloadPages2) {
		Rectangle r = (Rectangle) visibleRect.clone();
		// A dimension of Integer.MAX_VALUE is left ungrown, because growing it would overflow int.
		if (visibleRect.width != Integer.MAX_VALUE) {
			r.x -= (int) (visibleRect.width * preloadPages2);
			r.width += (int) (visibleRect.width * preloadPages2) * 2;
		}
		if (visibleRect.height != Integer.MAX_VALUE) {
			r.y -= (int) (visibleRect.height * preloadPages2);
			r.height += (int) (visibleRect.height * preloadPages2) * 2;
		}
		return r;
	}
	
	/**
	 * rect grown vertically
	 */
	private Rectangle growRectV(Rectangle visibleRect, float preloadPages2) {
		Rectangle r = (Rectangle) visibleRect.clone();
		if (visibleRect.height != Integer.MAX_VALUE) {
			r.y -= (int) (visibleRect.height * preloadPages2);
			r.height += (int) (visibleRect.height * preloadPages2) * 2;
		}
		return r;
	}

	/**
	 * rect grown horizontally
	 */
	private Rectangle growRectH(Rectangle visibleRect, float preloadPages2) {
		Rectangle r = (Rectangle) visibleRect.clone();
		if (visibleRect.width != Integer.MAX_VALUE) {
			r.x -= (int) (visibleRect.width * preloadPages2);
			r.width += (int) (visibleRect.width * preloadPages2) * 2;
		}
		return r;
	}

	public void setLastRect(Rectangle bottomRect, Rectangle rightRect) {
		lastBottomRect = bottomRect;
		lastRightRect = rightRect;
	}

	public JComponent getBaseComp() {
		return baseComp;
	}

	public void setBaseComp(JComponent baseComp) {
		this.baseComp = baseComp;
	}

}
