// Stand-in for Google Play services' ActivityRecognition: requests are kept with their
// PendingIntent; the host has no activity sensor, so a run or test reports an activity
// transition with detect(), which sends each matching PendingIntent its result.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityRecognition {
    public static final RecognitionApi ActivityRecognitionApi = new RecognitionApi();

    /** Kept requests: transition requests, or null for plain activity updates. */
    private static final Map<PendingIntent, ActivityTransitionRequest> requests = new LinkedHashMap<>();
    private static final Map<PendingIntent, Context> contexts = new LinkedHashMap<>();

    private ActivityRecognition() {
    }

    public static Client getClient(Context context) {
        return new Client(context);
    }

    /**
     * Stand-in only: the device is seen to enter or leave an activity (DetectedActivity type,
     * ActivityTransition ENTER/EXIT). Transition requests asking for it get an
     * ActivityTransitionResult; activity-update requests get an ActivityRecognitionResult on ENTER.
     */
    public static synchronized void detect(Context context, int activityType, int transitionType) {
        Context app = context.getApplicationContext();
        for (Map.Entry<PendingIntent, ActivityTransitionRequest> entry : requests.entrySet()) {
            if (contexts.get(entry.getKey()) != app) {
                continue;
            }
            ActivityTransitionRequest request = entry.getValue();
            Intent result;
            if (request != null && request.wants(activityType, transitionType)) {
                result = new ActivityTransitionResult(Collections.singletonList(
                        new ActivityTransitionEvent(activityType, transitionType))).toIntent();
            } else if (request == null && transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                result = new ActivityRecognitionResult(new DetectedActivity(activityType, 100)).toIntent();
            } else {
                continue;
            }
            try {
                entry.getKey().send(app, 0, result);
            } catch (PendingIntent.CanceledException ignored) {
                // a cancelled PendingIntent gets nothing
            }
        }
    }

    private static synchronized void keep(Context context, PendingIntent intent,
                                          ActivityTransitionRequest request) {
        requests.put(intent, request);
        contexts.put(intent, context.getApplicationContext());
    }

    private static synchronized void drop(PendingIntent intent) {
        requests.remove(intent);
        contexts.remove(intent);
    }

    /** Stand-in for ActivityRecognitionClient. */
    public static final class Client {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request,
                                                          PendingIntent intent) {
            keep(context, intent, request);
            return new Task<>(null, null);
        }

        public Task<Void> removeActivityTransitionUpdates(PendingIntent intent) {
            drop(intent);
            return new Task<>(null, null);
        }
    }

    /** Stand-in for ActivityRecognitionApi. */
    public static final class RecognitionApi {
        public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long intervalMillis,
                                                           PendingIntent intent) {
            keep(client.getContext(), intent, null);
            return new PendingResult<>(new Status(0, null));
        }

        public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent intent) {
            drop(intent);
            return new PendingResult<>(new Status(0, null));
        }
    }
}
