/*
 * Runs the library's collection end to end against the test server and Robolectric's system
 * services. Fixes given to the LocationManager are uploaded and come back through the placeline,
 * and mock-provider fixes are filtered. The foreground service follows the app's notification
 * settings, and the current location, ETA and permission helpers answer as a caller app sees them.
 * Tracking tests grant location, make a tracking user, then run DraneTecService from the intent
 * the library started it with, and only then give fixes. Each fix first advances the clock 15 s,
 * so fixes arrive in order.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.location.LocationService;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.UnknownActivityReason;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The library's collection, as a caller app starts it: locations and activities while tracking,
 * the current location, ETA, permissions and the tracking service.
 */
public class TrackingCollectionTest extends TrackingTestBase {

    @Test
    public void locationsGivenToHostAreUploadedAndComeBackInPlaceline() {
        grantLocation();
        trackingUser();
        runStarted(DraneTecService.class);
        // The transition service delivers an in-vehicle enter, so the segment these fixes fall in
        // is a drive.
        ActivityRecognition.detect(app(), DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        runStarted(ActivityTransitionService.class);

        fix(25.2048, 55.2708);
        fix(25.2100, 55.2750);
        fix(25.2150, 55.2800);
        later(300);

        // Coordinates are [lng, lat], so index 1 is latitude; checking the middle fix also checks
        // upload order.
        waitUntil("locations uploaded", () -> uploadedLocations().size() == 3);
        assertEquals(25.2100, uploadedLocations().get(1).get(1).getAsDouble(), 1e-9);
        PlacelineDataModel placeline = call("placeline", cb -> DraneTec.getPlaceline(new Date(), cb)).value();
        // Today's last segment is the one the three fixes were recorded in.
        Segment drive = placeline.getSegmentList().get(placeline.getSegmentList().size() - 1);
        assertTrue(drive.isDrive());
        // The segment's route comes back as an encoded time-aware polyline, which decodes to one
        // log per fix.
        List<GPXLog> route = TimeAwarePolylineUtils.getDecodedPolyline(drive.getLocationTimeSeries());
        assertEquals(3, route.size());
        assertEquals(55.2800, route.get(2).getLocation("gps").getLongitude(), 1e-5);
        // The fixes span 0.0102° of latitude alone, about 1.1 km, so the distance clears 1000 m.
        assertTrue(drive.getDistance() > 1000 && drive.getStartedAt() != null);
        // With one drive today, the summary's drive distance must equal that segment's exactly
        // (delta 0).
        assertEquals(drive.getDistance(), placeline.getActivitySummaryModel().getDistanceByActivity().getDrive(), 0);
        assertEquals(DraneTec.getUserId(), placeline.getId());
    }

    /** An event of an unknown segment with no reason, whose segment row is gone, is kept to send. */
    @Test
    public void eventOfUnknownSegmentWithNoReasonIsKept() {
        trackingUser();
        SDKDatabaseHelper database = SDKDatabaseHelper.getInstance(app());
        // Clears what trackingUser queued, so the count below sees only this event.
        database.deleteAllEvents();
        // A segment of unknown type with reason NO_REASON that was never saved as a segment row.
        ActivitySegment segment = new ActivitySegment(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, UnknownActivityReason.NO_REASON));
        database.addEvent(new DraneTecEvent("activity.started", segment).setUserSessionData(UserPreferencesImpl.getInstance(app()), "device"));

        assertEquals(1, database.getEvents().size());
    }

    @Test
    public void fixesFromMockProviderAreDroppedUnlessEnabled() {
        grantLocation();
        trackingUser();
        runStarted(DraneTecService.class);

        // A mock-provider fix before enableMockLocations is dropped and one after it is kept, so
        // only the second one, at 25.2100, is uploaded.
        fix(25.2048, 55.2708, true);
        DraneTec.enableMockLocations(true);
        fix(25.2100, 55.2750, true);
        later(300);

        waitUntil("location uploaded", () -> uploadedLocations().size() == 1);
        assertEquals(25.2100, uploadedLocations().get(0).get(1).getAsDouble(), 1e-9);
    }

    @Test
    public void trackingServiceRunsInForegroundWithTheAppsNotificationUntilTrackingStops() {
        grantLocation();
        // Set before tracking starts, so the service's first foreground notification uses this
        // title.
        DraneTec.setServiceNotificationParams(new ServiceNotificationParams().setTitle("On duty").setText("Job 1"));
        trackingUser();

        DraneTecService service = runStarted(DraneTecService.class);

        assertTrue(service.locationService instanceof LocationService);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("On duty", shadowOf(notification).getContentTitle());
        DraneTec.clearServiceNotificationParams();
        // Re-runs the start command with startId 2 after the params are cleared; the notification
        // then falls back to the app's label as its title.
        service.onStartCommand(null, 0, 2);
        assertEquals(app().getPackageManager().getApplicationLabel(app().getApplicationInfo()),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // Completing the only action stops tracking, which stops the service and takes it out of
        // the foreground.
        DraneTec.completeActionWithUniqueId("job-1");
        waitUntil("tracking stopped", () -> !DraneTec.isTracking());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void currentLocationIsTheFixGivenToHost() {
        grantLocation();
        newUser();

        // getCurrentLocation is asked first and answered by the next fix the host gives; that
        // answer also becomes the saved current location.
        DraneTecLocation location = currentLocation(25.2048, 55.2708);

        assertEquals(new LatLng(25.2048, 55.2708), location.getLatLng());
        assertEquals(location.getLatLng(), DraneTec.getSavedCurrentLocation().getLatLng());
    }

    @Test
    public void etaIsWhatServerComputesFromCurrentLocationToPoint() {
        grantLocation();
        newUser();
        currentLocation(25.2048, 55.2708);

        // The target is 0.009° of latitude due north, about 1001 m; at 1.4 m/s walking that gives
        // about 715 s, within 2.
        double walking = call("eta", cb -> DraneTec.getETA(new LatLng(25.2138, 55.2708), VehicleType.WALKING, cb)).value();
        double driving = call("eta", cb -> DraneTec.getETA(new LatLng(25.2138, 55.2708), null, cb)).value();

        assertEquals(1001 / 1.4, walking, 2);
        assertEquals(100, driving, 1);
    }

    @Test
    public void withoutPermissionLibrarySaysSoAndAsksHost() {
        // The permission helpers need an activity to ask from, and no permission has been granted
        // yet.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        newUser();

        assertFalse(DraneTec.checkLocationPermission(activity));
        // Without the permission, getCurrentLocation fails with code 104 rather than waiting for a
        // fix.
        assertEquals(104, call("location", DraneTec::getCurrentLocation).error.getErrorCode());
        DraneTec.requestPermissions(activity);
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the system asks for a rationale, the overload with a title shows a dialog with the
        // given message and requests only after its positive button is pressed.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        DraneTec.requestPermissions(activity, "Location", "Needed to track jobs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Needed to track jobs", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With the permission granted but location off, checkLocationServices is false, and
        // requestLocationServices opens the location settings for a result under the library's own
        // request code.
        grantLocation();
        assertTrue(DraneTec.checkLocationPermission(activity));
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        assertFalse(DraneTec.checkLocationServices(activity));
        DraneTec.requestLocationServices(activity);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_SERVICES, settings.requestCode);
    }
}
