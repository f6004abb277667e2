// Stand-in for Google Play services' GeofencingEvent: read from the intent the geofencing
// stand-in sends.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class GeofencingEvent {
    private static final String TRANSITION = "gms.geofence.transition";
    private static final String REQUEST_ID = "gms.geofence.request_id";
    private static final String LOCATION = "gms.geofence.location";

    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences, Location location) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = location;
    }

    static void put(Intent intent, int transition, String requestId, Location location) {
        intent.putExtra(TRANSITION, transition);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(LOCATION, location);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        String requestId = intent.getStringExtra(REQUEST_ID);
        List<Geofence> geofences = requestId == null ? Collections.<Geofence>emptyList()
                : Collections.singletonList(new Geofence(requestId, 0, 0, 0, 0, Long.MAX_VALUE));
        return new GeofencingEvent(intent.getIntExtra(TRANSITION, -1), geofences,
                (Location) intent.getParcelableExtra(LOCATION));
    }

    /** True when the intent carries no geofence transition. */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
