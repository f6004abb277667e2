/*
 * Gives pushes to the app's messaging service and checks what follows through Robolectric shadows
 * of the notification and alarm managers. push builds an intent from key, value pairs and runs a
 * new service instance for each call. reminder picks out the alarm aimed at AlarmReceiver. The
 * first test follows a new-job push through its notification, the job screen, a reminder four
 * minutes later and a clearing alarm one minute after that. The second shows that a push with no
 * data, or with no one signed in, leaves nothing. The third sends each tracking library event type
 * and checks what that library does in response.
 */
package live.com.droiddxb.imcdriver.service;

import static live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest.signInSeedDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.UserParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.preference.AppPreferences;

/**
 * Pushes given to the app's messaging service: a new job's notification opens the job and its
 * reminder rings, then clears it; the tracking library's pushes reach the library.
 */
public class IMCDriverFirebaseMessagingServiceTest extends TestHost {

    /** Hands the push service a message whose data are key, value pairs. */
    private static void push(String... data) {
        // Every push carries "from" set to "sender" along with its data.
        Intent message = new Intent(app(), IMCDriverFirebaseMessagingService.class).putExtra("from", "sender");
        // Reads the arguments two at a time, as key then value. An odd count throws at data[i +
        // 1].
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Each push builds, creates and starts a new service instance.
        Robolectric.buildService(IMCDriverFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The reminder AlarmReceiver gets (the tracking library sets alarms of its own). */
    private static ScheduledAlarm reminder() {
        // Looks at every scheduled alarm and returns the first one whose saved intent names
        // AlarmReceiver as its class. Intents with no component are skipped. When no alarm matches
        // it returns null, which the second test relies on.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The host has no media decoder: every sound plays as one second of silence. */
    @Before
    public void soundsPlay() {
        // MediaInfo takes a duration of 1000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void newJobNotificationOpensTheJobAndItsReminderRingsThenClears() throws Exception {
        signInSeedDriver();
        // Taken before the push so the reminder time can be checked against it.
        long now = System.currentTimeMillis();
        push("data", "{\"Job_id\": 101, \"Title\": \"New job CS/0101\"}");

        Notification notification = notifications().get(0);
        // The channel id is the text of the newJob string resource.
        assertEquals(app().getString(R.string.newJob), notification.getChannelId());
        assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.iphone, 
                manager().getNotificationChannel(notification.getChannelId()).getSound().toString());
        assertEquals("New job CS/0101 / Click to open.", notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
        // as in a fresh process (a dashboard opened by an earlier test sets it): the job screen signs in first
        MyAppController.isDebug = false;
        // The notification's PendingIntent carries the intent the job screen is started with.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        JobDetaildActivity2 job = Robolectric.buildActivity(JobDetaildActivity2.class, open).setup().get();
        TextView name = job.findViewById(R.id.Service_id);
        // The job detail loads after setup, so the service id is polled for.
        waitUntil("job shown", () -> "CS/0101".equals(name.getText().toString()));

        ScheduledAlarm reminder = reminder();
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());
        // The reminder should fire 240 000 ms, which is four minutes, after the push. The 5 000 ms
        // margin covers the time the test itself takes.
        assertTrue(Math.abs(reminder.getTriggerAtMs() - now - 240_000) < 5_000);
        assertEquals(23231, shadowOf(reminder.operation).getRequestCode());
        Intent ring = shadowOf(reminder.operation).getSavedIntent();
        // The reminder carries the pushed Job_id of 101 as its JOB_ID extra.
        assertEquals(AlarmReceiver.class.getName() + " 101", ring.getComponent().getClassName() + " " + ring.getIntExtra("JOB_ID", 0));

        alarms().fireAlarm(reminder);
        // Idling the main looper lets the receiver run. Ringing does not add a second
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        // the ring sets an alarm back to AlarmReceiver that clears the notifications a minute later
        ScheduledAlarm clear = alarms().getScheduledAlarms().stream().filter(alarm -> (app().getPackageName() + ".CLEAR_NOTIFICATIONS")
                .equals(shadowOf(alarm.operation).getSavedIntent().getAction())).findFirst().get();
        // This alarm is measured against elapsedRealtime, not wall time, with 60 000 ms being one
        // minute.
        assertTrue(Math.abs(clear.getTriggerAtMs() - SystemClock.elapsedRealtime() - 60_000) < 5_000);
        alarms().fireAlarm(clear);
        shadowOf(Looper.getMainLooper()).idle();
        // After the clearing alarm runs, no notifications are left.
        assertEquals(0, notifications().size());
    }

    @Test
    public void noNotificationWithoutDataOrSignedInUser() throws Exception {
        // The pushes go in this order: no data while signed out, no data while signed in, a Job_id
        // placed outside "data", and valid data after the session is cleared. None of these may
        // produce a notification or a reminder.
        push();
        signInSeedDriver();
        push();
        push("Job_id", "101");
        new AppPreferences(app()).clearSession();
        push("data", "{\"Job_id\": 101, \"Title\": \"New job CS/0101\"}");

        assertEquals(0, notifications().size());
        assertNull(reminder());
    }

    /** A push of the tracking library, for its user, of the kind given. */
    private static void libraryPush(String eventType) {
        // Marks the push as belonging to the library and addresses it to the library's current
        // user id.
        push("dranetec_sdk_notification", "true", "event_type", eventType, "user_id", DraneTec.getUserId());
    }

    @Test
    public void libraryPushEventsReachTheirHandlers() throws Exception {
        UserPreferencesImpl prefs = UserPreferencesImpl.getInstance(app());
        DraneTec.getOrCreateUser(new UserParams().setUniqueId("driver-1"), null);
        // Creating the user leads to a control config being fetched; the test waits until its id
        // is stored.
        waitUntil("SDK config", () -> prefs.getSDKControlConfigId() != null);

        libraryPush("test_notification");
        // The library shows its test notification under id 111111, with text formatted from the
        // user id.
        assertEquals(app().getString(R.string.test_notification_message, DraneTec.getUserId()),
                shadowOf(manager()).getNotification(111111).extras.getString(Notification.EXTRA_TEXT));

        libraryPush("user.push_logs");
        waitUntil("logs", () -> TRACKING.logLines().stream().anyMatch(l -> l.contains("Notification Generated")));
        // The current line count is the baseline that the next two pushes must go past.
        int lines = TRACKING.logLines().size();
        libraryPush("test_notification");
        libraryPush("PUSH_LOGS");
        waitUntil("more logs", () -> TRACKING.logLines().size() > lines);

        DraneTec.createAction(new ActionParamsBuilder().setType("visit").build(), null);
        // The created action is stored as pending.
        waitUntil("action pending", () -> prefs.getPendingActions().size() == 1);
        // Removing the action empties the pending list locally. The action_update push that
        // follows must fetch the pending action back from the server.
        DraneTec.removeActions(Collections.singletonList(prefs.getPendingActions().get(0).getId()));
        libraryPush("action_update");
        waitUntil("pending actions fetched", () -> prefs.getPendingActions().size() == 1);

        // Reflection reads a private static map. server.state is removed first, so the assertion
        // shows the push set it.
        Field fact = SDKControlsManager.class.getDeclaredField("transmissionFact");
        fact.setAccessible(true);
        ((Map<?, ?>) fact.get(null)).remove("server.state");
        libraryPush("user.consumption_started");
        assertEquals("consumption", ((Map<?, ?>) fact.get(null)).get("server.state"));

        // With auto tracking switched on at the tracking server, the config-changed push should
        // lead to a new config id being fetched.
        TRACKING.setAutoTracking(true);
        libraryPush("sdk_config.changed");
        waitUntil("new SDK config", () -> "sdk-config-2".equals(prefs.getSDKControlConfigId()));

        Predicate<JsonObject> pushed = h -> h.get("reason").getAsString().equals("push_notification");
        // None of the heartbeats have reason push_notification before the push, so the one found
        // afterwards is caused by the empty event type.
        assertTrue(TRACKING.heartbeats().stream().noneMatch(pushed));
        libraryPush("");
        waitUntil("heartbeat", () -> TRACKING.heartbeats().stream().anyMatch(pushed));
    }
}
