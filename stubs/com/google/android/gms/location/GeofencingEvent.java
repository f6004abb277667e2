// Stand-in for Google Play services' GeofencingEvent: read from the intent the geofencing
// stand-in sends.
package com.google.android.gms.location;

import android.content.Intent;

public final class GeofencingEvent {
    private static final String TRANSITION = "gms.geofence.transition";

    private final int transition;

    private GeofencingEvent(int transition) {
        this.transition = transition;
    }

    static void put(Intent intent, int transition) {
        intent.putExtra(TRANSITION, transition);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(TRANSITION, -1));
    }

    /** True when the intent carries no geofence transition. */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
