// Stand-in for Google Play services' ActivityTransitionResult: the transitions carried by the
// intent the activity-recognition stand-in sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ActivityTransitionResult implements Serializable {
    /**
     * Kept as a Serializable extra under this key, so results parceled by Play services are not
     * read.
     */
    private static final String EXTRA = "gms.activity.transition_result";

    private final ArrayList<ActivityTransitionEvent> events;

    public ActivityTransitionResult(List<ActivityTransitionEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA) instanceof ActivityTransitionResult;
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityTransitionResult) intent.getSerializableExtra(EXTRA) : null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return events;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA, this);
    }
}
