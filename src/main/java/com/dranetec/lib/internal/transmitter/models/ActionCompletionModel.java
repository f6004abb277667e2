/*
 * Records when and where an action was completed, storing the location in GeoJSON form so it
 * serializes under "completion_location".
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.DraneTecLocation;

import java.io.Serializable;

public class ActionCompletionModel implements Serializable {
    @SerializedName("completion_time")
    String completionTime;

    @SerializedName("completion_location")
    GeoJSONLocation completionLocation;

    public ActionCompletionModel(String completionTime, DraneTecLocation completionLocation) {
        this.completionTime = completionTime;
        // A null location is allowed and leaves completionLocation null; otherwise the
        // DraneTecLocation is converted once, here, through getGeoJSONLocation.
        if (completionLocation != null) {
            this.completionLocation = completionLocation.getGeoJSONLocation();
        }
    }

    public GeoJSONLocation getCompletionLocation() {
        return completionLocation;
    }

    public String getCompletionTime() {
        return completionTime;
    }
}
