package com.dranetec.lib.internal.consumer.models;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * Receives an updated action list, and location updates that carry both endpoints and the path
 * between them for the given id.
 */
public interface ActionListUpdateCallback {
    /**
     * Updated actions list
     * @param actionList list of actions.
     */
    void onActionUpdated(List<Action> actionList);

    /**
     * Call back containing location update
     * @param id Id
     * @param currentLocation Current location
     * @param actionLocation Action location
     * @param path Path between current location and action location
     */
    void onLocationUpdated(String id, LatLng currentLocation, LatLng actionLocation,List<LatLng> path);
}
