/*
 * Activity is a Gson-mapped, serializable record of one user activity segment: its type, start and
 * end times, step count and a reason string. isDrive and isStop compare the type against the
 * UserActivity.ActivityType constants, and Action exposes an instance through getActivity.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.io.Serializable;
import java.util.Date;

public class Activity implements Serializable {

    @SerializedName("type")
    public UserActivity.ActivityType type;

    @SerializedName("started_at")
    public Date startedAt;

    @SerializedName("ended_at")
    public Date endedAt;

    /**
     * The JSON key unknown_reason maps to the field reason.
     */
    @SerializedName("unknown_reason")
    public String reason;

    /**
     * Primitive, so it is 0 when absent.
     */
    @SerializedName("step_count")
    public int stepCount;



    public Date getEndedAt() {
        return endedAt;
    }

    public String getReason() {
        return reason;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public int getStepCount() {
        return stepCount;
    }

    public UserActivity.ActivityType getType() {
        return type;
    }

    public boolean isDrive() {
        // Calling equals on the constant makes a null type give false.
        return UserActivity.ActivityType.DRIVE.equals(type);
    }

    public boolean isStop() {
        return UserActivity.ActivityType.STOP.equals(type);
    }

    @Override
    public String toString() {
        return "Activity{" +
                "startedAt=" + startedAt +
                ", endedAt=" + endedAt +
                ", type=" + type +
                ", reason='" + reason + '\'' +
                ", stepCount=" + stepCount +
                '}';
    }
}
