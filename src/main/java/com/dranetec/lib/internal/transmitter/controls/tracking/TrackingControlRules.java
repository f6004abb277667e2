/*
 * Gson model that pairs a JSON array of predicates, kept unparsed as a JsonArray, with a default
 * TrackingControl read from "default_rule".
 */
package com.dranetec.lib.internal.transmitter.controls.tracking;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackingControlRules implements Serializable {
    /**
     * No constructor assigns these fields, so they are null whenever the JSON lacks the matching
     * key.
     */
    @SerializedName("predicates")
    JsonArray mPredicates;

    @SerializedName("default_rule")
    TrackingControl mDefaultControl;

    public TrackingControl getDefaultControl() {
        return mDefaultControl;
    }

    public JsonArray getPredicates() {
        return mPredicates;
    }

    @Override
    public String toString() {
        return "TrackingControlRules{" +
                "mPredicates=" + mPredicates +
                ", mDefaultControl=" + mDefaultControl +
                '}';
    }
}
