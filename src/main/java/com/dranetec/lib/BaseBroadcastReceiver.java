package com.dranetec.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.listeners.BroadcastIntentListener;

/**
 * Base of the SDK's receivers. Each subclass hands what it receives on to the listener the SDK
 * sets when it is initialized.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "BaseBroadcastReceiver";

    protected static BroadcastIntentListener broadcastIntentListener;

    static void setBroadcastIntentListener(BroadcastIntentListener listener) {
        broadcastIntentListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HyperLog.i(TAG, "onReceive: " + (intent != null ? intent.getAction() : null));
    }
}
