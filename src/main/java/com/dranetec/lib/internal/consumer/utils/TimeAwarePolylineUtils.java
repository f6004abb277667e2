package com.dranetec.lib.internal.consumer.utils;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.consumer.models.GPXLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A time-aware polyline is an encoded polyline whose points carry a third value, the time in
 * seconds since the epoch, each value stored as the difference from the previous point.
 */
public class TimeAwarePolylineUtils {

    /**
     * The points of the polyline; empty for null or empty text.
     */
    public static List<GPXLog> getDecodedPolyline(String polyline) {
        List<GPXLog> points = new ArrayList<>();
        if (polyline == null)
            return points;
        int[] index = {0};
        long lat = 0;
        long lng = 0;
        long time = 0;
        while (index[0] < polyline.length()) {
            lat += HTMapUtils.nextValue(polyline, index);
            lng += HTMapUtils.nextValue(polyline, index);
            time += HTMapUtils.nextValue(polyline, index);
            points.add(new GPXLog(lat * 1e-5, lng * 1e-5, new Date(time * 1000)));
        }
        return points;
    }

    public static List<LatLng> getLatLngList(String polyline) {
        List<LatLng> latLngs = new ArrayList<>();
        for (GPXLog point : getDecodedPolyline(polyline))
            latLngs.add(point.getLatLng());
        return latLngs;
    }

    /**
     * The first point, or null for an empty polyline.
     */
    public static LatLng getFirstLatLng(String polyline) {
        List<LatLng> latLngs = getLatLngList(polyline);
        return latLngs.isEmpty() ? null : latLngs.get(0);
    }
}
