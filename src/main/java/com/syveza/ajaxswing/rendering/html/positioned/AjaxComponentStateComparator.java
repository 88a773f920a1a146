package com.syveza.ajaxswing.rendering.html.positioned;

import java.awt.Window;
import java.util.Comparator;

/**
 * Sorts states with action 1 first. Action-2 windows come next, before all other states. All other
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
            // action-2 windows come before all other components not of action 1
            boolean window1 = state1.getAction() == 2 && ajaxState1.component instanceof Window;
            boolean window2 = state2.getAction() == 2 && ajaxState2.component instanceof Window;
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
