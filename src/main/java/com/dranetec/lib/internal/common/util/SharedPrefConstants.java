/*
 * Holds the literal keys under which user, session, tracking, push-token, pending-action and
 * device-health state is stored; the class is package-private, so only code in this util package
 * can name them. Stored values are found by the exact string, so renaming a constant is harmless,
 * but editing its value leaves data saved under the old text unread, and two constants with the
 * same value would share one entry.
 */
package com.dranetec.lib.internal.common.util;

/**
 * This class has all the constants required to maintain the SharedPreferences of UserPreferences.
 * So for any new addition the key has to be specified here first before using it.
 */
class SharedPrefConstants {

    public static final String HT_SHARED_PREFS_KEY = "com.dranetec:SharedPreference";

    public static final String USER_ID_KEY = "com.dranetec:User.UserID";
    public static final String USER_DETAILS_KEY = "com.dranetec:User.UserDetails";
    public static final String TRACKING_SESSION_DETAILS_KEY = "com.dranetec:User.SessionDetails";
    public static final String USER_STOP_GEOFENCE = "com.dranetec:User.StopGeofence";
    public static final String USER_ACTIVITY_HISTORY = "com.dranetec:User.UserActivityHistory";

    public static final String CURRENT_ACTIVITY_SEGMENT =
            "com.dranetec:User.CurrentActivitySegment";

    public static final String USER_IS_TRACKING_KEY = "com.dranetec:User.IsTracking";
    public static final String USER_IS_FIRST_LOCATION_KEY = "com.dranetec:User.IsFirstLocation";
    public static final String USER_IS_MOCK_LOCATION_ENABLED_KEY =
            "com.dranetec:User.IsMockLocationEnabled";
    public static final String USER_IS_MOCK_TRACKING_KEY =
            "com.dranetec:User.IsMockTracking";
    public static final String LAST_RECORDED_LOCATION =
            "com.dranetec:User.LastRecordedLocation";

    public static final String LAST_RECORDED_USER_ACTIVITY =
            "com.dranetec:User.LastRecordedActivity";
    public static final String LAST_RECORDED_USER_ACTIVITY_CONFIDENCE =
            "com.dranetec:User.LastRecordedActivityConfidence";

    /**
     * The value has a dot after the prefix where the other keys use a colon; keep the text as it
     * is so values already saved under it stay readable.
     */
    public static final String DISABLE_PERSISTENT_NOTIFICATION_KEY =
            "com.dranetec.User.DisablePersistantNotification";

    public static final String RECENT_PLACES_KEY =
            "com.dranetec:RecentPlacesWithExpiryTime";

    /**
     * FCM and GCM tokens sit under separate keys, each with its own pushed flag below, so storing
     * one does not overwrite the other.
     */
    public static final String FCM_TOKEN_KEY = "com.dranetec:Device.FcmToken";
    public static final String GCM_TOKEN_KEY = "com.dranetec:Device.GcmToken";

    public static final String FCM_TOKEN_PUSHED_KEY = "com.dranetec:Device.FcmTokenPushed";
    public static final String GCM_TOKEN_PUSHED_KEY = "com.dranetec:Device.GcmTokenPushed";

    public static final String PUSH_TOKEN_DETAILS_KEY =
            "com.dranetec:User.PushToken";

    public static final String USER_SDK_PLATFORM_KEY = "com.dranetec:User.SDKPlatform";
    public static final String PENDING_ACTION_LIST =
            "com.dranetec:PendingActions";

    public static final String USER_MOCK_COORDINATES_KEY = "com.dranetec:User.MockLocations";

    // Power saver mode param health
    public static final String POWER_HEALTH_KEY =
            "com.dranetec:Device.PowerHealth";
    /**
     * With POWER_HEALTH_KEY these give one Device key per DeviceHealth part, matching the separate
     * power, location, device-info and radio getters and setters in UserPreferences.
     */
    public static final String LOCATION_HEALTH_KEY =
            "com.dranetec:Device.LocationHealth";
    public static final String DEVICE_INFO_HEALTH_KEY =
            "com.dranetec:Device.DeviceInfoHealth";
    public static final String RADIO_HEALTH_KEY =
            "com.dranetec:Device.RadioHealth";

}
