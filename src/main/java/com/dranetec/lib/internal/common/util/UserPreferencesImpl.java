/*
 * Stores the SDK's user, tracking-session, push-token, device-health, location, activity,
 * pending-action and recent-place state in one private SharedPreferences file, mostly as Gson JSON
 * strings under fixed keys. A single process-wide instance, created from the application context
 * through getInstance, is shared by all callers. No values are cached in memory: each getter reads
 * and parses its key on every call, and each setter writes through a fresh editor and commits with
 * apply. Session fields such as heartbeat, session id and the tracking, paused and mock flags
 * share one JSON object, so each session setter reads the whole object, changes one field and
 * writes it all back. A migration routine moves legacy keys into this layout and then reports the
 * old tracking flag.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.consumer.models.RecentPlaceWithExpiryTime;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserPushToken;
import com.dranetec.lib.models.UserTrackingSession;

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every public method maps to one or more preference keys, and a getter and its setter must use
 * the same key spelling to round-trip. Absent keys come back as null, or as an empty list for
 * pending actions.
 */
public class UserPreferencesImpl implements UserPreferences {

    /**
     * Caps the stored activity history. addActivityToHistory trims before appending, so a full
     * list stays at this size: the oldest entry is dropped and the new one is added at the end.
     */
    private static final int ACTIVITY_HISTORY_COUNT_LIMIT = 50;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile UserPreferencesImpl sInstance;

    /**
     * Set only by the private constructor, which getInstance calls with the application context.
     * The singleton therefore does not hold on to an Activity.
     */
    private Context context;
    /**
     * Tag for HyperLog output. It is taken from the interface name, not from this class.
     */
    private static final String TAG = UserPreferences.class.getSimpleName();

    private UserPreferencesImpl(Context context) {
        this.context = context;
    }

    // Methods needed for Lib migration
    private boolean checkOldTrackingSession() {
        // Reads the legacy tracking flag and returns false when it was never written. Nothing in
        // this class removes that key.
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean("com.dranetec:User.IsTracking", false);
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists. Only the first caller's context is used; later context arguments are ignored.
     */
    public static UserPreferencesImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserPreferencesImpl.class) {
                if (sInstance == null)
                    sInstance = new UserPreferencesImpl(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    private SharedPreferences getSharedPreferences() {
        // Every read and write in this class goes through this single file name in private mode,
        // so all keys share one store.
        return this.context.getSharedPreferences("com.dranetec:SharedPreference", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        // Each setter takes a new editor from here. Changes made through one editor are committed
        // only when that editor's apply is called.
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.edit();
    }


    private void migrateFCM() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // setFcmToken ignores null or empty tokens, so this is a no-op when the legacy key is
        // absent. The legacy key is left in place.
        String token = sharedPreferences.getString("com.dranetec:Device.FcmToken", null);
        setFcmToken(token);
    }

    private void migrateGCM() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // setGcmToken only replaces the token of an already stored GCM-type push token. If no push
        // token is stored yet, the legacy GCM value is not carried over.
        String token = sharedPreferences.getString("com.dranetec:Device.GcmToken", null);
        setGcmToken(token);
    }

    private void migrateUserId() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String userId = sharedPreferences.getString("com.dranetec:User.UserID", null);
        // Copies the legacy id into the User JSON through setUserId.
        setUserId(userId);
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // Removing the legacy key makes isMigrationNeeded return false afterwards, since that
        // method tests this same key.
        editor.remove("com.dranetec:User.UserID");
        editor.apply();
    }

    private void removeIsFirstLocation(){
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.IsFirstLocation");
        editor.apply();
    }

