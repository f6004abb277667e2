/*
 * Mirrors the tracking rules for transmission: a JsonArray of predicates, kept unparsed, plus a
 * default TransmissionControl from "default_rule". No constructor sets either field, so each is
 * null when its key is missing.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransmissionControlRules implements Serializable {
    @SerializedName("predicates")
    JsonArray predicates;

    @SerializedName("default_rule")
    TransmissionControl defaultControl;

    public TransmissionControl getDefaultControl() {
        return defaultControl;
    }

    public JsonArray getPredicates() {
        return predicates;
    }

    @Override
    public String toString() {
        return "TransmissionControlRules{" +
                "defaultControl=" + defaultControl +
                ", predicates=" + predicates +
                '}';
    }
}
