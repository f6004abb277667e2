/*
 * Groups string constants used across the core: keys for preference stores, relative API endpoint
 * fragments, and request tags. The URL fragments contain no host, so they form only the path and
 * query part of an address. Fragments ending in "=" expect a value appended directly after them,
 * and the fragments starting with "&" add further query parameters after one of those.
 */
package com.dranetec.lib.internal.common;

/**
 *  Contains some constants to be used by the DraneTec Core
 */
public class HTConstants {
    /**
     * Preference keys share the "com.dranetec:" prefix with the request tags below, so a new key
     * must not reuse any tag string.
     */
    public static final String PUBLISHABLE_KEY_PREFS_KEY = "com.dranetec:PublishableKey";
    public static final String HT_SHARED_PREFS_KEY = "com.dranetec:SharedPreference";
    public static final String HT_LOG_PREFS_KEY = "com.dranetec:Log";

    public static final String USER_URL = "users/";
    public static final String GET_OR_CREATE_USER_URL = "users/get_or_create/";

    public static final String ACTION_URL = "actions/";
    /**
     * This fragment ends in an open query parameter, so the collection id is appended directly,
     * and ACTION_TYPE can then follow with its value. For example, EDIT_DESTINATION_URL + "c1" +
     * ACTION_TYPE + "t" gives "edit_destination/?action_collection_id=c1&type=t".
     */
    public static final String EDIT_DESTINATION_URL = "edit_destination/?action_collection_id=";
    public static final String ACTION_TYPE = "&type=";
    /**
     * Unlike the other path fragments, this one begins with a slash as well as ending with one.
     */
    public static final String ASSIGN_ACTION_URL = "/assign_actions/";

    /**
     * The completion and cancellation endpoints come in pairs that differ only in their query
     * parameter, selecting actions either by collection id or by unique id.
     */
    public static final String COMPLETE_ACTION_WITH_COLLECTIONID_URL = "complete_actions/?action_collection_id=";
    public static final String COMPLETE_ACTION_WITH_UNIQUEID_URL = "complete_actions/?action_unique_id=";
    public static final String GET_ACTION_FOR_COLLECTION_ID_URL = "actions/?collection_id=";
    public static final String GET_ACTION_FOR_UNIQUE_ID_URL = "actions/?unique_id=";
    public static final String GET_ACTION_FOR_SHORT_CODE_URL = "actions/?short_code=";
    public static final String CANCEL_ACTION_URL = "cancel/";
    public static final String CANCEL_ACTION_WITH_COLLECTIONID_URL = "cancel_actions/?action_collection_id=";
    public static final String CANCEL_ACTION_WITH_UNIQUEID_URL = "cancel_actions/?action_unique_id=";
    public static final String ACTION_COMPLETE_URL = "complete/";
    public static final String GET_PLACES = "places/search/?q=";

    /**
     * The three ETA pieces chain into one query. For example, origin "a", destination "b" and
     * vehicle type "car" give "get_eta/?origin=a&destination=b&vehicle_type=car".
     */
    public static final String GET_ETA_URL = "get_eta/?origin=";
    public static final String GET_ETA_DESTINATION_PARAM = "&destination=";
    public static final String GET_ETA_VEHICLE_TYPE_PARAM = "&vehicle_type=";

    public static final String GET_POLYLINE = "polyline/";

    public static final String GET_SIMULATED_POLYLINE_URL = "simulate/?origin=";

    public static final String GET_USER_FOR_UNIQUE_ID_URL = "users/?unique_id=";

    /**
     * The date value is appended straight after "="; this class applies no encoding to it.
     */
    public static final String GET_PLACELINE = "placeline/?date=";

    /**
     * The user id is appended directly to form the config query.
     */
    public static final String SDK_CONTROL_CONFIG_URL = "sdk_config/config/?user_id=";

    public static final String DEVICE_LOGS_FILE_URL = "logs_file/";

    public static final String SDK_HEARTBEAT_URL = "sdk_heartbeat/";

    public static final String POST_REGISTRATION_TOKEN_URL = "gcmdevices/";

    /**
     * Each tag is a distinct string after the shared prefix; two requests given the same tag could
     * not be told apart by their tag.
     */
    public static final String GET_USER_TAG = "com.dranetec:GetUser";
    public static final String CREATE_USER_TAG = "com.dranetec:CreateUser";
    public static final String UPDATE_USER_TAG = "com.dranetec:UpdateUser";
    public static final String GET_USER_FOR_UNIQUE_ID_TAG = "com.dranetec:GetUserForUniqueID";

    public static final String CREATE_ACTION_TAG = "com.dranetec:CreateAction";
    public static final String UPDATE_ACTION_TAG = "com.dranetec:UpdateAction";
    public static final String ASSIGN_ACTION_TAG = "com.dranetec:AssignAction";
    public static final String CANCEL_ACTION_TAG = "com.dranetec:CancelAction";
    public static final String CANCEL_ACTION_WITH_COLLECTIONID_TAG = "com.dranetec:CancelActionWithCollectionId";
    public static final String CANCEL_ACTION_WITH_UNIQUEID_TAG = "com.dranetec:CancelActionWithUniqueId";
    public static final String ACTION_COMPLETE_TAG = "com.dranetec:CompleteAction";
    public static final String COMPLETE_ACTION_WITH_COLLECTIONID_TAG = "com.dranetec:CompleteActionWithCollectionId";
    public static final String COMPLETE_ACTION_WITH_UNIQUEID_TAG = "com.dranetec:CompleteActionWithUniqueId";

    public static final String GET_ACTION_TAG = "com.dranetec:GetAction";
    public static final String GET_ACTION_FOR_COLLECTION_ID_TAG = "com.dranetec:GetActionForCollectionID";
    public static final String GET_ACTION_FOR_SHORT_CODE_TAG = "com.dranetec:GetActionForShortCode";
    public static final String GET_ACTION_FOR_UNIQUE_ID_TAG = "com.dranetec:GetActionForUniqueID";
    public static final String GET_PENDING_ACTION_TAG = "com.dranetec:PendingActions";

    public static final String GET_ETA_TAG = "com.dranetec:GetETA";

    public static final String GET_POLYLINE_TAG = "com.dranetec:GetPolyline";
    public static final String GET_SIMULATED_POLYLINE_TAG = "com.dranetec:GetSimulatedPolyline";

    public static final String GET_PLACES_TAG = "com.dranetec:Place";

    public static final String GET_PLACELINE_TAG = "com.dranetec:GetPlaceline";

    public static final String SDK_CONTROL_CONFIG_TAG = "com.dranetec:SDKControlConfig";

    public static final String SDK_HEARTBEAT_TAG = "com.dranetec:SDKHeartbeat";

    public static final String POST_REGISTRATION_TOKEN_TAG = "com.dranetec:PostRegistrationToken";
}
