/*
 * Gson model for a list response whose actions arrive under the JSON key "results"; the getter
 * returns the stored list itself, not a copy.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;

import java.util.List;

public class ActionListResponse {
    @SerializedName("results")
    private List<Action> actionList;

    public ActionListResponse(List<Action> actionList) {
        this.actionList = actionList;
    }

    public List<Action> getActionList() {
        return actionList;
    }
}
