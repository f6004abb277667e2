package com.dranetec.lib.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Receives the outcome of a polyline fetch: a summary and the decoded points.
 */
public interface PolylineFetchCallback {
    /**
     * This method is called when a polyline fetch returns a response
     *
     * @param summary of the polyline fetch operation
     */
    void onPolylineFetch(String summary, List<LatLng> points);
}
