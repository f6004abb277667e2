/*
 * Keeps the consumer-side set of tracked actions and refreshes it from the server by polling. The
 * add methods fetch actions by id list, short codes, unique id or collection id. On success they
 * clear any earlier unique id and collection id, report the list to the caller and the consumer
 * client, then start polling. pollForUpdates picks one lookup mode: collection id first, then
 * unique id, then the tracked id list. Each poll schedules one delayed scheduler job while any
 * action is unfinished, and that job calls pollForUpdates again. The loop ends when all actions
 * complete or when invalidateActionStoreJobs removes the job and cancels poll requests.
 */
package com.dranetec.lib.internal.consumer.models;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.PolylineFetchCallback;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.SuccessResponse;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the scheduler callback so the delayed fetch job comes back to
 * onJobScheduled.
 */
public class TrackedActionStore implements SmartScheduler.JobScheduledCallback {

    private static final String ACTIONS_URL = "actions/track/";
    /**
     * Codes are appended after the '=' and joined by commas; addActionsByShortCode treats a URL
     * that still ends in '=' as having no code yet.
     */
    private static final String TRACK_ACTIONS_BY_SHORT_CODE_URL = ACTIONS_URL + "?short_code=";
    private static final String TRACK_ACTIONS_BY_UNIQUEID_URL = ACTIONS_URL + "?unique_id=";
    private static final String TRACK_ACTIONS_BY_COLLECTIONID_URL = ACTIONS_URL + "?collection_id=";
    /**
     * Used with a comma-joined id list, so ids a and b give '?id=a,b'.
     */
    private static final String TRACK_ACTIONS_BY_ID_URL = ACTIONS_URL + "?id=";
    private static final String UPDATE_DESTINATION_TAG = "update_destination";
    private static final String TAG = TrackedActionStore.class.getSimpleName();
    private static final String ADD_ACTION_TAG = "com.dranetec.consumer:AddAction";
    private static final String FETCH_ACTION_DETAILS_TAG = "com.dranetec.consumer:FetchActionDetails";
    /**
     * Delay in milliseconds between polls, here 5 seconds.
     */
    private static final long FETCH_ACTION_DETAILS_INTERVAL = 5 * 1000;
    /**
     * One job id is shared by scheduling, removal and the switch in onJobScheduled, so at most one
     * poll is pending per scheduler.
     */
    private static final int FETCH_ACTION_DETAILS_JOB = 12;

    /**
     * Holds the tracked actions plus the current unique id or collection id, which decides how
     * pollForUpdates queries.
     */
    private ActionList trackedActionList;
    private Context mContext;
    private ActionFetchCallback actionFetchCallback;
    private PolylineFetchCallback polylineFetchCallback;
    private SmartScheduler smartScheduler;
    private NetworkManager networkManager;

    /**
     * The same consumer client serves as both the action fetch callback and the polyline callback;
     * a null smartScheduler is replaced lazily in removeFetchActionDetailsJob.
     */
    public TrackedActionStore(@NonNull Context context, @NonNull ConsumerClient actionFetchCallback, SmartScheduler smartScheduler, NetworkManager networkManager) {
        this.mContext = context;
        this.actionFetchCallback = actionFetchCallback;
        this.polylineFetchCallback = actionFetchCallback;
        this.smartScheduler = smartScheduler;
        this.networkManager = networkManager;
        trackedActionList = new ActionList();
    }

