/*
 * Sends the SDK's user-related REST calls to the remote service and returns each outcome
 * asynchronously through a DraneTecCallback. These calls create, fetch and update a user, fetch a
 * day's placeline, look up users by unique id, read SDK control config, send heartbeats and
 * register a push token. Most entry points first run a ValidationBuilder check, then build a typed
 * GET, POST or PATCH request with one success listener and one error listener, and queue it on
 * NetworkManager. State is shared through UserPreferences, which holds the user id, FCM and GCM
 * tokens, the pushed token and the config id. The user id returned by create and update goes
 * through setUserId, which can clear the old session and then goes on to push-token registration
 * and postRegistrationToken.
 */
package com.dranetec.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.models.HeartbeatModel;
import com.dranetec.lib.internal.common.models.ServerEventListResponse;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.DraneTecPatchRequest;
import com.dranetec.lib.internal.common.network.DraneTecPostRequest;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.common.util.ValidationBuilder;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.transmitter.controls.SDKControlData;
import com.dranetec.lib.internal.transmitter.models.UserListResponse;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.dranetec.lib.models.UserPushToken;

import io.sentry.Sentry;
import io.sentry.event.UserBuilder;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Sends user, placeline, push token, SDK config and heartbeat requests. Every public result goes
 * through a DraneTecCallback, and a null callback is allowed everywhere.
 */
public class UserAPIService {


    /**
     * Used as the log tag, and postRegistrationToken also passes it to networkManager.cancel
     * before queuing its request.
     */
    private static final String TAG = "UserAPIService";


    private SDKDataManager dataManager;
    private Context context;
    /**
     * Persistent store that the request builders read the user id, tokens and config id from, and
     * that setUserId and the token post write to.
     */
    private UserPreferences userPreferences;
    private NetworkManager networkManager;
    /**
     * Several listeners call saveDeviceHealth on both success and failure, so a health snapshot
     * follows each completed request of those kinds.
     */
    private HealthDetector healthDetector;


