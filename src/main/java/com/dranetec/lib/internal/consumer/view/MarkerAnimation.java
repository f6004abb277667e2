/*
 * Animates a Google Maps marker's anchor, position and heading with Android ValueAnimator objects.
 * Anchor changes get a new 300 ms decelerating animator that writes each frame straight to the
 * marker. Position and rotation reuse a caller-supplied animator: it is ended and cleared, then
 * reconfigured to run a 0 to 1 fraction. Each frame of those two is passed to a LocationUpdater
 * held by weak reference, keyed by actionId.
 */
package com.dranetec.lib.internal.consumer.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import java.lang.ref.WeakReference;

public class MarkerAnimation {

    /**
     * One shared stateless interpolator serves every position animation.
     */
    private static LatLngInterpolator latLngInterpolator = new LatLngInterpolator();

    public static void interpolateAnchor(final Marker marker, float[] startAnchor,
                                         float[] endAnchor, final boolean isRealInfoWindow) {
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<float[]>() {
            @Override
            public float[] evaluate(float fraction, float[] startAnchor, float[] endAnchor) {
                // Blends x and y separately: from {0.5, 1} to {0.5, 0} at fraction 0.5 gives {0.5,
                // 0.5}.
                return new float[]{(startAnchor[0] + (endAnchor[0]-startAnchor[0])*fraction),
                        (startAnchor[1] + (endAnchor[1]-startAnchor[1])*fraction)};
            }
        }, startAnchor, endAnchor);

        animator.setDuration(300L);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float[] values = (float[]) valueAnimator.getAnimatedValue();
                // The flag picks the target for every frame: the info-window anchor or the icon
                // anchor.
                if (isRealInfoWindow) {
                    marker.setInfoWindowAnchor(values[0], values[1]);
                } else {
                    marker.setAnchor(values[0], values[1]);
                }

            }
        });
        animator.start();
    }

    public static void interpolateLatLng(final String actionId, ValueAnimator valueAnimator,
                                         final LatLng lastPosition, final LatLng newPosition, long duration, final WeakReference<LocationUpdater> callback) {
        // Records each frame's point, but interpolation always restarts from lastPosition, not
        // from this value.
        final LatLng[] prevLatLng = {lastPosition};
        // end() jumps a running animation to its final value, so the previous move reaches its
        // target before its listeners are removed.
        valueAnimator.end();
        ValueAnimator mapAnimator = valueAnimator;
        mapAnimator.removeAllUpdateListeners();
        // Only the fraction is animated; the actual points come from the interpolator.
        mapAnimator.setFloatValues(0f, 1f);
        mapAnimator.setDuration(duration);
        mapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                LatLng newLatLng = latLngInterpolator.interpolate(valueAnimator.getAnimatedFraction(), lastPosition, newPosition);
                // Skips the frame when no updater was given or it has been garbage collected.
                if(callback != null && callback.get() != null) {
                    callback.get().updateLocation(actionId, newLatLng);
                }
                prevLatLng[0] = newLatLng;
            }
        });
        mapAnimator.start();
    }

    public static void interpolateRotation(final String actionId, ValueAnimator valueAnimator, final float currectRotation, final float rotation, final WeakReference<LocationUpdater> callback) {
        valueAnimator.end();
        ValueAnimator mapAnimator = valueAnimator;
        mapAnimator.removeAllUpdateListeners();
        mapAnimator.setFloatValues(0f, 1f);
        mapAnimator.setDuration(Constants.MARKER_ROTATION_DURATION);
        mapAnimator.setInterpolator(new LinearInterpolator());
        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Linear timing, so the fraction equals elapsed time over the rotation duration.
                float v1 = valueAnimator.getAnimatedFraction();
                // Blends from currectRotation to rotation over 1500 ms the shorter way round: 0 to
                // 90 at fraction 0.5 gives 45.
                float diff = ((rotation - currectRotation) % 360 + 540) % 360 - 180;
                float currentRotationTemp = currectRotation + diff * v1;
                // Lifts values below -180 by a full turn: start -170 with diff -30 at fraction 1
                // gives -200, reported as 160.
                if (-currentRotationTemp > 180) {
                    currentRotationTemp = currentRotationTemp + 360;
                }
                if(callback != null && callback.get() != null) {
                    callback.get().onRotationChanged(actionId, currentRotationTemp);
                }
            }
        });
        mapAnimator.start();
    }
}
