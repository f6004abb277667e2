package com.dranetec.lib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.UserParams;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base Class to manage DraneTec Module
 */
public class DraneTec {

    /**
     * Filled lazily from DraneTecImpl.getInstance() or set through injectDraneTecImpl. Every
     * public method fills it before use, so calling initialize first is not required for it to be
     * non-null.
     */
    private static DraneTecImpl draneTecImpl;

    /**
     * Request Code to be used with the results of the permission.
     * requestPermissions(Activity)
     * Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 0;
    /**
     * Request Code to be used with the result of the service requestLocationServices.
     * Activity#onActivityResult(int, int, Intent)
     */
    public static final int REQUEST_CODE_LOCATION_SERVICES = 1;


    /**
     * <h1> Initialize the SDK </h1>
     * <p>
     * {@code initialize } is used to initialize the SDK with the <b> Publishable Key </b> available from the dashboard.
     * Can be ignored if the publishable key is available in the {@code manifest} file.
     * </p>
     * <p>
     * <code><pre class="prettyprint">
     * DraneTec.initialize(this, "publishable-key");
     * }
     * </pre></code>
     *
     * @param context        An interface used to get the visibility of any resources and their states.
     * @param publishableKey The key used to authenticate the instance of SDK. Can be found from the dashboard.
     */
    public static void initialize(@NonNull Context context, @NonNull String publishableKey) {
        // An instance already held, including an injected one, is kept rather than replaced by
        // getInstance().
        if (draneTecImpl == null)
            draneTecImpl = DraneTecImpl.getInstance();
        // The key is passed on each call, so calling initialize again hands the new key to the
        // same instance.
        draneTecImpl.initialize(context, publishableKey);
    }

    /* User Related Methods */

    /**
     * <h1> Get or Create the User </h1>
     * <p>
     * {@code getOrCreateUser } is used to create the user, or fetch it if it already exists.
     * An empty {@link UserParams} is used when none is passed.
     * </p>
     * <p>
     * <code><pre class="prettyprint">
     * final UserParams userParams = new UserParams();
     *
     * final DraneTecCallback draneTecCallback = new DraneTecCallback() {
     *      {@literal @}Override
     *      public void onSuccess({@literal @}NonNull SuccessResponse response) {
     *          User user = (User) response.getResponseObject();
     *          Log.i(TAG, "Tracking url" + user.getTrackingUrl());
     *
     *          // Now start tracking, you can continue with requesting run time permissions for location access
     *          DraneTec.requestPermissions(activity);
     *      }
     *
     *      {@literal @}Override
     *      public void onError({@literal @}NonNull ErrorResponse errorResponse) {
     *          Log.e(TAG, "Error: " + errorResponse.getErrorMessage());
     *      }
     * }
     *
     * userParams.setUniqueId("Unique_123");
     *
     * DraneTec.getOrCreateUser(userParams, draneTecCallback)
     * }
     * </pre></code>
     *
     * @param userParams      Check {@link UserParams} for more deetails
     * @param draneTecCallback An interface , implement and override methods onSuccess and onError to handle
     */
    public static void getOrCreateUser(@Nullable final UserParams userParams, @Nullable final DraneTecCallback draneTecCallback) {
        // A null UserParams becomes an empty one, so the instance never receives null params. The
        // callback may be null and is passed through unchanged.
        final UserParams finalUserParams = userParams != null ? userParams : new UserParams();
        initializeDraneTecImpl();
        draneTecImpl.createUser(finalUserParams, draneTecCallback);
    }


