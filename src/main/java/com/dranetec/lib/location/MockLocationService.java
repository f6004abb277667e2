/*
 * Replays a stored list of timed GPX points as if they were live fixes. startUpdates first reports
 * a DRIVE activity to the mock detector. scheduleNextTimer then delivers every point whose time
 * has passed and posts itself on a Handler for the next future point. Each delivered point is
 * removed from the list held in preferences and the list is saved back, so the queue persists
 * between calls. When the last point is delivered, a STOP activity and a current stop at that
 * location are recorded. stopUpdates cancels any pending post.
 */
package com.dranetec.lib.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.activity.MockActivityDetector;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.dranetec.lib.models.DraneTecLocation;

import java.util.Date;

public class MockLocationService extends BaseLocationService {

    private static final String TAG = MockLocationService.class.getSimpleName();
    private MockActivityDetector mockActivityDetector;
    /**
     * A Handler built without arguments uses the constructing thread's Looper, so every replay
     * step runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Each timer firing re-enters scheduleNextTimer, which delivers all points now due and
     * schedules the next one.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scheduleNextTimer();
        }
    };


    public MockLocationService(Context context, UserPreferences userPreferences, GoogleApiClient mGoogleApiClient,
                               MockActivityDetector mockActivityDetector,
                               LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        super(context, userPreferences, mGoogleApiClient, locationUpdateListener, sdkControls);
        this.mockActivityDetector = mockActivityDetector;
    }

    private void handleNextLocation() {
        // The list is read from preferences and written back after its head point is removed, so
        // the stored queue shrinks by one on each call.
        MockLocations mockLocations = userPreferences.getMockLocations();

        if (mockLocations != null && mockLocations.coordinates != null && mockLocations.coordinates.size() > 0) {
            GPXLog gpxLog = mockLocations.coordinates.remove(0);

            // The time string comes from the point's own date, unlike LocationService, which
            // attaches the current time.
            onLocationChanged(gpxLog.getLocation("Simulate"), DateTimeUtility.getFormattedTime(gpxLog.getDate()));

            // Emptying the queue marks the end of the route: a STOP activity is added to history
            // and a stop is set at the last point's location.
            if (mockLocations.coordinates.size() == 0) {
                userPreferences.addActivityToHistory(new UserActivity(UserActivity.ActivityType.STOP, 100));
                DraneTecStop currentStop = new DraneTecStop(new DraneTecLocation(
                        gpxLog.getLocation("Simulate")))
                        .updateStartTimeoutExpired();
                userPreferences.setCurrentStop(currentStop);
            }

            userPreferences.setMockLocations(mockLocations);
        }
    }

    private void onLocationChanged(Location location, String time) {

        // This uses the same validity and mock filtering as LocationService. A dropped point is
        // still removed from the queue, so the replay moves on.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            HyperLog.e(TAG, "Invalid Location received in onLocationChanged: " +
                    ((location != null) ? location.toString() : "null"));

        } else {

            if (!userPreferences.areMockLocationsAllowed()) {
                if (DraneTecUtils.isMockLocation(location)) {
                    Log.e(TAG, "Mock Location Removed: " + location);
                    HyperLog.e(TAG, "Mock Location Removed: " + location);
                    return;
                }
            }

            HyperLog.i(TAG, "Location Changed: " + location.toString());

            locationUpdateListener.onLocationUpdate(location, time);
        }
    }

    private void scheduleNextTimer() {
        MockLocations mockLocations = userPreferences.getMockLocations();

        while (mockLocations != null && mockLocations.coordinates != null && mockLocations.coordinates.size() > 0) {
            GPXLog gpxLog = mockLocations.coordinates.get(0);

            // This is the number of milliseconds until the head point is due; for example, a point
            // dated 5000 ms ahead posts the runnable with a 5000 ms delay and the method returns.
            long timeRemaining = gpxLog.getDate().getTime() - new Date().getTime();

            if (timeRemaining > 0) {
                handler.postDelayed(runnable, timeRemaining);
                return;
            } else {
                // Points already due replay back to back within this loop, one iteration per
                // point.
                handleNextLocation();
            }
            // The list is read again after handleNextLocation has saved the shortened version; the
            // loop ends when the list is empty or a future point is found.
            mockLocations = userPreferences.getMockLocations();
        }
    }

    @Override
    public void removeActivityUpdates() {
    }

    @Override
    public void startUpdates() {
        // DRIVE is reported once at start, before any point is replayed.
        mockActivityDetector.onActivityConfirmation(new UserActivity(UserActivity.ActivityType.DRIVE, 100));
        scheduleNextTimer();
    }

    @Override
    public void stopUpdates() {
        // A null token removes every pending runnable on this handler. The stored queue is left as
        // it is, so a later start resumes from the next point not yet played.
        handler.removeCallbacksAndMessages(null);
    }
}
