/*
 * Gson-mapped summary that groups three ActivityDetails objects under their JSON keys, one each
 * for distance, duration and steps. The getters return the stored objects directly, and a field
 * stays null when its key is absent from the JSON.
 */
package com.dranetec.lib.placeline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlacelineActivitySummaryModel implements Serializable {
    @SerializedName("distance_by_activity")
    ActivityDetails distanceByActivity;

    @SerializedName("duration_by_activity")
    ActivityDetails durationByActivity;

    @SerializedName("steps_by_activity")
    ActivityDetails stepsByActivity;

    public ActivityDetails getDistanceByActivity() {
        return distanceByActivity;
    }

    public ActivityDetails getDurationByActivity() {
        return durationByActivity;
    }

    public ActivityDetails getStepsByActivity() {
        return stepsByActivity;
    }

    /**
     * Each nested ActivityDetails prints through its own toString, and a null one prints as null.
     */
    @Override
    public String toString() {
        return "PlacelineActivitySummaryModel{" +
                ", distanceByActivity=" + distanceByActivity +
                ", stepsByActivity=" + stepsByActivity +
                ", durationByActivity=" + durationByActivity +
                '}';
    }
}
