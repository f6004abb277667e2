/*
 * Wraps one detected user activity: a type, a confidence, an optional "Enter"/"Exit" transition,
 * an optional unknown reason and the time it was created. It converts between DetectedActivity
 * integer codes and the ActivityType enum in both directions. The int and DetectedActivity
 * constructors call getActivityType, and getDetectedActivity reverses it through
 * getDetectedActivityCode. Equality and hashing use only the type, and the class is Serializable,
 * so it can be put into an Intent extra as BroadcastManagerImpl does.
 */
package com.dranetec.lib.internal.transmitter.models;

import android.support.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.UnknownActivityReason;

import java.io.Serializable;

/**
 * class that represents activity model
 */
public class UserActivity implements Serializable {

    public static final int ACTIVITY_HISTORY_COUNT_THRESHOLD = 3;
    /**
     * 2 * 60 * 1000 is computed in int arithmetic as 120000 and then widened to long.
     */
    public static final long ACTIVITY_HISTORY_TIME_THRESHOLD = 2 * 60 * 1000; // 2 mins in ms
    public static final double ACTIVITY_CONFIDENCE_WEIGHT_THRESHOLD = 0.4;
    public static final int ACTIVITY_HIGH_CONFIDENCE_COUNT_THRESHOLD = 3;
    public static final int ACTIVITY_HIGH_CONFIDENCE_THRESHOLD = 50;

    @SerializedName("type")
    public ActivityType type;

    @SerializedName("confidence")
    public int confidence;

    /**
     * Has no SerializedName, so Gson writes it under the field name itself. Only the constructor
     * that takes a transition sets it.
     */
    private String transition;

    @SerializedName("recorded_at")
    public String recordedAt;

    @SerializedName("unknown_reason")
    public UnknownActivityReason unknownReason;

    /**
     * An object built this way is UNKNOWN with confidence 0, so isUnknown and isUnknownActivity
     * both return true.
     */
    public UserActivity() {
        this(ActivityType.UNKNOWN, 0);
    }

    public UserActivity(int type, int confidence) {
        this(getActivityType(type), confidence);
    }

    /**
     * The transition code goes through getActivityTransition, so 0 stores "Enter", 1 stores "Exit"
     * and anything else stores "Unknown".
     */
    public UserActivity(int type, int confidence, int transition) {
        this(getActivityType(type), confidence, getActivityTransition(transition));
    }

    public UserActivity(@NonNull DetectedActivity detectedActivity) {
        this(getActivityType(detectedActivity.getType()), detectedActivity.getConfidence());
    }

