package com.syveza.ajaxswing.rendering.html.positioned;

import java.awt.Window;
import java.util.Comparator;

/**
 * Sorts DELETE states first. Windows to INSERT come next, before all other states. All other
 * pairs compare equal.
 */
public class AjaxComponentStateComparator
        implements Comparator {

    /**
     * informal compare, just to give some feedback about which entry is larger than the other
     */
    @Override
    public int compare(Object o1, Object o2) {

        AjaxComponentState ajaxState1 = (AjaxComponentState) o1;
        AjaxComponentState ajaxState2 = (AjaxComponentState) o2;

        // the states
        ComponentState state1 = ajaxState1.getState();
        ComponentState state2 = ajaxState2.getState();

        // these go up
        if (state1.getAction() == ComponentState.DELETE && state2.getAction() != ComponentState.DELETE) {
            // DELETE goes first regardless of component type.
            return -1;
        } else if (state1.getAction() != ComponentState.DELETE && state2.getAction() == ComponentState.DELETE) {
            return 1;
        } else {
            // windows to INSERT come before all other components not to DELETE
            boolean window1 = state1.getAction() == ComponentState.INSERT && ajaxState1.component instanceof Window;
            boolean window2 = state2.getAction() == ComponentState.INSERT && ajaxState2.component instanceof Window;
            if (window1 && !window2) {
                return -1;
            } else if (!window1 && window2) {
                return +1;
            } else {
                // Any other mix of actions is treated as equal.
                return 0;
            }
        }
    }
}
