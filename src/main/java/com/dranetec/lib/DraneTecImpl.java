/*
 * Holds the SDK's state for one application and routes each SDK call to the part that does the
 * work: user and action calls to CoreManager's API services, tracking and location to CoreManager
 * and UserPreferences, consumer tracking to ConsumerClient, and ETA and mock-route requests
 * straight to NetworkManager. initialize must run first, since it builds coreManager,
 * userPreferences, networkManager and consumerClient, and most methods use them directly. Those
 * parts share one application context and one SmartScheduler, and BaseBroadcastReceiver's listener
 * is pointed at coreManager so received broadcasts reach it. Mock tracking ties them together: a
 * fetched route is stored in preferences, the action is created, then tracking starts.
 */
package com.dranetec.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.network.NetworkManagerImpl;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.common.util.ValidationBuilder;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManagerImpl;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.CustomLogFormat;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UserParams;

import io.dranetec.smart_scheduler.SmartScheduler;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * What DraneTec's static methods do. One instance serves the application; initialize builds the
 * SDK's parts for the application context it is given, and the work is handed on to
 * CoreManager and its services.
 */
class DraneTecImpl {

    /**
     * Created lazily by getInstance; the services in this package reach the SDK through it.
     */
    private static DraneTecImpl instance;

    /**
     * Package-visible so the services here can reach the activity detector and the session; null
     * until initialize has run.
     */
    CoreManager coreManager;

    /**
     * The application context of the last initialize, compared by identity to tell whether the
     * parts are already built for it.
     */
    private Context context;
    /**
     * Set on every initialize; getPublishableKey reads preferences instead when this is empty.
     */
    private String publishableKey;
    private UserPreferences userPreferences;
    private NetworkManager networkManager;
    private ConsumerClient consumerClient;

    DraneTecImpl() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    static synchronized DraneTecImpl getInstance() {
        if (instance == null)
            instance = new DraneTecImpl();
        return instance;
    }

    /**
     * Keeps the key, here and in preferences. The SDK's parts are built on the first call for an
     * application; they then restore a stored tracking session and check for pending actions.
     */
    void initialize(Context context, String publishableKey) {
        // The application context is used so the parts keep no caller's Activity, and so the
        // identity check below matches calls made from different components.
        Context application = context.getApplicationContext();
        this.publishableKey = publishableKey;
        // The key is saved before the early return, so a repeated initialize with a new key still
        // updates both the field and preferences; apply writes asynchronously.
        getPreferences(application).edit()
                .putString(HTConstants.PUBLISHABLE_KEY_PREFS_KEY, publishableKey).apply();
        // Later calls for the same application stop here, so the parts are not rebuilt and the
        // session is not restored twice; a different application context rebuilds everything.
        if (coreManager != null && this.context == application)
            return;

        this.context = application;
        HyperLog.initialize(application, new CustomLogFormat(application));
        userPreferences = UserPreferencesImpl.getInstance(application);
        // Migration runs before the session is restored at the end, so that restore works on
        // migrated data.
        if (userPreferences.isMigrationNeeded())
            userPreferences.migrateDataAndCheckTrackingSession();

        // CoreManager and ConsumerClient share this scheduler and this network manager.
        SmartScheduler scheduler = SmartScheduler.getInstance(application);
        networkManager = new NetworkManagerImpl();
        coreManager = new CoreManager(application, userPreferences, scheduler, networkManager,
                new BroadcastManagerImpl(application), SDKDatabaseHelper.getInstance(application));
        // Receivers deliver through this static listener, so it is pointed at the new CoreManager
        // each time the parts are built.
        BaseBroadcastReceiver.setBroadcastIntentListener(coreManager);
        consumerClient = new ConsumerClient(application, scheduler, networkManager);

        // Restoring the session and checking pending actions come last, once coreManager, the
        // listener and consumerClient are all set.
        coreManager.initTrackingSession();
        coreManager.checkForPendingActionAlarm();
    }

    /**
     * The key and the notification texts go to this one private file; DraneTecService reads the
     * notification texts from the same file.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(HTConstants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    /* Users */

