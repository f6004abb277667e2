/*
 * Fetches a single high-accuracy current location on request and keeps one arrival geofence around
 * an action's expected place, both through a Google Play services client that is built and
 * connected on first use. A command issued before that client is connected sets a pending flag and
 * returns, and onConnected later replays each flagged command. Callers of getCurrentLocation are
 * queued in a shared list and all resolved together, once, by either the location listener or an
 * error path. An optional timeout is enforced by a scheduler job that fails the queued callers.
 * Settings and power-saver problems are recorded through the health detector.
 */
package com.dranetec.lib;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the connection and the failure listener of the client it builds, so
 * connection events decide when deferred work runs.
 */
public class DraneTecServiceManager
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = DraneTecServiceManager.class.getSimpleName();

    private Context context;

    private GoogleApiClient googleApiClient;

    private LocationRequest mLocationRequest;
    private LocationListener locationListener;

    /**
     * Callers waiting for the next location. Null or empty when none wait, and set back to null
     * before callbacks run, so each callback is answered once.
     */
    private List<DraneTecCallback> getCurrentLocationCallback;

    /**
     * Interval in milliseconds for the location request.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 200;

    /**
     * Set when getCurrentLocation finds the client not yet connected. onConnected consumes it; the
     * failure and suspension handlers turn it into an error.
     */
    private boolean getCurrentLocationPending;

    private boolean stopLocationUpdatesPending;

    private UserPreferences userPreferences;
    private SmartScheduler jobScheduler;

    /**
     * Each geofence flag is set when its command had to wait for a connection. actionToBeAdded is
     * the last action given to addActionExpectedPlaceGeofence, and the replays use it.
     */
    private boolean addActionGeofencePending;
    private boolean removeActionGeofencePending;
    private Action actionToBeAdded;

    private HealthDetector healthDetector;

    /**
     * Timeout in seconds, or null for none. It is kept so a replayed request uses the same value,
     * and it is cleared once queued callbacks are answered.
     */
    private Integer getCurrentLocationTimeout;

    public DraneTecServiceManager(Context context, SmartScheduler jobScheduler,
                                    UserPreferences userPreferences,
                                    HealthDetector healthDetector) {
        this.context = context;
        this.jobScheduler = jobScheduler;
        this.userPreferences = userPreferences;
        this.healthDetector = healthDetector;
    }

    /**
     * The checks run in order: connection, then permission, then location settings. Only a missing
     * connection is retried later; a permission or settings failure just saves device health and
     * drops the request.
     */
    private void addGeofence(Action action) {
        if (!connectGoogleApiClient()) {
            addActionGeofencePending = true;
            return;
        }

        if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
            onLocationSettingsError();
            return;
        }

        if (!DraneTecUtils.isLocationEnabled(context)) {
            onLocationSettingsError();
            return;
        }

        try {
            LocationServices.GeofencingApi.addGeofences(googleApiClient,
                    createGeofenceRequest(action),
                    getActionGeofencePendingIntent(action.getId())).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // A success clears the pending flag. A failed status sets it again, so the
                    // next onConnected retries with actionToBeAdded.
                    if (status.isSuccess()) {
                        HyperLog.i(TAG, "Geofence set at Expected Place");
                        addActionGeofencePending = false;
                    } else {
                        HyperLog.e(TAG, "Geofence error at Expected Place" + status.getStatusMessage());
                        addActionGeofencePending = true;
                    }
                }
            });
        } catch (SecurityException | IllegalArgumentException e) {
            // Thrown errors are only logged and leave the pending flag as it was.
            HyperLog.e(TAG, "Geofence error at Expected Place" + e.getMessage());
        }
    }

    /**
     * Returns true only when the client is already connected. Otherwise it starts a connection and
     * returns false, and the caller defers its work to onConnected. The client is built once and
     * reused.
     */
    private boolean connectGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
            HyperLog.i(TAG, "Initiating GoogleAPIClient connection");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when the action, its expected place or the place's location is missing.
     */
    private GeofencingRequest createGeofenceRequest(Action action) {
        if (action == null || action.getExpectedPlace() == null
                || action.getExpectedPlace().getLocation() == null) {
            return null;
        }
        long geofenceDuration = Constants.THREE_HOUR;
        if(action.getEta() != null) {
            // The lifetime is extended by the time left until the ETA. With an ETA 1800000 ms
            // ahead, the duration is Constants.THREE_HOUR + 1800000 ms; a past ETA shortens it
            // instead.
            geofenceDuration += action.getEta().getTime() - System.currentTimeMillis();
        }
        List<Geofence> geofenceList = new ArrayList<>();
        // One circular region of 300 metres, keyed by the action id, that reports entry only.
        geofenceList.add(new Geofence.Builder()
                .setRequestId(action.getId())
                .setCircularRegion(action.getExpectedPlace().getLocation().getLatitude(),
                        action.getExpectedPlace().getLocation().getLongitude(),
                        300f)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setNotificationResponsiveness(Constants.NOTIFICATION_RESPONSIVENESS_MS)
                .setExpirationDuration(geofenceDuration)
                .build());

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Asking for both dwell and enter as initial triggers lets a device already inside the
        // region at registration be reported as well.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL | GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * The request is built once and then reused. Expiration is set from the timeout on each call,
     * for example 10 s becomes 10000 ms, and cleared when no timeout is set.
     */
    private void createLocationRequest() {
        if (mLocationRequest == null) {
            // A single update at high accuracy, so the listener receives at most one fix per
            // request.
            mLocationRequest = LocationRequest.create().setNumUpdates(1)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(1)
                    .setFastestInterval(0)
                    .setInterval(LOCATION_UPDATE_INTERVAL);
        }

        if (getCurrentLocationTimeout != null) {
            mLocationRequest.setExpirationDuration(getCurrentLocationTimeout * 1000);
        } else {
            mLocationRequest.setExpirationTime(Long.MAX_VALUE);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Pending commands replay in a fixed order: location, stop updates, remove geofence, add
        // geofence. Each flag is cleared before its call, so a call that has to defer again can
        // set it anew. The location replay passes a null callback because its callers are already
        // queued.
        if (getCurrentLocationPending) {
            getCurrentLocationPending = false;
            HyperLog.i(TAG, "GoogleAPIClient connected. Has pending getCurrentLocation command.");
            getCurrentLocation(getCurrentLocationTimeout, null);
        }
        if (stopLocationUpdatesPending) {
            HyperLog.i(TAG, "GoogleAPIClient connected. Has pending stopLocationUpdates command.");
            stopLocationUpdatesPending = false;
            stopLocationUpdates(locationListener);
        }
        if (removeActionGeofencePending) {
            removeActionGeofencePending = false;
            HyperLog.i(TAG, "GoogleAPIClient connected. Has pending removeActionGeofence command.");
            // The removal targets the id of the last action given, not an id stored with the
            // request.
            if(actionToBeAdded!=null){
                removeActionGeofence(actionToBeAdded.getId());
            }
        }
        if (addActionGeofencePending) {
            addActionGeofencePending = false;
            HyperLog.i(TAG, "GoogleAPIClient connected. Has pending addActionGeofence command");
            if(actionToBeAdded!=null){
                addActionExpectedPlaceGeofence(actionToBeAdded);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        HyperLog.i(TAG, "DraneTecServiceManager: GoogleAPIClient Connection Failed: " + connectionResult.toString());
        // A waiting location request fails at once with a connection error. With nothing waiting,
        // the handler simply tries to connect again.
        if (getCurrentLocationPending) {
            getCurrentLocationPending = false;
            onGetCurrentLocationError(new ErrorResponse(DraneTecError.Type.GOOGLE_API_CLIENT_CONN_FAILED));
        } else {
            connectGoogleApiClient();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (i == CAUSE_NETWORK_LOST) {
            HyperLog.i(TAG, "DraneTecServiceManager: GoogleAPIClient Connection Suspended: Network Lost.");
        } else if (i == CAUSE_SERVICE_DISCONNECTED) {
            HyperLog.i(TAG, "DraneTecServiceManager: GoogleAPIClient Connection Suspended: Service Disconnected");
        } else {
            HyperLog.i(TAG, "DraneTecServiceManager: GoogleAPIClient Connection Suspended");
        }
        // As in onConnectionFailed, waiting location callers get an error. Only when none wait
        // does the client reconnect, one second later, on a Handler bound to the calling thread's
        // looper.
        if (getCurrentLocationPending) {
            getCurrentLocationPending = false;
            onGetCurrentLocationError(new ErrorResponse(DraneTecError.Type.GOOGLE_API_CLIENT_CONN_SUSPENDED));
        } else {
            // Trying to reconnect google api client after a delay of 1 sec
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectGoogleApiClient();
                }
            }, 1000);
        }
    }

    private DraneTecLocation getDraneTecLocation(Location location) {
        return new DraneTecLocation(location);
    }

    /**
     * The list is copied and the field is nulled before any callback runs. A callback that calls
     * getCurrentLocation again therefore starts a fresh queue instead of being cleared. With no
     * queued callers nothing happens, and the timeout is not reset.
     */
    private void onGetCurrentLocationError(ErrorResponse errorResponse) {
        if(getCurrentLocationCallback != null && getCurrentLocationCallback.size() > 0) {
            List<DraneTecCallback> callbackList = new ArrayList<>();
            callbackList.addAll(getCurrentLocationCallback);
            getCurrentLocationCallback = null;
            for (DraneTecCallback callback : callbackList) {
                callback.onError(errorResponse);
            }
            getCurrentLocationTimeout = null;
        }
    }

    /**
     * Geofences are removed by PendingIntent. PendingIntent matching ignores extras, so the intent
     * built here matches one registered for any earlier action id.
     */
    void removeActionGeofence(String actionId) {
        try {

            if (!connectGoogleApiClient()) {
                removeActionGeofencePending = true;
                return;
            }

            HyperLog.i(TAG, "Removing existing geofence for Action Expected Place");
            LocationServices.GeofencingApi
                    .removeGeofences(googleApiClient, getActionGeofencePendingIntent(actionId));
            // The removal result is not awaited. A deferred add runs right after the removal is
            // issued. This is how addActionExpectedPlaceGeofence, called while disconnected, ends
            // up adding only once after onConnected replays the removal.
            if (addActionGeofencePending) {
                HyperLog.i(TAG, "Geofence removed. Has pending addGeofence command for Action Expected Place.");
                addActionGeofencePending = false;
                addGeofence(actionToBeAdded);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while removeGeofence command for Action Expected Place: " + e);
        }
    }

    /**
     * Expects a connected client and a built mLocationRequest, which getCurrentLocation ensures
     * before calling it.
     */
    @SuppressLint("MissingPermission")
    private void startUpdateLocationOnce(Integer seconds) {
        try {
            // For example, seconds = 10 schedules the job with a 10000 ms delay. A null or
            // non-positive value schedules no job, and the caller then waits only on the request's
            // own expiration.
            if (seconds != null && seconds > 0) {
                // Schedules a timeout job that fails the pending callbacks if no location arrives in time
                Job jobInfo = new Job.Builder(Constants.GET_CURRENT_LOCATION_TIMEOUT_JOB,
                        new SmartScheduler.JobScheduledCallback() {
                            @Override
                            public void onJobScheduled(Context context, Job jobInfo) {
                                stopLocationUpdates(locationListener);
                                onGetCurrentLocationError(new ErrorResponse(DraneTecError.Type.GET_CURRENT_LOCATION_TIMED_OUT));
                            }
                        }, "com.dranetec:GetCurrentLocationTimeout").setDelay(seconds * 1000)
                        .build();
                jobScheduler.addJob(jobInfo);
            }

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Updates stop and the timeout job is removed first, so a late timeout cannot
                    // fail callers that this fix already answered.
                    stopLocationUpdates(this);
                    if (jobScheduler.contains(Constants.GET_CURRENT_LOCATION_TIMEOUT_JOB)) {
                        jobScheduler.removeJob(Constants.GET_CURRENT_LOCATION_TIMEOUT_JOB);
                    }
                    // A latitude or longitude of exactly zero counts as invalid, so those fixes go
                    // to the error path.
                    if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                        HyperLog.i(TAG, "Current Location Changed: " + location.toString());
                        userPreferences.getCurrentActivitySegment();
                        DraneTecLocation draneTecLocation = getDraneTecLocation(location);
                        // The cached location is the one getCurrentLocation returns directly
                        // during mock tracking.
                        userPreferences.setCurrentLocation(draneTecLocation);
                        if (getCurrentLocationCallback != null && getCurrentLocationCallback.size() > 0) {
                            List<DraneTecCallback> callbackList = new ArrayList<>();
                            callbackList.addAll(getCurrentLocationCallback);
                            getCurrentLocationCallback = null;
                            for (DraneTecCallback callback : callbackList) {
                                callback.onSuccess(new SuccessResponse(draneTecLocation));
                            }
                            getCurrentLocationTimeout = null;
                        }
                        return;
                    }

                    HyperLog.e(TAG, "Invalid Location received in startUpdateLocationOnce: "
                            + ((location != null) ? location.toString() : "null"));
                    onGetCurrentLocationError(new ErrorResponse(DraneTecError.Type.INVALID_LOCATION_RECEIVED));
                }
            };

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest,
                    locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while startUpdateLocationOnce: " + e);
            // Any failure while scheduling or requesting fails the queued callers with a generic
            // error.
            onGetCurrentLocationError(new ErrorResponse());
        }
    }

    /**
     * When it has to defer, the replay in onConnected uses the listener stored in the field, not
     * the argument passed here.
     */
    private void stopLocationUpdates(LocationListener locationListener) {
        try {
            if (!connectGoogleApiClient()) {
                stopLocationUpdatesPending = true;
                return;
            }

            LocationServices.FusedLocationApi
                    .removeLocationUpdates(googleApiClient, locationListener);
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while stopLocationUpdates: " + e);
        }
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT make every call return the same PendingIntent, with
     * its actionId extra replaced by the latest value. GeofenceTransitionService therefore
     * receives the most recent id.
     */
    private PendingIntent getActionGeofencePendingIntent(String actionId) {
        Intent intent = new Intent(context, GeofenceTransitionService.class);
        intent.setAction("com.dranetec:ActionExpectedPlaceGeofence");
        intent.putExtra("actionId", actionId);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Location settings problems are only recorded through the health detector; no command is
     * retried.
     */
    void onLocationSettingsError() {
        healthDetector.saveDeviceHealth();
    }

    /**
     * The scheduler receives the current power-saver state before health is saved. Any exception
     * is logged and not rethrown.
     */
    void onPowerSaverModeChanged() {
        try {
            boolean isPowerSaverModeOn = Utils.checkIfPowerSaverModeEnabled(context);
            jobScheduler.onPowerSaverModeChanged(isPowerSaverModeOn);
            healthDetector.saveDeviceHealth();
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while onPowerSaverModeChanged: " + e);
        }
    }

    /**
     * The action is stored first so deferred commands replay with it. The method returns true once
     * removal and addition have been issued, not once the geofence is confirmed.
     */
    synchronized boolean addActionExpectedPlaceGeofence(Action actionToBeAdded) {
        try {
            if (actionToBeAdded == null) {
                HyperLog.e(TAG, "Error ocurred while add expected place geofence: actionToBeAdded is NULL.");
                return false;
            }

            this.actionToBeAdded = actionToBeAdded;

            removeActionGeofence(actionToBeAdded.getId());
            addGeofence(actionToBeAdded);
            return true;
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while addGeofence command for Action Expected Place: " + e);
        }
        return false;
    }

    /**
     * Only the pending flags are reset. Queued callbacks, the stored timeout and the stored action
     * stay as they are.
     */
    public void clearPendingCommands(){
        getCurrentLocationPending = false;
        stopLocationUpdatesPending = false;
        addActionGeofencePending = false;
        removeActionGeofencePending = false;
    }

    /**
     * Get current location of the user
     */
    public synchronized void getCurrentLocation(Integer timeout, DraneTecCallback callback) {
        try {
            // The shortcut applies only when mock tracking is on, a location is cached and a
            // callback is given. It answers just that caller and queues nothing.
            if(DraneTec.isMockTracking() && userPreferences.getCurrentLocation()!=null && callback!=null){
                callback.onSuccess(new SuccessResponse(userPreferences.getCurrentLocation()));
                return;
            }
            if(getCurrentLocationCallback==null) {
                getCurrentLocationCallback = new ArrayList<>();
            }
            // A callback that is already queued is not added twice. A null callback, as in the
            // onConnected replay, adds nothing but still triggers a request for the callers
            // already queued.
            if(callback!=null){
                if(!getCurrentLocationCallback.contains(callback)){
                    getCurrentLocationCallback.add(callback);
                }
            }
            // A permission or settings failure answers every queued caller with that error and
            // saves device health.
            if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
                HyperLog.e(TAG, "Error occurred while getCurrentLocation." +
                        " Code: 104");
                onGetCurrentLocationError(new ErrorResponse(DraneTecError.Type.PERMISSIONS_NOT_REQUESTED));
                healthDetector.saveDeviceHealth();
                return;
            }

            if (!DraneTecUtils.isLocationEnabled(context)) {
                HyperLog.e(TAG, "Error occurred while getCurrentLocation." +
                        " Code: 105");
                onGetCurrentLocationError(new ErrorResponse(DraneTecError.Type.LOCATION_SETTINGS_DISABLED));
                healthDetector.saveDeviceHealth();
                return;
            }
            // The timeout is saved so the replay from onConnected uses the same value.
            if (!connectGoogleApiClient()) {
                getCurrentLocationPending = true;
                getCurrentLocationTimeout = timeout;
                return;
            }

            // The timeout is assigned before createLocationRequest because that method reads it to
            // set the request's expiration.
            getCurrentLocationTimeout = timeout;
            createLocationRequest();

            startUpdateLocationOnce(timeout);
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while getCurrentLocation: " + e);
            onGetCurrentLocationError(new ErrorResponse());
        }
    }
}