    /**
     * <h1> Update the User Parameters </h1>
     * <p>
     * {@code updateUser} is used to update user params after user is getOrCreated
     * </p>
     * <p>
     * <code><pre class="prettyprint">
     * // Instantiate user params
     * final UserParams userParams = new UserParams()
     *
     * // Instantiate DraneTec Callback
     * final DraneTecCallback draneTecCallback = new DraneTecCallback() {
     *      {@literal @}Override
     *      public void onSuccess({@literal @}NonNull SuccessResponse response) {
     *          User user = (User) response.getResponseObject();
     *          Log.d(TAG, "Updated user: " + user.toString());
     *      }
     *
     *      {@literal @}Override
     *      public void onError({@literal @}NonNull ErrorResponse errorResponse) {
     *          Log.e(TAG, errorResponse.getErrorMessage());
     *      }
     * };
     *
     * // Update the user parameters and call {@code updateUser}
     * userParams.setLookupId("Lookup_ID");
     *
     * DraneTec.updateUser(userParams, draneTecCallback);
     * </pre></code>
     * <p>
     * </p>
     *
     * @param userParams Check {@link UserParams} for more deetails, can be null
     * @param draneTecCallback   An interface , implement and override methods onSuccess and onError to handle
     */
    public static void updateUser(@Nullable final UserParams userParams, final @Nullable DraneTecCallback draneTecCallback) {
        // Same null handling as getOrCreateUser: an empty UserParams stands in for null, and a
        // null callback is passed through as is.
        final UserParams finalUserParams = userParams != null ? userParams : new UserParams();
        initializeDraneTecImpl();
        draneTecImpl.updateUser(finalUserParams, draneTecCallback);
    }

    /**
     * <h1> Returns Current User Id</h1>
     * <p>
     * {@code getUserId } is used to return the current user ID.
     * This calls is Synchronous and returns the Id immediately
     * </p>
     * <p>
     * <code><pre class="prettyprint">
     * DraneTec.getUserId()
     * }
     * </pre></code>
     *
     * @return user ID in String
     */
    public static String getUserId() {
        // Synchronous read from the held instance. The result is whatever id it currently holds.
        initializeDraneTecImpl();
        return draneTecImpl.getUserID();
    }

    /**
     * <h1> Returns the current user</h1>
     * <p>
     * {@code getUser} passes the user to the callback.
     * </p>
     *
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getUser(@NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getUser(draneTecCallback);
    }

    /* Action Related Methods */

    /**
     * Create ActionParams to tracking and Live location sharing in your app.
     * {@code ActionParams.Builder} is the Builder class to create {@link ActionParams} object
     *
     * @param actionParams     Parameters of the action to be created
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void createAction(@Nullable ActionParams actionParams, @NonNull DraneTecCallback draneTecCallback) {
        // A null ActionParams is passed through unchanged. No default is substituted here, unlike
        // the user methods.
        initializeDraneTecImpl();
        draneTecImpl.createAction(actionParams, draneTecCallback);
    }

    /**
     * Mark the action as completed. By calling this method, you are stopping the live location sharing.
     * Please note that the actionId is unique to DraneTec and different from your unique_id in {@link ActionParams}
     * This is an asynchronous call
     *
     * @param actionId The DraneTec ID of the action to be completed.
     */
    public static void completeAction(@NonNull String actionId) {
        initializeDraneTecImpl();
        // This asynchronous variant does no empty check and takes no callback, so the caller gets
        // no result or error from this call.
        draneTecImpl.completeAction(actionId);
    }

    /**
     * Mark the action as completed. By calling this method, you are stopping the live location sharing.
     * Please note that the actionId is unique to DraneTec and different from your unique_id in {@link ActionParams}
     * This is a synchronous call.
     *
     * @param actionId           The DraneTec ID of the action to be completed.
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void completeActionInSync(@NonNull String actionId, @NonNull DraneTecCallback draneTecCallback) {
        // An empty id fails fast through the callback with INVALID_ACTION_ID, before the instance
        // is touched, so nothing is sent. The callback must be non-null because onError is called
        // on it directly.
        if (HTTextUtils.isEmpty(actionId)) {
            draneTecCallback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
            return;
        }
        initializeDraneTecImpl();
        // The first two arguments are the action id and the unique id, and exactly one is filled.
        // The third argument is always null from this entry point.
        draneTecImpl.completeActionInSync(actionId, null, null, draneTecCallback);
    }

    /**
     * Mark the action as completed. By calling this method you are stopping the live location sharing.
     * Please note that the unique_id in your ActionParams.Uniqueid is different from the Action ID generated by DraneTec
     * This is an Asynchronous Call
     *
     * @param unique_id The unique_id in your ActionParams.Builder#uniqueId
     */
    public static void completeActionWithUniqueId(@NonNull String unique_id) {
        initializeDraneTecImpl();
        // As with completeAction, this does no empty check and reports no outcome to the caller.
        draneTecImpl.completeActionWithUniqueId(unique_id);
    }