    /**
     * A heartbeat follows a created user, so the server can hand it its SDK config.
     */
    void createUser(UserParams userParams, final DraneTecCallback callback) {
        // The caller's callback is wrapped so the heartbeat can follow a success; on error no
        // heartbeat is sent.
        coreManager.userAPIService.createUser(userParams, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse response) {
                // The callback may be null; the caller hears the result before the heartbeat goes
                // out, and the heartbeat is sent either way.
                if (callback != null)
                    callback.onSuccess(response);
                coreManager.sendHeartbeat(Constants.TRIGGERED_BY_USER_CREATED);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null)
                    callback.onError(errorResponse);
            }
        });
    }

    void updateUser(UserParams userParams, DraneTecCallback callback) {
        coreManager.userAPIService.updateUser(userParams, callback);
    }

    /**
     * Null until the SDK is initialized and a user is set.
     */
    String getUserID() {
        return userPreferences != null ? userPreferences.getUserId() : null;
    }

    void getUser(DraneTecCallback callback) {
        coreManager.userAPIService.getUser(callback);
    }

    void getPlaceline(Date date, DraneTecCallback callback) {
        coreManager.userAPIService.getUserPlaceline(date, callback);
    }

    /* Actions */

    void createAction(ActionParams actionParams, DraneTecCallback callback) {
        coreManager.actionAPIService.createAction(actionParams, callback);
    }

    void updateAction(String actionId, ActionParams actionParams, DraneTecCallback callback) {
        coreManager.actionAPIService.updateAction(actionId, actionParams, callback);
    }

    void updateActionPlaceByCollectionId(String collectionId, Place place, DraneTecCallback callback) {
        coreManager.actionAPIService.updateActionPlaceByCollectionId(collectionId, place, callback);
    }

    void getAction(String actionId, DraneTecCallback callback) {
        coreManager.actionAPIService.getAction(actionId, callback);
    }

    void getActionForUniqueId(String uniqueId, String collectionId, DraneTecCallback callback) {
        coreManager.actionAPIService.getActionForUniqueId(uniqueId, collectionId, callback);
    }

    void getActionsForCollectionId(String collectionId, String filter, DraneTecCallback callback) {
        coreManager.actionAPIService.getActionsForCollectionId(collectionId, filter, callback);
    }

    void getActionForShortCode(String shortCode, DraneTecCallback callback) {
        coreManager.actionAPIService.getActionForShortCode(shortCode, callback);
    }

    void getPendingActions(DraneTecCallback callback) {
        coreManager.actionAPIService.getPendingActions(callback);
    }

    /**
     * Drops the actions from the pending actions kept on the device.
     */
    void removeActions(List<String> actionIds) {
        // A null list is a no-op; each id is removed on its own and no callback is passed, so
        // nothing is reported back.
        if (actionIds == null)
            return;
        for (String actionId : actionIds)
            userPreferences.removePendingAction(actionId, null);
    }

    void completeAction(String actionId) {
        coreManager.actionAPIService.completeAction(actionId);
    }

    void completeActionWithUniqueId(String uniqueId) {
        coreManager.actionAPIService.completeActionWithUniqueId(uniqueId);
    }

    void completeActionInSync(String actionId, String uniqueId, String collectionId, DraneTecCallback callback) {
        coreManager.actionAPIService.completeActionInSync(actionId, uniqueId, collectionId, callback);
    }

    /* Tracking */

    /**
     * Stops tracking first, while the session is still marked as tracking, so it is torn down;
     * then marks it paused, which keeps pending actions and the server's auto start from starting
     * it again until resumeTracking.
     */
    void pauseTracking(DraneTecCallback callback) {
        coreManager.stopTracking();
        userPreferences.pauseTracking();
        // Unlike resumeTracking, pausing runs no validation; the success carries the user as
        // stored after the pause.
        if (callback != null)
            callback.onSuccess(new SuccessResponse(userPreferences.getUser()));
    }

    /**
     * Clears the pause; tracking then starts again as pending actions or the server's auto start
     * decide. The callback gets the user.
     */
    void resumeTracking(DraneTecCallback callback) {
        // A non-null result from apply means a check failed; the method then returns before the
        // pause state is touched.
        if (new ValidationBuilder(context, callback, null)
                .validatePublishableKey()
                .validateUserId()
                .apply() != null) return;
        userPreferences.resumeTracking();
        // Pending actions are processed only after the pause is cleared, since while paused they
        // may not start tracking.
        coreManager.processPendingActions();
        if (callback != null)
            callback.onSuccess(new SuccessResponse(userPreferences.getUser()));
    }

    boolean isTracking() {
        // False rather than an exception before initialize, when userPreferences is still null.
        return userPreferences != null && userPreferences.isTracking();
    }

    /* Location */

    void getCurrentLocation(DraneTecCallback callback) {
        coreManager.serviceManager.getCurrentLocation(null, callback);
    }

    DraneTecLocation getSavedCurrentLocation() {
        return userPreferences.getCurrentLocation();
    }

    /**
     * ETA from the user's saved location to the given point, in seconds.
     */
    void getETA(LatLng latLng, VehicleType vehicleType, final DraneTecCallback callback) {
        if (new ValidationBuilder(context, callback, null)
                .validatePublishableKey()
                .validateUserId()
                .apply() != null) return;
        // The origin is the last saved location, not a fresh fix.
        DraneTecLocation origin = userPreferences.getCurrentLocation();
        // Both ends are required; the callback is used here and below without a null check, so
        // callers must pass one.
        if (origin == null || origin.getLatLng() == null || latLng == null) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_LOCATION_RECEIVED));
            return;
        }
        // The query is built from the ETA path, the origin and destination as latitude,longitude
        // pairs and, when given, the vehicle type as its lower-cased enum name.
        String url = "https://api.dranetec.com/api/v2/" + HTConstants.GET_ETA_URL + toParam(origin.getLatLng())
                + HTConstants.GET_ETA_DESTINATION_PARAM + toParam(latLng)
                + (vehicleType != null ? HTConstants.GET_ETA_VEHICLE_TYPE_PARAM + vehicleType.name().toLowerCase() : "");
        // The body is parsed as a JSONObject; a network or HTTP failure reaches the error listener
        // as a VolleyError.
        networkManager.execute(context, new DraneTecGetRequest<>(HTConstants.GET_ETA_TAG, context, url,
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, JSONObject.class,
                new HTNetworkResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing eta field reads as -1, so both an absent and a negative value
                        // report INVALID_ETA_RECEIVED; zero counts as valid.
                        double eta = response.optDouble("eta", -1);
                        if (eta < 0)
                            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ETA_RECEIVED));
                        else
                            callback.onSuccess(new SuccessResponse(eta));
                    }
                }, new HTNetworkResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(new ErrorResponse(error));
                    }
                }));
    }

    private static String toParam(LatLng latLng) {
        // Uses Java's default double formatting, e.g. latitude 12.5 and longitude 77.25 give
        // "12.5,77.25".
        return latLng.latitude + "," + latLng.longitude;
    }

    /* Mock tracking */

    /**
     * Fetches a simulated route from origin (the saved location when null) to destination (the
     * action's expected place when null), creates the action as a mock session and starts
     * tracking, which replays the route.
     */
    void createMockAction(final ActionParams actionParams, LatLng origin, LatLng destination,
                          final DraneTecCallback callback) {
        if (new ValidationBuilder(context, callback, null)
                .validatePublishableKey()
                .validateUserId()
                .apply() != null) return;
        // Each end falls back on its own: origin to the saved location, destination to the
        // expected place's location; a null anywhere in those chains leaves that end null.
        if (origin == null && userPreferences.getCurrentLocation() != null)
            origin = userPreferences.getCurrentLocation().getLatLng();
        if (destination == null && actionParams != null && actionParams.getExpectedPlace() != null
                && actionParams.getExpectedPlace().getLocation() != null)
            destination = actionParams.getExpectedPlace().getLocation().getLatLng();
        if (origin == null || destination == null) {
            callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_LOCATION_RECEIVED));
            return;
        }
        // Same origin and destination pattern as the ETA request, on the simulated route path.
        String url = "https://api.dranetec.com/api/v2/" + HTConstants.GET_SIMULATED_POLYLINE_URL
                + toParam(origin) + HTConstants.GET_ETA_DESTINATION_PARAM + toParam(destination);
        networkManager.execute(context, new DraneTecGetRequest<>(HTConstants.GET_SIMULATED_POLYLINE_TAG,
                context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, MockLocations.class,
                new HTNetworkResponse.Listener<MockLocations>() {
                    @Override
                    public void onResponse(MockLocations mockLocations) {
                        // The route and the mock flag are stored first; DraneTecService checks
                        // isMockSession when tracking starts and then replays the route with
                        // MockLocationService.
                        userPreferences.setMockLocations(mockLocations.processTimeAwarePolyline());
                        userPreferences.setMockSession(true, null);
                        createAction(actionParams, new DraneTecCallback() {
                            @Override
                            public void onSuccess(@NonNull SuccessResponse response) {
                                // On success the flag is set again with the created action
                                // attached, and only then does tracking start.
                                userPreferences.setMockSession(true, (Action) response.getResponseObject());
                                coreManager.startTracking();
                                callback.onSuccess(response);
                            }

                            @Override
                            public void onError(@NonNull ErrorResponse errorResponse) {
                                // Clearing the flag on failure means a later start is not treated
                                // as a mock session.
                                userPreferences.setMockSession(false, null);
                                callback.onError(errorResponse);
                            }
                        });
                    }
                }, new HTNetworkResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed route request stores nothing and creates no action.
                        callback.onError(new ErrorResponse(error));
                    }
                }));
    }

    void createMockAction(ActionParams actionParams, LatLng origin, DraneTecCallback callback) {
        // A null destination makes the full overload use the action's expected place.
        createMockAction(actionParams, origin, null, callback);
    }

    void completeMockAction(String actionId) {
        // completeAction takes no callback, so the flag is cleared at once, without waiting for
        // the server's answer.
        completeAction(actionId);
        userPreferences.setMockSession(false, null);
    }

    void enableMockLocations(boolean enabled) {
        userPreferences.allowMockLocations(enabled);
    }

    boolean isMockTracking() {
        // Like isTracking, false before initialize instead of failing.
        return userPreferences != null && userPreferences.isMockSession();
    }

    /* Consumer */

    ConsumerClient getConsumerClient() {
        // Null until initialize has run; the track methods below call it directly.
        return consumerClient;
    }

    void trackAction(List<String> actionIds, DraneTecCallback callback) {
        consumerClient.addActions(actionIds, callback);
    }

    void trackActionByUniqueId(String uniqueId, DraneTecCallback callback) {
        consumerClient.addActionByUniqueId(uniqueId, callback);
    }

    void trackActionByCollectionId(String collectionId, DraneTecCallback callback) {
        consumerClient.addActionByCollectionId(collectionId, callback);
    }

    /* Permissions and settings */

    void requestPermissions(Activity activity) {
        // Only fine location is requested; the answer reaches the activity's
        // onRequestPermissionsResult with REQUEST_CODE_LOCATION_PERMISSION.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                DraneTec.REQUEST_CODE_LOCATION_PERMISSION);
    }

    /**
     * Explains first, in a dialog with the two texts, when the user has turned the request down
     * before.
     */
    void requestPermissions(final Activity activity, String shortDescription, String longDescription) {
        // The rationale check is false on a first request and after the user chose not to be asked
        // again, so in those cases the plain request goes out with no dialog.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(activity);
            return;
        }
        // Only an OK button is set; leaving the dialog any other way sends no request.
        new AlertDialog.Builder(activity)
                .setTitle(shortDescription)
                .setMessage(longDescription)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(activity);
                    }
                })
                .show();
    }

    /**
     * Opens the location settings; the result comes back with REQUEST_CODE_LOCATION_SERVICES.
     */
    void requestLocationServices(Activity activity, DraneTecCallback callback) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                DraneTec.REQUEST_CODE_LOCATION_SERVICES);
    }

    /* Notification */

    void disablePersistentNotification(boolean disable) {
        userPreferences.disablePersistentNotification(disable);
    }

    /**
     * Keeps the params for the tracking service's notification; false for null params.
     */
    boolean setServiceNotificationParams(ServiceNotificationParams params) {
        if (params == null)
            return false;
        // DraneTecService reads these keys when it builds its notification; a null title or text
        // leaves it on its default.
        getPreferences(context).edit()
                .putString(Constants.HT_PREFS_NOTIFICATION_TITLE, params.getTitle())
                .putString(Constants.HT_PREFS_NOTIFICATION_TEXT, params.getText())
                .apply();
        return true;
    }

    void clearServiceNotificationParams() {
        // With both keys removed the default texts come back the next time the service builds its
        // notification.
        getPreferences(context).edit()
                .remove(Constants.HT_PREFS_NOTIFICATION_TITLE)
                .remove(Constants.HT_PREFS_NOTIFICATION_TEXT)
                .apply();
    }

    /* SDK */

    void enableDebugLogging(int debugLoggingLevel) {
        HyperLog.setLogLevel(debugLoggingLevel);
    }

    void pushDeviceLogs() {
        coreManager.pushDeviceLogs();
    }

    /**
     * The key given to initialize, or the one kept from an earlier run.
     */
    String getPublishableKey(Context context) {
        // The stored key is read only when the field is empty, e.g. in a new process before
        // initialize; with a null context the field, possibly null, is returned.
        if (HTTextUtils.isEmpty(publishableKey) && context != null)
            return getPreferences(context.getApplicationContext())
                    .getString(HTConstants.PUBLISHABLE_KEY_PREFS_KEY, null);
        return publishableKey;
    }

    String getSDKVersion() {
        return Utils.getSDKVersion();
    }

    String getSDKPlatform() {
        // Needs initialize first, since userPreferences is null before it.
        return userPreferences.getSDKPlatform();
    }

    void setSDKPlatform(String sdkPlatform) {
        userPreferences.setSDKPlatform(sdkPlatform);
    }
}
