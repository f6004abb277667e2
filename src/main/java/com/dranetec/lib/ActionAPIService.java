/*
 * Creates, fetches, updates, cancels and completes actions on a remote REST service, and fetches
 * an action's polyline, for an Android SDK. Most methods follow one pattern. They run
 * ValidationBuilder checks, often flush queued events through SDKDataManager, build a URL, and
 * hand a GET, POST or PATCH request to NetworkManager. That request's listeners turn the parsed
 * body or a VolleyError into a SuccessResponse or ErrorResponse for the caller's DraneTecCallback.
 * Success paths also touch shared SDK state: HealthDetector snapshots, BroadcastManager
 * broadcasts, pending-action checks on the DraneTecImpl singleton's coreManager, and geofences
 * through DraneTecServiceManager. Completion comes in two forms: local methods that record an
 * event and reprocess pending actions without a request, and completeActionInSync, which sends one
 * of three completion requests only after the event flush succeeds.
 */
package com.dranetec.lib;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.health.HealthDetector;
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
import com.dranetec.lib.internal.common.util.ValidationBuilder;
import com.dranetec.lib.internal.transmitter.models.ActionCompletionModel;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.Polyline;
import com.dranetec.lib.models.SuccessResponse;

import org.json.JSONObject;

/**
 * Keeps no per-request state between calls: each method builds a fresh request object, and results
 * reach the caller only through the DraneTecCallback passed in. Every method that takes a callback
 * checks it for null before each use, so a null callback makes a call fire-and-forget.
 */
public class ActionAPIService {

    /**
     * Log tag passed to every HyperLog call in this class, so filtering logs on this string
     * catches all of its messages.
     */
    private static final String TAG = "ActionAPIService";

    /**
     * Default given to setLocationTimeoutInSeconds in createAction, but only when the caller's
     * ActionParams holds a null timeout; a caller value, even 0, is kept unchanged.
     */
    private static final int GET_CURRENT_LOCATION_TIMEOUT = 20;

    /**
     * Runs every request built here, always together with the stored context.
     */
    private NetworkManager networkManager;
    /**
     * Flushes queued events before most server calls and records completion events for the local
     * completion methods.
     */
    private SDKDataManager dataManager;
    /**
     * Handed to each ValidationBuilder, each request object and every NetworkManager.execute call.
     */
    private Context context;
    /**
     * Supplies the current location sent with completions, the configured user id, and the
     * pending-action list that the local completion methods edit; a successful creation also calls
     * resumeTracking on it.
     */
    private UserPreferences userPreferences;

    /**
     * Saves a device health snapshot after most request outcomes, on both the success and the
     * error side, and at the start of createAction and the local completion methods.
     */
    private HealthDetector healthDetector;
    /**
     * Sends the action-assigned broadcast after a successful creation and the action-cancelled
     * broadcast after a successful cancel by id or unique id.
     */
    private BroadcastManager broadcastManager;
    /**
     * Used only to add a geofence for a newly created action that came back with an expected
     * place.
     */
    private DraneTecServiceManager serviceManager;


