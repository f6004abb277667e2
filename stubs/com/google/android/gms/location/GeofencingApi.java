// Stand-in for Google Play services' geofencing: watches the host's LocationManager (GPS
// provider) and sends each geofence's PendingIntent, with a GeofencingEvent in it, when a location
// enters or leaves its circle.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class here, where Play services has an interface; locations come only from the host's GPS
 * provider, no location permission is checked and there is no limit of 100 geofences per app.
 */
public final class GeofencingApi implements android.location.LocationListener {
    private final List<Fence> fences = new ArrayList<>();
    private Context context;
    private LocationManager manager;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client,
            GeofencingRequest request, PendingIntent pendingIntent) {
        if (request == null || pendingIntent == null) {
            throw new IllegalArgumentException("GeofencingRequest and PendingIntent can't be null");
        }
        watch(client.getContext());
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        for (Geofence geofence : request.geofences) {
            removeWhere(null, geofence.requestId);
            Fence fence = new Fence(geofence, pendingIntent, request.initialTrigger);
            fences.add(fence);
            if (last != null) {
                fence.check(last);
            }
        }
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client,
                                                             PendingIntent pendingIntent) {
        removeWhere(pendingIntent, null);
        return new PendingResult<>(new Status(0, null));
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        for (Fence fence : new ArrayList<>(fences)) {
            fence.check(location);
        }
    }

    /** Listens to the given host once; fences of an earlier host (another application) are dropped. */
    private void watch(Context context) {
        LocationManager current = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (current == manager) {
            return;
        }
        if (manager != null) {
            manager.removeUpdates(this);
        }
        fences.clear();
        this.context = context;
        manager = current;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    private void removeWhere(PendingIntent pendingIntent, String requestId) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            if (fence.pendingIntent.equals(pendingIntent) || fence.geofence.requestId.equals(requestId)) {
                it.remove();
            }
        }
    }

    private final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        /** null until the first location is seen. */
        Boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }

        void check(Location location) {
            if (SystemClock.elapsedRealtime() > geofence.expireAt) {
                fences.remove(this);
                return;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            boolean now = distance[0] <= geofence.radius;
            boolean first = inside == null;
            boolean changed = first || inside != now;
            inside = now;
            int transition = now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            // INITIAL_TRIGGER_DWELL is never acted on, so no dwell notice is ever sent, unlike
            // Play services.
            int initial = now ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
            if (!changed || (geofence.transitionTypes & transition) == 0
                    || (first && (initialTrigger & initial) == 0)) {
                return;
            }
            Intent event = new Intent();
            // The event holds only the transition, without the triggering geofences and location
            // that the Play services event carries.
            GeofencingEvent.put(event, transition);
            try {
                pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                fences.remove(this);
            }
        }
    }
}
