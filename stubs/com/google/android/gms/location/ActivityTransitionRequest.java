// Stand-in for Google Play services' ActivityTransitionRequest: the transitions asked for.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTransitionRequest {
    final List<ActivityTransition> transitions;

    /**
     * This stub accepts an empty list or duplicate transitions, which the real constructor
     * rejects.
     */
    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = new ArrayList<>(transitions);
    }

    boolean wants(int activityType, int transitionType) {
        for (ActivityTransition transition : transitions) {
            if (transition.activityType == activityType && transition.transitionType == transitionType) {
                return true;
            }
        }
        return false;
    }
}
