package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Vehicle a user travels with; Gson reads and writes the lower-case names.
 */
public enum VehicleType {
    @SerializedName("car")
    CAR,

    @SerializedName("motorcycle")
    MOTORCYCLE,

    @SerializedName("bicycle")
    BICYCLE,

    @SerializedName("walking")
    WALKING
}