    /**
     * Mark the action as completed. By calling this method you are stopping the live location sharing.
     * Please note that the unique_id in your ActionParams.Uniqueid is different from the Action ID generated by DraneTec
     * This is a Synchronous call.
     *
     * @param unique_id          The unique_id in your ActionParams.Builder#uniqueId
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void completeActionWithUniqueIdInSync(@NonNull String unique_id, @NonNull DraneTecCallback draneTecCallback) {
        // Same fail-fast rule as completeActionInSync, but the error type is INVALID_UNIQUE_ID.
        if (HTTextUtils.isEmpty(unique_id)) {
            draneTecCallback.onError(new ErrorResponse(DraneTecError.Type.INVALID_UNIQUE_ID));
            return;
        }
        initializeDraneTecImpl();
        // The action id slot is null and the unique id slot is filled. The shared sync method
        // tells the two cases apart by which one is set.
        draneTecImpl.completeActionInSync(null, unique_id, null, draneTecCallback);
    }


    /**
     * Get the Live Status of the action
     *
     * @param actionId           The unique Id of the action
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getAction(@NonNull String actionId, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getAction(actionId, draneTecCallback);
    }

    /**
     * Get the Live Status of the action
     *
     * @param uniqueId           The uniqueId set in the actionParam of the action
     * @param collectionId       CollectionId of the action, can be null
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getActionForUniqueId(@NonNull String uniqueId, @Nullable String collectionId, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        // A null collectionId is passed through, so the lookup uses the unique id alone.
        draneTecImpl.getActionForUniqueId(uniqueId, collectionId, draneTecCallback);

    }

    /**
     * Get the actions for a collection
     *
     * @param collectionId       CollectionId of the actions
     * @param filter             Optional second lookup value, can be null
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getActionsForCollectionId(@NonNull String collectionId, @Nullable String filter, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        // A null filter is passed through unchanged.
        draneTecImpl.getActionsForCollectionId(collectionId, filter, draneTecCallback);
    }

    /**
     * Get the Live Status of the action
     *
     * @param shortCode          The short code of the action
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getActionForShortCode(@NonNull String shortCode, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getActionForShortCode(shortCode, draneTecCallback);
    }

    /**
     * Update the action parameters
     *
     * @param actionId           The unique Id of the action to be updated
     * @param actionParams       New Action Parameters
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void updateAction(@NonNull String actionId, @NonNull ActionParams actionParams, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.updateAction(actionId, actionParams, draneTecCallback);
    }

    /**
     * Returns ETA of the user at any point from the destination latLng that will be passed
     *
     * @param latLng           latLng of the destination
     * @param assignedVehicleType vehicle type used for the estimate, can be null
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getETA(
            @NonNull LatLng latLng,
            @Nullable VehicleType assignedVehicleType,
            @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getETA(latLng, assignedVehicleType, draneTecCallback);
    }

    /**
     * <h1> Pause Tracking user </h1>
     * <p>
     * {@code pauseTracking } will pause tracking the user.
     * Calling this method will disable the Live Tracking Notification
     * This method needs to be called again once the user is available for tracking again
     * This is an asynchronous method.
     * </p>
     */
    public static void pauseTracking() {
        initializeDraneTecImpl();
        // The callback is null, so the caller gets no success or error for a pause.
        // resumeTracking, by contrast, accepts a callback.
        draneTecImpl.pauseTracking(null);
    }

