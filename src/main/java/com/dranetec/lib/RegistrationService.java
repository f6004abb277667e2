package com.dranetec.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dranetec.hyperlog.HyperLog;

/**
 * Started to register a GCM token when the app is set up for GCM rather than Firebase. No GCM
 * client is bundled, so it only records that no token could be had.
 */
public class RegistrationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HyperLog.e("RegistrationService", "No GCM client available: GCM token not registered.");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
