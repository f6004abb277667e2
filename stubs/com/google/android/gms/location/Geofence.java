// Stand-in for Google Play services' Geofence: a circular region with the transitions to report.
package com.google.android.gms.location;

import android.os.SystemClock;

/**
 * A class here, where Play services has an interface, and neither GEOFENCE_TRANSITION_DWELL nor
 * NEVER_EXPIRE is defined.
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final long expireAt;

    Geofence(String requestId, double latitude, double longitude, float radius,
             int transitionTypes, long expireAt) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expireAt = expireAt;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        /**
         * Defaults to never expiring, whereas the Play services builder rejects a geofence whose
         * expiration duration was never set.
         */
        private long expireAt = Long.MAX_VALUE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** The stand-in checks each location at once, so responsiveness has no effect. */
        public Builder setNotificationResponsiveness(int millis) {
            return this;
        }

        /** A negative duration never expires. */
        public Builder setExpirationDuration(long millis) {
            long now = SystemClock.elapsedRealtime();
            expireAt = millis < 0 || millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + millis;
            return this;
        }

        public Geofence build() {
            if (requestId == null || radius <= 0 || transitionTypes == 0) {
                throw new IllegalArgumentException("Geofence needs a request id, a region and transition types");
            }
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, expireAt);
        }
    }
}