    /**
     * Sends a GET that parses the body as ActionListResponse and wraps its action list in a
     * SuccessResponse; network errors become an ErrorResponse. The tag lets requests be cancelled
     * by tag, and a null callback means results are only logged.
     */
    private void fetchActionDetailsFromServer(String tag, String url, final DraneTecCallback callback) {
        Log.d(TAG, "fetchActionDetailsFromServer: " + url);
        DraneTecNetworkRequest networkRequest = new DraneTecGetRequest<ActionListResponse>(tag,
                mContext,
                url,
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                ActionListResponse.class,
                new HTNetworkResponse.Listener<ActionListResponse>() {
                    @Override
                    public void onResponse(ActionListResponse response) {
                        HyperLog.i(TAG, "Response : received Action Detail from server ");
                        // The parsed list is passed on as is and may be null, which the add
                        // callbacks check.
                        SuccessResponse successResponse = new SuccessResponse(response.getActionList());
                        if (callback != null) {
                            callback.onSuccess(successResponse);
                        }
                    }
                }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorResponse errorResponse = new ErrorResponse(error);
                HyperLog.e(TAG, "Error occurred while getActionDetails: " + errorResponse.getErrorMessage());
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
        networkManager.execute(mContext, networkRequest);
    }

    private void getActionDetails(String tag, List<String> actionIDs, final DraneTecCallback callback) {
        // Only non-empty ids go into the query, and the counter decides when a comma is needed, so
        // ids [a, "", b] produce '?id=a,b'.
        StringBuilder actionURL = new StringBuilder("https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_ID_URL);

        int actualActionsRequested = 0;
        for (String actionID : actionIDs) {
            if (!HTTextUtils.isEmpty(actionID)) {
                if (actualActionsRequested > 0)
                    actionURL.append(",");
                actionURL.append(actionID);
                actualActionsRequested++;
            }
        }

        // if user wants to add all null actionIDs,
        // then return the existing list instead of making a network request
        if (actualActionsRequested == 0 && callback != null) {
            // A null tracked list is replaced by an empty one, so the caller always receives a
            // list.
            callback.onSuccess(new SuccessResponse(
                    trackedActionList.getTrackingActionList() != null ? trackedActionList.getTrackingActionList() :
                            new ArrayList<Action>()));
            return;
        }

        fetchActionDetailsFromServer(tag, actionURL.toString(), callback);
    }

    private void getActionDetailsByCollectionId(String tag, String collectionId, final DraneTecCallback callback) {
        // The collection id is appended without URL encoding, unlike the unique id below.
        fetchActionDetailsFromServer(tag, "https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_COLLECTIONID_URL + collectionId, callback);
    }

    private void getActionDetailsByUniqueId(String tag, String uniqueId, final DraneTecCallback callback) {
        // Uri.encode escapes reserved characters, so a unique id containing spaces or '&' stays a
        // single query value.
        fetchActionDetailsFromServer(tag, "https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_UNIQUEID_URL + Uri.encode(uniqueId), callback);
    }

    /**
     * Tracking the same unique id again skips the first fetch: it restarts polling for that id and
     * returns the cached list at once.
     */
    public void addActionByUniqueId(String uniqueID, final DraneTecCallback callback) {

        // uniqueID must be non-null here, because equals is called on it.
        if (uniqueID.equals(trackedActionList.getUniqueId())) {
            // The poll is sent directly, and any follow-up job it schedules is skipped if one is
            // already pending.
            pollForUniqueId(trackedActionList.getUniqueId());
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(trackedActionList.getTrackingActionList()));
            }
            return;
        }

        getActionDetailsByUniqueId(ADD_ACTION_TAG, uniqueID, new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                //remove uniqueID and collectionID whenever actionIDs are added manually
                removeUniqueId();
                // Clearing both ids first makes the new lookup the only active mode for
                // pollForUpdates.
                removeCollectionId();

                DraneTec.getConsumerClient().removeActionID(null);
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();
                // Set after removeUniqueId above, so that pollForUpdates polls by this unique id.
                trackedActionList.setUniqueId(uniqueID);
                if (callback != null) {
                    // A null list is reported as INVALID_ACTION_ID_LIST and stops here, so neither
                    // onUpdateActions nor polling runs. With a null callback, the null list still
                    // reaches onUpdateActions.
                    if (actionArrayList == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }
                    callback.onSuccess(new SuccessResponse(actionArrayList));
                }
                // The consumer client gets the new list before pollForUpdates sends the first
                // refresh.
                actionFetchCallback.onUpdateActions(actionArrayList);
                pollForUpdates();
            }
        });
    }

