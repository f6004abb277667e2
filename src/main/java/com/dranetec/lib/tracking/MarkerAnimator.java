/*
 * Animates one map marker, identified by an action id, toward each newly reported position and,
 * while navigating, toward the bearing of travel. The first position goes straight to the
 * LocationUpdater. Later positions run the position animator from the last position over 5000 ms,
 * and the rotation animator from the last bearing. The updater is held weakly, and once it has
 * been collected, updates are dropped.
 */
package com.dranetec.lib.tracking;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.consumer.view.MarkerAnimation;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;

import java.lang.ref.WeakReference;

/**
 * Class to animate marker change in location and bearing
 */

public class MarkerAnimator {

    /**
     * Duration in milliseconds passed for each position animation.
     */
    public static final int NAVIGATION_INTERVAL = 5000;

    String actionId;
    private WeakReference<LocationUpdater> callback;
    private LatLng lastPosition;
    private ValueAnimator rotationValueAnimator;
    private ValueAnimator latLngValueAnimator;
    /**
     * Last bearing applied, in degrees. It starts at 0, so the first rotation turns from north.
     */
    private float lastRotation = 0f;

    public MarkerAnimator(String actionId, LocationUpdater callback) {
        this.actionId = actionId;
        this.callback = new WeakReference<>(callback);
        // Both animators are created once and reused for every update, and stopAnimation cancels
        // them.
        this.latLngValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        this.rotationValueAnimator = ValueAnimator.ofFloat(0f, 1f);
    }

    public String getActionId() {
        return actionId;
    }


    public ValueAnimator getLatLngValueAnimator() {
        return latLngValueAnimator;
    }


    public ValueAnimator getRotationValueAnimator() {
        return rotationValueAnimator;
    }

    public void interpolateLatLng(final LatLng newPosition, boolean isNavigating) {
        if (callback != null) {
            if (callback.get() == null) {
                return;
            }
            // With no previous position there is nothing to animate from, so the marker jumps to
            // the first one.
            if (lastPosition == null) {
                callback.get().updateLocation(actionId, newPosition);
            } else {

                // The marker rotates only while navigating and only when it has moved, because two
                // equal points give no direction of travel.
                if (!newPosition.equals(lastPosition) && isNavigating) {
                    float bearing = HTMapUtils.bearingBetweenLatLngs(lastPosition, newPosition);
                    if (lastRotation != bearing) {
                        MarkerAnimation.interpolateRotation(actionId, rotationValueAnimator, lastRotation, bearing, callback);
                    }
                    if (lastRotation != bearing) {
                        lastRotation = bearing;
                    }
                }
                // This runs even when the position is unchanged, animating from a point to itself.
                MarkerAnimation.interpolateLatLng(actionId, latLngValueAnimator, lastPosition, newPosition, NAVIGATION_INTERVAL, callback);
            }
            // Example: after updates A then B, lastPosition is B, so the next update animates from
            // B.
            if (!newPosition.equals(lastPosition)) {
                lastPosition = newPosition;
            }
        }
    }

    public void stopAnimation() {
        latLngValueAnimator.cancel();
        rotationValueAnimator.cancel();
    }
}