    /**
     * <h1> Resume Tracking the user </h1>
     * <p>
     * {@code resumeTracking } will resume tracking the user.
     * </p>
     * <p>
     * <code><pre class="prettyprint">
     * DraneTecCallback callback = new DraneTecCallback() {
     * {@literal @}Override
     * public void onSuccess({@literal @}NonNull SuccessResponse successResponse) {
     *     User user = (User) successResponse.getResponseObject();
     *     Log.d(TAG, "Resumed user: " + user.getLookupId());
     * }
     * {@literal @}Override
     * public void onError({@literal @}NonNull ErrorResponse errorResponse) {
     *     Log.e(TAG, errorResponse.getErrorMessage());
     * }
     * }
     * DraneTec.resumeTracking(callback);
     * </pre></code>
     *
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void resumeTracking(@Nullable DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.resumeTracking(draneTecCallback);
    }

    /**
     * <h1> Returns Current Tracking State </h1>
     * <p>
     * {@code isTracking } will return the current state if it is tracking the user
     * </p>
     * <p>
     * <code><pre class="prettyprint">
     * DraneTec.isTracking()
     * }
     * </pre></code>
     *
     * @return true if tracking the user
     */
    public static boolean isTracking() {
        initializeDraneTecImpl();
        return draneTecImpl.isTracking();
    }


    /* Mock Tests Related Methods */

    /**
     * Create mock action has the same InData parameters as ActionParams.
     * You can use this action to test your flows in your app and don't have to wait for completion of the entire action.
     *
     * @param actionParams       Parameters of the action to be created
     * @param startLatLng        Start Location
     * @param endLatLng          End Location
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void createMockAction(@NonNull ActionParams actionParams, @NonNull LatLng startLatLng, @NonNull LatLng endLatLng, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.createMockAction(actionParams, startLatLng, endLatLng, draneTecCallback);
    }

    /**
     * Create a mock action
     *
     * @param actionParams       Parameters of the action to be created
     * @param latLng             LatLng of the location
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void createMockAction(@NonNull ActionParams actionParams, @NonNull LatLng latLng, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.createMockAction(actionParams, latLng, draneTecCallback);
    }

    /**
     * Create a mock action without a location
     *
     * @param actionParams       Parameters of the action to be created
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void createMockAction(@NonNull ActionParams actionParams, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        // A null location reaches the same two-argument overload used by the LatLng variant.
        draneTecImpl.createMockAction(actionParams, null, draneTecCallback);
    }

    /**
     * Complete the mock action
     * Please note: This method needs to be called with the actionId of the mockAction already created and started
     *
     * @param actionId The DraneTec ID of the action to be completed.
     */
    public static void completeMockAction(String actionId) {
        initializeDraneTecImpl();
        // No check here that actionId belongs to a mock action. It is passed as given, null
        // included.
        draneTecImpl.completeMockAction(actionId);
    }

    /**
     * Complete the mock action by its unique id
     * Please note: This method needs to be called with the unqueId of the mockAction already created and started
     *
     * @param unique_id The unique_id in your ActionParams Builder
     */
    public static void completeMockActionWithUniqueId(String unique_id) {
        initializeDraneTecImpl();
        // Goes through the same completeActionWithUniqueId used for real actions; there is no
        // mock-specific path.
        draneTecImpl.completeActionWithUniqueId(unique_id);
    }


    /**
     * Track the action by its collection id
     *
     * @param collectionId       CollectionId for the Action
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void trackActionByCollectionId(@NonNull String collectionId, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.trackActionByCollectionId(collectionId, draneTecCallback);
    }

    /**
     * Track the actions with the given ids.
     * Please note: This method can be called with multiple {@code ActionId}
     *
     * @param actionIds          List of ActionIds of the action to be tracked
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void trackAction(@NonNull List<String> actionIds, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.trackAction(actionIds, draneTecCallback);
    }

    /**
     * Track the action by its unique id
     *
     * @param uniqueId           unique_id for the Action
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void trackActionByUniqueId(@NonNull String uniqueId, @NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.trackActionByUniqueId(uniqueId, draneTecCallback);
    }

    /**
     * Update the Place of an Action.
     *
     * @param collectionId CollectionId of the action to be tracked
     * @param place        New place
     * @param draneTecCallback    An interface implement and override methods onSuccess and onError to handle
     */
    public static void updateActionPlaceByCollectionId(@NonNull String collectionId, @NonNull Place place, DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.updateActionPlaceByCollectionId(collectionId, place, draneTecCallback);
    }

