/*
 * Holds one movement segment (a trip, stop or activity) as a Gson-mapped record keyed by lookupId,
 * with start and end locations, start and end times, the time it was recorded and the user it
 * belongs to. The two constructors fill the start side and stamp recordedAt and userId. The end
 * side stays null until setEndLocation and setEndedAt are called. Times are the strings
 * DateTimeUtility.getCurrentTime returns, stored as given.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * class that represents segment model
 */
public class SegmentLog {
    /**
     * Nothing in this class checks type against these three values; the constructors and setType
     * store whatever string they get.
     */
    public static final String TYPE_TRIP = "trip";
    public static final String TYPE_STOP = "stop";
    public static final String TYPE_ACTIVITY = "activity";

    /**
     * No constructor sets id; only setId does. Both Expose flags are false, so a Gson that honours
     * Expose leaves it out of JSON in both directions.
     */
    @Expose(deserialize = false, serialize = false)
    private int id;

    /**
     * SerializedName fixes the snake_case JSON keys, so renaming a Java field does not change the
     * wire format, but changing one of these strings does.
     */
    @SerializedName("lookup_id")
    private String lookupId;

    @SerializedName("start_location")
    private DraneTecLocation startLocation;

    @SerializedName("end_location")
    private DraneTecLocation endLocation;

    @SerializedName("started_at")
    private String startedAt;

    @SerializedName("ended_at")
    private String endedAt;

    @SerializedName("type")
    private String type;

    @SerializedName("recorded_at")
    private String recordedAt;

    @SerializedName("user_id")
    private String userId;

    public SegmentLog() {
    }

    /**
     * Segment with no start: startLocation and startedAt stay null. recordedAt is now, and userId
     * is read from DraneTec when the object is built.
     */
    public SegmentLog(String lookupId, String type){
        this.lookupId = lookupId;
        this.type = type;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.userId = DraneTec.getUserId();
    }

    public SegmentLog(String lookupId, DraneTecLocation startLocation, String type){
        this.lookupId = lookupId;
        this.startLocation = startLocation;
        // startedAt and recordedAt come from two separate getCurrentTime calls, so they can differ
        // if the clock moves on between them.
        this.startedAt = DateTimeUtility.getCurrentTime();
        this.type = type;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.userId = DraneTec.getUserId();
    }

    public DraneTecLocation getEndLocation() {
        return endLocation;
    }

    public String getEndedAt() {
        return endedAt;
    }

    public int getId() {
        return id;
    }

    public String getLookupId() {
        return lookupId;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public DraneTecLocation getStartLocation() {
        return startLocation;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setEndLocation(DraneTecLocation endLocation) {
        this.endLocation = endLocation;
    }

    public void setEndedAt(String endedAt) {
        this.endedAt = endedAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLookupId(String lookupId) {
        this.lookupId = lookupId;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setStartLocation(DraneTecLocation startLocation) {
        this.startLocation = startLocation;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the same userId field that getUserId reads, despite the different naming style.
     */
    public void setUser_id(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "SegmentLog{" +
                "id=" + id +
                ", lookupId='" + lookupId + '\'' +
                ", startLocation='" + startLocation + '\'' +
                ", endLocation='" + endLocation + '\'' +
                ", startedAt='" + startedAt + '\'' +
                ", endedAt='" + endedAt + '\'' +
                ", type='" + type + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                '}';
    }
}
