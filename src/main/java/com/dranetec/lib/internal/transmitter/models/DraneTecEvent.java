package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * One event of a tracking session, stored in the events table and posted in bulk. The local row
 * id is not part of the JSON, and two events are the same when their row ids are.
 */
public class DraneTecEvent {

    private transient int id;

    @SerializedName("type")
    private String eventType;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("recorded_at")
    private String recordedAt;

    @SerializedName("location")
    private DraneTecLocation location;

    @SerializedName("activity")
    private ActivitySegment activitySegment;

    @SerializedName("data")
    private Object data;

    @SerializedName("health")
    private Object deviceHealth;

    public DraneTecEvent() {
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public DraneTecEvent(String eventType) {
        this();
        this.eventType = eventType;
    }

    public DraneTecEvent(String eventType, DraneTecLocation location) {
        this(eventType);
        this.location = location;
    }

    public DraneTecEvent(String eventType, ActivitySegment activitySegment) {
        this(eventType);
        this.activitySegment = activitySegment;
    }

    public DraneTecEvent(String eventType, EventData.ActionData actionData, DraneTecLocation location) {
        this(eventType, location);
        this.data = actionData;
    }

    /**
     * Stamps the event with the user, the session and the device. An event built without a
     * segment gets the current one, since the events table keeps a location only on events that
     * have a segment.
     */
    public DraneTecEvent setUserSessionData(UserPreferences userPreferences, String deviceId) {
        this.userId = userPreferences.getUserId();
        this.sessionId = userPreferences.getSessionId();
        this.deviceId = deviceId;
        if (this.activitySegment == null)
            this.activitySegment = userPreferences.getCurrentActivitySegment();
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setLocation(DraneTecLocation location) {
        this.location = location;
    }

    public ActivitySegment getActivitySegment() {
        return activitySegment;
    }

    public void setActivitySegment(ActivitySegment activitySegment) {
        this.activitySegment = activitySegment;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getDeviceHealth() {
        return deviceHealth;
    }

    /**
     * One of DeviceHealth's parts: location, radio, power or device info.
     */
    public void setDeviceHealth(Object deviceHealth) {
        this.deviceHealth = deviceHealth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((DraneTecEvent) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "DraneTecEvent{" +
                "id=" + id +
                ", eventType='" + eventType + '\'' +
                ", userId='" + userId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                '}';
    }
}
