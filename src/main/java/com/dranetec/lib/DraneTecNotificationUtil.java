/*
 * Routes push-notification event codes to matching core manager calls and, for the test code,
 * builds and posts a local notification. processNotificationEvent is the only non-private entry,
 * and only the test code reaches showTestNotification. That method catches its own failures, so a
 * notification error never reaches the router.
 */
package com.dranetec.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;

class DraneTecNotificationUtil {

    private static final String TAG = "DraneTecNotificationUtil";
    /**
     * A fixed ID means a repeated test notification replaces the one already shown instead of
     * adding another.
     */
    private static final int HT_TEST_NOTIFICATION_ID = 111111;

    static void processNotificationEvent(final Context context, String merchant_id, String event_code) {
        // Null or empty codes are normalized first because switching on a null String throws
        // NullPointerException; the normalized value matches no case and reaches the heartbeat
        // default.
        String eventCode = HTTextUtils.isEmpty(event_code)?"":event_code;
        switch (eventCode) {
            case "test_notification":
                showTestNotification(context, merchant_id);
                break;
            // Both spellings of the log-push event lead to the same call.
            case "user.push_logs":
            case "PUSH_LOGS":
                DraneTecImpl.getInstance().coreManager.pushDeviceLogs();
                break;
            case "user.consumption_started":
                DraneTecImpl.getInstance().coreManager.onUserConsumptionStarted();
                break;
            case "sdk_config.changed":
                DraneTecImpl.getInstance().coreManager.getSDKControlConfig();
                break;
            case "action_update":
                DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                break;
            default:
                // Any unrecognized code, including a missing one, still triggers a heartbeat
                // labeled as coming from a push notification.
                DraneTecImpl.getInstance().coreManager.sendHeartbeat("push_notification");
        }
    }


    private static void showTestNotification(Context context, String merchant_id) {
        try {
            // From Android 8.0 a notification must name an existing channel, so the channel is
            // created first; recreating one with the same values does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.dranetec.test", "DraneTecTest", NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            }
            // This channel ID must equal the one created above, or the notification is not shown
            // on Android 8.0 and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dranetec.test");
            String title = context.getString(R.string.application_name);
            String message = context.getString(R.string.test_notification_message, merchant_id);
            // Uses the app's own icon as the small icon; getApplicationInfo can throw
            // NameNotFoundException, which the catch below handles.
            int icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);

            builder.setStyle(bigTextStyle)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(HT_TEST_NOTIFICATION_ID, builder.build());
            HyperLog.i(TAG, "Notification Generated for user id: "+merchant_id);
        } catch (Exception e) {
            // Errors are printed and logged but not rethrown, so the caller continues as if the
            // notification had been shown.
            e.printStackTrace();
            HyperLog.exception(TAG, e);
        }
    }
}
