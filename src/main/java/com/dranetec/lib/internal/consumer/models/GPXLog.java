/*
 * Holds one timed coordinate of a route and converts it to the LatLng and Location types used by
 * the map and location code.
 */
package com.dranetec.lib.internal.consumer.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One point of a simulated route: where, and when it is to be reached.
 */
public class GPXLog implements Serializable {

    /**
     * The JSON keys are lat, lng and time rather than the field names.
     */
    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    @SerializedName("time")
    private Date date;

    public GPXLog(double latitude, double longitude, Date date) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * The point as a fix from the given provider, timed at its date.
     */
    public Location getLocation(String provider) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Without a date the fix is stamped with the current time, so the Location always carries
        // a time.
        location.setTime(date != null ? date.getTime() : System.currentTimeMillis());
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GPXLog that = (GPXLog) o;
        // The coordinates must be exactly equal, and two null dates count as equal.
        return latitude == that.latitude && longitude == that.longitude
                && (date == null ? that.date == null : date.equals(that.date));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier; a null date adds
        // 0.
        int result = Double.valueOf(latitude).hashCode();
        result = 31 * result + Double.valueOf(longitude).hashCode();
        return 31 * result + (date != null ? date.hashCode() : 0);
    }
}