    /**
     * Get the pending actions available
     *
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getPendingActions(@NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getPendingActions(draneTecCallback);
    }

    /**
     * Request the current location of the user.
     *
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getCurrentLocation(@NonNull DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getCurrentLocation(draneTecCallback);
    }

    /**
     * <h1> Remove Pending Actions </h1>
     * <p>
     * <code>removeActions(List<String> actionIds)</code> is used to remove the available actions.<br/> This is an Asynchronous call
     * </p>
     *
     * @param actionIds List of Actions Ids to removed
     */
    public static void removeActions(List<String> actionIds) {
        initializeDraneTecImpl();
        draneTecImpl.removeActions(actionIds);
    }

    /**
     * <h1> Disable Persistent Notification </h1>
     * <p>
     * <code>disablePersistentNotification</code> is used to remove the notification.<br/> This is an Asynchronous call
     * </p>
     * <p>
     * <b>Note: </b> Calling this method will disable persistent notification. Make sure to read the documentation about the User Data Privacy
     * </p>
     *
     * @param isTrackingDisable {@code true} to remove the notification
     */
    public static void disablePersistentNotification(boolean isTrackingDisable) {
        initializeDraneTecImpl();
        // true removes the notification. The flag is passed straight to the instance.
        draneTecImpl.disablePersistentNotification(isTrackingDisable);
    }

    /**
     * Set custom notification options with Service Notification Parameters
     *
     * @param serviceNotificationParams parameters for the notification
     * @return returns true if notification params are set correctly
     */

    public static boolean setServiceNotificationParams(ServiceNotificationParams serviceNotificationParams) {
        initializeDraneTecImpl();
        // The boolean result comes from the instance and reports whether the params were accepted.
        return draneTecImpl.setServiceNotificationParams(serviceNotificationParams);
    }

    /**
     * Clear all the service Notification Parameters
     */

    public static void clearServiceNotificationParams() {
        initializeDraneTecImpl();
        draneTecImpl.clearServiceNotificationParams();
    }

    /**
     * Check if location permissions are available to the sdk
     *
     * @param context from where the permission needs to be checked
     */
    public static boolean checkLocationPermission(Context context) {
        initializeDraneTecImpl();
        // The answer comes from DraneTecUtils and the given context, not from the held instance.
        return DraneTecUtils.isLocationPermissionAvailable(context);
    }

    /**
     * Check if location services are available in the device
     *
     * @param context from where the services need to be checked
     */
    public static boolean checkLocationServices(Context context) {
        initializeDraneTecImpl();
        // As with the permission check, the result comes from DraneTecUtils and the given
        // context.
        return DraneTecUtils.isLocationEnabled(context);
    }

    /**
     * Request the location services to be enabled
     *
     * @param activity Activity from which the services need to be requested
     */
    public static void requestLocationServices(@NonNull Activity activity) {
        initializeDraneTecImpl();
        // The second argument is always null from this entry point.
        draneTecImpl.requestLocationServices(activity, null);
    }

    /**
     * Request the location permission from the activity
     *
     * @param activity Activity from which the permission needs to be requested
     */
    public static void requestPermissions(@NonNull Activity activity) {
        initializeDraneTecImpl();
        draneTecImpl.requestPermissions(activity);
    }


    /**
     * Request the location permission from the activity
     *
     * @param activity Activity from which the permission needs to be requested
     */
    public static void requestPermissions(@NonNull Activity activity, String shortDescription, String longDescription) {
        initializeDraneTecImpl();
        // The descriptions may be null. They are passed through unchanged to the instance.
        draneTecImpl.requestPermissions(activity, shortDescription, longDescription);
    }


    /**
     * <h1> Print Debug logs </h1>
     * <p>
     * <b>Note: </b> Calling this method may affect your app's performance
     * </p>
     *
     * @param debugLoggingLevel the debug logging level
     */

    public static void enableDebugLogging(int debugLoggingLevel) {
        initializeDraneTecImpl();
        draneTecImpl.enableDebugLogging(debugLoggingLevel);
    }

