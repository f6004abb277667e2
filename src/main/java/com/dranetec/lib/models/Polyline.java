/*
 * Holds a route record read through Gson: an action id, status, update time, distance and an
 * encoded polyline string. getLatLngList turns the encoded string into map coordinates via
 * HTMapUtils.decode, decoding again on each call since nothing is cached.
 */
package com.dranetec.lib.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Polyline implements Serializable{

    /**
     * The JSON key "id" fills actionId.
     */
    @SerializedName("id")
    String actionId;

    @SerializedName("status")
    String status;

    @SerializedName("updated_at")
    Date updatedAt;

    @SerializedName("distance")
    Float distance;

    @SerializedName("encoded_polyline")
    String encodedPolyline;

    public String getActionId() {
        return actionId;
    }

    public Float getDistance() {
        return distance;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    public List<LatLng> getLatLngList() {
        // A null or empty string yields null, not an empty list, so callers must check for null
        // before iterating.
        if (HTTextUtils.isEmpty(encodedPolyline))
            return null;
        return HTMapUtils.decode(encodedPolyline);
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        // The encoded polyline is printed under the label mRoute.
        return "Polyline{" +
                "actionId='" + actionId + '\'' +
                ", status='" + status + '\'' +
                ", updatedAt=" + updatedAt +
                ", distance=" + distance +
                ", mRoute='" + encodedPolyline + '\'' +
                '}';
    }
}
