/*
 * Gson model pairing a fallback CollectionControl, read from "default_rule", with the "predicates"
 * array, which is kept unparsed as a raw JsonArray; either field is null when its key is missing.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionControlRules implements Serializable {

    @SerializedName("default_rule")
    CollectionControl defaultControl;

    @SerializedName("predicates")
    JsonArray predicates;

    public CollectionControl getDefaultControl() {
        return defaultControl;
    }

    public JsonArray getPredicates() {
        return predicates;
    }

    @Override
    public String toString() {
        return "CollectionControlRules{" +
                "defaultControl=" + defaultControl +
                ", predicates=" + predicates +
                '}';
    }
}
