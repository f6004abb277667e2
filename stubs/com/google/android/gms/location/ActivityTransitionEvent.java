// Stand-in for Google Play services' ActivityTransitionEvent: one detected transition.
package com.google.android.gms.location;

import java.io.Serializable;

public final class ActivityTransitionEvent implements Serializable {
    private final int activityType;
    private final int transitionType;

    /**
     * This stub has no elapsed-realtime timestamp, unlike the real event.
     */
    public ActivityTransitionEvent(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
