package com.dranetec.lib.internal.consumer.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Map helpers.
 */
public class HTMapUtils {

    /**
     * Decodes a polyline in Google's encoded polyline format (coordinates at 1e-5 degrees). The
     * list returned may be changed by the caller.
     */
    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> path = new ArrayList<>();
        int[] index = {0};
        long lat = 0;
        long lng = 0;
        while (index[0] < encodedPath.length()) {
            lat += nextValue(encodedPath, index);
            lng += nextValue(encodedPath, index);
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    /**
     * Reads one signed value of the encoded polyline format at index[0] and moves index past it.
     */
    static long nextValue(String encoded, int[] index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index[0]++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
