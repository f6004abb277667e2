/*
 * Stores tracking events (action completion, activity segments, health, location, tracking start
 * and end) in an events data source and uploads them to the server in batches. Event producers add
 * an event, and several then call flushEvents, which reads the latest recorded-at key, fetches the
 * stored events before it, splits them into batches by the transmission control's batch size and
 * posts every batch. When all batches of a round have settled successfully it calls itself again
 * with the same key until none remain before it. globalEventList holds events already being
 * posted, so overlapping flushes skip them. Events the server rejects are filtered out and the
 * rest re-posted, while an invalid-session reply goes to SendEventListener and counts as success.
 */
package com.dranetec.lib.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.databases.ActivitySegmentsDataSource;
import com.dranetec.lib.databases.EventsDataSource;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.DraneTecPostRequest;
import com.dranetec.lib.internal.common.network.NetworkErrorUtil;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.ListUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.models.EventData;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UnknownActivityReason;

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SDKDataManager {

    /**
     * Used as the log tag and as the tag of each post request.
     */
    protected static final String TAG = SDKDataManager.class.getSimpleName();
    private Context context;
    private UserPreferences userPreferences;
    private HealthDetector healthDetector;
    private ActivitySegmentsDataSource activitySegmentsDataSource;
    private EventsDataSource eventsDataSource;
    private NetworkManager networkManager;
    private BroadcastManager broadcastManager;
    private SDKControlsManager controlsManager;

    /**
     * Events currently handed to a post; getEventsRequestList drops them from new reads, and each
     * batch removes its events again when it succeeds, fails or cannot be converted to JSON, so
     * failed events can be picked up by a later flush.
     */
    private ArrayList<DraneTecEvent> globalEventList = new ArrayList<>();

    /**
     * Told when the server rejects the tracking session; the one use checks it for null.
     */
    SendEventListener mSendEventListener;

    public SDKDataManager(Context context, ActivitySegmentsDataSource activitySegmentsDataSource,
                          EventsDataSource eventsDataSource, NetworkManager networkManager, HealthDetector healthDetector, UserPreferences userPreferences,
                          BroadcastManager broadcastManager, SDKControlsManager sdkControlsManager, SendEventListener sendEventListener) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.healthDetector = healthDetector;
        this.activitySegmentsDataSource = activitySegmentsDataSource;
        this.eventsDataSource = eventsDataSource;
        this.networkManager = networkManager;
        this.broadcastManager = broadcastManager;
        this.controlsManager = sdkControlsManager;
        this.mSendEventListener = sendEventListener;
    }

    /**
     * Flush all events from local data source
     */
    public synchronized void flushEvents(final DraneTecCallback callback) {
        // The synchronized lock covers only this synchronous part; the posts and the recursive
        // flushEvents(timestamp, callback) calls run later from the network listeners.
        try {
            // A null key makes this check the total event count rather than a count before a
            // timestamp.
            if (!hasPendingEvents(null)) {
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(null));
                    return;
                }
                return;
            }

            // The flush is pinned to this key, so every recursive round filters by the same value;
            // if it is empty nothing is posted and the caller just gets success.
            final String recordedAtKey = eventsDataSource.getEventLastRecordedAt();
            if (!HTTextUtils.isEmpty(recordedAtKey)) {
                flushEvents(recordedAtKey, callback);
            } else if (callback != null) {
                callback.onSuccess(new SuccessResponse(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while flushEvents: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Makes a recursive call to flush Events based on recorded at timestamp
     * that is the latest event timestamp which is added to the data source
     *
     * @param timestamp key to flush Events
     */
    void flushEvents(final String timestamp, final DraneTecCallback callback) {
        // Checked on every recursive round, so losing connectivity between rounds ends the flush
        // with NETWORK_DISABLED instead of posting.
        if (!DraneTecUtils.isInternetConnected(context)) {
            if (callback != null) {
                callback.onError(new ErrorResponse(DraneTecError.Type.NETWORK_DISABLED));
            }
            return;
        }

        /**
         * Error will never occur, since the method receives only
         * a valid timestamp. Just for safety purpose
         */

        if (HTTextUtils.isEmpty(timestamp)) {
            HyperLog.e(TAG, "Error while flushEvents: RecordedAt param is invalid");
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
            return;
        }

        // Termination test for the recursion: once no events are counted before the key, the flush
        // reports success.
        if (!hasPendingEvents(timestamp)) {
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(null));
            }
            return;
        }

        // Get the events recorded before the timestamp
        final List<DraneTecEvent> eventsList = getEventsFromDataSource(timestamp);
        if (eventsList == null || eventsList.isEmpty()) {
            HyperLog.i(TAG, "Flush Event Ended: Eventlist is empty");
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(null));
            }
            return;
        }

        // Create batches of events to post
        final List<EventRequest> eventRequests = getEventsRequestList(eventsList);
        // Empty when every fetched event is already in globalEventList because another flush is
        // posting it; success is then reported without waiting for that flush.
        if (eventRequests.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(null));
            }
            return;
        }

        // Post all batches of events to the server
        postEvents(eventRequests, new DraneTecCallback() {

            // Successful batches were deleted from the data source, so the next round reads
            // whatever is still stored before the same key; any failed batch instead ends the
            // recursion through onError.
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // Recursively flush next set of events
                flushEvents(timestamp, callback);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
    }

    /**
     * Synchronous Method to check if event data source has events to be flushed.
     *
     * @param timestamp key to filter Events from event data source
     * @return true if event data source has pending events else false
     */
    public boolean hasPendingEvents(String timestamp) {
        // A null or empty key counts every stored event; otherwise only the events counted as
        // before the key.
        return HTTextUtils.isEmpty(timestamp)
                ? (eventsDataSource.getEventsTotalCount() > 0)
                : (eventsDataSource.getEventsCountBeforeTimestamp(timestamp) > 0);
    }

    /**
     * Creates and adds "action.completed" event to the events data source
     *
     * @param activityId unique action ID
     */
    public void onActionCompletedEvent(String activityId, DraneTecLocation location) {
        // With no action ID the event and broadcast are skipped, but the flush below still runs
        // for whatever is already pending.
        try {
            // Add the event only if an action ID was provided
            if (!HTTextUtils.isEmpty(activityId)) {

                HyperLog.i(TAG, "Action Completed for Action ID: " + activityId);
                // Like every event this class builds, it carries the current user's session data
                // and the device ID.
                DraneTecEvent activityCompletedEvent = new DraneTecEvent("action.completed",
                        new EventData.ActionData(activityId), location)
                        .setUserSessionData(userPreferences, Utils.getDeviceId(context));

                eventsDataSource.addEvent(activityCompletedEvent);
                // The broadcast carries the action ID and a null lookup ID; the lookup-ID variant
                // below does the reverse.
                broadcastManager.userActionCompletedBroadcast(userPreferences.getUserId(), activityId, null);
            } else {
                HyperLog.e(TAG, "completeAction: actionID is null");
            }
            // No callback is passed, so the flush outcome is reported to no one.
            flushEvents(null);
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.exception(TAG, "onActionCompletedEvent: " + e.getMessage());
        }
    }

    /**
     * Same flow as onActionCompletedEvent, but the action is identified by lookup ID and the
     * action ID in the event data is null.
     */
    public void onActionCompletedEventWithUniqueId(String lookupId, DraneTecLocation location) {
        try {
            if (!HTTextUtils.isEmpty(lookupId)) {
                HyperLog.i(TAG, "Action Completed for Lookup ID: " + lookupId);
                DraneTecEvent activityCompletedEvent = new DraneTecEvent("action.completed",
                        new EventData.ActionData(null, lookupId), location)
                    .setUserSessionData(userPreferences, Utils.getDeviceId(context));
                eventsDataSource.addEvent(activityCompletedEvent);
                broadcastManager.userActionCompletedBroadcast(userPreferences.getUserId(), null, lookupId);
            } else {
                HyperLog.e(TAG, "completeActionWithUniqueId: lookupID is null");
            }
            flushEvents(null);
        } catch (Exception e) {
            HyperLog.exception(TAG, "onActionCompletedEventWithUniqueId: " + e.getMessage());
        }
    }

    /**
     * Stores the finished segment and queues an activity.ended event; unlike the started variant
     * it does not flush, so the event is sent by a later flush such as the one in
     * onTrackingEndedEvent.
     */
    public void onActivitySegmentEndedEvent(ActivitySegment endedSegment) {
        if (endedSegment == null) {
            HyperLog.e(TAG, "Activity Segment Ended is null");
            return;
        }
        HyperLog.i(TAG, "Old Activity Segment Ended: " + endedSegment.getActivityString() + " "
                + (endedSegment.getUnknownReason() == null ? "" : endedSegment.getUnknownReason().getType()) +
                " | lookupId: " + endedSegment.getLookupId());

        // Clear unknown activity reason, if set to NO_REASON
        if (UnknownActivityReason.NO_REASON.equals(endedSegment.getUnknownReason())) {
            endedSegment.setUnknownReason(null);
        }

        // Persisted after the reason is cleared, so the stored segment and the queued event carry
        // the same reason.
        activitySegmentsDataSource.addOrUpdateActivitySegment(endedSegment);

        final DraneTecEvent activityEndedEvent = new DraneTecEvent("activity.ended", endedSegment)
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));
        eventsDataSource.addEvent(activityEndedEvent);
    }

    public void onActivitySegmentStartedEvent(ActivitySegment activitySegment) {
        if (activitySegment == null) {
            HyperLog.e(TAG, "onActivitySegmentStartedEvent: ActivitySegment is NULL.");
            return;
        }

        HyperLog.i(TAG, "New Activity Segment Started: " + activitySegment.getActivityString() + " "
                + (activitySegment.getUnknownReason() == null ? "" : activitySegment.getUnknownReason().getType()) +
                " | lookupId: " + activitySegment.getLookupId());

        // Recorded as the current segment so onTrackingEndedEvent can later stamp its end time and
        // close it.
        userPreferences.setCurrentActivitySegment(activitySegment);

        // Clear unknown activity reason, if set to NO_REASON
        if (UnknownActivityReason.NO_REASON.equals(activitySegment.getUnknownReason())) {
            activitySegment.setUnknownReason(null);
        }

        activitySegmentsDataSource.addOrUpdateActivitySegment(activitySegment);
        final DraneTecEvent activityStartedEvent = new DraneTecEvent("activity.started", activitySegment)
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));
        eventsDataSource.addEvent(activityStartedEvent);
        // A segment start is flushed at once, unlike a segment end.
        flushEvents(null);
    }

    /**
     * The caller builds this event; it is stored as given, without session data being added here,
     * and triggers no flush.
     */
    public void onHealthChangedEvent(DraneTecEvent healthChangedEvent) {
        if (healthChangedEvent == null || healthChangedEvent.getDeviceHealth() == null) {
            HyperLog.e(TAG, "onHealthChangedEvent: Invalid health event received.");
        } else {
            eventsDataSource.addEvent(healthChangedEvent);
        }
    }

    public void onLocationChangedEvent(DraneTecLocation location) {

        // Rejects a null location, a missing GeoJSON point, or a longitude or latitude of exactly
        // 0.
        if (location == null ||
                location.getGeoJSONLocation() == null ||
                location.getGeoJSONLocation().getLongitude() == 0 ||
                location.getGeoJSONLocation().getLatitude() == 0) {
            HyperLog.e(TAG, "onLocationChangedEvent: Invalid location param received.");
            return;
        }
        final DraneTecEvent locationChangedEvent = new DraneTecEvent("location.changed",
                location)
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));

        // Location events are only stored here; they are uploaded by the next flush started
        // elsewhere.
        eventsDataSource.addEvent(locationChangedEvent);
    }

    /**
     * Creates and adds "tracking.ended" event to the events data source and flushes events
     */
    public void onTrackingEndedEvent() {
        try {
            // The open segment is closed first, so its activity.ended event is stored before
            // tracking.ended and both go out in the flush below.
            final ActivitySegment currentActivitySegment = userPreferences.getCurrentActivitySegment();
            if (currentActivitySegment != null) {
                currentActivitySegment.setEndedAt(DateTimeUtility.getCurrentTime());
                onActivitySegmentEndedEvent(currentActivitySegment);
            }

            // Uses the last location saved in preferences rather than asking for a new fix.
            final DraneTecLocation lastLocation = userPreferences.getCurrentLocation();
            DraneTecEvent trackingEndedEvent = new DraneTecEvent("tracking.ended", lastLocation)
                    .setUserSessionData(userPreferences, Utils.getDeviceId(context));
            // Mark the event as mock when mock tracking is enabled
            if (DraneTec.isMockTracking()) {
                trackingEndedEvent.setData(new EventData.MockTrackingData(true));
            }
            eventsDataSource.addEvent(trackingEndedEvent);
            flushEvents(null);
        } catch (Exception e) {
            HyperLog.e(TAG, "onTrackingEndedEvent: " + e.getMessage());
        }
    }

    /**
     * Creates and adds "tracking.started" event to the events data source and flushes events
     */
    public void onTrackingStartedEvent() {
        try {
            final DraneTecEvent trackingStartedEvent = new DraneTecEvent("tracking.started")
                    .setUserSessionData(userPreferences, Utils.getDeviceId(context));
            // Mark the event as mock when mock tracking is enabled
            if (DraneTec.isMockTracking()) {
                trackingStartedEvent.setData(new EventData.MockTrackingData(true));
            }
            // For Tracking Started Event, set location to null
            trackingStartedEvent.setLocation(null);
            // Stored with no location; the flush below sends it together with any events already
            // pending.
            eventsDataSource.addEvent(trackingStartedEvent);
            flushEvents(null);
        } catch (Exception e) {
            HyperLog.exception(TAG, "onTrackingStartedEvent: " + e.getMessage());
        }
    }

    /**
     * A null or empty key reads every stored event; flushEvents(String) always passes a non-empty
     * key, so it always takes the timestamp branch.
     */
    private List<DraneTecEvent> getEventsFromDataSource(final String timestamp) {
        return HTTextUtils.isEmpty(timestamp)
                ? eventsDataSource.getEvents()
                : eventsDataSource.getEventsBeforeTimestamp(timestamp);
    }

    /**
     * Changes the given list in place: events already in globalEventList are removed, the
     * remainder are added to it and partitioned into one EventRequest per partition.
     */
    private List<EventRequest> getEventsRequestList(final List<DraneTecEvent> eventsList) {
        // Add events for sync
        if (!globalEventList.isEmpty()) {
            // Remove previouslyEnqueued events & add new ones for the next call
            eventsList.removeAll(globalEventList);
        }
        // These are registered before posting so a concurrent flush skips them. removeAll relies
        // on DraneTecEvent equality.
        globalEventList.addAll(eventsList);

        // Create partitions of events, sized by the transmission batch size
        final List<List<DraneTecEvent>> batchedList = ListUtility.partition(eventsList, controlsManager.getTransmissionControl().getBatchSize());
        // Create list of eventRequests, one per batch, to post
        final List<EventRequest> requestDataList = new ArrayList<>();
        for (final List<DraneTecEvent> batchList : batchedList) {
            requestDataList.add(new EventRequest(batchList));
        }
        return requestDataList;
    }

    /**
     * True once every request has a non-null flag, true or false, meaning every batch of the round
     * has settled; an empty list counts as settled.
     */
    private boolean haveAllDataRequestsBeenPosted(final List<? extends BaseSDKRequest> dataRequestList) {
        boolean isPostingSuccessful = true;
        for (final BaseSDKRequest request : dataRequestList) {
            if (request.isCompleted() == null) {
                isPostingSuccessful = false;
                break;
            }
        }

        return isPostingSuccessful;
    }

    /**
     * True only when every flag is TRUE; for example flags [true, false, true] pass the settled
     * check above but fail this one, so the round ends in an error.
     */
    private boolean haveAllDataRequestsBeenPostedSuccessfully(final List<? extends BaseSDKRequest> dataRequestList) {
        boolean isPostingSuccessful = true;
        for (final BaseSDKRequest request : dataRequestList) {
            if (request.isCompleted() == null || !request.isCompleted()) {
                isPostingSuccessful = false;
                break;
            }
        }

        return isPostingSuccessful;
    }

    /**
     * Starts every batch post without waiting; each batch marks its own request, and a listener
     * that finds all requests settled reports the round's outcome to the callback.
     */
    private void postEvents(List<EventRequest> eventRequests, final DraneTecCallback callback) {
        for (final EventRequest request : eventRequests) {
            final List<DraneTecEvent> requestEvents = request.getEventList();
            // If conversion returns null, the batch is marked failed without a network call, and
            // its events stay stored for a later flush.
            final JSONArray jsonArray = Utils.getJSONArray(requestEvents);

            if (jsonArray == null) {
                // Post pending events after freeing up Event queue for next Event requests
                globalEventList.removeAll(requestEvents);
                request.setCompleted(false);
                if (callback != null && haveAllDataRequestsBeenPosted(eventRequests)) {
                    HyperLog.e(TAG, "Error while postEvents: JsonArray for one of the event was null");
                    callback.onError(new ErrorResponse());
                }
                continue;
            }

            postEventsToServer(jsonArray, new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    HyperLog.i(TAG, "Pushed " + requestEvents.size() + " events");
                    // Events leave the data source only here, after the server accepted the batch
                    // or postEventsToServer resolved the reply as success.
                    eventsDataSource.deleteEvents(requestEvents);
                    request.setCompleted(true);
                    globalEventList.removeAll(requestEvents);
                    requestEvents.clear();
                    if (callback != null && haveAllDataRequestsBeenPosted(eventRequests)) {
                        if (haveAllDataRequestsBeenPostedSuccessfully(eventRequests)) {
                            callback.onSuccess(new SuccessResponse(null));
                        } else {
                            callback.onError(new ErrorResponse("Error while pushing data to the server. Please try again."));
                        }
                    }
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    // Failed events stay in the data source and leave globalEventList, so the next
                    // flush reads and posts them again.
                    request.setCompleted(false);
                    globalEventList.removeAll(requestEvents);

                    HyperLog.e(TAG, "OnPostingEvents Failure. Count: " + requestEvents.size()
                            + " Error: " + errorResponse.getErrorMessage());

                    if (callback != null && haveAllDataRequestsBeenPosted(eventRequests)) {
                        callback.onError(errorResponse);
                    }

                    // Allow DeviceHealth to update eventsFailedCount and persist the value
                    healthDetector.saveDeviceHealth();
                }
            });
        }
    }

    /**
     * Posts one JSON array of events and maps the reply onto the callback: a normal response, an
     * invalid session and an invalid request all resolve as success, the last after re-posting the
     * accepted events, and any other error is passed on.
     */
    private void postEventsToServer(final JSONArray jsonArray, final DraneTecCallback callback) {
        DraneTecPostRequest request = new DraneTecPostRequest<>(TAG, context,
                "https://api.dranetec.com/api/v1/sdk_data/bulk/",
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, jsonArray,
                JSONArray.class, new HTNetworkResponse.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(null));
                }
            }
        }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final ErrorResponse errorResponse = new ErrorResponse(error);
                // An invalid session is reported to the listener and resolved as success, so
                // postEvents deletes the batch instead of keeping it for retry.
                if ((NetworkErrorUtil.isInvalidTrackingSessionError(error))) {
                    HyperLog.e(TAG, "Tracking session logged off for UserId: " + userPreferences.getUserId());

                    if (mSendEventListener != null) {
                        mSendEventListener.onInvalidTrackingSession();
                    }

                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(null));
                    }
                } else if (NetworkErrorUtil.isInvalidRequest(error)) {
                    // For an invalid request the error body is decoded with the charset from the
                    // response headers and read as per-event errors, and only the accepted events
                    // are posted again.
                    HyperLog.e(TAG, "Error occurred while postEventsToServer: "
                            + error.networkResponse.statusCode + ": " + errorResponse.getErrorMessage());

                    try {
                        String jsonString = new String(
                                error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        postEventAfterFiltering(jsonString, jsonArray, callback);
                    } catch (Exception exception) {
                        // If the body cannot be read, the batch resolves as success and postEvents
                        // deletes it.
                        HyperLog.exception(TAG, exception);
                        if (callback != null) {
                            callback.onSuccess(new SuccessResponse(null));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                }
            }
        });

        // Queued on the network manager; the listeners above fire when the reply arrives.
        networkManager.execute(this.context, request);
    }

    /**
     * Reads the error body as a JSON array aligned with jsonArray, one object per event, where an
     * empty object means that event was accepted.
     */
    private void postEventAfterFiltering(String jsonString, JSONArray jsonArray, final DraneTecCallback callback) {
        try {
            Type listType = new TypeToken<List<Object>>() {}.getType();
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            List responseBodyMap = gson.fromJson(jsonString, listType);
            List<DraneTecEvent> list = new GsonBuilder().create().fromJson(jsonArray.toString(), new TypeToken<List<DraneTecEvent>>() {}.getType());

            // Drop the events the server rejected; an empty entry means the event at that index was valid
            int index = 0;
            // The loop walks replies while index tracks the matching position in the shrinking
            // event list, so index moves on only for accepted events.
            for (LinkedTreeMap<String, Object> linkedTreeMap : (List<LinkedTreeMap<String, Object>>) responseBodyMap) {
                if (!linkedTreeMap.isEmpty()) {
                    // Rejections whose text contains the missing-user message are dropped without
                    // a report; any other rejection is sent to Sentry together with the whole
                    // batch.
                    if (!linkedTreeMap.toString().contains("User does not exist")) {
                        Sentry.capture("Not a Valid Choice: " + linkedTreeMap + ",  " + list.toString());
                    }
                    // index does not move after a removal because the next event shifts into this
                    // slot; for example replies [{}, {error}, {}] for events [a, b, c] go index 0
                    // to 1, remove b at 1, then 1 to 2, leaving [a, c].
                    list.remove(index);
                } else {
                    index += 1;
                }
            }
            // The remaining events go back through postEventsToServer with the same callback, so a
            // second rejection repeats this filtering; if no events remain or the reply array was
            // empty, the batch resolves as success.
            if (!list.isEmpty() && !responseBodyMap.isEmpty()) {
                JSONArray newJsonArray = Utils.getJSONArray(list);
                if (newJsonArray == null) {
                    // The remaining events leave globalEventList before the error is reported, so
                    // a later flush can read them again.
                    globalEventList.removeAll(list);
                    if (callback != null) {
                        HyperLog.e(TAG, "Error while postEvents: JsonArray for one of the event was null");
                        callback.onError(new ErrorResponse());
                    }
                } else {
                    postEventsToServer(newJsonArray, callback);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(null));
                }
            }

        } catch (Exception exception) {
            // Any parse or cast failure, such as a body that is not an array of objects, resolves
            // as success, so postEvents deletes the batch.
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(null));
            }
        }
    }

    /**
     * Implemented by the owner to react when the server reports that the tracking session is no
     * longer valid.
     */
    public interface SendEventListener {
        void onInvalidTrackingSession();
    }

}
