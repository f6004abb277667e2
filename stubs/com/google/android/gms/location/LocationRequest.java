// Stand-in for Google Play services' LocationRequest: keeps the values the fused stand-in reads.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval = 600000;
    float smallestDisplacement;
    int numUpdates = Integer.MAX_VALUE;
    /** elapsedRealtime at which the request ends; the duration starts when it is set. */
    long expireAt = Long.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Locations come from the host's GPS provider, so priority and interval have no effect. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        long now = SystemClock.elapsedRealtime();
        this.expireAt = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + millis;
        return this;
    }

    /** An elapsedRealtime at which the request ends. */
    public LocationRequest setExpirationTime(long millis) {
        this.expireAt = millis;
        return this;
    }
}
