package com.dranetec.lib.activity;

import android.content.Context;

import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.UnknownActivityReason;

/**
 * Turns confirmed activities into activity segments: a confirmed activity of another type than
 * the current segment ends that segment and starts a new one.
 */
public abstract class BaseActivityDetector {

    protected Context context;
    protected UserPreferences userPreferences;
    protected SDKDataManager dataManager;
    protected ActivityRecognitionUpdateListener listener;

    BaseActivityDetector(Context context, UserPreferences userPreferences, SDKDataManager dataManager,
                         ActivityRecognitionUpdateListener listener) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.dataManager = dataManager;
        this.listener = listener;
    }

    public abstract void initialize();

    /**
     * The device is shutting down: the current segment ends in an unknown one.
     */
    public void onDevicePowerOffEvent() {
        onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100,
                UnknownActivityReason.DEVICE_OFF));
    }

    /**
     * Location turned off or its permission withdrawn starts an unknown segment with that reason;
     * location back on ends it in an unknown segment with no reason until an activity is known.
     */
    public void onHealthChange(DeviceHealth deviceHealth) {
        if (deviceHealth == null || deviceHealth.locationHealth == null)
            return;
        UnknownActivityReason reason = UnknownActivityReason.NO_REASON;
        if (!deviceHealth.locationHealth.isLocationEnabled)
            reason = UnknownActivityReason.LOCATION_DISABLED;
        else if (!deviceHealth.locationHealth.hasLocationPermission)
            reason = UnknownActivityReason.LOCATION_PERMISSION_DENIED;
        ActivitySegment current = userPreferences.getCurrentActivitySegment();
        if (reason == UnknownActivityReason.NO_REASON && (current == null || !current.isUnknown()))
            return;
        onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, reason));
    }

    /**
     * Records the activity, and when its type differs from the current segment's, ends that
     * segment and starts one of the new type. The listener hears of every confirmed activity.
     */
    public void onActivityConfirmation(UserActivity activity) {
        if (activity == null)
            return;
        userPreferences.addActivityToHistory(activity);
        ActivitySegment segment = new ActivitySegment(activity);
        segment.setUserId(userPreferences.getUserId());
        ActivitySegment current = userPreferences.getCurrentActivitySegment();
        if (current == null || !current.hasSameType(segment)) {
            if (current != null) {
                current.setEndedAt(DateTimeUtility.getCurrentTime());
                dataManager.onActivitySegmentEndedEvent(current);
            }
            dataManager.onActivitySegmentStartedEvent(segment);
        }
        listener.onActivityUpdate(activity);
    }
}
