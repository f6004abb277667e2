/*
 * Broadcast receiver for a dismissed notification: it clears the static DraneTecService instance,
 * runs the base handling, then tells the inherited listener with a null intent rather than the
 * received one.
 */
package com.dranetec.lib.internal.transmitter;

import android.content.Context;
import android.content.Intent;

import com.dranetec.lib.BaseBroadcastReceiver;
import com.dranetec.lib.DraneTecService;

public class NotificationDismissedReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared before super.onReceive so the base handling already sees no service instance.
        if (DraneTecService.draneTecService != null) {
            DraneTecService.draneTecService = null;
        }
        super.onReceive(context, intent);
        if (broadcastIntentListener != null) {
            broadcastIntentListener.onBroadcastReceived(null);
        }
    }
}
