// Stand-in for Google Play services' fused location provider: each request is handed on to the
// host's android.location.LocationManager (GPS provider), so a location the host reports reaches
// the caller's LocationListener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, where Play services has an interface, and locations come only from the host's GPS
 * provider, whereas the fused provider also draws on network and other sources.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, Forward> forwards = new HashMap<>();

    /** Delivers on the calling thread's looper, like the real call. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        Looper looper = Looper.myLooper();
        return requestLocationUpdates(client, request, listener,
                looper != null ? looper : Looper.getMainLooper());
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, LocationListener listener, Looper looper) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Forward forward = new Forward(manager, request, listener);
        forwards.put(listener, forward);
        // The request's fastestInterval is passed on as minTime and its interval is ignored,
        // whereas the Play services provider aims at the interval and uses fastestInterval only as
        // a cap on faster delivery.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval,
                request.smallestDisplacement, forward, looper);
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
                                                                   LocationListener listener) {
        Forward forward = forwards.remove(listener);
        if (forward != null) {
            forward.manager.removeUpdates(forward);
        }
        return new PendingResult<>(new Status(0, null));
    }

    /** Passes host locations on until the request's update count or expiry is reached. */
    private final class Forward implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener listener;
        final long expireAt;
        int left;

        Forward(LocationManager manager, LocationRequest request, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
            this.expireAt = request.expireAt;
            this.left = request.numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            boolean expired = SystemClock.elapsedRealtime() > expireAt;
            if (expired || --left <= 0) {
                synchronized (FusedLocationProviderApi.this) {
                    if (forwards.get(listener) == this) {
                        forwards.remove(listener);
                    }
                }
                manager.removeUpdates(this);
            }
            if (!expired) {
                listener.onLocationChanged(location);
            }
        }
    }
}
