/*
 * Turns each activity transition in an incoming result into a UserActivity with confidence 100 and
 * its transition type, and passes it to the session's detector. Intents without a transition
 * result are ignored.
 */
package com.dranetec.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.dranetec.lib.activity.ActivityDetector;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

/**
 * Receives the activity transitions the device detects and hands them to the activity detector
 * of the tracking session.
 */
public class ActivityTransitionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ActivityTransitionResult.hasResult(intent)) {
            CoreManager coreManager = DraneTecImpl.getInstance().coreManager;
            for (ActivityTransitionEvent event : ActivityTransitionResult.extractResult(intent).getTransitionEvents()) {
                // instanceof is false for null, so this also skips events when no detector is set,
                // as well as when the detector is of another type.
                if (coreManager.activityDetector instanceof ActivityDetector)
                    ((ActivityDetector) coreManager.activityDetector).onActivityTransition(
                            new UserActivity(event.getActivityType(), 100, event.getTransitionType()));
            }
        }
        // The service stops after each start and, being START_NOT_STICKY, is not restarted by the
        // system.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
