/*
 * Drives the library's broadcast receivers, geofence service, alarms and one server rule the way
 * the system would. It then checks what reached the tracking server or the library's tracking
 * state. Each tracking test starts through trackingUser, sends a system broadcast or fires an
 * alarm, and runs whichever service the library started in response via runStarted. Results are
 * read from the events the test server stored, mostly through unknownReason and uploadedLocations.
 * The checks wait because posting happens on the main looper.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.ExpressionParser;
import com.dranetec.lib.models.Action;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The library's background parts, reached as the system reaches them while a caller app tracks:
 * the expected place's geofence, boot, power-off, location settings and alarms.
 */
public class TrackingBackgroundTest extends TrackingTestBase {

    /** The reason of the last unknown activity the server was told of, or null. */
    private static String unknownReason() {
        String reason = null;
        for (JsonObject event : TRACKING.events()) {
            JsonObject activity = event.getAsJsonObject("activity");
            // The loop doesn't stop at a match, so the last one wins. activity is only read on
            // activity.started events, so events with no activity object are skipped.
            if (event.get("type").getAsString().equals("activity.started") && activity.has("unknown_reason"))
                reason = activity.get("unknown_reason").getAsString();
        }
        return reason;
    }

    @Test
    public void enteringExpectedPlaceIsArrivalWhichPostsEventsByServerRule() {
        // Server rule that makes the library post its events once the action's state is arrived;
        // the final wait relies on that post.
        TRACKING.flushWhen("eq,action.state,arrived");
        grantLocation();
        trackingUser();
        runStarted(DraneTecService.class);

        // This fix is about 0.0076° of latitude (some 850 m) north of the pickup at 25.1972,
        // 55.2744, and no geofence service is started for it.
        fix(25.2048, 55.2708);
        assertNull(runStarted(GeofenceTransitionService.class));
        // This fix is about 0.0003° and 0.0004° off the pickup, some 50 m away. Entering the
        // expected place starts the geofence service, and running it marks the arrival.
        fix(25.1975, 55.2740);
        assertNotNull(runStarted(GeofenceTransitionService.class));

        waitUntil("locations posted on arrival", () -> uploadedLocations().size() == 2);
    }

    @Test
    public void serverRuleComparesAtOrBelowAValue() {
        new SDKControlsManager(app(), UserPreferencesImpl.getInstance(app()));
        Expression rule = ExpressionParser.fromString("lte,health.power.battery,20");
        // lte holds at the bound itself: 20 passes, 21 fails.
        assertTrue(rule.interpret(Collections.singletonMap("health.power.battery", 20)));
        assertFalse(rule.interpret(Collections.singletonMap("health.power.battery", 21)));
    }

    @Test
    public void bootRestartsTrackingSession() {
        grantLocation();
        trackingUser();
        // Clears the services started so far, so runStarted below only sees what the boot
        // broadcast caused.
        shadowOf(app()).clearStartedServices();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Polled because the broadcast reaches the receiver on the looper before its service is
        // started.
        waitUntil("boot service", () -> runStarted(BootReceiverService.class) != null);

        // A restarted session reports a heartbeat with reason app_launched, and it starts
        // DraneTecService again.
        waitUntil("heartbeat", () -> TRACKING.heartbeats().stream()
                .anyMatch(h -> h.get("reason").getAsString().equals("app_launched")));
        assertNotNull(runStarted(DraneTecService.class));
        assertTrue(DraneTec.isTracking());
    }

    @Test
    public void powerOffEndsActivityAsDeviceOffAndStopsService() {
        grantLocation();
        trackingUser();
        DraneTecService service = runStarted(DraneTecService.class);

        // On shutdown the open activity ends with an unknown activity whose reason is device_off,
        // and the service stops itself.
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));

        waitUntil("device_off", () -> "device_off".equals(unknownReason()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void locationTurnedOffPostsEventsAndTurnedOnStartsServiceAgain() {
        grantLocation();
        trackingUser();
        runStarted(DraneTecService.class);
        fix(25.2048, 55.2708);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

        // Location being off reaches the library only through the providers-changed broadcast. The
        // pending fix is then posted and an unknown activity with reason location_disabled is
        // started.
        shadowOf(manager).setLocationEnabled(false);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitUntil("location posted", () -> uploadedLocations().size() == 1);
        waitUntil("location_disabled", () -> "location_disabled".equals(unknownReason()));
        // Cleared so the final check sees a start caused by turning location back on, not the
        // earlier one.
        shadowOf(app()).clearStartedServices();
        shadowOf(manager).setLocationEnabled(true);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        waitUntil("service started", () -> runStarted(DraneTecService.class) != null);
    }

    @Test
    public void pendingActionsAlarmStopsTrackingWhenServerHasNone() {
        grantLocation();
        Action action = trackingUser();
        // Completes the action only on the test server, so the alarm's check finds no pending
        // action while the library still holds one.
        TRACKING.action(action.getId()).addProperty("status", "completed");

        firePendingActionsAlarm();

        waitUntil("tracking stopped", () -> !DraneTec.isTracking());
        waitUntil("tracking.ended", () -> hasEvent("tracking.ended"));
    }

    @Test
    public void trackingPausedWhilePendingActionsAlarmFiresComesBackOnResume() {
        grantLocation();
        trackingUser();
        DraneTec.pauseTracking();
        firePendingActionsAlarm();
        // Because this call returns only after the alarm's own request is answered, the alarm's
        // outcome is settled before resuming.
        call("pending actions", DraneTec::getPendingActions).value(); // requests are answered in order
        shadowOf(app()).clearStartedServices();

        // Resume has to start the service again despite the alarm fired while paused, and the two
        // fixes after it must be uploaded.
        call("resume", DraneTec::resumeTracking).value();
        waitUntil("service started", () -> runStarted(DraneTecService.class) != null);
        fix(25.2048, 55.2708);
        fix(25.2100, 55.2750);
        later(300);

        waitUntil("locations uploaded", () -> uploadedLocations().size() == 2);
    }

    private static void firePendingActionsAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Fires only alarms whose PendingIntent's saved intent carries the pending-actions action;
        // all other alarms stay scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.dranetec.CheckPendingActionAlarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                alarms.fireAlarm(alarm);
        }
    }
}
