/*
 * Interface for receiving a trailing polyline string and location for an action.
 */
package com.dranetec.lib.callbacks;

import com.google.android.gms.maps.model.LatLng;

public interface PolylineUpdateCallback {

    void onTrailingPolylineUpdate(String action_id, String polyline, LatLng latLng);

}
