/*
 * ActionDisplay holds the server-supplied display hints for an action (logo URL, lateness flag,
 * distance unit and status text), read-only through getters; Action.getDistanceUnit reads its
 * unit.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActionDisplay implements Serializable {

    @SerializedName("account_logo")
    private String accountLogoUrl;

    /**
     * Primitive, so it is false when the JSON omits it.
     */
    @SerializedName("is_late")
    private boolean isLate;

    @SerializedName("distance_unit")
    private String distanceUnit;

    @SerializedName("status_text")
    private String statusText;




    public String getAccountLogoUrl() {
        return accountLogoUrl;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isLate() {
        return isLate;
    }
}
