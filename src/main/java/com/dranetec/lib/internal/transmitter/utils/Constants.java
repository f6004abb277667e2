/*
 * Central compile-time values for the transmitter code: location request settings, shared
 * preference keys for the notification setup, and intent actions and request codes for alarms. It
 * also holds job ids with their tags, the strings reported for network and battery state, push
 * notification keys, and time spans in milliseconds. As static final primitives and strings, they
 * are inlined into the classes that use them, so changing one needs those classes rebuilt.
 */
package com.dranetec.lib.internal.transmitter.utils;

public class Constants {

    public static final int LOCATION_INTERVAL = 300;
    public static final float LOCATION_DISTANCE = 20;
    public static final int LOCATION_DURATION = 90;
    /**
     * 30000 ms is 30 seconds.
     */
    public static final int NOTIFICATION_RESPONSIVENESS_MS = 30000;
    /**
     * This and HT_PUSH_LOG_NOTIFICATION_2 are two different strings, "user.push_logs" and
     * "PUSH_LOGS", so matching one does not match the other.
     */
    public static final String HT_PUSH_LOG_NOTIFICATION = "user.push_logs";

    /**
     * Changing any of these key strings means values already stored under the old string are no
     * longer found by the new one.
     */
    public static final String HT_SHARED_PREFS_KEY = "com.dranetec:SharedPreference";

    public static final String INTENT_ACTION_EXPECTED_PLACE_GEOFENCE = "com.dranetec:ActionExpectedPlaceGeofence";

    public static final String HT_PREFS_NOTIFICATION_TITLE = "com.dranetec:Notification.Title";

    public static final String HT_PREFS_NOTIFICATION_TEXT = "com.dranetec:Notification.Text";

    public static final String HT_PREFS_NOTIFICATION_GROUP_KEY = "com.dranetec:Notification.GroupKey";

    public static final String HT_PREFS_NOTIFICATION_SMALL_ICON_BG_COLOR = "com.dranetec:Notification.SmallIconBGColor";

    public static final String HT_PREFS_NOTIFICATION_SMALL_ICON_RES_ID = "com.dranetec:Notification.SmallIconResId";

    public static final String HT_PREFS_NOTIFICATION_LARGE_ICON_RES_ID = "com.dranetec:Notification.LargeIconResId";

    public static final String HT_PREFS_NOTIFICATION_CHANNEL_ID = "com.dranetec:Notification.ChannelId";

    public static final String HT_PREFS_NOTIFICATION_CHANNEL_NAME = "com.dranetec:Notification.ChannelName";

    public static final String HT_PREFS_NOTIFICATION_INTENT_CLASS_NAME = "com.dranetec:Notification.IntentClassName";

    public static final String HT_PREFS_NOTIFICATION_INTENT_EXTRAS = "com.dranetec:Notification.IntentExtras";

    public static final String HT_PREFS_NOTIFICATION_ACTION_LIST = "com.dranetec:Notification.ActionList";

    public static final String HT_PREFS_NOTIFICATION_REMOTE_VIEWS = "com.dranetec:Notification.RemoteViews";

    /**
     * 0.3 * 1000 evaluates to 300.0 as a double.
     */
    public static final double GEOFENCE_RADIUS = 0.3 * 1000;
    /**
     * Uses a dot after "com.dranetec" where most actions here use a colon; match it exactly.
     */
    public static final String INTENT_ACTION_CHECK_PENDING_ACTION_ALARM = "com.dranetec.CheckPendingActionAlarm";

    /**
     * Request codes 0, 3, 4 and 5 and job ids 21, 22 and 23 are all different; keep new ones
     * distinct from these.
     */
    public static final int REQUEST_CODE_SDK_CONTROLS_TTL_ALARM = 3;
    public static final String INTENT_ACTION_SDK_CONTROLS_TTL_ALARM = "com.dranetec:SDKControlsTTLAlarm";
    public static final String SDK_COLLECTION_CONTROL_KEY = "com.dranetec:SDKCollectionControls";

    public static final int REQUEST_CODE_START_SERVICE_ALARM = 4;
    public static final String INTENT_ACTION_START_SERVICE_ALARM = "com.dranetec:StartServiceAlarm";