    /**
     * Only stores the collaborators it is given; no request is sent and no preference is read
     * here.
     */
    public UserAPIService(Context context, UserPreferences userPreferences, NetworkManager networkManager, SDKDataManager dataManager, HealthDetector healthDetector) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.networkManager = networkManager;
        this.dataManager = dataManager;
        this.healthDetector = healthDetector;
    }

    /**
     * Get api request body
     */
    private UserPushToken getRegistrationTokenRequestBody() {
        // Returns null in five cases: no push service enabled, no user id, both tokens empty,
        // token already pushed, or any exception. A non-null result is always a body that has not
        // yet been recorded as sent.
        try {
            final String gcmToken = userPreferences.getGcmToken();
            final String fcmToken = userPreferences.getFcmToken();
            final String userId = userPreferences.getUserId();
            // FCM counts as enabled only when both the Firebase URL resource and a stored FCM
            // token are present. GCM only needs the sender id resource, whether or not a GCM token
            // has arrived yet.
            final boolean fcmEnabled = !HTTextUtils.isEmpty(context.getResources().getString(R.string.firebase_database_url)) && !HTTextUtils.isEmpty(fcmToken);
            final boolean gcmEnabled = !context.getResources().getString(R.string.gcm_defaultSenderId).isEmpty();

            if (!(fcmEnabled || gcmEnabled))
                return null;
            if (HTTextUtils.isEmpty(userId))
                return null;
            // Both push services can be configured with no token delivered yet; logging here
            // separates that case from the silent early returns above.
            if (HTTextUtils.isEmpty(gcmToken) && HTTextUtils.isEmpty(fcmToken)) {
                HyperLog.e(TAG, "Error while postRegistrationToken: FcmToken/GcmToken is NULL.");
                return null;
            }

            UserPushToken userPushToken = new UserPushToken();
            userPushToken.userId = userId;
            userPushToken.deviceId = Utils.getDeviceId(context);
            // FCM is preferred whenever it is enabled. For example, if both resources are set and
            // both tokens are stored, the body carries type "FCM" and the FCM token, and the GCM
            // token is ignored.
            if (fcmEnabled) {
                userPushToken.pushRegistrationType = "FCM";
                userPushToken.pushToken = fcmToken;
            } else {
                userPushToken.pushRegistrationType = "GCM";
                userPushToken.pushToken = gcmToken;
            }
            // The same user and token pair is not posted twice; the caller treats null as nothing
            // to send.
            if (userPreferences.isTokenPushedToServer(userPushToken))
                return null;

            return userPushToken;
        } catch (Exception e) {
            HyperLog.exception(TAG, "getRegistrationTokenRequestBody: " + e.getMessage());
            return null;
        }
    }

    /**
     * The FCM path reads the live token from FirebaseInstanceId and posts it only when it differs
     * from the stored one. The GCM path starts RegistrationService only while no GCM token is
     * stored. If neither resource is set, it does nothing.
     */
    private void registerUserPushToken() {
        if (!context.getResources().getString(R.string.firebase_database_url).isEmpty()) {
            final String fcmToken = FirebaseInstanceId.getInstance().getToken();
            if (HTTextUtils.isEmpty(fcmToken)) {
                return;
            }
            if (!fcmToken.equals(userPreferences.getFcmToken())) {
                HyperLog.i(TAG, "Fcm Token registered successfully: " + fcmToken);
                // The token must be stored before postRegistrationToken runs, because the request
                // body is built from preferences and not from this local value.
                userPreferences.setFcmToken(fcmToken);
                postRegistrationToken();
            }
        } else if (!context.getResources().getString(R.string.gcm_defaultSenderId).isEmpty()) {

            if (!HTTextUtils.isEmpty(userPreferences.getGcmToken()))
                return;
            HyperLog.i(TAG, "Registering Gcm Token.");
            Intent intent = new Intent(this.context, RegistrationService.class);
            context.startService(intent);
        }
    }

    /**
     * Only the publishable key is validated; no user id is needed, because this call creates or
     * fetches one. The params are POSTed to get_or_create, and the returned user id becomes this
     * device's id.
     */
    void createUser(final UserParams params, final DraneTecCallback callback) {

        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) return;

            final String getRequestUrl = "https://api.dranetec.com/api/v2/users/get_or_create/";
            final Gson gson = HTGson.gson();
            // Params are serialised once for the check and again for the value; an empty
            // serialisation sends a null body.
            final String requestBody = !HTTextUtils.isEmpty(gson.toJson(params)) ? gson.toJson(params) : null;
            HyperLog.i(TAG, "createUser API, params: " + requestBody);

            final DraneTecPostRequest<User> postRequest = new DraneTecPostRequest<>(
                    "com.dranetec:CreateUser",
                    context,
                    getRequestUrl,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    requestBody,
                    User.class,
                    new HTNetworkResponse.Listener<User>() {
                        @Override
                        public void onResponse(User result) {
                            // setUserId runs before the callback, so code inside onSuccess already
                            // sees the new id through getUserId. If the id differs from the
                            // previous one, tracking is paused and the old session is cleared
                            // first.
                            UserAPIService.this.setUserId(result.getId());
                            if (callback != null) {
                                callback.onSuccess(new SuccessResponse(result));
                            }
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while createUser API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                        }
                    }
            );
            // execute only queues the request; the callback fires later from one of the listeners
            // above, never from this method directly.
            networkManager.execute(context, postRequest);
        } catch (Exception e) {
            // Failures thrown while building or queuing the request are reported as a generic
            // ErrorResponse, not a network error.
            HyperLog.exception(TAG, "createUser: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Needs both the publishable key and a stored user id. The user id goes into the query string,
     * and the parsed SDKControlData is handed to the callback unchanged.
     */
    void getSDKControlConfig(final DraneTecCallback callback) {
        try {
            // apply() returning non-null means a check failed, and the method stops before any
            // request is built.
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) return;

            String userId = userPreferences.getUserId();
            final String getRequestUrl = "https://api.dranetec.com/api/v1/sdk_config/config/?user_id=" + userId;

            HyperLog.i(TAG, "getSDKControlConfig : " + userId);
            Log.d(TAG, "getSDKControlConfig: " + getRequestUrl);
            final DraneTecGetRequest<SDKControlData> request = new DraneTecGetRequest<>(
                    "com.dranetec:SDKControlConfig",
                    context,
                    getRequestUrl,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    SDKControlData.class,
                    new HTNetworkResponse.Listener<SDKControlData>() {
                        @Override
                        public void onResponse(SDKControlData result) {
                            HyperLog.i(TAG, "sdkControlConfig onResponse: " + result.toString());
                            if (callback != null) {
                                callback.onSuccess(new SuccessResponse(result));
                            }
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while sdkControlConfig API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                        }
                    });
            networkManager.execute(context, request);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while getSDKControlConfig API: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Get user object.
     *
     * @param callback Responds with the User. In case of an error, returns specific error object
     */
    public void getUser(final DraneTecCallback callback) {

        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) return;

            // This runs after validateUserId; if the id is empty, the caller gets
            // USER_ID_NOT_CONFIGURED and no request is sent.
            if (HTTextUtils.isEmpty(getUserId())) {
                if (callback != null)
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                return;
            }

            // The path is built from the stored id read through getUserId, so the fetched user is
            // whichever id setUserId last saved.
            final String getRequestUrl = "https://api.dranetec.com/api/v2/users/" + getUserId() + "/";
            final DraneTecGetRequest<User> getRequest = new DraneTecGetRequest<>(
                    "com.dranetec:GetUser",
                    context,
                    getRequestUrl,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    User.class,
                    new HTNetworkResponse.Listener<User>() {
                        @Override
                        public void onResponse(User result) {
                            if (callback != null) {
                                callback.onSuccess(new SuccessResponse(result));
                            }
                            // Runs after the callback returns, so a callback that throws would
                            // skip this health save.
                            healthDetector.saveDeviceHealth();
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while getUser API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                            healthDetector.saveDeviceHealth();
                        }
                    });
            networkManager.execute(context, getRequest);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while getUser API: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Returns the User's ID.
     */
    public String getUserId() {
        return userPreferences.getUserId();
    }

    /**
     * Get placeline for date.
     */
    void getUserPlaceline(final Date date, final DraneTecCallback callback) {
        // A null date means the current day. The request covers one local calendar day, from 00:00
        // to 23:59 in the default time zone.
        try {
            Date d;
            if (date == null) {
                d = new Date();
            } else {
                d = date;
            }

            Calendar startCal = Calendar.getInstance(TimeZone.getDefault());
            // getYear() counts years from 1900, so adding 1900 gives the calendar year that
            // Calendar.set expects. getMonth() is zero-based in both APIs, so it passes through
            // unchanged.
            startCal.set(d.getYear() + 1900, d.getMonth(), d.getDate(), 0, 0);

            Date minDate = startCal.getTime();

            // The formatted start bound becomes min_recorded_at in the URL below.
            String minRecordedAt = DateTimeUtility.getFormattedTime(minDate);


            Calendar endCal = Calendar.getInstance(TimeZone.getDefault());
            // Same day as the start bound, set to 23:59, which becomes max_recorded_at.
            endCal.set(d.getYear() + 1900, d.getMonth(), d.getDate(), 23, 59);

            Date maxDate = endCal.getTime();

            String maxRecordedAt = DateTimeUtility.getFormattedTime(maxDate);


            String dateFormat = "yyyy-MM-dd";
            // The date parameter uses d's year-month-day in the default time zone, so it matches
            // the day used for the two bounds.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            String dateString = sdf.format(d);

            // Dates are computed before validation, so an invalid key or user id still stops the
            // call before any request exists.
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) return;

            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null)
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                return;
            }

            // The query string joins date, min_recorded_at and max_recorded_at exactly as
            // formatted above, with no URL encoding applied.
            final String getRequestUrl = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/placeline/?date="
                    + dateString + "&min_recorded_at=" + minRecordedAt + "&max_recorded_at=" + maxRecordedAt;
            final DraneTecGetRequest<PlacelineDataModel> getRequest = new DraneTecGetRequest<>(
                    "com.dranetec:GetPlaceline",
                    context,
                    getRequestUrl,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    PlacelineDataModel.class,
                    new HTNetworkResponse.Listener<PlacelineDataModel>() {
                        @Override
                        public void onResponse(PlacelineDataModel result) {
                            if (callback != null) {
                                callback.onSuccess(new SuccessResponse(result));
                            }
                            // The health save runs after both the success and the error callback,
                            // as with getUser.
                            healthDetector.saveDeviceHealth();
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while getUserPlaceline API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                            healthDetector.saveDeviceHealth();
                        }
                    });
            networkManager.execute(context, getRequest);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while getUserPlaceline API: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * No ValidationBuilder check is done here. A null uniqueId makes URLEncoder.encode throw, and
     * the catch below reports that as a generic ErrorResponse.
     */
    void getUsersForUniqueId(final String uniqueId, final DraneTecCallback callback) {
        try {
            // The id is UTF-8 URL-encoded, so spaces and reserved characters in it reach the
            // server as a single query value.
            final String getRequestUrl = "https://api.dranetec.com/api/v2/users/?unique_id=" + URLEncoder.encode(uniqueId, "UTF-8");

            final DraneTecGetRequest<UserListResponse> getRequest = new DraneTecGetRequest<>(
                    "com.dranetec:GetUserForUniqueID",
                    context,
                    getRequestUrl,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    UserListResponse.class,
                    new HTNetworkResponse.Listener<UserListResponse>() {
                        @Override
                        public void onResponse(UserListResponse result) {
                            if (callback != null) {
                                // The callback gets only the results list taken from the response
                                // wrapper, not the UserListResponse itself.
                                callback.onSuccess(new SuccessResponse(result.getResults()));
                            }
                            healthDetector.saveDeviceHealth();
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while getUserForUniqueId API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                            healthDetector.saveDeviceHealth();
                        }
                    });
            networkManager.execute(context, getRequest);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while getUsersForUniqueId API: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Register / Update the FCM or GCM push token on the server.
     * <br/>
     * Does nothing when offline, when a required parameter is missing or when the token was already pushed.
     */
    void postRegistrationToken() {
        // There is no callback; the outcome is only logged and, on success, recorded in
        // preferences. Being offline, having no body to send, or having already pushed the token
        // all return quietly.
        try {
            if (!DraneTecUtils.isInternetConnected(context))
                return;

            final UserPushToken userPushToken = getRegistrationTokenRequestBody();
            final Gson gson = HTGson.gson();
            final String content = gson.toJson(userPushToken);

            // A null token body means getRegistrationTokenRequestBody found nothing to send, and
            // no request is made.
            if (userPushToken == null || HTTextUtils.isEmpty(content))
                return;
            if (userPreferences.isTokenPushedToServer(userPushToken))
                return;

            DraneTecPostRequest<JSONObject> postRequest = new DraneTecPostRequest<>(
                    "com.dranetec:PostRegistrationToken",
                    context,
                    "https://api.dranetec.com/api/v1/gcmdevices/",
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    content,
                    JSONObject.class,
                    new HTNetworkResponse.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            HyperLog.i(TAG, "Registration Token pushed to server successfully");
                            // The token is saved with isRegistered set. On failure nothing is
                            // saved, so a later call builds the same body and posts it again.
                            userPushToken.isRegistered = true;
                            userPreferences.setPushToken(userPushToken);
                            healthDetector.saveDeviceHealth();
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            // Appends the token's toString to the error log, so the failed type
                            // and token can be seen in logs.
                            HyperLog.e(TAG, "Error occurred while postRegistrationToken: " + errorResponse.getErrorMessage() + userPushToken.toString());
                            healthDetector.saveDeviceHealth();
                        }
                    });
            // Whatever the network manager holds under this class's tag is cancelled before the
            // new post is queued.
            networkManager.cancel(TAG);
            networkManager.execute(context, postRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "postRegistrationToken: " + e.getMessage());
        }
    }

    /**
     * Only the publishable key is validated. The user id and config id from preferences go into
     * the body as they are, even when empty, along with the given location string.
     */
    void sendHeartbeat(final DraneTecCallback callback, final String currentLocation) {
        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) return;

            String sdkControlConfigId = userPreferences.getSDKControlConfigId();
            String userId = userPreferences.getUserId();
            HeartbeatModel heartbeatModel = new HeartbeatModel(userId, sdkControlConfigId, currentLocation);

            // Serialises with a fresh default Gson instead of HTGson, so the heartbeat body does
            // not pass through HTGson's setup.
            Gson gson = new GsonBuilder().create();
            final String requestBody = gson.toJson(heartbeatModel);
            HyperLog.i(TAG, "sendHeartbeat : " + userId + ", sdkControlConfigId: " + sdkControlConfigId);

            final DraneTecPostRequest<ServerEventListResponse> request = new DraneTecPostRequest<>(
                    "com.dranetec:SDKHeartbeat",
                    context,
                    "https://api.dranetec.com/api/v1/sdk_heartbeat/",
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    requestBody,
                    ServerEventListResponse.class,
                    new HTNetworkResponse.Listener<ServerEventListResponse>() {
                        @Override
                        public void onResponse(ServerEventListResponse result) {
                            HyperLog.i(TAG, "sendHeartBeat onResponse: " + result.toString());
                            if (callback != null) {
                                // The callback gets the whole ServerEventListResponse that the
                                // server returns for the heartbeat.
                                callback.onSuccess(new SuccessResponse(result));
                            }
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while sendHeartbeat API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                        }
                    });
            networkManager.execute(context, request);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while sendHeartbeat API: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Set the User ID for this device.
     * If a different User ID was set before, tracking is paused and the previous user session is cleared.
     * Calling this API would override previous userID
     */
    public void setUserId(final @NonNull String userId) {
        // Empty ids are logged and ignored; nothing stored or cleared changes.
        if (HTTextUtils.isEmpty(userId)) {
            HyperLog.exception(TAG, "setUserId: Please check arguments. UserId can't be null or empty");
            return;
        }
        // Switching to a different id, compared case-insensitively, pauses tracking and clears the
        // stored session before the new id is saved.
        if (!HTTextUtils.isEmpty(DraneTec.getUserId()) && !userId.equalsIgnoreCase(DraneTec.getUserId())) {
            DraneTec.pauseTracking();
            userPreferences.clearUserSession();
        }
        // If the stored id already matches, ignoring case, nothing is updated. For example, with
        // "abc" stored in both places and "ABC" passed in, no session is cleared, and the stored
        // "abc" keeps its casing.
        if (userId.equalsIgnoreCase(userPreferences.getUserId()))
            return;

        // In order: the id is tagged in Sentry, persisted, then push-token registration starts,
        // since that reads the new id from preferences, and queued events are flushed with no
        // callback.
        Sentry.getContext().setUser(new UserBuilder().setId(userId).build());
        userPreferences.setUserId(userId);
        registerUserPushToken();
        dataManager.flushEvents(null);
    }

    /**
     * The user id is checked before the try block, then the publishable key is validated. Params
     * are sent as a PATCH to the current user's URL.
     */
    void updateUser(final UserParams params, final DraneTecCallback callback) {

        if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
            if (callback != null)
                callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
            return;
        }

        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) return;

            final String getRequestUrl = "https://api.dranetec.com/api/v2/users/" + getUserId() + "/";
            final Gson gson = HTGson.gson();
            // As in createUser, an empty serialisation is sent as a null body.
            final String requestBody = !HTTextUtils.isEmpty(gson.toJson(params)) ? gson.toJson(params) : null;

            HyperLog.i(TAG, "updateUser API, params: " + requestBody);
            final DraneTecPatchRequest<User> patchRequest = new DraneTecPatchRequest<>(
                    "com.dranetec:UpdateUser",
                    context,
                    getRequestUrl,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    requestBody,
                    User.class,
                    new HTNetworkResponse.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            // When the returned id equals the stored one, setUserId returns early,
                            // so no session is cleared and no token is re-registered.
                            UserAPIService.this.setUserId(response.getId()); // assuming that in response returned UserId will be same which was requested.
                            if (callback != null) {
                                callback.onSuccess(new SuccessResponse(response));
                            }
                            healthDetector.saveDeviceHealth();
                        }
                    },
                    new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while updateUser API: " + errorResponse.getErrorMessage());
                            if (callback != null) {
                                callback.onError(errorResponse);
                            }
                            healthDetector.saveDeviceHealth();
                        }
                    }
            );
            // The request is only queued here; the success or error callback fires later from the
            // listeners.
            networkManager.execute(context, patchRequest);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while updateUser API: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

}
