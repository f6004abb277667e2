/*
 * Holds mock locations as an encoded time-aware polyline string plus a decoded list of GPXLog
 * points. processTimeAwarePolyline must be called to fill coordinates from the polyline; until
 * then, coordinates keeps whatever was set or deserialized.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;

import java.io.Serializable;
import java.util.List;

public class MockLocations implements Serializable {
    @SerializedName("time_aware_polyline")
    public String timeAwarePolyline;

    public List<GPXLog> coordinates;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MockLocations that = (MockLocations) o;

        if (timeAwarePolyline != null ? !timeAwarePolyline.equals(that.timeAwarePolyline) : that.timeAwarePolyline != null)
            return false;
        return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;

    }

    @Override
    public int hashCode() {
        int result = timeAwarePolyline != null ? timeAwarePolyline.hashCode() : 0;
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites coordinates with the decoded polyline and returns this, so a freshly parsed
     * object can be decoded in one chained expression.
     */
    public MockLocations processTimeAwarePolyline(){
        this.coordinates = TimeAwarePolylineUtils.getDecodedPolyline(timeAwarePolyline);
        return this;
    }

    @Override
    public String toString() {
        return "MockLocations{" +
                "mLocationTimeSeries='" + this.timeAwarePolyline + '\'' +
                ", coordinates=" + coordinates +
                '}';
    }
}