    public static final int REQUEST_CODE_CHECK_PENDING_ACTION_ALARM = 5;

    public static final String NETWORK_TYPE_NONE = "none";
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_4G = "4g";
    public static final String NETWORK_TYPE_WIFI = "wifi";

    public static final String NETWORK_STATE_CONNECTED = "connected";
    public static final String NETWORK_STATE_DISCONNECTED = "disconnected";

    public static final String BATTERY_POWER_SOURCE_AC = "ac";
    public static final String BATTERY_POWER_SOURCE_USB = "usb";
    public static final String BATTERY_POWER_SOURCE_BATTERY = "battery";
    public static final String BATTERY_POWER_SOURCE_WIRELESS = "wireless";
    /**
     * BATTERY_POWER_SOURCE_UNKNOWN and BATTERY_STATUS_UNKNOWN are both "unknown", so the string
     * alone does not tell which field it came from.
     */
    public static final String BATTERY_POWER_SOURCE_UNKNOWN = "unknown";

    public static final String BATTERY_STATUS_CHARGING = "charging";
    public static final String BATTERY_STATUS_DISCHARGING = "discharging";
    public static final String BATTERY_STATUS_FULL = "full";
    public static final String BATTERY_STATUS_NOT_CHARGING = "not_charging";
    public static final String BATTERY_STATUS_UNKNOWN = "unknown";

    /**
     * -1 lies outside the 0 to 100 range a percentage can take, so it cannot clash with a real
     * reading.
     */
    public static final int INVALID_BATTERY_PERCENTAGE = -1;

    public static final String HT_SDK_NOTIFICATION_KEY = "dranetec_sdk_notification";

    public static final String HT_NOTIFICATION_EVENT_KEY = "event_type";

    public static final String HT_ACTION_UPDATE = "action_update";

    public static final String HT_TEST_NOTIFICATION_KEY = "test_notification";

    public static final String HT_USER_ID_KEY = "user_id";

    public static final String HT_SDK_CONFIG_CHANGED_NOTIFICATION = "sdk_config.changed";

    public static final String LAST_LOG_PUSH_TIME = "com.dranetec:LastLogPushTime";

    public static final String HT_USER_CONSUMPTION_STARTED_NOTIFICATION = "user.consumption_started";
    public static final String HT_PUSH_LOG_NOTIFICATION_2 = "PUSH_LOGS";

    public static final int POST_DATA_JOB = 21;
    public static final String POST_DATA_TAG = "com.dranetec:PostData";

    public static final int GET_CURRENT_LOCATION_TIMEOUT_JOB = 22;
    public static final String GET_CURRENT_LOCATION_TIMEOUT_TAG = "com.dranetec:GetCurrentLocationTimeout";

    public static final int POST_DEVICE_LOG_JOB = 23;
    public static final String POST_DEVICE_LOG_TAG = "com.dranetec:PostDeviceLog";

    /**
     * 2 * 60 * 1000 is 120000 ms, the same value as TWO_MINUTE.
     */
    public static final long INSTANT_PUSH_TIME = 2 * 60 * 1000; // 2 mins

    public static final String TRIGGERED_BY_PUSH_NOTIFICATION = "push_notification";
    public static final String TRIGGERED_BY_SDK_TIMER = "sdk_timer";
    public static final String TRIGGERED_BY_APP_LAUNCHED = "app_launched";
    public static final String TRIGGERED_BY_USER_CREATED = "user_created";

    public static final long MARKER_ROTATION_DURATION = 1500;
    public static final int REQUEST_CODE_ACTIVITY_RECOGNITION = 0;

    /**
     * Each product is evaluated in int arithmetic before widening to long. The largest, ONE_DAY,
     * is 86,400,000, well below the int limit of about 2.1 billion; THREE_HOUR is 10,800,000 and
     * TEN_MINUTES is 600,000.
     */
    public static final long THREE_HOUR = 3 * 60 * 60 * 1000; // 3 hr in ms
    public static final long TWO_MINUTE = 2 * 60 * 1000; // 2 mins in ms
    public static final long TEN_MINUTES = 10 * 60 * 1000; // 10 mins in ms
    public static final long ONE_DAY = 24 * 60 * 60 * 1000; // 24 hrs in ms
}