    /**
     * <h1> Enable mock locations </h1>
     * <p>
     * <b>Note: </b> This method <code>enableMockLocations()</code> should be used only to test the location accuracy of your application. Make sure the flag is false if you are publishing your application
     * </p>
     *
     * @param isLocationSimulationEnabled {@link Boolean} to enable the mock location
     */
    public static void enableMockLocations(boolean isLocationSimulationEnabled) {
        initializeDraneTecImpl();
        draneTecImpl.enableMockLocations(isLocationSimulationEnabled);
    }

    /**
     * Returns the flag if the mock session is currently tracking
     */

    public static boolean isMockTracking() {
        initializeDraneTecImpl();
        return draneTecImpl.isMockTracking();
    }

    /**
     * Returns the base interface used for communicating with the server
     *
     * @return See {@link ConsumerClient}
     */

    public static ConsumerClient getConsumerClient() {
        initializeDraneTecImpl();
        return draneTecImpl.getConsumerClient();
    }

    /**
     * Returns the Publishable Key in use.
     * Make sure you use the appropriate key for the correct environment.
     * <p>
     * You can set the key either during initialization or in the .manifest file.
     *
     * @param context - context from where the key needs to be fetched
     * @return the publishable key in use
     */
    public static String getPublishableKey(Context context) {
        initializeDraneTecImpl();
        // The key comes from the held instance. Per the docs above, it may have been set either
        // through initialize or in the manifest.
        return draneTecImpl.getPublishableKey(context);
    }

    /**
     * Returns the current SDK version
     */
    public static String getSDKVersion() {
        initializeDraneTecImpl();
        return draneTecImpl.getSDKVersion();
    }

    /**
     * Returns the current SDK platform
     */
    public static String getSDKPlatform() {
        initializeDraneTecImpl();
        return draneTecImpl.getSDKPlatform();
    }

    /**
     * Set custom SDK platform name to work with custom plugins
     *
     * @param sdkPlatform platform Name
     */
    public static void setSDKPlatform(String sdkPlatform) {
        initializeDraneTecImpl();
        draneTecImpl.setSDKPlatform(sdkPlatform);
    }

    /**
     * Returns the last updated current location of the user by the DraneTec SDK.
     *
     * @return last updated current location of the user.
     */
    public static DraneTecLocation getSavedCurrentLocation() {
        initializeDraneTecImpl();
        return draneTecImpl.getSavedCurrentLocation();
    }

    /**
     * Pushes the cached device logs.
     */
    public static void pushDeviceLogs() {
        initializeDraneTecImpl();
        draneTecImpl.pushDeviceLogs();
    }

    /**
     * Hands the data of a push message to the SDK. Only the SDK's own messages (key
     * dranetec_sdk_notification) are handled, by their event_type, for their user_id.
     *
     * @return true when the message was the SDK's
     */
    public static boolean handleNotification(@NonNull Context context, @NonNull Map<String, String> data) {
        if (!data.containsKey(Constants.HT_SDK_NOTIFICATION_KEY))
            return false;
        DraneTecNotificationUtil.processNotificationEvent(context, data.get(Constants.HT_USER_ID_KEY),
                data.get(Constants.HT_NOTIFICATION_EVENT_KEY));
        return true;
    }

    /**
     * Fetch the placeline of the user.
     *
     * @param unixtime - Date for which the placeline is fetched
     * @param draneTecCallback An interface implement and override methods onSuccess and onError to handle
     */
    public static void getPlaceline(@NonNull Date unixtime, DraneTecCallback draneTecCallback) {
        initializeDraneTecImpl();
        draneTecImpl.getPlaceline(unixtime, draneTecCallback);
    }

    /**
     * Fills the field only when it is empty, so an instance set by injectDraneTecImpl stays in
     * place for every later call.
     */
    private static void initializeDraneTecImpl() {
        if (draneTecImpl == null)
            draneTecImpl = DraneTecImpl.getInstance();
    }

    // Inject the custom DraneTecImpl
    static void injectDraneTecImpl(DraneTecImpl draneTecImpl) {
        // Replaces the instance used by every static method from the next call on. Passing null
        // makes the next call fetch getInstance() again.
        DraneTec.draneTecImpl = draneTecImpl;
    }
}
