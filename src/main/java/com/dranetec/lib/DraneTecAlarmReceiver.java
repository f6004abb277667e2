/*
 * Routes the SDK's own alarm broadcasts, told apart by intent action, to the matching call on the
 * shared core manager. Every intent, matched or not, then goes to the broadcast listener when one
 * is set.
 */
package com.dranetec.lib;

import android.content.Context;
import android.content.Intent;

import com.dranetec.hyperlog.HyperLog;

public class DraneTecAlarmReceiver extends BaseBroadcastReceiver {

    private static final String TAG = "DraneTecAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base receiver's handling runs before any action is matched.
        super.onReceive(context, intent);
        if (intent != null
                && "com.dranetec:SDKControlsTTLAlarm".equals(intent.getAction())) {
            HyperLog.i(TAG, "Alarm Invoked for SDK Controls Expire");
            DraneTecImpl.getInstance().coreManager.onBatchDurationTTLExpired();

        } else if (intent != null
                && "com.dranetec:StartServiceAlarm".equals(intent.getAction())) {
            HyperLog.i(TAG, "Alarm Invoked for Start Service");
            DraneTecImpl.getInstance().coreManager.setStartServiceAlarm();

        } else if (intent != null && "com.dranetec.CheckPendingActionAlarm".equals(intent.getAction())) {
            HyperLog.i(TAG, "Alarm Invoked for Check Pending Actions");
            DraneTecImpl.getInstance().coreManager.checkForPendingActions();

        }
        // This also runs for unmatched and null intents, so the listener can receive null.
        if (broadcastIntentListener != null)
            broadcastIntentListener.onBroadcastReceived(intent);
    }
}
