/*
 * Reacts to one geofencing event per start: an entry transition is passed to the core manager,
 * other transitions are ignored, and an event that is missing or has an error is only logged.
 */
package com.dranetec.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dranetec.hyperlog.HyperLog;

/**
 * Started by the geofence around an action's expected place: entering it means the user has
 * arrived.
 */
public class GeofenceTransitionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GeofencingEvent event = intent != null ? GeofencingEvent.fromIntent(intent) : null;
        if (event == null || event.hasError()) {
            HyperLog.e("GeofenceTransitionService", "Geofence event without a transition");
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            DraneTecImpl.getInstance().coreManager.onActionExpectedPlaceGeofenceTriggered();
        }
        // stopSelf(startId) stops the service only if no newer start is pending, and
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
