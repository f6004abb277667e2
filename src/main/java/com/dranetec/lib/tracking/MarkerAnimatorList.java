/*
 * Keeps one MarkerAnimator per action id, all sharing the LocationUpdater given at construction.
 * Positions for an id with no animator are ignored, so addAnimator must be called before
 * interpolateLatLng for that id.
 */
package com.dranetec.lib.tracking;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;

import java.util.HashMap;

/**
 * Class to maintain list of {@link com.dranetec.lib.tracking.MarkerAnimator}
 */

public class MarkerAnimatorList {
    private HashMap<String, MarkerAnimator> markerAnimatorList = new HashMap<String, MarkerAnimator>();
    private LocationUpdater callback;

    public MarkerAnimatorList(LocationUpdater callback) {
        this.callback = callback;
    }

    public void addAnimator(String actionId) {
        if (markerAnimatorList == null) {
            return;
        }
        // Replaces any animator already stored for this id without cancelling its running
        // animations.
        markerAnimatorList.put(actionId, new MarkerAnimator(actionId, callback));
    }

    public void interpolateLatLng(String actionId, LatLng newPosition, boolean isEnroute) {
        if (markerAnimatorList == null) {
            return;
        }
        if (markerAnimatorList.get(actionId) != null) {
            markerAnimatorList.get(actionId).interpolateLatLng(newPosition, isEnroute);
        }
    }

    public boolean isAnimatorExist(String actionId) {
        return markerAnimatorList != null && markerAnimatorList.get(actionId) != null;
    }

    public void removeAnimator(String actionId) {
        if (markerAnimatorList == null) {
            return;
        }
        // Running animations are cancelled before removal, so they stop sending updates for this
        // marker.
        stopAnimation(actionId);
        markerAnimatorList.remove(actionId);
    }

    /**
     * After this call the map is empty, so every id must be added again before its positions
     * animate.
     */
    public void stopAllAnimation() {
        if (markerAnimatorList == null) {
            return;
        }
        for (MarkerAnimator markerAnimator : markerAnimatorList.values()) {
            markerAnimator.stopAnimation();
        }
        markerAnimatorList.clear();
    }

    public void stopAnimation(String actionId) {
        if (markerAnimatorList == null) {
            return;
        }
        MarkerAnimator markerAnimator = markerAnimatorList.get(actionId);
        if (markerAnimator != null) {
            markerAnimator.stopAnimation();
        }
    }
}
