/*
 * Runs an Android location-tracking session. The constructor builds the shared managers once, and
 * the methods then pass start, stop, alarm, broadcast and sensor events between them. Starting
 * marks the stored session, sets up the activity detector, schedules the data-posting job, listens
 * for action broadcasts and launches the tracking service; stopping undoes these steps and clears
 * the stored session. Activity, location and health callbacks go to the controls manager, the
 * broadcast manager and the data manager, which records them as events. Control updates from the
 * server can start tracking, restart the service with new collection settings, or switch to
 * polling pending actions on a five-minute alarm.
 */
package com.dranetec.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.activity.ActivityDetector;
import com.dranetec.lib.activity.BaseActivityDetector;
import com.dranetec.lib.activity.MockActivityDetector;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.ServerEventManager;
import com.dranetec.lib.internal.common.models.ServerEventListResponse;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.controls.SDKControlData;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControl;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.listeners.ActivityChangeListener;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;
import com.dranetec.lib.listeners.BroadcastIntentListener;
import com.dranetec.lib.listeners.HealthChangedListener;
import com.dranetec.lib.listeners.LocationChangeListener;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Several of the managers built in the constructor get this instance as their listener, so their
 * callbacks arrive in the override methods at the end of the class. The constructor has package
 * access, so only code in this package can create it.
 */
