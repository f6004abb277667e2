/*
 * Can be built from an Android Location, from bare coordinates, or empty for Gson. The coordinate
 * constructor leaves accuracy, speed, bearing and altitude at 0 and provider null. getLatLng and
 * distanceTo treat a missing or empty point as absent, returning null and 0 respectively.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A location fix as the server reads it: a GeoJSON point with the fix's accuracy, speed, bearing,
 * altitude and provider.
 */
public class ExpandedLocation implements Serializable {

    @SerializedName("geojson")
    private GeoJSONLocation geoJSONLocation;

    @SerializedName("accuracy")
    private float accuracy;

    @SerializedName("speed")
    private float speed;

    @SerializedName("bearing")
    private float bearing;

    @SerializedName("altitude")
    private double altitude;

    @SerializedName("provider")
    private String provider;

    /**
     * Leaves every field unset, for Gson to fill.
     */
    public ExpandedLocation() {
    }

    public ExpandedLocation(double latitude, double longitude) {
        this.geoJSONLocation = new GeoJSONLocation(latitude, longitude);
    }

    public ExpandedLocation(Location location) {
        // The GeoJSON point is built even when location is null. The other fields are read only
        // for a non-null location, and otherwise stay 0 or null.
        this.geoJSONLocation = new GeoJSONLocation(location);
        if (location != null) {
            this.accuracy = location.getAccuracy();
            this.speed = location.getSpeed();
            this.bearing = location.getBearing();
            this.altitude = location.getAltitude();
            this.provider = location.getProvider();
        }
    }

    public GeoJSONLocation getGeoJSONLocation() {
        return geoJSONLocation;
    }

    public LatLng getLatLng() {
        // Null rather than a point when the location is missing or empty.
        return geoJSONLocation == null || geoJSONLocation.isEmpty() ? null : geoJSONLocation.getLatLng();
    }

    /**
     * Distance in metres to the given point, or 0 when either point is missing.
     */
    public float distanceTo(GeoJSONLocation other) {
        // A missing point gives 0, the same result as two identical points.
        if (geoJSONLocation == null || geoJSONLocation.isEmpty() || other == null || other.isEmpty())
            return 0f;
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres into results[0], so a one-slot
        // array is enough.
        Location.distanceBetween(geoJSONLocation.getLatitude(), geoJSONLocation.getLongitude(),
                other.getLatitude(), other.getLongitude(), results);
        return results[0];
    }

    @Override
    public String toString() {
        // Speed, bearing and altitude are left out of this text.
        return "ExpandedLocation{" +
                "geoJSONLocation=" + geoJSONLocation +
                ", accuracy=" + accuracy +
                ", provider='" + provider + '\'' +
                '}';
    }
}