    /**
     * Stores the collaborators exactly as given, with no null checks, so each one must be usable
     * before any method of this class is called.
     */
    public ActionAPIService(Context context, UserPreferences userPreferences, NetworkManager networkManager,
                            SDKDataManager dataManager, DraneTecServiceManager serviceManager,
                            HealthDetector healthDetector, BroadcastManager broadcastManager) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.networkManager = networkManager;
        this.dataManager = dataManager;
        this.serviceManager = serviceManager;
        this.broadcastManager = broadcastManager;
        this.healthDetector = healthDetector;
    }

    /**
     * Complete an action with action Id
     */
    private void completeActionWithActionIdInSync(final String actionId, final DraneTecCallback callback) {
        // Reached only from completeActionInSync, after its event flush has succeeded and only
        // when an action id was supplied, so validation has already run by this point.
        HyperLog.i(TAG, "Call completeActionWithActionIdInSync for actionId: " + actionId);

        // The body carries the completion time and the stored current location. Both are read when
        // this method runs, which is after the flush finishes, not when completeActionInSync was
        // first called.
        ActionCompletionModel actionCompletionModel = new ActionCompletionModel(DateTimeUtility.getCurrentTime(),
                userPreferences.getCurrentLocation());

        Gson gson = HTGson.gson();
        String strParams = null;
        // The model is serialized and the JSON is kept only if it is non-empty per HTTextUtils.
        // Otherwise strParams stays null and the request is built with a null body string.
        if (!HTTextUtils.isEmpty(gson.toJson(actionCompletionModel))) {
            strParams = gson.toJson(actionCompletionModel);
        }

        // The id is concatenated without encoding; for actionId "a1b2" the URL becomes
        // .../api/v2/actions/a1b2/complete/.
        String url = "https://api.dranetec.com/api/v2/actions/" + actionId + "/complete/";

        // The tag string names this request for the network layer, and the reply is parsed into a
        // single Action.
        DraneTecPostRequest<Action> request = new DraneTecPostRequest<>("com.dranetec:CompleteAction", context,
                url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                strParams, Action.class, new HTNetworkResponse.Listener<Action>() {

            @Override
            public void onResponse(Action action) {
                // The callback is optional; the pending-action check and the health save below run
                // whether or not one was supplied.
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(action));
                }
                // Once the server accepts the completion, the core manager re-checks pending
                // actions through the DraneTecImpl singleton.
                DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                healthDetector.saveDeviceHealth();
            }
        }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Wraps the VolleyError so that its message can be logged and the same object can
                // be passed on to the caller.
                ErrorResponse response = new ErrorResponse(error);

                HyperLog.e(TAG, "completeActionWithActionIdInSync: " + response.getErrorMessage());
                if (callback != null) {
                    callback.onError(response);
                }
                healthDetector.saveDeviceHealth();
            }
        });

        networkManager.execute(context, request);
    }

    /**
     * Complete an action with collection Id so that all the actions with this ID gets completed at a time!
     */
    private void completeActionWithCollectionIdInSync(final String collectionId, final DraneTecCallback callback) {
        // Follows the same flow as the action-id variant, but the server completes every action of
        // the current user that shares this collection id, and it replies with a list.
        HyperLog.i(TAG, "Call completeActionWithCollectionIdInSync for collectionId: " + collectionId);

        ActionCompletionModel actionCompletionModel = new ActionCompletionModel(DateTimeUtility.getCurrentTime(),
                userPreferences.getCurrentLocation());

        Gson gson = HTGson.gson();
        String strParams = null;
        if (!HTTextUtils.isEmpty(gson.toJson(actionCompletionModel))) {
            strParams = gson.toJson(actionCompletionModel);
        }

        // The user id is read from DraneTec when the request is built, and the collection id goes
        // into the query string as given, without Uri.encode.
        String url = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/complete_actions/?action_collection_id=" + collectionId;

        DraneTecPostRequest<ActionListResponse> request = new DraneTecPostRequest<>("com.dranetec:CompleteActionWithCollectionId",
                context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                strParams, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {

            @Override
            public void onResponse(ActionListResponse response) {
                if (callback != null) {
                    // The callback receives response.getActionList() rather than the
                    // ActionListResponse wrapper, matching the unique-id variant.
                    callback.onSuccess(new SuccessResponse(response.getActionList()));
                }
                DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                healthDetector.saveDeviceHealth();
            }
        }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorResponse response = new ErrorResponse(error);

                HyperLog.e(TAG, "completeActionWithCollectionIdInSync: " + response.getErrorMessage());
                if (callback != null) {
                    callback.onError(response);
                }
                healthDetector.saveDeviceHealth();
            }
        });

        networkManager.execute(context, request);
    }

    /**
     * Complete an action with unique Id that u can assign when u create an action!
     */
    private void completeActionWithUniqueIdInSync(final String uniqueId, final DraneTecCallback callback) {
        // Completes every action of the current user that carries this unique id; the reply is
        // parsed as a list even when only one action matches.
        HyperLog.i(TAG, "Call completeActionWithUniqueIdInSync for uniqueId: " + uniqueId);

        ActionCompletionModel actionCompletionModel = new ActionCompletionModel(DateTimeUtility.getCurrentTime(),
                userPreferences.getCurrentLocation());

        Gson gson = HTGson.gson();
        String strParams = null;
        if (!HTTextUtils.isEmpty(gson.toJson(actionCompletionModel))) {
            strParams = gson.toJson(actionCompletionModel);
        }

        // Uri.encode percent-escapes the unique id, so "order 7" is sent as order%207. This
        // completion path uses the v1 prefix, while the action-id and collection-id paths use v2.
        String url = "https://api.dranetec.com/api/v1/users/" + DraneTec.getUserId() + "/complete_actions/?action_unique_id=" + Uri.encode(uniqueId);

        DraneTecPostRequest<ActionListResponse> request = new DraneTecPostRequest<>("com.dranetec:CompleteActionWithUniqueId",
                context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                strParams, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {

            @Override
            public void onResponse(ActionListResponse response) {
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(response.getActionList()));
                }
                DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                healthDetector.saveDeviceHealth();
            }
        }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorResponse response = new ErrorResponse(error);

                HyperLog.e(TAG, "completeActionWithUniqueIdInSync: " + response.getErrorMessage());
                if (callback != null) {
                    callback.onError(response);
                }
                healthDetector.saveDeviceHealth();
            }
        });

        networkManager.execute(context, request);
    }

    /**
     * API to Create Action on the DraneTec server
     *
     * @param actionParams
     * @param callback
     */
    private void createActionOnServer(ActionParams actionParams, final DraneTecCallback callback) {

        // The body is the Gson form of the ActionParams as prepared by createAction, so it already
        // holds the filled-in user id and location timeout.
        String strParams = null;
        Gson gson = HTGson.gson();
        if (!HTTextUtils.isEmpty(gson.toJson(actionParams))) {
            strParams = gson.toJson(actionParams);
        }

        String url = "https://api.dranetec.com/api/v2/actions/";

        // POSTs to the actions collection endpoint and parses the created Action from the reply.
        DraneTecPostRequest<Action> request = new DraneTecPostRequest<>("com.dranetec:CreateAction", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, strParams, Action.class, new HTNetworkResponse.Listener<Action>() {
            @Override
            public void onResponse(Action action) {
                // resumeTracking runs on every successful creation. Real tracking is then started
                // only if neither real nor mock tracking is active, so startTracking is never
                // called while either mode is running.
                userPreferences.resumeTracking();

                if (!DraneTec.isTracking() && !DraneTec.isMockTracking()) {
                    DraneTecImpl.getInstance().coreManager.startTracking();
                }

                // The caller is told of success before the follow-up work, so anything the
                // callback does runs ahead of the pending-action check, the broadcast and the
                // geofence setup below.
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(action));
                }

                DraneTecImpl.getInstance().coreManager.checkForPendingActions();

                // The reply body may be null, so it is guarded here and below. With a null action,
                // tracking still resumes and the callback, pending check and health save still
                // run, but no broadcast or geofence is made.
                HyperLog.i(TAG, "Action is Created: " + (action != null ? action.getId() : null));
                healthDetector.saveDeviceHealth();

                if (action != null) {
                    broadcastManager.userActionAssignedBroadcast(userPreferences.getUserId(), action.getId(), action.getUniqueId());
                    // A geofence is added only for actions that came back with an expected place;
                    // any other created action is broadcast but gets no geofence.
                    if (action.getExpectedPlace() != null) {
                        serviceManager.addActionExpectedPlaceGeofence(action);
                    }
                }

            }
        }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, tracking state is left untouched; only the log, the callback and the
                // health save run.
                ErrorResponse response = new ErrorResponse(error);

                HyperLog.e(TAG, "createActionOnServer: " + response.getErrorMessage());
                if (callback != null) {
                    callback.onError(response);
                }
                healthDetector.saveDeviceHealth();
            }
        });

        networkManager.execute(context, request);

    }

    /**
     * @param actionId    -- PublicId of action
     * @param callback    -- On Success would return success response with Action model, on Error would return ErrorResponse.
     */
    void cancelAction(final String actionId, final DraneTecCallback callback) {
        // The try covers validation, the flush and the building of the request. An exception
        // thrown in that stretch is reported to the callback as a generic ErrorResponse with no
        // arguments.
        try {
            // Requires a publishable key and a user id. On a non-null result this method returns
            // without calling the callback itself; the callback was only handed to the builder.
            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            HyperLog.i(TAG, "Call cancelAction for actionId: " + actionId);
            // Flushes with a null callback, so the cancel request below does not depend on the
            // flush result.
            dataManager.flushEvents(null);

            // For actionId "a1b2" the request goes to .../api/v2/actions/a1b2/cancel/, with the id
            // left unencoded.
            String url = "https://api.dranetec.com/api/v2/actions/" + actionId + "/cancel/";
            // The body is an empty JSONObject, using the request overload that takes a JSONObject
            // instead of the string body used by create and complete.
            DraneTecPostRequest<Action> request = new DraneTecPostRequest<>("com.dranetec:CancelAction", context,
                    url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    new JSONObject(), Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action action) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(action));
                    }
                    healthDetector.saveDeviceHealth();

                    // The cancelled broadcast needs the id from the server's reply, so it is
                    // skipped when the body is null.
                    if (action != null) {
                        broadcastManager.userActionCancelledBroadcast(userPreferences.getUserId(), action.getId());
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "cancelAction: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, request);
        } catch (Exception e) {
            HyperLog.exception(TAG, "cancelAction: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Cancel list of action with your Collection Id which is a Unique Id that u can assign when u create an action!
     *
     * @param collectionId -- Collection ID you assign while creating action
     * @param callback     -- On Success would return success response with List<Action> model, on Error would return ErrorResponse.
     */
    void cancelActionWithCollectionId(final String collectionId, final DraneTecCallback callback) {
        try {

            // A missing user id is reported here as USER_ID_NOT_CONFIGURED, straight to the
            // callback, before ValidationBuilder's own validateUserId check gets a chance to run.
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                }
                return;
            }

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            HyperLog.i(TAG, "Call cancelActionWithCollectionId for collectionId: " + collectionId);
            // Like cancelAction, this flushes with no callback and then goes on to send the
            // request regardless of the flush result.
            dataManager.flushEvents(null);

            // For user "u1" and collection "c9" the URL ends in
            // /users/u1/cancel_actions/?action_collection_id=c9; the collection id is not encoded.
            String url = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/cancel_actions/?action_collection_id=" + collectionId;

            DraneTecPostRequest<ActionListResponse> request = new DraneTecPostRequest<>("com.dranetec:CancelActionWithCollectionId",
                    context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    new JSONObject(), ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    // Unlike cancelAction and cancelActionWithUniqueId, neither outcome here saves
                    // device health or sends a cancelled broadcast.
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.getActionList()));
                    }

                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "cancelActionWithCollectionId: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "cancelActionWithCollectionId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Cancel list of actions with your Unique Id that u can assign when u create an action!
     *
     * @param uniqueID -- Unique ID you assign while creating action
     * @param callback -- On Success would return success response with List<Action> model, on Error would return ErrorResponse.
     */
    void cancelActionWithUniqueId(final String uniqueID, final DraneTecCallback callback) {
        try {

            // Applies the same early user-id check as the collection-id variant, with the same
            // error type, ahead of the ValidationBuilder checks.
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                }
                return;
            }

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            HyperLog.i(TAG, "Call cancelActionWithUniqueId for uniqueId: " + uniqueID);
            dataManager.flushEvents(null);

            // The unique id is passed through Uri.encode, so characters such as spaces or '&' stay
            // inside the query value.
            String url = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/cancel_actions/?action_unique_id=" + Uri.encode(uniqueID);

            DraneTecPostRequest<ActionListResponse> request = new DraneTecPostRequest<>("com.dranetec:CancelActionWithUniqueId",
                    context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    new JSONObject(), ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.getActionList()));
                    }
                    healthDetector.saveDeviceHealth();

                    // Only the first returned action is broadcast as cancelled. With three
                    // matches, only element 0's id goes out, and an empty list sends no broadcast,
                    // although the callback still got the full list.
                    if (!response.getActionList().isEmpty() && response.getActionList().get(0) != null) {
                        broadcastManager.userActionCancelledBroadcast(userPreferences.getUserId(), response.getActionList().get(0).getId());
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "cancelActionWithUniqueId: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "cancelActionWithUniqueId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Records completion of the action with the given id locally and processes pending actions.
     *
     * @param actionId -- PublicId of action
     * @see #completeActionInSync(String, String, String, DraneTecCallback)
     */
    public void completeAction(String actionId) {

        // Builds no request: the completion is recorded locally and handed to pending-action
        // processing, in contrast to completeActionInSync.
        healthDetector.saveDeviceHealth();

        // The completion event is recorded with the stored current location as read at call time.
        dataManager.onActionCompletedEvent(actionId, userPreferences.getCurrentLocation());
        // Removes the pending entry by action id, with a null unique id;
        // completeActionWithUniqueId passes the reverse pair.
        userPreferences.removePendingAction(actionId, null);

        // Runs after the removal, so processPendingActions sees the pending list without this
        // action.
        DraneTecImpl.getInstance().coreManager.processPendingActions();
    }


    /**
     * Pass the action or location Id to end the same on the server. If you had used callbacks to receive Action and Location ID
     * then pass them here.
     *
     * @param actionId         -- PublicId of action
     * @param uniqueId         --  UniqueID if the action you had supplied. For multiple actions if this is used to complete an action,
     *                         all other actions with same uniqueID will get completed.
     * @param collectionId     -- CollectionID if the action u had supplied. For multiple actions at a time,if this is used to complete an action,
     *                         all other actions with same collectionID will get completed.
     * @param draneTecErrorCallback -- Interface that needs to be implemented by caller to receive callbacks.
     */
    void completeActionInSync(final String actionId, final String uniqueId, final String collectionId, final DraneTecCallback draneTecErrorCallback) {

        try {
            // An empty user id fails fast with USER_ID_NOT_CONFIGURED before any validation or
            // flush.
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (draneTecErrorCallback != null) {
                    draneTecErrorCallback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                }
                return;
            }

            // Unlike the cancel methods, completion also requires Play services to be available.
            ErrorResponse errorResponse = new ValidationBuilder(context, draneTecErrorCallback, null)
                    .validatePublishableKey()
                    .validatePlayService()
                    .validateUserId()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // Completion waits on the flush: the request is chosen only in the flush's onSuccess,
            // so the completion request is sent only after the flush reports success.
            dataManager.flushEvents(new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    // Exactly one identifier is used, in the order actionId, then uniqueId, then
                    // collectionId. With "a1" and "u1" both set, only a1 is completed. If all
                    // three are null, no request is sent and the callback is never called.
                    if (actionId != null) {
                        completeActionWithActionIdInSync(actionId, draneTecErrorCallback);
                    } else if (uniqueId != null) {
                        completeActionWithUniqueIdInSync(uniqueId, draneTecErrorCallback);
                    } else if (collectionId != null) {
                        completeActionWithCollectionIdInSync(collectionId, draneTecErrorCallback);
                    }
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    // A failed flush cancels the completion and passes the flush's own
                    // ErrorResponse to the caller, followed by a health save.
                    HyperLog.e(TAG, "completeActionInSync: " + errorResponse.getErrorMessage());
                    if (draneTecErrorCallback != null) {
                        draneTecErrorCallback.onError(errorResponse);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });


        } catch (Exception e) {
            // Only exceptions raised while validating or starting the flush land here, and they
            // are reported as a generic ErrorResponse.
            HyperLog.exception(TAG, "completeActionInSync: " + e.getMessage());
            if (draneTecErrorCallback != null) {
                draneTecErrorCallback.onError(new ErrorResponse());
            }
        }

    }


    /**
     * Records completion of the actions with the given unique id locally and processes pending actions.
     *
     * @param uniqueId -- any text you would have set while calling API to createAction
     * @see #completeActionInSync(String, String, String, DraneTecCallback)
     */
    public void completeActionWithUniqueId(String uniqueId) {

        // Saves health first, then follows the same local sequence as completeAction, keyed by
        // unique id instead of action id.
        healthDetector.saveDeviceHealth();

        // Records one completion event for the unique id, using the stored current location; no
        // request is built here.
        dataManager.onActionCompletedEventWithUniqueId(uniqueId, userPreferences.getCurrentLocation());
        // Passes a null action id, so the pending entry is matched by unique id alone.
        userPreferences.removePendingAction(null, uniqueId);

        // Runs after the removal, so processPendingActions sees the list without the completed
        // entry.
        DraneTecImpl.getInstance().coreManager.processPendingActions();

    }

    /**
     * Creates a new Action and assigns that to the user.
     * validations:
     * 1. PublishableKey must be configured
     * 2. Play services must be available
     * 3. UserID must be configured
     *
     * @param actionParams         -- Create Action Params with valid Place and Type
     * @param hypertrackcallback   -- callback that contains onSuccess and onError methods
     */
    public void createAction(ActionParams actionParams, final DraneTecCallback hypertrackcallback) {

        try {

            // Health is saved before validation, so a snapshot is recorded even when the call is
            // then rejected.
            healthDetector.saveDeviceHealth();

            // Checks, in order, the publishable key, Play services and the user id; a non-null
            // result ends the call here, and this method does not call the callback itself.
            ErrorResponse errorResponse = new ValidationBuilder(context, hypertrackcallback, null)
                    .validatePublishableKey()
                    .validatePlayService()
                    .validateUserId()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // Flushes with no callback, so creation goes ahead whatever the flush outcome.
            dataManager.flushEvents(null);

            // A null ActionParams becomes an empty one, so the server call still goes out,
            // carrying only the defaults filled in below.
            if (actionParams == null) {
                actionParams = new ActionParams();
            }
            // Only a null timeout is replaced. A params object with no timeout leaves here with
            // 20, while one set to 45 keeps 45.
            if (actionParams.getLocationTimeoutInSeconds() == null) {
                actionParams.setLocationTimeoutInSeconds(GET_CURRENT_LOCATION_TIMEOUT);
            }

            // An empty user id on the params falls back to the id stored in UserPreferences, so
            // callers do not need to set one.
            if (HTTextUtils.isEmpty(actionParams.getUserId())) {
                actionParams.setUserId(userPreferences.getUserId());
            }

            // Logs the params through their toString form, before any serialization happens.
            HyperLog.i(TAG, "Call createAction API with params: " + actionParams);

            // Hands off to createActionOnServer, which serializes the now-completed params and
            // owns all of the response handling.
            createActionOnServer(actionParams, hypertrackcallback);

        } catch (Exception e) {
            HyperLog.exception(TAG, "createAction: " + e.getMessage());
            if (hypertrackcallback != null) {
                hypertrackcallback.onError(new ErrorResponse());
            }
        }

    }

    /**
     * Gets action object from the server and passes that to the callback
     *
     * @param actionId       -- Unique ID of action generated by DraneTec servers
     * @param hypertrackcallback -- callback interface that is implemented by the developer
     */
    public void getAction(final String actionId, final DraneTecCallback hypertrackcallback) {
        try {

            // The flush runs before validation here, so events are flushed even if the
            // publishable-key check then fails.
            dataManager.flushEvents(null);

            // Only a publishable key is required; reading an action does not check the user id or
            // Play services.
            ErrorResponse errorResponse = new ValidationBuilder(context, hypertrackcallback, null)
                    .validatePublishableKey()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // For actionId "a1b2" this GETs .../api/v2/actions/a1b2/, with the id unencoded.
            String url = "https://api.dranetec.com/api/v2/actions/" + actionId + "/";
            DraneTecGetRequest<Action> request = new DraneTecGetRequest<>("com.dranetec:GetAction", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action action) {
                    if (hypertrackcallback != null) {
                        hypertrackcallback.onSuccess(new SuccessResponse(action));
                    }
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "getAction: " + response.getErrorMessage());
                    if (hypertrackcallback != null) {
                        hypertrackcallback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getAction: " + e.getMessage());
            if (hypertrackcallback != null) {
                hypertrackcallback.onError(new ErrorResponse());
            }

        }

    }

    /**
     * @param shortCode      -- Short Code of action
     * @param callback    -- On Success would return success response with Action model, on Error would return ErrorResponse.
     */
    void getActionForShortCode(final String shortCode, final DraneTecCallback callback) {

        // An empty short code is rejected with INVALID_SHORT_CODE before any flush, validation or
        // request takes place.
        if (HTTextUtils.isEmpty(shortCode)) {
            if (callback != null) {
                callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_SHORT_CODE));
            }
            return;
        }

        try {

            dataManager.flushEvents(null);

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // The short code goes into the query as given, without Uri.encode.
            String url = "https://api.dranetec.com/api/v2/actions/?short_code=" + shortCode;
            DraneTecGetRequest<ActionListResponse> request = new DraneTecGetRequest<>("com.dranetec:GetActionForShortCode", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    if (callback != null) {
                        // The server answers this filter query with a list. An empty list is
                        // turned into a message-only error, and otherwise only element 0 is
                        // returned, so with two matches the second is dropped.
                        if (response.getActionList().isEmpty()) {
                            callback.onError(new ErrorResponse("Invalid ShortCode parameter. Please try again with valid ShortCode."));
                        } else {
                            callback.onSuccess(new SuccessResponse(response.getActionList().get(0)));
                        }
                    }
                    // Health is saved after a reply whether the list was empty or not, and even
                    // when there is no callback.
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "getActionForShortCode: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });
            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionForShortCode: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }

    }

    /**
     * returns the Actions that exist for the given ID. This can be the Unique ID that you assign while creating Action.
     *
     * @param uniqueId   -- Unique ID that you assign while creating Action
     * @param type       -- Action's type
     * @param callback   -- On Success would return success response with List<Action> model, on Error would return ErrorResponse
     */
    public void getActionForUniqueId(final String uniqueId, String type, final DraneTecCallback callback) {

        try {

            dataManager.flushEvents(null);

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // The unique id is encoded and the type is added only when non-empty. For uniqueId
            // "order 7" with type "visit", the query becomes ?unique_id=order%207&type=visit; the
            // type itself is not encoded.
            String url = "https://api.dranetec.com/api/v2/actions/?unique_id=" + Uri.encode(uniqueId);
            if (!HTTextUtils.isEmpty(type)) {
                url += "&type=" + type;
            }

            DraneTecGetRequest<ActionListResponse> request = new DraneTecGetRequest<>("com.dranetec:GetActionForUniqueID", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    if (callback != null) {
                        // An empty result becomes an error. Unlike the short-code lookup, a
                        // non-empty result is returned in full.
                        if (response.getActionList().isEmpty()) {
                            callback.onError(new ErrorResponse("Invalid UniqueId parameter. Please try again with valid UniqueId."));
                        } else {
                            callback.onSuccess(new SuccessResponse(response.getActionList()));
                        }
                    }
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "getActionForUniqueId: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionForUniqueId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }

    }

    /**
     * Gets polyline object from the server and passes that to the callback
     *
     * @param actionId       -- Unique ID of action generated by DraneTec servers
     * @param callback       -- callback interface that is implemented by the developer
     */
    public void getActionPolyline(final String actionId, final DraneTecCallback callback) {
        try {

            dataManager.flushEvents(null);

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // For actionId "a1b2" this GETs .../api/v2/actions/a1b2/polyline/ and parses the reply
            // as a Polyline.
            String url = "https://api.dranetec.com/api/v2/actions/" + actionId + "/polyline/";
            DraneTecGetRequest<Polyline> request = new DraneTecGetRequest<>("com.dranetec:GetPolyline", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, Polyline.class, new HTNetworkResponse.Listener<Polyline>() {
                @Override
                public void onResponse(Polyline polyline) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(polyline));
                    }
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    // Both error logs in this method include the action id next to the message.
                    HyperLog.e(TAG, "getActionPolyline: " + actionId + ", " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionPolyline: " + actionId + ", " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }

        }

    }

    /**
     * Gets actions using your Collection ID which is a Unique Id that u can assign when u create an action!
     *
     * @param collectionId -- Collection ID you assign while creating Action
     * @param type         -- Action's type
     * @param callback     -- On Success would return success response with List<Action> model, on Error would return ErrorResponse.
     */
    public void getActionsForCollectionId(final String collectionId, String type, final DraneTecCallback callback) {

        try {

            dataManager.flushEvents(null);

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // The collection id is not encoded, and the type is appended as &type=... only when
            // non-empty.
            String url = "https://api.dranetec.com/api/v2/actions/?collection_id=" + collectionId;
            if (!HTTextUtils.isEmpty(type)) {
                url += "&type=" + type;
            }

            DraneTecGetRequest<ActionListResponse> request = new DraneTecGetRequest<>("com.dranetec:GetActionForCollectionID", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    // An empty list is passed on as a success here, whereas getActionForUniqueId
                    // reports an empty list as an error.
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.getActionList()));
                    }
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "getActionsForCollectionId: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionsForCollectionId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }

    }

    /**
     * To check if the user has any assigned or can accept any pending actions on server.
     * Please note that this is just a normal get call and does not make any update on server.
     *
     * @param callback       -- On Success would return success response with List<Action>, on Error would return ErrorResponse.
     */
    void getPendingActions(final DraneTecCallback callback) {
        try {

            // Requires a publishable key and a user id. No event flush happens before this read.
            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // For user "u1" this GETs .../api/v2/users/u1/actions/, with the user id read from
            // DraneTec.
            String url = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/actions/";
            DraneTecGetRequest<ActionListResponse> request = new DraneTecGetRequest<>("com.dranetec:PendingActions", context, url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    // The list goes straight to the callback; neither outcome saves health or
                    // changes any pending-action state here.
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.getActionList()));
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "Error occurred while getPendingActions: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                }
            });
            networkManager.execute(context, request);

        } catch (Exception e) {
            // This catch logs with HyperLog.e and the exception's string form instead of
            // HyperLog.exception.
            HyperLog.e(TAG, "Error occured while CheckForActions:" + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }

        }

    }

    /**
     * API to update an Action on the DraneTec server
     *
     * @param actionId        -- PublicId of action
     * @param actionParams    -- Create Action Params with Place assigned to this action
     * @param hypertrackcallback  -- callback that contains onSuccess and onError methods
     */
    public void updateAction(String actionId, ActionParams actionParams, final DraneTecCallback hypertrackcallback) {
        try {

            // Argument checks come first and report straight to the callback: an empty id gives
            // INVALID_ACTION_ID, and a null params gives a message-only error.
            if (HTTextUtils.isEmpty(actionId)) {
                if (hypertrackcallback != null) {
                    hypertrackcallback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
                }
                return;
            }

            if (actionParams == null) {
                if (hypertrackcallback != null) {
                    hypertrackcallback.onError(new ErrorResponse("Action Params cannot be null"));
                }
                return;
            }

            // Requires a publishable key and Play services but not a user id, and no event flush
            // is made before the update.
            ErrorResponse errorResponse = new ValidationBuilder(context, hypertrackcallback, null)
                    .validatePublishableKey()
                    .validatePlayService()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            String url = "https://api.dranetec.com/api/v2/actions/" + actionId + "/";

            // The params are serialized as they are; unlike createAction, no user id or timeout
            // defaults are filled in, so only the fields the caller set reach the server.
            String strParams = null;
            Gson gson = HTGson.gson();
            if (!HTTextUtils.isEmpty(gson.toJson(actionParams))) {
                strParams = gson.toJson(actionParams);
            }

            HyperLog.i(TAG, "Call updateAction API with params: " + strParams);

            // Sent as PATCH to the single-action URL. Only the callback runs on either outcome,
            // with no health save, tracking change or broadcast.
            DraneTecPatchRequest<Action> request = new DraneTecPatchRequest<>("com.dranetec:UpdateAction", context,
                    url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    strParams, Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action action) {
                    if (hypertrackcallback != null) {
                        hypertrackcallback.onSuccess(new SuccessResponse(action));
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "Error occurred while UpdateAction: " + response.getErrorMessage());
                    if (hypertrackcallback != null) {
                        hypertrackcallback.onError(response);
                    }
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while updateAction: " + e);
            if (hypertrackcallback != null) {
                hypertrackcallback.onError(new ErrorResponse());
            }

        }

    }

    /**
     * API to update an Action Place on the DraneTec server using Collection Id of Action
     *
     * @param collectionId    -- Collection Id of Action
     * @param place           -- New Place of the Action
     * @param callback        -- callback that contains onSuccess and onError methods
     */
    public void updateActionPlaceByCollectionId(String collectionId, Place place, final DraneTecCallback callback) {
        try {

            // An empty collection id is rejected with INVALID_COLLECTION_ID, and a null place with
            // a message-only error, before any validation runs.
            if (HTTextUtils.isEmpty(collectionId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_COLLECTION_ID));
                }
                return;
            }

            if (place == null) {
                if (callback != null) {
                    callback.onError(new ErrorResponse("Expected Place cannot be null"));
                }
                return;
            }

            ErrorResponse errorResponse = new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validatePlayService()
                    .apply();
            if (errorResponse != null) {
                return;
            }

            // The body comes from a builder with only the expected place set. build() is called
            // once for the emptiness check and again for the body.
            ActionParamsBuilder actionParams = new ActionParamsBuilder();
            actionParams.setExpectedPlace(place);

            // POSTs to the edit_destination endpoint, with the collection id placed unencoded in
            // the query.
            String url = "https://api.dranetec.com/api/v2/actions/edit_destination/?action_collection_id=" + collectionId;

            String strParams = null;
            Gson gson = HTGson.gson();
            if (!HTTextUtils.isEmpty(gson.toJson(actionParams.build()))) {
                strParams = gson.toJson(actionParams.build());
            }

            HyperLog.i(TAG, "Call updateActionPlace API with collection Id params: " + strParams);

            // This request reuses the "com.dranetec:UpdateAction" tag string from updateAction.
            DraneTecPostRequest<ActionListResponse> request = new DraneTecPostRequest<>("com.dranetec:UpdateAction", context,
                    url, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    strParams, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse response) {
                    if (callback != null) {
                        // The callback gets the whole ActionListResponse here, not getActionList()
                        // as the other list-returning calls pass.
                        callback.onSuccess(new SuccessResponse(response));
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse response = new ErrorResponse(error);

                    HyperLog.e(TAG, "Error occurred while UpdateActionPlace with collectionId: " + response.getErrorMessage());
                    if (callback != null) {
                        callback.onError(response);
                    }
                }
            });

            networkManager.execute(context, request);

        } catch (Exception e) {
            // Logs the exception's string form and sends a generic ErrorResponse, the same way
            // updateAction does.
            HyperLog.e(TAG, "Error occurred while UpdateActionPlace with collectionId: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }

        }

    }
}
