package com.dranetec.lib.models;

/**
 * The stored state of the user's tracking session, kept as one JSON object in preferences.
 */
public class UserTrackingSession {

    public Long heartbeat;

    public boolean isFirstLocation;

    public boolean isMockSession;

    public boolean isTracking;

    public boolean isPaused;

    public Action mockAction;

    public String sdkControlConfigId;

    public String sessionId;
}
