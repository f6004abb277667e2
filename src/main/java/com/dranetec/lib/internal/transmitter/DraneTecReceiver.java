/*
 * Broadcast receiver that lets the base class handle each intent first, then passes that same
 * intent to the inherited listener when one is registered.
 */
package com.dranetec.lib.internal.transmitter;

import android.content.Context;
import android.content.Intent;

import com.dranetec.lib.BaseBroadcastReceiver;

public class DraneTecReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (broadcastIntentListener != null) {
            broadcastIntentListener.onBroadcastReceived(intent);
        }
    }
}