    public UserActivity(ActivityType type, int confidence, String transition) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.transition = transition;
    }

    public UserActivity(ActivityType type, int confidence) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    //Constructor to hold unknown reason
    public UserActivity(ActivityType type, int confidence, UnknownActivityReason unknownReason) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.unknownReason = unknownReason;
    }

    /**
     * Copies type, confidence and recordedAt only, keeping the source's timestamp rather than
     * taking a new one; transition and unknownReason are left null.
     */
    protected UserActivity(UserActivity userActivity) {
        this.type = userActivity.getType();
        this.confidence = userActivity.getConfidence();
        this.recordedAt = userActivity.getRecordedAt();
     }

    // 0 = enter, 1 = exit
    public static String getActivityTransition(int transition){
        switch(transition){
            case 0:
                return "Enter";
            case 1:
                return "Exit";
        }
        return "Unknown";
    }

    /**
     * Codes with no case here, such as DetectedActivity.TILTING or DetectedActivity.UNKNOWN, fall
     * to UNKNOWN. Example: DetectedActivity.IN_VEHICLE gives DRIVE, and getDetectedActivityCode
     * turns DRIVE back into IN_VEHICLE.
     */
    public static ActivityType getActivityType(int type){
        ActivityType activityType;
        switch(type){
            case DetectedActivity.IN_VEHICLE:
                activityType = ActivityType.DRIVE;
                break;
            case DetectedActivity.ON_BICYCLE:
                activityType = ActivityType.CYCLE;
                break;
            case DetectedActivity.ON_FOOT:
                activityType = ActivityType.ON_FOOT;
                break;
            case DetectedActivity.STILL:
                activityType = ActivityType.STOP;
                break;
            case DetectedActivity.RUNNING:
                activityType = ActivityType.RUN;
                break;
            case DetectedActivity.WALKING:
                activityType = ActivityType.WALK;
                break;
            default:
                activityType = ActivityType.UNKNOWN;
                break;
        }
        return activityType;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof UserActivity)) {
            return false;
        }

        UserActivity userActivity = (UserActivity) object;

        // Only type is compared, so a WALK at confidence 30 equals a WALK at confidence 90
        // recorded at another time. hashCode uses the same single field to stay consistent.
        return this.type == userActivity.type;
    }

    public String getActivityString(){
        return type.toString();
    }

    public int getConfidence() {
        return confidence;
    }

    /**
     * Maps the type to the matching DetectedActivity code, so reordering the ActivityType
     * constants does not change the code this returns.
     */
    public DetectedActivity getDetectedActivity(){
        return new DetectedActivity(getDetectedActivityCode(type), confidence);
    }

    /**
     * Exact inverse of getActivityType for the six mapped types. UNKNOWN goes to
     * DetectedActivity.UNKNOWN, so a TILTING code does not survive a round trip.
     */
    private static int getDetectedActivityCode(ActivityType type) {
        switch (type) {
            case DRIVE:
                return DetectedActivity.IN_VEHICLE;
            case CYCLE:
                return DetectedActivity.ON_BICYCLE;
            case ON_FOOT:
                return DetectedActivity.ON_FOOT;
            case STOP:
                return DetectedActivity.STILL;
            case WALK:
                return DetectedActivity.WALKING;
            case RUN:
                return DetectedActivity.RUNNING;
            default:
                return DetectedActivity.UNKNOWN;
        }
    }

    public boolean isUnknownActivity(){
        return getType() == ActivityType.UNKNOWN;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public String getTransition() {
        return transition;
    }

    public ActivityType getType() {
        return type;
    }

    public UnknownActivityReason getUnknownReason() {
        return unknownReason;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        return result;
    }

    public boolean isDrive(){
        return getType() == ActivityType.DRIVE;
    }

    public boolean isEnter() {
        // Matches the exact string "Enter" that getActivityTransition produces; a stored "Unknown"
        // makes both isEnter and isExit false.
        return !HTTextUtils.isEmpty(transition) && transition.equals("Enter");
    }

    public boolean isExit() {
        return !HTTextUtils.isEmpty(transition) && transition.equals("Exit");
    }

    public boolean isStop(){
        return getType() == ActivityType.STOP;
    }

    public boolean isUnknown() {
        // Gives the same result as isUnknownActivity, since for enum constants equals and ==
        // agree.
        return ActivityType.UNKNOWN.equals(getType());
    }

    public boolean isWalk(){
        return getType() == ActivityType.WALK;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    /**
     * Returns this so a type change can be chained onto a constructor or another call.
     */
    public UserActivity setType(ActivityType type) {
        this.type = type;
        return this;
    }

    public void setUnknownReason(UnknownActivityReason unknownReason) {
        this.unknownReason = unknownReason;
    }

    @Override
    public String toString() {
        return "UserActivity{" +
                "type=" + type +
                ", confidence=" + confidence +
                ", recordedAt=" + recordedAt +
                '}';
    }


    /**
     * Like SensorLog.Type, each constant repeats its wire name in SerializedName and in the type
     * field read by toString and getActivityString; keep both in step.
     */
    public enum ActivityType{
        @SerializedName("drive")
        DRIVE("drive"),

        @SerializedName("cycle")
        CYCLE("cycle"),

        @SerializedName("on_foot")
        ON_FOOT("on_foot"),

        @SerializedName("stop")
        STOP("stop"),

        @SerializedName("unknown")
        UNKNOWN("unknown"),

        @SerializedName("walk")
        WALK("walk"),

        @SerializedName("run")
        RUN("run");


        private String type;

        ActivityType(String type){
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

}
