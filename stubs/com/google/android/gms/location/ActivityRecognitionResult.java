// Stand-in for Google Play services' ActivityRecognitionResult: the activity carried by the
// intent the activity-recognition stand-in sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public final class ActivityRecognitionResult implements Serializable {
    private static final String EXTRA = "gms.activity.recognition_result";

    private final DetectedActivity mostProbableActivity;

    /**
     * Only the most probable activity is kept here; the real result also carries times and a list
     * of probable activities.
     */
    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA) instanceof ActivityRecognitionResult;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA, this);
    }
}
