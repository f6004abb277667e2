package com.dranetec.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the device has booted during a tracking session: restores the session.
 */
public class BootReceiverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DraneTecImpl.getInstance().coreManager.initTrackingSession();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
