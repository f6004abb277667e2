package com.dranetec.lib.activity;

import android.content.Context;

import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;
import com.dranetec.lib.models.UnknownActivityReason;

/**
 * Detects activities from the activity transitions the device reports.
 */
public class ActivityDetector extends BaseActivityDetector {

    public ActivityDetector(Context context, UserPreferences userPreferences, SDKDataManager dataManager,
                            ActivityRecognitionUpdateListener listener) {
        super(context, userPreferences, dataManager, listener);
    }

    /**
     * Starts tracking in an unknown segment (with the reason when location is unusable) unless a
     * segment is already running.
     */
    @Override
    public void initialize() {
        if (userPreferences.getCurrentActivitySegment() != null)
            return;
        UnknownActivityReason reason = UnknownActivityReason.NO_REASON;
        if (!DraneTecUtils.isLocationEnabled(context))
            reason = UnknownActivityReason.LOCATION_DISABLED;
        else if (!DraneTecUtils.isLocationPermissionAvailable(context))
            reason = UnknownActivityReason.LOCATION_PERMISSION_DENIED;
        onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, reason));
    }

    /**
     * An activity the device is entering is confirmed; one it is leaving is not.
     */
    public void onActivityTransition(UserActivity activity) {
        if (activity.isEnter())
            onActivityConfirmation(activity);
    }
}
