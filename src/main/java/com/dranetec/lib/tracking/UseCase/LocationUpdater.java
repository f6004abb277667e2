/*
 * Callbacks that move a marker, by id, to a new position or rotation.
 */
package com.dranetec.lib.tracking.UseCase;

import com.google.android.gms.maps.model.LatLng;

public interface LocationUpdater {
    void updateLocation(String markerId, LatLng latLng);
    void onRotationChanged(String markerId, float rotation);
}
