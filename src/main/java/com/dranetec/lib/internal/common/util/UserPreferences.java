/*
 * Defines the persistence contract for user identity, tracking and mock-session flags, current
 * location, stop and activity segment, activity history, push tokens, pending actions, recent
 * places and device health. Most entries come as a setter and a getter, many with a matching clear
 * method. Device health can be written whole or part by part through the power, location,
 * device-info and radio setters. The interface itself declares no order of calls.
 */
package com.dranetec.lib.internal.common.util;

import android.support.annotation.NonNull;

import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.consumer.models.RecentPlaceWithExpiryTime;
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

import java.util.List;

/**
 * This interface has all the definitions required for persisting and maintaining the information
 * throughout the lifecycle of the app.
 */

public interface UserPreferences {

    void addActivityToHistory(@NonNull UserActivity currentUserActivity);

    void allowMockLocations(boolean allowed);

    boolean areMockLocationsAllowed();

    void clearActions();

    void clearCurrentActivity();

    void clearCurrentDeviceHealth();

    void clearCurrentLocation();

    void clearCurrentState();

    void clearRecentPlaces();

    void clearUserActivityHistory();

    void clearUserPushToken();

    void clearUserSession();

    void clearUserStop();

    void disablePersistentNotification(boolean disable);

    /**
     * The limit is a boxed Integer, so a null limit compiles; its meaning is not fixed by this
     * signature.
     */
    List<UserActivity> getActivityHistory(Integer limit, String userId);

    ActivitySegment getCurrentActivitySegment();

    DeviceHealth getCurrentDeviceHealth();

    DraneTecLocation getCurrentLocation();

    DraneTecStop getCurrentStop();

    DeviceHealth.DeviceInfoHealth getDeviceInfoHealth();

    String getFcmToken();

    String getGcmToken();

    /**
     * Returns a boxed Long while setHeartbeat takes a primitive long, so a caller unboxing the
     * result should check for null first, since the type allows it.
     */
    Long getHeartbeat();

    DeviceHealth.LocationHealth getLocationHealth();

    Action getMockAction();

    MockLocations getMockLocations();

    List<Action> getPendingActions();

    DeviceHealth.PowerHealth getPowerHealth();

    DeviceHealth.RadioHealth getRadioHealth();

    List<RecentPlaceWithExpiryTime> getRecentPlaces();

    String getSDKControlConfigId();

    String getSDKPlatform();

    String getSessionId();

    UserTrackingSession getTrackingSession();

    User getUser();

    String getUserId();

    UserPushToken getUserPushToken();

    boolean isFirstLocation();

    boolean isMigrationNeeded();

    boolean isMockSession();

    boolean isPendingActions();

    boolean isPersistentNotificationDisabled();

    /**
     * Takes the token as an argument, unlike the other boolean queries here, which take none.
     */
    boolean isTokenPushedToServer(UserPushToken pushToken);

    boolean isTracking();

    boolean isTrackingPaused();

    boolean migrateDataAndCheckTrackingSession();

    void pauseTracking();

    void removePendingAction(String pendingActionId, String pendingActionReason);

    void resumeTracking();

    void setCurrentActivitySegment(ActivitySegment activitySegment);

    /**
     * Writes the whole DeviceHealth at once; the four setters below write a single part, and
     * clearCurrentDeviceHealth is the only declared clear for health.
     */
    void setCurrentDeviceHealth(DeviceHealth deviceHealth);

    void setCurrentDeviceInfoHealth(DeviceHealth.DeviceInfoHealth deviceInfoHealth);

    void setCurrentLocation(DraneTecLocation location);

    void setCurrentLocationHealth(DeviceHealth.LocationHealth locationHealth);

    void setCurrentPowerHealth(DeviceHealth.PowerHealth powerHealth);

    void setCurrentRadioHealth(DeviceHealth.RadioHealth radioHealth);

    void setCurrentStop(DraneTecStop userStop);

    void setFcmToken(String fcmToken);

    void setFirstLocation(boolean firstLocation);

    void setGcmToken(String gcmToken);

    void setHeartbeat(long heartbeat);

    void setIsTracking(boolean isTracking);

    void setMockLocations(MockLocations mockLocations);

    /**
     * Sets the mock flag and its Action in one call; isMockSession and getMockAction read them
     * back separately.
     */
    void setMockSession(boolean isMockSession, Action action);

    void setPushToken(UserPushToken userPushToken);

    void setRecentPlace(Place place);

    void setSDKControlsConfigId(String sdkControlsConfigId);

    void setSDKPlatform(String sdkPlatform);

    void setSessionId(String sessionId);

    void setUser(User user);

    void setUserId(String userId);

    /**
     * Takes a whole list, whereas removePendingAction takes an id and a reason string.
     */
    void updatePendingActions(List<Action> pendingActions);

}
