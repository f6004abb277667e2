/*
 * Turns incoming Firebase data messages into job alerts for a user whose type is stored.
 * onMessageReceived first lets the tracking library claim the message, then parses the payload and
 * stores Job_id in the jobId field. It then calls showJobNotification, which builds an ongoing
 * high-priority notification that opens the job detail screen. On O and later that method also
 * creates the channel, and it plays the bundled ringtone once directly and schedules AlarmReceiver
 * to ring again after 240 seconds. jobId is shared state read by scheduleAlarm, so it must be set
 * before showJobNotification runs.
 */
package live.com.droiddxb.imcdriver.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Random;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;

import org.json.JSONObject;

public class IMCDriverFirebaseMessagingService extends FirebaseMessagingService {
    private int jobId;

    /**
     * nextInt(8999) gives 0..8998, so the result lies in 1000..9998. It serves as request code and
     * notification id, and two equal draws replace each other.
     */
    private int randomId() {
        Random random = new Random();
        return random.nextInt(9999 - 1000) + 1000;
    }

    private void showJobNotification(int id, String jobTitle, String title) {
        Intent intent = new Intent(this, JobDetaildActivity2.class);
        intent.putExtra("JOB_ID", id);
        intent.putExtra("FROM_PUSH", true);
        // NEW_TASK with CLEAR_TASK makes a tap open the detail screen as the only activity in a
        // fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Flags 0 plus a random request code usually gives each notification its own
        // PendingIntent, so a later job does not overwrite this one's JOB_ID extra.
        PendingIntent pending = PendingIntent.getActivity(this, randomId(), intent, 0);
        NotificationCompat.Builder builder;
        // On O and later the builder is bound to the channel id taken from the newJob string, the
        // same id the channel is created with below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.newJob));
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        builder.setContentTitle(jobTitle);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        builder.setContentText(title);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(pending);

        Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.iphone);
        builder.setSound(notification);
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        // Being ongoing and not auto-cancelled, the notification cannot be swiped away. It stays
        // until cancelled, for example by AlarmReceiver's clear-all broadcast.
        builder.setOngoing(true);

        Notification mNotification = builder.build();
        Log.d("ARARM SOUND PATH", notification.toString());
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the jobId field set by onMessageReceived before this method was called.
        scheduleAlarm();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            assert mNotifyMgr != null;
            // The channel is created on every alert. For an existing id Android keeps the sound
            // and vibration settings from the first creation.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.newJob), getString(R.string.newJob), NotificationManager.IMPORTANCE_HIGH);
            configureChannel(notificationChannel, notification);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        if (mNotifyMgr != null) {
            // Plays the ringtone directly, in addition to any sound the notification itself makes.
            playSound();
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            mNotifyMgr.notify(randomId(), builder.build());
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void configureChannel(NotificationChannel notificationChannel, Uri sound) {
        // On O and later the channel's sound and vibration settings take effect rather than the
        // builder's setSound and setVibrate.
        notificationChannel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.enableVibration(true);
        long[] vibrate = {1000, 1000, 1000, 1000, 1000};
        notificationChannel.setVibrationPattern(vibrate);
    }

    private void playSound() {
        try {

            Uri notification = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.iphone);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // The tracking library's own messages go to it.
            if (DraneTec.handleNotification(getApplicationContext(), remoteMessage.getData()))
                return;

            Log.e("FirebaseService", "From: " + remoteMessage.getFrom());
            if (remoteMessage.getNotification() != null) {
                Log.e("body", String.valueOf(remoteMessage.getNotification().getBody()));
            }
            if (remoteMessage.getData().size() > 0) {
                Log.e("FirebaseService", "Message data payload: " + remoteMessage.getData().toString());

                // The data map's toString is parsed as JSON and its nested "data" object is taken.
                // When that key is missing the next line throws, so the catch below ends the call
                // with no notification.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().toString());
                jsonObject = jsonObject.optJSONObject("data");
                Log.e("jsonObject=>", jsonObject.toString());

                // A missing or non-numeric Job_id gives 0.
                jobId = jsonObject.optInt("Job_id");

                // A stored user type gates alerts, so messages that arrive while none is stored
                // are dropped.
                if (new AppPreferences(getApplicationContext()).getUserType() != null) {
                    showJobNotification(jobId, jsonObject.optString("Title"), "Click to open.");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void scheduleAlarm() {
        Calendar calendar = Calendar.getInstance();
        // The alarm time is 240 s, that is four minutes, ahead in wall-clock time, used with
        // RTC_WAKEUP below.
        calendar.add(Calendar.SECOND, 240);
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("JOB_ID", jobId);
        // The fixed request code 23231 with FLAG_UPDATE_CURRENT keeps a single re-ring alarm. A
        // newer job replaces the earlier alarm along with its JOB_ID.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 23231, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        assert am != null;
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

}
