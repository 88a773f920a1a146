package com.syveza.ajaxswing.rendering.html.positioned;

import java.awt.Window;
import java.util.Comparator;

/**
 * Sorts states with action 1 first. Between two action-2 states, windows come first. All other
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
        if (state1.getAction() == 1 && state2.getAction() != 1) {
            // Action 1 goes first regardless of component type.
            return -1;
        } else if (state1.getAction() != 1 && state2.getAction() == 1) {
            return 1;
        } else {
            // windows come before other components of the same action
            if (state1.getAction() == 2 && state2.getAction() == 2) {
                if (ajaxState1.component instanceof Window && !(ajaxState2.component instanceof Window)) {
                    return -1;
                } else if (!(ajaxState1.component instanceof Window) && ajaxState2.component instanceof Window) {
                    return +1;
                } else {
                    return 0;
                }
            } else {
                // Any other mix of actions is treated as equal.
                return 0;
            }
        }
    }
}