public class CoreManager implements SDKDataManager.SendEventListener, ServerEventManager.ServerEventChange,
        SDKControlsManager.SDKControlsUpdateListener, ActivityRecognitionUpdateListener,
        BroadcastIntentListener, HealthChangedListener, LocationUpdateListener {

    /**
     * Tag passed to every HyperLog call in this class.
     */
    final static private String TAG = "CoreManager";

    /*
    Single Global Instances
    */
    DraneTecServiceManager serviceManager;
    /**
     * Posts the registration token, sends heartbeats and requests control configs for this class.
     */
    UserAPIService userAPIService;
    /**
     * Used here only to fetch the pending action list.
     */
    ActionAPIService actionAPIService;
    /**
     * Holds the tracking, collection and transmission controls and hears about action, location,
     * activity, health and server state changes.
     */
    SDKControlsManager controlsManager;
    /**
     * Records tracking, location and health events and reports whether any events are still
     * pending.
     */
    SDKDataManager dataManager;
    /**
     * Pushes cached device logs and schedules the log-post job.
     */
    private DraneTecLoggingService loggingService;
    /**
     * Receives the event list returned by each successful heartbeat.
     */
    private ServerEventManager serverEventManager;
    /**
     * Null until a tracking or mock session needs it. stopTracking sets it back to null, so the
     * next session builds a new one.
     */
    BaseActivityDetector activityDetector;
    /**
     * Builds and saves device health, reports changes to onHealthChanged and answers whether
     * location was last known to be enabled.
     */
    private HealthDetector healthDetector;
    private BroadcastManager broadcastManager;
    private UserPreferences userPreferences;

    /**
     * Context given to the constructor; every alarm, broadcast registration and service start uses
     * it.
     */
    private Context context;
    /**
     * Schedules and removes the data-posting job and the batch-duration alarm.
     */
    private TransmissionManager transmissionManager;
    /**
     * Optional app listener. Each callback checks it for null before use.
     */
    private ActivityChangeListener activityChangeListener;
    /**
     * Optional location listener, checked for null before each use.
     */
    private LocationChangeListener locationChangeListener
            ;
    /**
     * In-memory flag, separate from the stored tracking flag. It stops startTracking from
     * repeating detector, job and receiver setup within one instance.
     */
    private boolean isTrackingStarted = false;

    /**
     * Builds the managers in dependency order: controls, health, data, service, transmission, then
     * the two API services, because each later one takes earlier ones as arguments. The same
     * database helper fills two parameters of the data manager. It ends by hooking the activity
     * lifecycle so the registration token is posted again on every resume.
     */
    CoreManager(Context context, UserPreferences userPreferences, SmartScheduler draneTecScheduler,
                NetworkManager networkManager, BroadcastManager broadcastManager,
                SDKDatabaseHelper SDKDatabaseHelper) {

        this.context = context;
        this.userPreferences = userPreferences;
        this.broadcastManager = broadcastManager;
        this.controlsManager = new SDKControlsManager(context, userPreferences);

        healthDetector = new HealthDetector(context, userPreferences, this);
        dataManager = new SDKDataManager(this.context, SDKDatabaseHelper, SDKDatabaseHelper,
                networkManager, healthDetector, userPreferences, broadcastManager, controlsManager, this);
        serviceManager = new DraneTecServiceManager(context, draneTecScheduler, userPreferences,
                healthDetector);

        transmissionManager = new TransmissionManager(context, draneTecScheduler, dataManager);

        userAPIService = new UserAPIService(context, userPreferences, networkManager, dataManager, healthDetector);
        actionAPIService = new ActionAPIService(context, userPreferences,
                networkManager, dataManager, serviceManager, healthDetector, broadcastManager);

        // Created after the controls manager because it takes it as an argument.
        if (serverEventManager == null) {
            serverEventManager = new ServerEventManager(context, controlsManager, this);
        }
        if (loggingService == null) {
            loggingService = new DraneTecLoggingService(context, userPreferences, draneTecScheduler);
        }

        // Set only once every manager exists, because the update callbacks below reach the data,
        // transmission and service paths.
        controlsManager.setSDKControlsUpdateListener(this);
        setApplicationLifecycleCallbacks(context);
    }

    /**
     * Listens through the local broadcast manager for the three action-state intents. It runs at
     * most once per in-memory session from startTracking, and stopTracking undoes it with
     * unregisterForActionBroadcast.
     */
    private void registerForActionBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dranetec:onActionAssignedIntent");
        intentFilter.addAction("com.dranetec:onActionCompletedIntent");
        intentFilter.addAction("com.dranetec:onActionCancelledIntent");
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, intentFilter);
    }

    private void unregisterForActionBroadcast() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Maps each action intent to a state string for the controls manager. Completed and cancelled
     * also remove the geofence for the action ID extra, which getStringExtra returns as null if
     * the sender left it out.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action are ignored, so the equals calls below never run on null.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("com.dranetec:onActionAssignedIntent")) {
                HyperLog.i(TAG, "Action Assigned broadcast received");
                controlsManager.onActionStateChange("assigned");

            } else if (intent.getAction().equals("com.dranetec:onActionCompletedIntent")) {
                HyperLog.i(TAG, "Action Completed broadcast received");
                String actionId = intent.getStringExtra("com.dranetec:ActionID");
                controlsManager.onActionStateChange("completed");
                serviceManager.removeActionGeofence(actionId);

            } else if (intent.getAction().equals("com.dranetec:onActionCancelledIntent")) {
                HyperLog.i(TAG, "Action Cancelled broadcast received");
                String actionId = intent.getStringExtra("com.dranetec:ActionID");
                serviceManager.removeActionGeofence(actionId);
                controlsManager.onActionStateChange("cancelled");
            }
        }
    };

    /**
     * Hooks the activity lifecycle of the whole application so each resumed screen posts the
     * registration token again. Any exception, such as the application context not being an
     * Application, is logged, and the hook stays unregistered.
     */
    private void setApplicationLifecycleCallbacks(Context context) {
        if(context == null) {
            return;
        }
        try {
            Application application = ((Application) context.getApplicationContext());
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Fires on every resume of any activity in the app, not only the first one.
                    userAPIService.postRegistrationToken();
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

        } catch (Exception e) {
            HyperLog.exception(TAG, "setApplicationLifecycleCallbacks: " + e.getMessage());
        }
    }

    /**
     * Revives tracking. When a tracking or mock session is stored, it makes sure the detector
     * exists and restarts the service if the static instance is gone or the system reports the
     * service as not running. With no session but a user and pending events, it only schedules
     * posting. In every case it sets the log push time and schedules the log job.
     */
    void initTrackingSession() {
        if (userPreferences.isTracking() || userPreferences.isMockSession()) {


            initializeActivityDetector();

            // The static instance and the running-service check are both consulted. A service that
            // runs without its static reference only refreshes the local heartbeat, while a dead
            // one sends a heartbeat.
            boolean isServiceRunning = Utils.isMyServiceRunning(context, DraneTecService.class);
            if (DraneTecService.draneTecService == null || !isServiceRunning) {

                if(!isServiceRunning) {
                    /*
                    Send 'app_launched' reason in heartbeat when service is found dead,
                    else only update the local heartbeat.
                     */
                    HyperLog.i(TAG, "initTrackingSession: DraneTec Service restarted.");
                    sendHeartbeat("app_launched");
                } else {
                    HyperLog.i(TAG, "initTrackingSession: DraneTec Service is null");
                    updateHeartbeat();
                }

                // For a session that is already stored, the stored flag is true, so startTracking
                // creates no new session ID or start event here.
                startTracking();
            }

        } else if (!HTTextUtils.isEmpty(userPreferences.getUserId()) &&
                    dataManager.hasPendingEvents(null)) {
            /*
            Post Data right away, in case tracking is stopped and
            events are still pending
            */
            transmissionManager.initPostDataJob(controlsManager
                    .getTransmissionControl());
        }

        // Runs whether or not tracking is active.
        loggingService.setLogPushTime();
        loggingService.initPostDeviceLogJob(false);
    }

    /**
     * Sends the reason string with the heartbeat. On success, the response object is handed to the
     * server event manager as an event list; errors are dropped without a log.
     */
    void sendHeartbeat(String reason) {
        userAPIService.sendHeartbeat(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                // The cast expects every successful heartbeat response to carry a server event
                // list, which may be null.
                ServerEventListResponse serverEventListResponse = (ServerEventListResponse)
                        successResponse.getResponseObject();
                serverEventManager.processServerEventList(serverEventListResponse);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
            }
        }, reason);
    }

    /**
     * Fetches controls from the server, called when sdkControlChangedOnServer fires. A null
     * payload is ignored; otherwise the controls manager parses it. Errors are dropped.
     */
    void getSDKControlConfig() {
        userAPIService.getSDKControlConfig(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                SDKControlData controlsResponse = (SDKControlData) successResponse.getResponseObject();
                if (controlsResponse == null) {
                    return;
                }
                controlsManager.parseSDKControlData(controlsResponse);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
            }
        });
    }

    /**
     * The server has marked the session invalid, so the full stop path runs and clears the stored
     * session.
     */
    @Override
    public void onInvalidTrackingSession() {
        stopTracking();
    }

    /**
     * Creates the detector only once. A mock session takes priority over real tracking, and with
     * neither flag set the field stays null.
     */
    private void initializeActivityDetector() {
        if (activityDetector == null) {
            if (userPreferences.isMockSession()) {
                activityDetector = new MockActivityDetector(context, userPreferences, dataManager, this);
            } else if (userPreferences.isTracking()) {
                activityDetector = new ActivityDetector(context, userPreferences, dataManager, this);
            }
        }
        HyperLog.i(TAG,"initializeActivityDetector: " + DraneTec.isTracking());
    }

    /**
     * Limits location events while the user is stopped. Outside a stop segment, every fix counts.
     * During a stop, the seconds since the stop began are taken modulo the cycle length, and an
     * event is made only early in each cycle or when the fix lies farther from the last one than
     * the distance threshold. Example with cycle 300 and window 90: at 700 seconds, 700 % 300 =
     * 100, which is not below 90, so a nearby fix makes no event; at 610 seconds the remainder 10
     * lets it through.
     */
    private boolean isCreateLocationChangedEvent(DraneTecLocation lastLocation, DraneTecLocation newLocation) {

        ActivitySegment currentActivitySegment = userPreferences.getCurrentActivitySegment();

        long cycleTimeInSeconds = Constants.LOCATION_INTERVAL; // 5 Minutes
        long endTime = Constants.LOCATION_DURATION; // 1.5 Minutes

        if (currentActivitySegment != null && currentActivitySegment.isStop()) {

            Date currentActivityStartTime = DateTimeUtility.getFormattedDate(currentActivitySegment
                    .getStartedAt());
            // Elapsed time counts from the start of the stop segment, not from the last recorded
            // event.
            long processStartedSeconds = (System.currentTimeMillis() - currentActivityStartTime
                    .getTime()) / 1000;
            long currentCycleSeconds = processStartedSeconds % cycleTimeInSeconds;
            if (lastLocation.distanceTo(newLocation) > Constants.LOCATION_DISTANCE ||
                    currentCycleSeconds < endTime) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists. A non-null
     * result means the check alarm, with the same receiver, action and request code, is already
     * pending. Because the remove methods also cancel the PendingIntent itself, a removed alarm
     * reads as not set here and triggers a fresh check.
     */
    protected void checkForPendingActionAlarm() {
        Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
        intent.setAction("com.dranetec.CheckPendingActionAlarm");
        final PendingIntent pending = PendingIntent.getBroadcast(context,
                Constants.REQUEST_CODE_CHECK_PENDING_ACTION_ALARM, intent, PendingIntent.FLAG_NO_CREATE);

        boolean alarmUp = (pending != null);
        if (alarmUp) {
            HyperLog.i(TAG, "checkForPendingActionAlarm: Alarm is Already Set");
        } else {
            HyperLog.i(TAG, "checkForPendingActionAlarm: Alarm is not set");
            checkForPendingActions();
        }
    }


    /**
     * With auto-start on, tracking starts and the polling alarm is removed. Otherwise the alarm is
     * re-armed for five minutes before the server is asked, so polling continues even if the
     * request fails. A non-null list is then applied by processPendingActions.
     */
    void checkForPendingActions() {
        if (controlsManager.getTrackingControl().isAutoStart()) {
            startTracking();
            removeAlarmToCheckPendingActions();

        } else {
            setAlarmToCheckPendingActions();
            actionAPIService.getPendingActions(new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    if (successResponse.getResponseObject() == null) {
                        return;
                    }
                    // The response object is assumed to be a list of actions; the cast is
                    // unchecked.
                    List<Action> actionList = (List<Action>) successResponse.getResponseObject();
                    HyperLog.i(TAG, "Successfully checkForActionUpdates: " + actionList);
                    processPendingActions(actionList);
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                }
            });
        }
    }

    /**
     * Entry point for checking actions. With auto-start, tracking starts if needed. Online, it
     * asks the server. Offline, it reuses the action list cached in preferences.
     */
    void processPendingActions() {
        if (controlsManager.getTrackingControl().isAutoStart()) {
            if (!DraneTec.isTracking()) {
                startTracking();
            }
        } else if (DraneTecUtils.isInternetConnected(context)) {
            checkForPendingActions();
        } else {
            processPendingActions(userPreferences.getPendingActions());
        }
    }

    /**
     * Applies an action list. An empty or null list stops tracking and clears stored actions. A
     * non-empty list starts tracking when needed and stores the list. Auto-start overrides the
     * list, so this method never stops tracking while auto-start is on.
     */
    private void processPendingActions(List<Action> actionList) {
        if (controlsManager.getTrackingControl().isAutoStart()) {
            if (!DraneTec.isTracking()) {
                startTracking();
            }
            return;
        }
        if (actionList == null || actionList.isEmpty()) {
            stopTracking();
            userPreferences.clearActions();

        } else {
            if (!DraneTec.isTracking()) {
                startTracking();
            }
            userPreferences.updatePendingActions(actionList);
        }
    }

    /**
     * Rebuilds a PendingIntent matching the one from setAlarmToCheckPendingActions, with the same
     * receiver, action and request code, so AlarmManager.cancel finds it. FLAG_UPDATE_CURRENT
     * creates one if none exists, and cancelling it afterwards makes later FLAG_NO_CREATE lookups
     * return null.
     */
    private void removeAlarmToCheckPendingActions() {
        try {
            Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
            intent.setAction("com.dranetec.CheckPendingActionAlarm");
            PendingIntent pending = PendingIntent.getBroadcast(context,
                    Constants.REQUEST_CODE_CHECK_PENDING_ACTION_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);
            pending.cancel();
        } catch (Exception e) {
            HyperLog.e(TAG,"Exception occurred while removeAlarmToCheckPendingActions: " + e);
        }
    }

    /**
     * Same pattern as the pending-action removal, for the start-service alarm and its own action
     * and request code.
     */
    private void removeStartServiceAlarm() {
        try {
            Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
            intent.setAction("com.dranetec:StartServiceAlarm");
            PendingIntent pending = PendingIntent.getBroadcast(context,
                    Constants.REQUEST_CODE_START_SERVICE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);
            pending.cancel();
        } catch (Exception e) {
            HyperLog.e(TAG,"Exception occurred while removeStartServiceAlarm: " + e);
        }
    }

    /**
     * Replaces any earlier check alarm with one that fires five minutes from now, 1000 * 60 * 5 =
     * 300000 ms. From API 23 it uses setExactAndAllowWhileIdle so it can fire in Doze, on API 19
     * to 22 it uses setExact, and older releases use set. Failures are logged only.
     */
    private void setAlarmToCheckPendingActions() {
        try {
            removeAlarmToCheckPendingActions();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
            intent.setAction("com.dranetec.CheckPendingActionAlarm");
            PendingIntent pending = PendingIntent.getBroadcast(context,
                    Constants.REQUEST_CODE_CHECK_PENDING_ACTION_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long time = Calendar.getInstance().getTimeInMillis();

            long triggerTime = time + 1000 * 60 * 5;
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pending);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pending);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
                }
                // The logged value is (triggerTime - time) / 60000, which is 5 here.
                HyperLog.i(TAG, "setAlarmToCheckPendingActions " + (triggerTime - time) / (60 * 1000) + " minute");

            } else {
                HyperLog.e(TAG, "Alarm Manager is null while setAlarmToCheckPendingActions");
            }

        } catch (Exception e) {
            HyperLog.e(TAG,"Exception occurred while setAlarmToCheckPendingActions: " + e);
        }
    }

    /**
     * Reports arrival at the expected place of an action to the controls manager as the arrived
     * state.
     */
    void onActionExpectedPlaceGeofenceTriggered() {
        HyperLog.i(TAG, "Action Expected Place Geofence triggered");
        controlsManager.onActionStateChange("arrived");
    }


    /**
     * Only one thread may start or stop tracking at a time, which is why this and stopTracking are
     * synchronized. isTrackingStarted is held in memory for this instance, while
     * userPreferences.isTracking() is stored and outlives it. A new session ID, the start event
     * and the start broadcast happen only when the stored flag is still false. Resuming a stored
     * session keeps its session ID. startService runs on every call, even when tracking has
     * already started, so the service gets the current collection controls. Exceptions are logged
     * and not rethrown. A paused session is left alone until it is resumed.
     */
    synchronized void startTracking() {
        if (userPreferences.isTrackingPaused()) {
            return;
        }
        try {
            boolean isTrackingCalledOnce = userPreferences.isTracking();
            if (!isTrackingStarted) {
                if (!isTrackingCalledOnce) {
                    userAPIService.postRegistrationToken();
                    userPreferences.setIsTracking(true);
                    userPreferences.setSessionId(UUID.randomUUID().toString());

                    dataManager.onTrackingStartedEvent();
                    broadcastManager.userTrackingStartedBroadcast(userPreferences.getUserId());
                    HyperLog.i(TAG, "StartTracking for user: " + userPreferences.getUserId() +
                            " | SessionId: " + userPreferences.getSessionId());
                }

                initializeActivityDetector();
                activityDetector.initialize();
                healthDetector.saveDeviceHealth();

                TransmissionControl transmissionControl = controlsManager.getTransmissionControl();

                transmissionManager.initPostDataJob(transmissionControl);

                registerForActionBroadcast();
                isTrackingStarted = true;
            }
            CollectionControl collectionControl = controlsManager.getCollectionControl();
            startService(collectionControl);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Error in StartTracking for user: " + e
                    .getMessage());
        }
    }

    /**
     * Always stops a running service and resets the in-memory flag and the detector, even when no
     * session is stored. The rest runs only for a stored session: it records the end event,
     * removes posting jobs and alarms, pushes cached logs, clears session, state, health, pending
     * commands, action geofences and controls, then broadcasts the end and unregisters the action
     * receiver. It is synchronized with startTracking, and a failure midway is logged and skips
     * the remaining steps.
     */
    synchronized void stopTracking() {
        try {
            // Health is saved before anything is torn down.
            healthDetector.saveDeviceHealth();
            if(DraneTecService.draneTecService != null) {
                DraneTecService.draneTecService.locationService.removeActivityUpdates();
                DraneTecService.draneTecService.stopSelfService();
            }

            if (userPreferences.isTracking()) {
                // Recorded before the stored session is cleared below.
                dataManager.onTrackingEndedEvent();
                transmissionManager.removeBatchDurationTTLAlarm();
                transmissionManager.removePostDataJob();

                removeStartServiceAlarm();
                loggingService.pushCachedDeviceLogToServer();
                userPreferences.clearUserSession();
                userPreferences.clearCurrentState();
                userPreferences.clearCurrentDeviceHealth();

                serviceManager.clearPendingCommands();
                // An empty action ID is passed here, not the ID of a specific action.
                serviceManager.removeActionGeofence("");

                controlsManager.clearControls();
                broadcastManager.userTrackingEndedBroadcast(userPreferences.getUserId());
                unregisterForActionBroadcast();
                HyperLog.i(TAG, "StopTracking for user: " + userPreferences.getUserId());
            }
            isTrackingStarted = false;
            // Dropping the detector lets initializeActivityDetector build a new one, possibly of
            // the other kind, at the next start.
            activityDetector = null;

        } catch (Exception e) {
            HyperLog.exception(TAG, "stopTracking: " + e.getMessage());
        }
    }

    /**
     * Passed straight to the controls manager.
     */
    void onBatchDurationTTLExpired() {
        controlsManager.onBatchDurationTTLExpired();
    }

    /**
     * After boot, starts the boot receiver service with the context of the broadcast.
     */
    private void handleDevicePoweredOnIntent(Context context) {
        Intent newIntent = new Intent(context, BootReceiverService.class);
        context.startService(newIntent);
    }

    /**
     * Tells the detector about the power-off, then stops the service if its static instance
     * exists.
     */
    private void handleDevicePoweredOffIntent(boolean showNotification) {
        activityDetector.onDevicePowerOffEvent();
        if(DraneTecService.draneTecService != null) {
            DraneTecService.draneTecService.stopSelfService();
        }
    }

    /**
     * Starts tracking only when location goes from disabled to enabled, using the state known
     * before this broadcast. When location is off, it asks the data manager to flush events.
     */
    private void handleLocationSettingsChangedIntent(Context context, Boolean isLastLocationServiceEnable) {
        if(DraneTecUtils.isLocationEnabled(context)) {
            if(!isLastLocationServiceEnable) {
                HyperLog.i(TAG, "Location Settings enabled");
                startTracking();
            }
        } else {
            HyperLog.i(TAG, "Location Settings disabled");
            dataManager.flushEvents(null);
        }
    }

    /**
     * Dispatches system broadcasts by action. The last known location state is read before the
     * switch, so the providers-changed branch compares against the state from before
     * onBroadcastReceived saves health again.
     */
    private void handleBroadcastReceived(Context context, @NonNull Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        boolean isLocationServiceEnabled = healthDetector.lastKnownLocationEnabledState();
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            HyperLog.i(TAG, "handleDevicePoweredOnIntent called");
            handleDevicePoweredOnIntent(context);

        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            HyperLog.i(TAG, "handleDevicePoweredOffIntent called");
            handleDevicePoweredOffIntent(true);

        } else if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF")) {
            HyperLog.i(TAG, "handleDevicePoweredOffIntent called");
            handleDevicePoweredOffIntent(false);

        }  else if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
            handleLocationSettingsChangedIntent(context, isLocationServiceEnabled);
        }
    }

    /**
     * Stores the current wall-clock time as the local heartbeat. It is called on each location
     * update and when the service instance is lost.
     */
    void updateHeartbeat() {
        userPreferences.setHeartbeat(System.currentTimeMillis());
    }

    /**
     * Needs location permission and a user ID. Without permission it saves device health and
     * returns; with a null user it returns before arming the alarm. Otherwise it re-arms the
     * start-service alarm and starts the service with the collection controls as an extra.
     */
    private void startService(CollectionControl collectionControls) {

        if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
            HyperLog.e(TAG, "Location Permission unavailable, startLocationPolling failed");
            healthDetector.saveDeviceHealth();
            return;
        }

        if (userPreferences.getUserId() == null) {
            return;
        }
        // Each service start pushes the start-service alarm further out.
        setStartServiceAlarm();

        Intent draneTecServiceIntent = new Intent(context, DraneTecService.class);
        draneTecServiceIntent.putExtra("com.dranetec:SDKCollectionControls",
                collectionControls);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, the service is started with startForegroundService, which requires
            // the service to call startForeground soon after it starts.
            context.startForegroundService(draneTecServiceIntent);
        } else {
            context.startService(draneTecServiceIntent);
        }
    }

    /**
     * Cancels any earlier alarm first, so with no mock or tracking session it ends with no alarm
     * at all. During a stop segment the alarm fires after Constants.TEN_MINUTES; otherwise it
     * fires after 5 * 60 * 1000 = 300000 ms. It uses the same API-level branches as the
     * pending-action alarm.
     */
    void setStartServiceAlarm() {
        try {
            removeStartServiceAlarm();

            if(!userPreferences.isMockSession() && !userPreferences.isTracking()) {
                return;
            }

            Intent alarmIntent = new Intent(context, DraneTecAlarmReceiver.class);
            alarmIntent.setAction("com.dranetec:StartServiceAlarm");
            PendingIntent pending = PendingIntent.getBroadcast(context,
                    Constants.REQUEST_CODE_START_SERVICE_ALARM, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            long mStartTime = Calendar.getInstance().getTimeInMillis();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long triggerTime;
            ActivitySegment currentActivitySegment = userPreferences.getCurrentActivitySegment();
            if (currentActivitySegment != null && currentActivitySegment.getType().equals(
                    UserActivity.ActivityType.STOP)) {
                triggerTime = mStartTime + Constants.TEN_MINUTES;
            } else {
                triggerTime = mStartTime + (5 * 60 * 1000);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            }

            // Logs the delay in whole minutes, for example 5 when not stopped.
            HyperLog.i(TAG, "Start service alarm for " + (triggerTime - mStartTime) / (60 * 1000) + " minute");
        } catch (Exception e) {
            HyperLog.e(TAG,"Exception occurred while setting alarm for start service: " + e);
        }
    }

    /***********************************************************************************************
     ****************************Listener Implementation**************************************************
     **********************************************************************************************/

    @Override
    public void onActivityUpdate(UserActivity userActivity) {
        // Activity changes go first to the app listener, then to the controls manager, then out as
        // a broadcast with the current user ID.
        if(activityChangeListener != null) {
            activityChangeListener.onActivityChanged(userActivity);
        }
        controlsManager.onActivityChanged(userActivity);
        broadcastManager.userCurrentActivityChange(userActivity, userPreferences.getUserId());
    }

    /**
     * Each fix refreshes the heartbeat, reaches the app listener, replaces the stored current
     * location and goes to the controls manager and a broadcast. A location event is recorded only
     * for the first fix or when isCreateLocationChangedEvent allows it.
     */
    @Override
    public void onLocationUpdate(Location location, String source) {
        HyperLog.i(TAG, "updateHeartbeat: From Location");
        updateHeartbeat();
        if (locationChangeListener != null) {
            locationChangeListener.onLocationChanged(location, source);
        }

        // The previous location is read before it is overwritten, because the throttle compares
        // the new fix against it.
        DraneTecLocation eventLastLocation = userPreferences.getCurrentLocation();
        DraneTecLocation newLocation = new DraneTecLocation(location);
        userPreferences.setCurrentLocation(newLocation);

        controlsManager.onLocationChanged(newLocation);
        broadcastManager.userCurrentLocationBroadcast(newLocation, userPreferences.getUserId());

        if (eventLastLocation == null || isCreateLocationChangedEvent(eventLastLocation,
                newLocation)) {
            dataManager.onLocationChangedEvent(newLocation);
        }
    }

    /**
     * Both push callbacks do the same thing: they push the cached device log.
     */
    @Override
    public void pushLogs() {
        loggingService.pushCachedDeviceLogToServer();
    }

    @Override
    public void pushDeviceLogs() {
        loggingService.pushCachedDeviceLogToServer();
    }


    /**
     * System broadcasts are ignored outside a stored tracking session. Health is saved after each
     * handled broadcast.
     */
    @Override
    public void onBroadcastReceived(Intent broadcast) {
        if (!userPreferences.isTracking()) {
            return;
        }
        handleBroadcastReceived(context, broadcast);
        healthDetector.saveDeviceHealth();
    }

    /**
     * The server reports changed controls, so they are fetched again.
     */
    @Override
    public void sdkControlChangedOnServer() {
        getSDKControlConfig();
    }

    /**
     * Moves the batch-duration alarm to the new TTL value.
     */
    @Override
    public void onTransmissionControlTTLUpdate(int newSDKTTLValue) {
        transmissionManager.updateBatchDurationTTLAlarm(newSDKTTLValue);
    }

    /**
     * Marks the server state as consumption in the controls manager.
     */
    @Override
    public void onUserConsumptionStarted() {
        controlsManager.onServerStateChanged("consumption");
    }

    /**
     * With auto-start, tracking begins unless it is paused or already stored as tracking. Without
     * auto-start, pending-action polling takes over.
     */
    @Override
    public void onTrackingControlUpdates(TrackingControl trackingControl) {
        if (trackingControl.isAutoStart()) {
            if (userPreferences.isTrackingPaused()) {
                return;
            }
            if (!userPreferences.isTracking()) {
                startTracking();
            }
        } else {
            checkForPendingActions();
        }

    }

    /**
     * Restarts the service with the new controls only while a real or mock session is active;
     * startService delivers them as an intent extra.
     */
    @Override
    public void onCollectionControlUpdate(CollectionControl collectionControls) {
        if (DraneTec.isMockTracking() || DraneTec.isTracking()) {
            HyperLog.i(TAG,"onCollectionControlUpdate: " + collectionControls.toString());
            startService(collectionControls);
        }
    }

    @Override
    public void onTransmissionControlUpdate(TransmissionControl transmissionControl) {
        // Logs the new control, then hands it to the transmission manager.
        HyperLog.i(TAG, "onTransmissionControlUpdate: " + transmissionControl.toString());
        transmissionManager.transmissionControlUpdateReceived(transmissionControl);
    }

    /**
     * Replaces any earlier listener; passing null turns activity callbacks off.
     */
    void setActivityChangeListener(ActivityChangeListener activityChangeListener) {
        this.activityChangeListener = activityChangeListener;
    }

    /*
    Send health events as soon as health object is built
     */
    @Override
    public void onHealthChanged(DeviceHealth deviceHealth) {
        // Health changes count only during a stored tracking session, and null or empty health
        // objects are dropped.
        if (!userPreferences.isTracking()) {
            return;
        }

        if (deviceHealth == null || deviceHealth.isEmpty()) {
            return;
        }

        if (activityDetector != null) {
            activityDetector.onHealthChange(deviceHealth);
        }

        // One event is built for all health parts. Each non-null part overwrites the type and
        // health set before it, so when several are present the event carries the last one in the
        // order location, radio, power, device info. Each part is still saved to preferences.
        DraneTecEvent event = new DraneTecEvent()
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));

        if(deviceHealth.locationHealth != null) {
            userPreferences.setCurrentLocationHealth(deviceHealth.locationHealth);
            event.setEventType("health.location.changed");
            event.setDeviceHealth(deviceHealth.locationHealth);
        }

        if(deviceHealth.radioHealth != null) {
            userPreferences.setCurrentRadioHealth(deviceHealth.radioHealth);
            event.setEventType("health.radio.changed");
            event.setDeviceHealth(deviceHealth.radioHealth);
        }

        if(deviceHealth.powerHealth != null) {
            userPreferences.setCurrentPowerHealth(deviceHealth.powerHealth);
            event.setEventType("health.power.changed");
            event.setDeviceHealth(deviceHealth.powerHealth);
        }

        if(deviceHealth.deviceInfoHealth != null) {
            userPreferences.setCurrentDeviceInfoHealth(deviceHealth.deviceInfoHealth);
            event.setEventType("health.info.changed");
            event.setDeviceHealth(deviceHealth.deviceInfoHealth);
        }

        // The controls manager sees the whole health object before the data manager records the
        // event.
        controlsManager.onHealthChanged(deviceHealth);
        dataManager.onHealthChangedEvent(event);
    }
}
