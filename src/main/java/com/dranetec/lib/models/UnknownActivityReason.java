/*
 * Seven reasons an activity is unknown. Each constant holds the same lower-case string twice: once
 * in @SerializedName for Gson and once in type for getType. This keeps the JSON form and getType
 * in agreement.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * Why an activity segment is of unknown type. Gson reads and writes the lower-case names.
 */
public enum UnknownActivityReason {
    @SerializedName("no_reason")
    NO_REASON("no_reason"),

    @SerializedName("sdk_inactive")
    SDK_INACTIVE("sdk_inactive"),

    @SerializedName("device_off")
    DEVICE_OFF("device_off"),

    @SerializedName("location_disabled")
    LOCATION_DISABLED("location_disabled"),

    @SerializedName("location_permission_denied")
    LOCATION_PERMISSION_DENIED("location_permission_denied"),

    @SerializedName("activity_permission_denied")
    ACTIVITY_PERMISSION_DENIED("activity_permission_denied"),

    @SerializedName("activity_unknown")
    ACTIVITY_UNKNOWN("activity_unknown");

    private String type;

    UnknownActivityReason(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
