package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.core.TraceMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JSlider;
import javax.swing.JTable;

/**
 * component state represents the last known state of the component, as well as
 * the page output that is associated with it
 */
public class AjaxComponentState {

    /**
     * the model state
     */
    protected ComponentState state;

    /**
     * the intervals on the page that belong to this component
     */
    public List pageIntervals = new ArrayList();

    /**
     * hash code for the component (for spotting changes)
     */
    private int hash;

    /**
     * the component can be updated partially
     */
    public boolean partialUpdateAllowed;

    /**
     * ignore this state in the next round
     */
    protected boolean ignoreThisState;

    /**
     * the actual Java component this refers to
     */
    public Object component;

    /**
     * Constructor
     */
    public AjaxComponentState(Object component, AjaxPage ajaxPage) {
        // the state for the model
        state = new ComponentState(component, ajaxPage);
        // Kept for the type checks in computeHash and AjaxComponentStateComparator.
        this.component = component;
    }

    /**
     * compute the hash over the ids, the page output and the script of the
     * component, used to detect changes
     */
    public void computeHash(AjaxPage ajaxPage) {

        // Rebuilt from zero on each call as a sum of parts. Int overflow wraps, and reordering the
        // intervals gives the same hash.
        hash = 0;

        if (getState().getComponentId() != null) {
            hash += getState().getComponentId().hashCode();
        }
        if (getState().getParentId() != null) {
            hash += getState().getParentId().hashCode();
        }

        for (int i = 0; i < pageIntervals.size(); i++) {
            PageInterval interval = (PageInterval) pageIntervals.get(i);
            if (interval.output != null) {
                // Both branches add the same hash. The else branch only clears the client-side
                // selection flag, so that flag is consumed by one hash computation.
                if (component instanceof JTable && AjaxSwingUIManager.dynamicEventsEnabled(ajaxPage, (JTable) component)) {
                    String part = interval.output.substring(interval.start, interval.end);
                    if (((JTable) component).getClientProperty("component.table.selectionChangedOnClient") == null) {
                        hash += part.hashCode();
                    } else {
                        // reset the client side selection flag
                        hash += part.hashCode();
                        ((JTable) component).putClientProperty("component.table.selectionChangedOnClient", null);
                    }
                } else if (component instanceof JSlider) {
                    // Two computations will almost never match.
                    if (((JSlider) component).getSnapToTicks()) {
                        // random hash, so the slider always counts as changed
                        hash += new Random().nextInt();
                    } else {
                        hash += interval.output.substring(interval.start, interval.end).hashCode();
                    }
                } else {
                    hash += interval.output.substring(interval.start, interval.end).hashCode();
                }
            } else {
                // An interval with null output adds nothing to the hash and is only traced.
                TraceMgr.trace(this, "*** WARNING: null output for compid = " + getState().getComponentId() + " start = " + interval.start + ", end= " + interval.end, 3);
            }
        }

        if (getState().getJavaScript() != null) {
            hash += getState().getJavaScript().hashCode();
        }

    }

    /**
     * first interval
     */
    public PageInterval getFirstInterval() {
        // Throws IndexOutOfBoundsException when there are no intervals; check hasIntervals first.
        return (PageInterval) pageIntervals.get(0);
    }

    /**
     * last interval
     */
    public PageInterval getLastInterval() {
        return (PageInterval) pageIntervals.get(pageIntervals.size() - 1);
    }

    /**
     * start one interval
     *
     * @param ajaxPage the page
     */
    public void startInterval(AjaxPage ajaxPage) {
        // If nothing was written since the last interval ended, that interval is extended instead
        // of adding an adjacent one.
        if (pageIntervals.size() > 0 && getLastInterval().end == ajaxPage.getLength()) {
            // the last interval continues here
        } else {
            PageInterval interval = new PageInterval();
            interval.start = ajaxPage.getLength();
            // The footer length is recorded so endInterval can tell whether output went to the
            // window footer instead of the page.
            interval.windowFooterStart = ajaxPage.getWindowFooter().length();

            // add
            pageIntervals.add(interval);
        }
    }

    /**
     * end the last interval, or remove it if it has no output
     *
     * @param ajaxPage the page
     */
    public void endInterval(AjaxPage ajaxPage) {

        // Requires a prior startInterval. Page output takes precedence over footer output, and an
        // interval with neither is dropped.
        if (ajaxPage.getLength() > getLastInterval().start) {
            // this did something !
            getLastInterval().end = ajaxPage.getLength();
            // start and end index into this output; computeHash hashes only that slice.
            getLastInterval().output = ajaxPage.getOutput();
        } else if (ajaxPage.getWindowFooter().length() > getLastInterval().windowFooterStart) {
            // From here on, start and end are offsets in the window footer, not in the page.
            getLastInterval().start = getLastInterval().windowFooterStart;
            getLastInterval().end = ajaxPage.getWindowFooter().length();
            getLastInterval().output = ajaxPage.getWindowFooter();
        } else {
            // this intervals did not do anything !
            pageIntervals.remove(pageIntervals.size() - 1);
        }
    }

    /**
     * @return Returns the page intervals.
     */
    public List getPageIntervals() {
        return pageIntervals;
    }

    /**
     * @param pageIntervals The page intervals to set.
     */
    public void setPageIntervals(List pageIntervals) {
        this.pageIntervals = pageIntervals;
    }

    /**
     * @return Returns the hash.
     */
    public int getHash() {
        return hash;
    }

    /**
     * @param hash The hash to set.
     */
    public void setHash(int hash) {
        this.hash = hash;
    }

    /**
     * @return Returns the state.
     */
    public ComponentState getState() {
        return state;
    }

    /**
     * @param state The state to set.
     */
    public void setState(ComponentState state) {
        this.state = state;
    }

    /**
     * set flag to ignore this state in the next 'reporting' iteration
     *
     * @param ignore
     */
    public void setIgnoreThisState(boolean ignore) {
        ignoreThisState = ignore;
    }

    /**
     * @return true if this state has to be ignored
     */
    public boolean ignoreThisState() {
        return ignoreThisState;
    }

    /**
     * true if this state has output
     */
    public boolean hasIntervals() {
        return pageIntervals.size() > 0;
    }
}
