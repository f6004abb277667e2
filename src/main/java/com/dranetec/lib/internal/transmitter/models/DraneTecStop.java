package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * A stop of the user: where and since when, and whether its start timeout has passed.
 */
public class DraneTecStop {

    @SerializedName("location")
    private DraneTecLocation location;

    @SerializedName("started_at")
    private String startedAt;

    @SerializedName("is_start_timeout_expired")
    private boolean startTimeoutExpired;

    public DraneTecStop(DraneTecLocation location) {
        this.location = location;
        this.startedAt = DateTimeUtility.getCurrentTime();
    }

    /**
     * Marks the start timeout as passed; returns this for chaining.
     */
    public DraneTecStop updateStartTimeoutExpired() {
        this.startTimeoutExpired = true;
        return this;
    }
}
