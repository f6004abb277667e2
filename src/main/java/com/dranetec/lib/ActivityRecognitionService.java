package com.dranetec.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

/**
 * Receives the most probable activity from activity recognition updates and confirms it to the
 * activity detector of the tracking session.
 */
public class ActivityRecognitionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CoreManager coreManager = DraneTecImpl.getInstance().coreManager;
        if (ActivityRecognitionResult.hasResult(intent) && coreManager.activityDetector != null) {
            coreManager.activityDetector.onActivityConfirmation(new UserActivity(
                    ActivityRecognitionResult.extractResult(intent).getMostProbableActivity()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
