/*
 * Drives real location and activity collection through Google Play services. startUpdates builds a
 * high-accuracy fused location request from the collection controls and registers this object as
 * its listener. Unless an earlier request has already succeeded, it then requests activity
 * transition updates, which are delivered to ActivityTransitionService. Each incoming fix is
 * dropped if it is null or has a zero coordinate. Unless preferences allow mock locations, a fix
 * of mock origin is also dropped; any other fix reaches the LocationUpdateListener with the
 * current time. stopUpdates removes only the location subscription, and transition updates stay
 * active until removeActivityUpdates is called.
 */
package com.dranetec.lib.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.ActivityRecognitionService;
import com.dranetec.lib.ActivityTransitionService;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the fused-location callback, so onLocationChanged below receives the fixes
 * requested in startLocationPolling.
 */
public class LocationService extends BaseLocationService implements LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Created once and then reused; createLocationRequest reapplies its settings on every start,
     * so changed control values take effect on the next start.
     */
    private LocationRequest mLocationRequest;
    /**
     * True only after a transition request has succeeded; it keeps startUpdates from subscribing
     * twice and is cleared as soon as removal begins.
     */
    boolean mActivityTransitionRequested;

    public LocationService(Context context, UserPreferences userPreferences, GoogleApiClient mGoogleApiClient,
                            LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        super(context, userPreferences, mGoogleApiClient, locationUpdateListener, sdkControls);
    }

    /**
     * Returns an ActivityTransitionRequest object to request transition updates for given activity
     *
     * @return ActivityTransitionRequest
     */
    private ActivityTransitionRequest buildTransitionRequest() {

        // Twelve transitions are built, an enter and an exit for each of six activity types, and
        // all are sent in one request.
        List<ActivityTransition> transitions = new ArrayList<>();

        try {
            // Entering vehicle activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.IN_VEHICLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            // Exiting vehicle activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.IN_VEHICLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());

            // Entering still activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.STILL)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            // Exiting still activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.STILL)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());

            // Entering walking activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.WALKING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            // Exiting walking activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.WALKING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());

            // Entering running activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.RUNNING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            // Exiting running activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.RUNNING)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());

            // Entering bicycle activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_BICYCLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            // Exiting bicycle activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_BICYCLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());

            // Entering on foot activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_FOOT)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build());

            // Exiting on foot activity
            transitions.add(new ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.ON_FOOT)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build());

        } catch (Exception e) {
            HyperLog.exception(TAG, e);
            // If any builder throws, the whole request is abandoned; a null return tells
            // requestActivityTransitionUpdates not to subscribe.
            return null;
        }

        return new ActivityTransitionRequest(transitions);
    }

    /**
     * Sets LocationRequest parameters such as Priority, Interval and SmallestDisplacement
     */
    private void createLocationRequest() {
        // Repeated starts reuse the existing request rather than allocating a new one, and the
        // settings below are applied again each time.
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
        }
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The location frequency is treated as seconds, so a value of 30 gives an interval of
        // 30000 ms.
        mLocationRequest.setInterval(sdkControls.getLocationFrequency().intValue() * 1000);
        // The fastest interval is about a third of the normal one: a frequency of 30 gives 9990
        // ms, so updates can arrive up to roughly three times as often as requested.
        mLocationRequest.setFastestInterval(sdkControls.getLocationFrequency().intValue() * 333);
        // intValue drops any fraction, so the minimum displacement is a whole number of meters;
        // fixes closer than this to the last one are not delivered.
        mLocationRequest.setSmallestDisplacement(sdkControls.getLocationDisplacement().intValue());
    }

    /**
     * Gets a PendingIntent to send with the request for activity recognition updates
     *
     * @return PendingIntent
     */
    private PendingIntent getActivityRecognitionPendingIntent() {
        // The same target, request code and FLAG_UPDATE_CURRENT resolve to the same PendingIntent
        // each time, which lets a later removal match the original request.
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        return PendingIntent.getService(context, Constants.REQUEST_CODE_ACTIVITY_RECOGNITION,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Gets a PendingIntent to send with the request for activity transitions to be continuously generated
     *
     * @return PendingIntent
     */
    private PendingIntent getActivityTransitionPendingIntent() {
        Intent intent = new Intent(context, ActivityTransitionService.class);
        // Request code 0 with the same target resolves to the same PendingIntent on every call,
        // which is how removeActivityTransitionUpdates matches the earlier request.
        return PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stops subscription for activity transition updates
     *
     * @param context android context
     */
    private void removeActivityTransitionUpdates(Context context) {
        // The flag is cleared before the asynchronous removal finishes, so the next startUpdates
        // requests transitions again even if this removal fails.
        mActivityTransitionRequested = false;
        final PendingIntent pendingIntent = getActivityTransitionPendingIntent();
        HyperLog.i(TAG, "Setting Task to Remove Activity Transition Updates: ");
        Task<Void> task = ActivityRecognition.getClient(context)
                .removeActivityTransitionUpdates(pendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The intent is cancelled only once Play services confirms the removal, so a
                // failed removal leaves it intact.
                pendingIntent.cancel();
                HyperLog.i(TAG, "Remove Activity Transition Updates: Successfully ");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HyperLog.exception(TAG, "Remove Activity Transition Updates: Failure ", e);
            }
        });
    }

    /**
     * Requests subscription for activity transition updates
     *
     * @param context android context
     */
    private void requestActivityTransitionUpdates(Context context) {
        // A null request means a builder threw. In that case nothing is subscribed and the flag
        // stays false, so the next startUpdates tries again.
        ActivityTransitionRequest request = buildTransitionRequest();

        if (request != null) {
            PendingIntent activityIntent = getActivityTransitionPendingIntent();

            HyperLog.i(TAG, "Setting Task to request Activity Transition Updates: ");
            Task<Void> task = ActivityRecognition.getClient(context)
                    .requestActivityTransitionUpdates(request, activityIntent);

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // This flag is set asynchronously, so a second startUpdates that runs before
                    // this callback will issue another request.
                    mActivityTransitionRequested = true;
                    HyperLog.i(TAG, "Request Activity Transition Updates: Successfully");
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Resetting the flag on failure lets the next startUpdates retry the
                    // subscription.
                    mActivityTransitionRequested = false;
                    HyperLog.exception(TAG, "Request Activity Transition Updates: Failure ", e);
                }
            });
        }
    }

    /**
     * Starts activity recognition using ActivityRecognitionApi class
     */
    private void startActivityRecognition() {
        try {
            // The activity frequency is treated as seconds; for example, 60 becomes a detection
            // interval of 60000 ms.
            long detectionIntervalInMilliseconds = sdkControls.getActivityFrequency().intValue() * 1000;
            ActivityRecognition.ActivityRecognitionApi
                    .requestActivityUpdates(mGoogleApiClient, detectionIntervalInMilliseconds,
                            getActivityRecognitionPendingIntent());
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while startActivityRecognition: " + e);
        }
    }

    /**
     * Updates current location using FusedLocationProviderApi class
     */
    @SuppressLint("MissingPermission")
    private void startLocationPolling() {
        try {
            // The request is refreshed before the client is checked, so it is ready with current
            // values whenever a connected start goes ahead.
            createLocationRequest();
            // When the client is not connected, no request is made here; polling starts only on a
            // later startUpdates call made while the client is connected.
            if (mGoogleApiClient.isConnected()) {
                if (DraneTecUtils.isLocationEnabled(context)) {
                    if (DraneTecUtils.isLocationPermissionAvailable(context)) {
                        // Passing this makes onLocationChanged the receiver; the same reference is
                        // the key that removeLocationUpdates uses in stopLocationPolling.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                        HyperLog.i(TAG, "FusedLocation Updates Initiated!");
                    } else {
                        HyperLog.e(TAG, "Location Permission unavailable, startLocationPolling failed");
                    }
                } else {
                    HyperLog.e(TAG, "Could not initiate startLocationPolling: locationEnabled: " +
                            DraneTecUtils.isLocationEnabled(context));
                }
            } else {
                HyperLog.w(TAG, "GoogleAPIClient not connected yet. Retrying to connect");
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while startLocationPolling: " + e.getMessage());
        }
    }

    /**
     * Removes subscription for activity updates
     */
    private void stopActivityRecognition() {
        try {
            // Removal is skipped when the client is missing or disconnected, since the API call
            // needs a connected client.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi
                        .removeActivityUpdates(mGoogleApiClient, getActivityRecognitionPendingIntent());
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while stopActivityRecognition: " + e);
        }
    }

    /**
     * Removes subscription for location updates
     */
    private void stopLocationPolling() {
        try {
            // Removal uses this object as the listener key, which matches the registration in
            // startLocationPolling.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while stopLocationPolling: " + e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // A zero latitude or longitude is treated as invalid, so a real fix lying exactly on the
        // equator or the prime meridian is dropped as well.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            HyperLog.e(TAG, "Invalid Location received in onLocationChanged: " +
                    ((location != null) ? location.toString() : "null"));

        } else {

            // Mock fixes are filtered only when preferences disallow them; otherwise they pass
            // through like real ones.
            if (!userPreferences.areMockLocationsAllowed()) {
                if (DraneTecUtils.isMockLocation(location)) {
                    Log.e(TAG, "Mock Location Removed: " + location);
                    HyperLog.e(TAG, "Mock Location Removed: " + location);
                    return;
                }
            }

            HyperLog.i(TAG, "Location Changed: " + location.toString());

            // The time attached is the current time at delivery, not the timestamp stored in the
            // Location.
            locationUpdateListener.onLocationUpdate(location, DateTimeUtility.getCurrentTime());
        }
    }

    @Override
    public void removeActivityUpdates() {
        try {
            // Without a context the removal is skipped and mActivityTransitionRequested keeps its
            // current value.
            if (context != null) {
                removeActivityTransitionUpdates(context);
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "removeActivityUpdates: ", e);
        }
    }

    @Override
    public void startUpdates() {
        // A null client makes the whole start a no-op, including the transition request, even
        // though that request is made through the context alone.
        if(mGoogleApiClient == null)
            return;

        startLocationPolling();

        // A transition request is issued only when no earlier request has succeeded or when
        // removal has cleared the flag.
        if(!mActivityTransitionRequested) {
            requestActivityTransitionUpdates(context);
        }
    }

    @Override
    public void stopUpdates() {
        if(mGoogleApiClient == null)
            return;

        // Only location polling stops here; activity transition updates continue until
        // removeActivityUpdates is called.
        stopLocationPolling();
    }
}
