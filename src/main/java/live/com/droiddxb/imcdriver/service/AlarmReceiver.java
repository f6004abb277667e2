/*
 * Handles two kinds of broadcast. One carries the package-qualified CLEAR_NOTIFICATIONS action and
 * cancels every notification this app has posted. Any other plays the bundled raw ringtone and
 * schedules that clear action to arrive one minute later. The messaging service sends the second
 * kind four minutes after it shows a job notification, so the alert rings again and is later
 * removed.
 */
package live.com.droiddxb.imcdriver.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import live.com.droiddxb.imcdriver.R;

public class AlarmReceiver extends BroadcastReceiver {

    int jobId;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action is built from the package name so it matches the intent this receiver creates
        // for itself below. The early return keeps the clear broadcast from ringing as well.
        if ((context.getPackageName() + ".CLEAR_NOTIFICATIONS").equals(intent.getAction())) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
            return;
        }
        Log.e("ALARM CALLED","ALARM CALLED");
        // JOB_ID defaults to 0 when the extra is absent, and the value is only logged.
        jobId= intent.getIntExtra("JOB_ID",0);

        Log.e("ALARM CALLED 2",Integer.toString(jobId));

        try {
            Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.iphone);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();

            // Clear all notifications one minute after the alarm rang
            Intent clearIntent = new Intent(context, AlarmReceiver.class).setAction(context.getPackageName() + ".CLEAR_NOTIFICATIONS");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new alarm
            // replaces the pending clear rather than adding another.
            PendingIntent pendingClear = PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // ELAPSED_REALTIME_WAKEUP counts from boot, so the 60000 ms delay ignores
                // wall-clock changes and still wakes the device.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, pendingClear);
            }


        } catch (Exception e) {
            // A failure in playing or scheduling is only printed, and the broadcast still
            // completes.
            e.printStackTrace();
        }

    }
}