    private void removeLastRecordedActivity() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.LastRecordedActivity");
        editor.remove("com.dranetec:User.LastRecordedActivityConfidence");
        editor.apply();
    }

    private void removeStopGeofence() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.StopGeofence");
        editor.apply();
    }

    /**
     * Single writer for the session key. Every session mutator reads the object through
     * getTrackingSession, changes one field and passes the whole object here.
     */
    private void setUserTrackingSession(UserTrackingSession userTrackingSession) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        editor.putString("com.dranetec:User.SessionDetails", gson.toJson(userTrackingSession));
        editor.apply();
    }

    @Override
    public void addActivityToHistory(@NonNull UserActivity activity) {
        // Reads the stored list without a count or date. A null result means the key has never
        // been written, and a new list is started.
        List<UserActivity> userActivities = getActivityHistory(null, null);
        if (userActivities == null)
            userActivities = new ArrayList<>();
        int listCount = userActivities.size();
        // Keeps the newest entries when the list is full. Example with 50 stored: subList(1, 50)
        // keeps the last 49, and the add below makes 50 again. The add goes through the subList
        // view, and that view is what gets serialized.
        if (listCount >= ACTIVITY_HISTORY_COUNT_LIMIT)
            userActivities = userActivities.subList(listCount - ACTIVITY_HISTORY_COUNT_LIMIT + 1, listCount);
        userActivities.add(activity);
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // The full list is rewritten as one JSON array on each call.
        editor.putString("com.dranetec:User.UserActivityHistory", new Gson().toJson(userActivities));
        editor.apply();
    }

    @Override
    public void allowMockLocations(boolean doAllow) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean("com.dranetec:User.IsMockLocationEnabled", doAllow);
        editor.apply();
    }

    @Override
    public boolean areMockLocationsAllowed() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences
                .getBoolean("com.dranetec:User.IsMockLocationEnabled", false);
    }

    @Override
    public void clearActions() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:PendingActions");
        editor.apply();
    }

    @Override
    public void clearCurrentActivity() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.CurrentActivitySegment");
        editor.apply();
    }

    @Override
    public void clearCurrentDeviceHealth() {
    }

    @Override
    public void clearCurrentLocation() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.LastRecordedLocation");
        editor.apply();
    }

    @Override
    public void clearCurrentState() {
        // Removes these five keys in one editor, so they are applied together. The session, user,
        // push token, health, pending actions and recent places are kept.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.LastRecordedLocation");
        editor.remove("com.dranetec:User.StopGeofence");
        editor.remove("com.dranetec:User.CurrentActivitySegment");
        editor.remove("com.dranetec:User.UserActivityHistory");
        editor.remove("com.dranetec:User.MockLocations");
        editor.apply();
    }

    @Override
    public void clearRecentPlaces() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:RecentPlacesWithExpiryTime");
        editor.apply();
    }

    @Override
    public void clearUserActivityHistory() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.UserActivityHistory");
        editor.apply();
    }

    @Override
    public void clearUserPushToken() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.PushToken");
        editor.apply();
    }

    @Override
    public void clearUserSession() {
        // Resets every session field except isPaused, so a paused state survives clearing. A
        // missing session is replaced by a new object and saved.
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        userTrackingSession.heartbeat = null;
        userTrackingSession.isFirstLocation = false;
        userTrackingSession.isMockSession = false;
        userTrackingSession.isTracking = false;
        userTrackingSession.mockAction = null;
        userTrackingSession.sdkControlConfigId = null;
        userTrackingSession.sessionId = null;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void clearUserStop() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.StopGeofence");
        editor.apply();
    }

    @Override
    public void disablePersistentNotification(boolean toDisable) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // This key uses a dot after "dranetec" rather than a colon. Reads must use the same
        // spelling.
        editor.putBoolean("com.dranetec.User.DisablePersistantNotification", toDisable);
        editor.apply();
    }

    @Override
    public List<UserActivity> getActivityHistory(Integer activityLastCount, String date) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // A missing key returns null, not an empty list, and callers such as addActivityToHistory
        // check for that.
        String activityHistoryJson = sharedPreferences
                .getString("com.dranetec:User.UserActivityHistory", null);
        if (activityHistoryJson == null)
            return null;
        List<UserActivity> activities = new Gson().fromJson(activityHistoryJson,
                new TypeToken<List<UserActivity>>() {
                }.getType());
        // If the date string does not produce a Date through DateTimeUtility, the whole parsed
        // list is returned unfiltered and activityLastCount is ignored.
        Date laterDate = DateTimeUtility.getFormattedDate(date);
        if (laterDate == null)
            return activities;
        List<UserActivity> filteredActivities = new ArrayList<>();
        // Keeps activities recorded at or after the given date. Null entries and entries whose
        // recorded time does not parse are skipped.
        for (UserActivity activity : activities) {
            if (activity == null)
                continue;
            Date activityRecordedDate = DateTimeUtility.getFormattedDate(activity.getRecordedAt());
            if (activityRecordedDate != null &&
                    laterDate.getTime() <= activityRecordedDate.getTime())
                filteredActivities.add(activity);
        }
        // Fallback when the date filter finds too few entries: the last activityLastCount stored
        // entries are returned, whatever their dates. Example: count 10, 3 matches, 50 stored
        // returns entries 40 to 49. If fewer than 10 are stored, the 3 filtered entries are
        // returned.
        if (activityLastCount != null && filteredActivities.size() < activityLastCount &&
                activities.size() >= activityLastCount) {
            // Returns a subList view of the parsed list, not a separate copy.
            return activities.subList(activities.size() - activityLastCount, activities.size());
        }
        return filteredActivities;
    }

    @Override
    public ActivitySegment getCurrentActivitySegment() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String activitySegment = sharedPreferences
                .getString("com.dranetec:User.CurrentActivitySegment", null);
        if (activitySegment == null)
            return null;
        return new Gson().fromJson(activitySegment, new TypeToken<ActivitySegment>() {
        }.getType());
    }

    @Override
    public DeviceHealth getCurrentDeviceHealth() {
        // Builds the object from four separate keys, so any part that was never stored is null.
        // The parts can be updated independently by the setCurrent*Health setters.
        DeviceHealth deviceHealth = new DeviceHealth();
        deviceHealth.locationHealth = getLocationHealth();
        deviceHealth.powerHealth = getPowerHealth();
        deviceHealth.radioHealth = getRadioHealth();
        deviceHealth.deviceInfoHealth = getDeviceInfoHealth();
        return deviceHealth;
    }


    @Override
    public DraneTecLocation getCurrentLocation() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String locationJsonString = sharedPreferences
                .getString("com.dranetec:User.LastRecordedLocation", null);
        if (locationJsonString == null) {
            return null;
        }
        return new Gson().fromJson(locationJsonString, new TypeToken<DraneTecLocation>() {
        }.getType());
    }

    @Override
    public DraneTecStop getCurrentStop() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String stop = sharedPreferences.getString("com.dranetec:User.StopGeofence", null);
        if (stop == null)
            return null;
        return new Gson().fromJson(stop, new TypeToken<DraneTecStop>() {
        }.getType());
    }

    @Override
    public DeviceHealth.DeviceInfoHealth getDeviceInfoHealth() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String deviceHealth = sharedPreferences
                .getString("com.dranetec:Device.DeviceInfoHealth", null);
        if (deviceHealth == null)
            return null;
        return new Gson().fromJson(deviceHealth,
                new TypeToken<DeviceHealth.DeviceInfoHealth>() {
                }.getType());
    }

    @Override
    public String getFcmToken() {
        UserPushToken userPushToken = getUserPushToken();
        if (userPushToken == null)
            return null;
        // Returns the token only when the stored registration type is FCM, compared
        // case-insensitively. A GCM record yields null here.
        if (userPushToken.pushRegistrationType.equalsIgnoreCase("FCM"))
            return userPushToken.pushToken;
        return null;
    }

    @Override
    public String getGcmToken() {
        UserPushToken userPushToken = getUserPushToken();
        if (userPushToken == null)
            return null;
        // Counterpart of getFcmToken: the token is returned only for a GCM-type record.
        if (userPushToken.pushRegistrationType.equalsIgnoreCase("GCM"))
            return userPushToken.pushToken;
        return null;
    }

    @Override
    public Long getHeartbeat() {
        // Returns null both when no session is stored and when the heartbeat was never set or was
        // cleared by clearUserSession.
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            return null;
        return userTrackingSession.heartbeat;
    }

    @Override
    public DeviceHealth.LocationHealth getLocationHealth() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String locationHealth = sharedPreferences
                .getString("com.dranetec:Device.LocationHealth", null);
        if (locationHealth == null)
            return null;
        return new Gson().fromJson(locationHealth,
                new TypeToken<DeviceHealth.LocationHealth>() {
                }.getType());
    }

    @Override
    public Action getMockAction() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            return null;
        return userTrackingSession.mockAction;
    }

    @Override
    public MockLocations getMockLocations() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The key is split across a string concatenation, but it is the same key used by
        // setMockLocations and clearCurrentState.
        String mockLocationsString = sharedPreferences.getString("com.dranetec:User" +
                ".MockLocations", null);
        if (mockLocationsString == null)
            return null;
        return new Gson().fromJson(mockLocationsString, new TypeToken<MockLocations>() {
        }.getType());
    }

    @Override
    public List<Action> getPendingActions() {
        // Returns this empty list when the key is absent or the stored JSON parses to null.
        List<Action> actions = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences();
        String pendingActionsString = sharedPreferences
                .getString("com.dranetec:PendingActions", null);
        if (pendingActionsString == null)
            return actions;
        // GsonBuilder().create() with no options behaves like new Gson(). The stored form is the
        // ActionListResponse wrapper written by updatePendingActions.
        Gson gson = new GsonBuilder().create();
        ActionListResponse actionListResponse = gson
                .fromJson(pendingActionsString, ActionListResponse.class);
        if (actionListResponse == null)
            return actions;
        // The list comes straight from the wrapper. isPendingActions also guards against this list
        // being null.
        return actionListResponse.getActionList();
    }

    @Override
    public DeviceHealth.PowerHealth getPowerHealth() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String powerHealth = sharedPreferences
                .getString("com.dranetec:Device.PowerHealth", null);
        if (powerHealth == null)
            return null;
        return new Gson().fromJson(powerHealth, new TypeToken<DeviceHealth.PowerHealth>() {
        }.getType());
    }

    @Override
    public DeviceHealth.RadioHealth getRadioHealth() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String radioHealth = sharedPreferences
                .getString("com.dranetec:Device.RadioHealth", null);
        if (radioHealth == null)
            return null;
        return new Gson().fromJson(radioHealth, new TypeToken<DeviceHealth.RadioHealth>() {
        }.getType());
    }

    @Override
    public List<RecentPlaceWithExpiryTime> getRecentPlaces() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String recentLocationsWithTime = sharedPreferences.getString
                ("com.dranetec:RecentPlacesWithExpiryTime", null);
        if (recentLocationsWithTime == null)
            return null;
        List<RecentPlaceWithExpiryTime> recentLocations;
        final Gson gson = new Gson();
        final Type type = new TypeToken<List<RecentPlaceWithExpiryTime>>() {
        }.getType();
        // A parse failure is logged and reported as null, the same as an absent key, so
        // setRecentPlace starts a new list in that case.
        try {
            recentLocations = gson.fromJson(recentLocationsWithTime, type);
        } catch (Exception e) {
            HyperLog.e(TAG, e.getLocalizedMessage());
            recentLocations = null;
        }
        return recentLocations;
    }

    @Override
    public String getSDKControlConfigId() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            return null;
        return userTrackingSession.sdkControlConfigId;
    }

    @Override
    public String getSDKPlatform() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Defaults to "Android" until setSDKPlatform stores a value.
        return sharedPreferences.getString("com.dranetec:User.SDKPlatform", "Android");
    }

    @Override
    public String getSessionId() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            return null;
        return userTrackingSession.sessionId;
    }

    // Obtains the session details by shared preferences key
    @Override
    public UserTrackingSession getTrackingSession() {
        // Each call parses a new object, so changes to the returned session are saved only when it
        // is passed back through setUserTrackingSession.
        SharedPreferences sharedPreferences = getSharedPreferences();
        String jsonStringUserSession = sharedPreferences
                .getString("com.dranetec:User.SessionDetails", null);
        if (HTTextUtils.isEmpty(jsonStringUserSession))
            return null;
        return new Gson().fromJson(jsonStringUserSession, UserTrackingSession.class);
    }

    @Override
    public User getUser() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String jsonStringUserSession = sharedPreferences
                .getString("com.dranetec:User.UserDetails", null);
        if (HTTextUtils.isEmpty(jsonStringUserSession))
            return null;
        // Stays null when parsing fails, so unreadable user JSON reads the same as no user.
        User user = null;
        final Gson gson = new Gson();
        try {
            user = gson.fromJson(jsonStringUserSession, User.class);
        } catch (Exception e) {
            // The report includes the raw stored JSON alongside the exception, and the exception
            // is also logged through HyperLog.
            Sentry.capture("Get User Exception: " + jsonStringUserSession + "\n Exception Detail: " + e);
            HyperLog.exception(TAG, "getUser Exception", e);
        }
        return user;
    }

    @Override
    public String getUserId() {
        String userId;
        User user = getUser();
        // Both a missing user and an empty id give null.
        if (user == null || HTTextUtils.isEmpty(user.getId()))
            userId = null;
        else
            userId = user.getId();
        return userId;
    }

    @Override
    public UserPushToken getUserPushToken() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String jsonStringUserSession = sharedPreferences
                .getString("com.dranetec:User.PushToken", null);
        if (HTTextUtils.isEmpty(jsonStringUserSession))
            return null;
        return new Gson().fromJson(jsonStringUserSession, UserPushToken.class);
    }

    @Override
    public boolean isFirstLocation() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        return (userTrackingSession != null && userTrackingSession.isFirstLocation);
    }

    @Override
    public boolean isMigrationNeeded() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // True only while the legacy user id key still holds a non-empty value. migrateUserId
        // removes that key.
        return !HTTextUtils
                .isEmpty(sharedPreferences.getString("com.dranetec:User.UserID", null));
    }

    @Override
    public boolean isMockSession() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        return userTrackingSession != null && userTrackingSession.isMockSession;
    }

    @Override
    public boolean isPendingActions() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String pendingActionsString = sharedPreferences
                .getString("com.dranetec:PendingActions", null);
        if (pendingActionsString == null)
            return false;
        Gson gson = new GsonBuilder().create();
        ActionListResponse actionListResponse = gson
                .fromJson(pendingActionsString, ActionListResponse.class);
        // True only when the stored wrapper parses and holds a non-empty action list.
        return !(actionListResponse == null || actionListResponse.getActionList() == null
                || actionListResponse.getActionList().isEmpty());
    }

    @Override
    public boolean isPersistentNotificationDisabled() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Uses the dot-spelled key written by disablePersistentNotification. Defaults to false
        // when unset.
        return sharedPreferences.getBoolean("com.dranetec.User.DisablePersistantNotification",
                false);
    }

    @Override
    public boolean isTokenPushedToServer(UserPushToken userPushToken) {
        // A null argument is never reported as pushed.
        if (userPushToken == null)
            return false;
        UserPushToken currentPushToken = getUserPushToken();
        // True only when the stored token is flagged as registered and is equal to the argument
        // under UserPushToken.equals. setFcmToken and setGcmToken clear that flag whenever the
        // token changes.
        return currentPushToken != null && currentPushToken.isRegistered &&
                currentPushToken.equals(userPushToken);
    }

    @Override
    public boolean isTracking() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        // Pausing overrides the tracking flag: a session with isTracking true and isPaused true
        // reports false here. The session is read twice, once here and once in isTrackingPaused.
        return !isTrackingPaused() && userTrackingSession != null && userTrackingSession
                .isTracking;
    }

    @Override
    public boolean isTrackingPaused() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        return userTrackingSession != null && userTrackingSession.isPaused;
    }

    @Override
    public boolean migrateDataAndCheckTrackingSession() {
        // Order matters. The user id moves first, then GCM and then FCM. With no stored push
        // token, migrateGCM does nothing and migrateFCM creates the record. Obsolete keys are
        // removed next, and the old tracking flag is read last.
        migrateUserId();
        migrateGCM();
        migrateFCM();
        removeIsFirstLocation();
        removeLastRecordedActivity();
        removeStopGeofence();
        return checkOldTrackingSession();
    }

    @Override
    public void pauseTracking() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        userTrackingSession.isPaused = true;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void removePendingAction(final String actionId, final String actionUniqueId) {
        // Nothing is done when both identifiers are empty.
        if (HTTextUtils.isEmpty(actionId) && HTTextUtils.isEmpty(actionUniqueId))
            return;
        List<Action> actions = getPendingActions();
        if (actions == null || actions.isEmpty())
            return;

        // Removes only the first action whose id matches case-insensitively or whose unique id
        // matches exactly. The list is written back even when nothing matched.
        Iterator<Action> actionIterator = actions.iterator();
        while (actionIterator.hasNext()) {
            Action action = actionIterator.next();
            if (action.getId().equalsIgnoreCase(actionId) ||
                    (actionUniqueId != null && actionUniqueId.equals(action.getUniqueId()))) {
                actionIterator.remove();
                break;
            }
        }
        // Rewrites the whole pending list in the wrapped form that getPendingActions parses.
        updatePendingActions(actions);
    }

    @Override
    public void resumeTracking() {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        // Clears only the pause flag. isTracking reports true again only if the session's
        // isTracking flag is still set.
        userTrackingSession.isPaused = false;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setCurrentActivitySegment(ActivitySegment currentActivitySegment) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.CurrentActivitySegment", new Gson().toJson
                (currentActivitySegment));
        editor.apply();
    }

    @Override
    public void setCurrentDeviceHealth(DeviceHealth deviceHealth) {
        // Writes all four parts in one editor. A null part is stored as the JSON text null, which
        // the matching getter parses back to null.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        editor.putString("com.dranetec:Device.LocationHealth", gson.toJson(deviceHealth
                .locationHealth));
        editor.putString("com.dranetec:Device.PowerHealth", gson.toJson(deviceHealth
                .powerHealth));
        editor.putString("com.dranetec:Device.RadioHealth", gson.toJson(deviceHealth
                .radioHealth));
        editor.putString("com.dranetec:Device.DeviceInfoHealth", gson.toJson(deviceHealth
                .deviceInfoHealth));
        editor.apply();
    }

    @Override
    public void setCurrentDeviceInfoHealth(DeviceHealth.DeviceInfoHealth deviceInfoHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:Device.DeviceInfoHealth", new Gson().toJson
                (deviceInfoHealth));
        editor.apply();
    }

    @Override
    public void setCurrentLocation(DraneTecLocation currentLocation) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.LastRecordedLocation", new Gson().toJson
                (currentLocation));
        editor.apply();
    }

    @Override
    public void setCurrentLocationHealth(DeviceHealth.LocationHealth locationHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:Device.LocationHealth", new Gson().toJson(locationHealth));
        editor.apply();
    }

    @Override
    public void setCurrentPowerHealth(DeviceHealth.PowerHealth powerHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:Device.PowerHealth", new Gson().toJson(powerHealth));
        editor.apply();
    }

    @Override
    public void setCurrentRadioHealth(DeviceHealth.RadioHealth radioHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:Device.RadioHealth", new Gson().toJson(radioHealth));
        editor.apply();
    }

    @Override
    public void setCurrentStop(DraneTecStop currentStop) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.StopGeofence", new Gson().toJson(currentStop));
        editor.apply();
    }

    @Override
    public void setFcmToken(String fcmToken) {
        // Null or empty tokens are ignored.
        if (fcmToken == null || fcmToken.isEmpty())
            return;
        UserPushToken userPushToken = getUserPushToken();
        if (userPushToken == null)
            userPushToken = new UserPushToken();
        // An unchanged token, compared case-insensitively, keeps its registered flag. A new token
        // switches the record to FCM and marks it unregistered, so isTokenPushedToServer returns
        // false until a registered record is saved again.
        if (fcmToken.equalsIgnoreCase(userPushToken.pushToken))
            return;
        userPushToken.pushRegistrationType = "FCM";
        userPushToken.pushToken = fcmToken;
        userPushToken.isRegistered = false;
        setPushToken(userPushToken);
    }

    @Override
    public void setFirstLocation(boolean isFirstLocation) {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        userTrackingSession.isFirstLocation = isFirstLocation;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setGcmToken(String gcmToken) {
        if (gcmToken == null || gcmToken.isEmpty())
            return;
        UserPushToken userPushToken = getUserPushToken();
        // Only updates an existing GCM-type record with a different token. It never creates a
        // record and never turns an FCM record into a GCM one.
        if (userPushToken == null || gcmToken.equalsIgnoreCase(userPushToken.pushToken) ||
                !"GCM".equalsIgnoreCase(userPushToken.pushRegistrationType))
            return;
        userPushToken.pushToken = gcmToken;
        // A changed GCM token is marked unregistered, in the same way as setFcmToken.
        userPushToken.isRegistered = false;
        setPushToken(userPushToken);
    }

    @Override
    public void setHeartbeat(long heartbeat) {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        // The primitive is boxed into the session's nullable heartbeat. getHeartbeat returns null
        // only when no value is set.
        userTrackingSession.heartbeat = heartbeat;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setIsTracking(boolean isTracking) {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        userTrackingSession.isTracking = isTracking;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setMockLocations(MockLocations mockLocations) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.MockLocations", new Gson().toJson(mockLocations));
        editor.apply();
    }

    @Override
    public void setMockSession(boolean isMockSession, Action mockAction) {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        // The mock action and the flag are set together, so one apply stores both.
        userTrackingSession.mockAction = mockAction;
        userTrackingSession.isMockSession = isMockSession;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setPushToken(UserPushToken userPushToken) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // Stores the whole record, including the registered flag that isTokenPushedToServer
        // checks.
        editor.putString("com.dranetec:User.PushToken", new Gson().toJson(userPushToken));
        editor.apply();
    }

    @Override
    public void setRecentPlace(Place place) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        List<RecentPlaceWithExpiryTime> recentPlaces = getRecentPlaces();
        if (recentPlaces == null)
            recentPlaces = new ArrayList<>();

        // Drops one entry from the end, which holds the oldest entry because new places go to the
        // front. Example: 11 stored become 10, and the add makes 11. A list that starts with 11 or
        // fewer entries never holds more than 11 after this call.
        if (recentPlaces.size() > 10)
            recentPlaces.remove(recentPlaces.size() - 1);

        Iterator<RecentPlaceWithExpiryTime> iterator = recentPlaces.iterator();
        while (iterator.hasNext()) {
            RecentPlaceWithExpiryTime placeWithTime = iterator.next();
            // toDays truncates, so an entry 29 days and 23 hours old is kept and one 30 days old
            // is removed. An entry is also removed when its display text matches the new place's
            // text case-insensitively.
            if (TimeUnit.MILLISECONDS.toDays(currentTime - placeWithTime.getCreationDate()
                    .getTime()) > 29 ||
                    (placeWithTime.getPlace() != null &&
                            !HTTextUtils.isEmpty(placeWithTime.getPlace().getDisplayText()) &&
                            place != null && !HTTextUtils.isEmpty(place.getDisplayText()) &&
                            placeWithTime.getPlace().getDisplayText()
                                    .equalsIgnoreCase(place.getDisplayText()))) {
                iterator.remove();
            }
        }
        // The new place goes to the front with the current time as its creation date, so expiry is
        // measured from this latest save.
        recentPlaces.add(0, new RecentPlaceWithExpiryTime(place, Calendar.getInstance().getTime()));
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:RecentPlacesWithExpiryTime", new Gson().toJson
                (recentPlaces));
        editor.apply();
    }

    @Override
    public void setSDKControlsConfigId(String sdkControlConfigId) {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        userTrackingSession.sdkControlConfigId = sdkControlConfigId;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setSDKPlatform(String platform) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.SDKPlatform", platform);
        editor.apply();
    }

    @Override
    public void setSessionId(String sessionId) {
        UserTrackingSession userTrackingSession = getTrackingSession();
        if (userTrackingSession == null)
            userTrackingSession = new UserTrackingSession();
        userTrackingSession.sessionId = sessionId;
        setUserTrackingSession(userTrackingSession);
    }

    @Override
    public void setUser(User user) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.UserDetails", new Gson().toJson(user));
        editor.apply();
    }

    @Override
    public void setUserId(String userId) {
        User user = getUser();
        // Keeps the stored User when its id matches case-insensitively. Otherwise a new User
        // replaces it, which drops the other fields of the previous user.
        if (user == null || !userId.equalsIgnoreCase(user.getId())) {
            user = new User();
        }
        user.setId(userId);
        setUser(user);
    }

    @Override
    public void updatePendingActions(List<Action> actions) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // Wraps the list in ActionListResponse, the form that both getPendingActions and
        // isPendingActions parse.
        editor.putString("com.dranetec:PendingActions", new Gson()
                .toJson(new ActionListResponse(actions), ActionListResponse.class));
        editor.apply();
    }
}
