/*
 * Callback contract that hands a received broadcast Intent to its implementer.
 */
package com.dranetec.lib.listeners;

import android.content.Intent;

public interface BroadcastIntentListener {

    void onBroadcastReceived(Intent intent);
}