    public void addActionByCollectionId(String collectionId, final DraneTecCallback callback) {
        getActionDetailsByCollectionId(ADD_ACTION_TAG, collectionId, new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                //remove uniqueID and collectionID whenever actionIDs are added manually
                removeUniqueId();
                removeCollectionId();

                DraneTec.getConsumerClient().removeActionID(null);
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();
                // Set after removeCollectionId so pollForUpdates takes the collection branch,
                // which it checks before the unique id.
                trackedActionList.setCollectionId(collectionId);
                if (callback != null) {
                    if (actionArrayList == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }
                    callback.onSuccess(new SuccessResponse(actionArrayList));
                }
                actionFetchCallback.onUpdateActions(actionArrayList);
                pollForUpdates();
            }
        });
    }

    /**
     * Skips the request only when every requested id is already tracked. For ids [a, b] with only
     * a tracked, both are fetched again.
     */
    public void addActions(final List<String> actionIDs, final DraneTecCallback callback) {

        List<Action> existingActions = new ArrayList<>();
        for (String actionID : actionIDs) {
            if (trackedActionList.getAction(actionID) != null) {
                existingActions.add(trackedActionList.getAction(actionID));
            }
        }

        // Sizes are compared, so a tracked duplicate such as [a, a] also counts as fully cached
        // and returns two entries.
        if (actionIDs.size() == existingActions.size()) {
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(existingActions));
            }
            return;
        }

        // The fetch reuses the full id list, not only the missing ids.
        getActionDetails(ADD_ACTION_TAG, actionIDs, new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                //remove uniqueID and collectionID whenever actionIDs are added manually
                removeUniqueId();
                removeCollectionId();

                DraneTec.getConsumerClient().removeActionID(null);
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();
                if (callback != null) {
                    if (actionArrayList == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }
                    callback.onSuccess(new SuccessResponse(actionArrayList));
                }
                actionFetchCallback.onUpdateActions(actionArrayList);
                pollForUpdates();
            }
        });
    }

    /**
     * Short codes bypass getActionDetails, so an all-empty list still sends a request ending in
     * '?short_code='.
     */
    public void addActionsByShortCode(final List<String> shortCodes, final DraneTecCallback callback) {
        StringBuilder actionURL = new StringBuilder("https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_SHORT_CODE_URL);

        for (String code : shortCodes) {
            if (!HTTextUtils.isEmpty(code)) {
                // A trailing '=' means no code has been appended yet, so codes [x, y] give
                // '?short_code=x,y'.
                if (actionURL.charAt(actionURL.length() - 1) != '=') {
                    actionURL.append(",");
                }
                actionURL.append(code);
            }
        }

        fetchActionDetailsFromServer(ADD_ACTION_TAG, actionURL.toString(), new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                //remove uniqueID and collectionID whenever actionIDs are added manually
                removeUniqueId();
                removeCollectionId();

                DraneTec.getConsumerClient().removeActionID(null);
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();
                if (callback != null) {
                    if (actionArrayList == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }
                    callback.onSuccess(new SuccessResponse(actionArrayList));
                }
                actionFetchCallback.onUpdateActions(actionArrayList);
                pollForUpdates();
            }
        });
    }

    /**
     * Refreshes actions by their ids, merges the result into trackedActionList and reports the
     * merged list through onFetchActions.
     */
    private void pollForActionIds(List<String> actionIdList) {

        getActionDetails(TAG, actionIdList, new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // On failure, polling continues while any action is unfinished, so a network error
                // retries after the five-second delay instead of ending the loop.
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }

                if (TrackedActionStore.this.actionFetchCallback != null) {
                    TrackedActionStore.this.actionFetchCallback.onErrorOccured();
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();
                // The response is merged into the stored list rather than replacing it, and the
                // callback receives the merged list, not the raw response.
                trackedActionList.updateTrackingActions(actionArrayList);
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }

                TrackedActionStore.this.actionFetchCallback.onFetchActions(trackedActionList.getTrackingActionList());
            }
        });
    }

    /**
     * Same loop as pollForActionIds, but the query uses the stored unique id.
     */
    private void pollForUniqueId(String uniqueId) {
        getActionDetailsByUniqueId(TAG, uniqueId, new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }

                if (TrackedActionStore.this.actionFetchCallback != null) {
                    TrackedActionStore.this.actionFetchCallback.onErrorOccured();
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();

                trackedActionList.updateTrackingActions(actionArrayList);
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }

                TrackedActionStore.this.actionFetchCallback.onFetchActions(trackedActionList.getTrackingActionList());
            }
        });
    }

    /**
     * A collection can gain or lose actions between polls, so this poll compares counts to choose
     * the callback.
     */
    private void pollForCollectionId(String collectionId) {
        getActionDetailsByCollectionId(TAG, collectionId, new DraneTecCallback() {
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }

                if (TrackedActionStore.this.actionFetchCallback != null) {
                    TrackedActionStore.this.actionFetchCallback.onErrorOccured();
                }
            }

            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                List<Action> actionArrayList = (List<Action>) successResponse.getResponseObject();

                // The count is taken before the merge. For example, 3 tracked ids and 4 returned
                // actions mean the collection changed, so onUpdateActions is sent instead of
                // onFetchActions.
                int sizeBeforeAdd = trackedActionList.getAllActionIDList().size();
                int sizeAfterAdd = actionArrayList.size();

                trackedActionList.updateTrackingActions(actionArrayList);
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }

                if (sizeBeforeAdd != sizeAfterAdd) {
                    TrackedActionStore.this.actionFetchCallback.onUpdateActions(trackedActionList.getTrackingActionList());
                } else {
                    TrackedActionStore.this.actionFetchCallback.onFetchActions(trackedActionList.getTrackingActionList());
                }
            }
        });
    }

    /**
     * Removes any pending job first, so a manual call and a scheduled call do not leave two polls
     * queued.
     */
    public void pollForUpdates() {
        removeFetchActionDetailsJob();

        String collectionId = trackedActionList.getCollectionId();
        if (!HTTextUtils.isEmpty(collectionId)) {
            pollForCollectionId(collectionId);
            return;
        }

        String uniqueId = trackedActionList.getUniqueId();
        if (!HTTextUtils.isEmpty(uniqueId)) {
            pollForUniqueId(uniqueId);
            return;
        }

        List<String> actionIds = trackedActionList.getTrackingActionIDList();

        // With nothing to track, no request is made and no job is scheduled, so the loop ends
        // here.
        if (actionIds == null || actionIds.isEmpty())
            return;

        pollForActionIds(actionIds);
    }


    /**
     * Takes the shared scheduler instance when none was injected.
     */
    private void removeFetchActionDetailsJob() {
        if (smartScheduler == null) {
            smartScheduler = SmartScheduler.getInstance(mContext);
        }
        if (smartScheduler.contains(FETCH_ACTION_DETAILS_JOB)) {
            smartScheduler.removeJob(FETCH_ACTION_DETAILS_JOB);
        }
    }

    /**
     * Returns early when smartScheduler.contains reports the job id, the same check
     * removeFetchActionDetailsJob makes before removeJob(). This keeps at most one fetch job per store.
     */
    private void scheduleFetchActionDetailsJob(long interval) {
        // The pending-job check means the poll callbacks can all request a reschedule without
        // stacking jobs.
        if (smartScheduler.contains(FETCH_ACTION_DETAILS_JOB))
            return;

        // The job uses this store as its callback and runs after interval milliseconds.
        Job smartJob = new Job.Builder(FETCH_ACTION_DETAILS_JOB, this, FETCH_ACTION_DETAILS_TAG)
                .setDelay(interval)
                .a(0)
                .build();
        smartScheduler.addJob(smartJob);
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        if (job != null) {
            switch (job.getJobId()) {
                case FETCH_ACTION_DETAILS_JOB:
                    pollForUpdates();

                    break;
            }
        }
    }

    public void removeCollectionId() {
        trackedActionList.removeCollectionId();
    }

    public void removeUniqueId() {
        trackedActionList.removeUniqueId();
    }

    public List<Action> getTrackingActionList() {
        return trackedActionList.getTrackingActionList();
    }

    public ArrayList<Action> getActionList(List<String> actionIdList) {
        return trackedActionList.getTrackingActionList(actionIdList);
    }

    public ArrayList<Action> getAllActionList() {
        return trackedActionList.getAllActions();
    }

    public List<String> getActiveActionIDList() {
        return trackedActionList.getActiveActionIDList();
    }

    /**
     * The id must be tracked, because the result of getAction is dereferenced directly.
     */
    public String getStatus(String actionId) {
        return trackedActionList.getAction(actionId).getStatus();
    }

    public Action getAction(String actionId) {
        return trackedActionList.getAction(actionId);
    }

    public List<String> getActionIDList() {
        return trackedActionList.getTrackingActionIDList();
    }

    public Action removeAction(String actionId) {
        return trackedActionList.removeAction(actionId);
    }

    public void processActions() {
        trackedActionList.processAction();
    }

    public void processActions(List<Action> actionList) {
        trackedActionList.processAction(actionList);
    }

    /**
     * Stops the polling loop: it removes the pending job and cancels requests tagged TAG, which
     * the poll methods use. Add requests use ADD_ACTION_TAG and are not cancelled by this call.
     */
    public void invalidateActionStoreJobs() {
        removeFetchActionDetailsJob();

        networkManager.cancel(TAG);
    }

}
