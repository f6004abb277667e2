/*
 * Records one sensor reading for a user: a Type, an optional untyped data payload and a recordedAt
 * time taken when the object is built. Constructors taking an int translate an Android Sensor
 * constant through Type.getSensorLogType, while those taking a Type store it directly. The nested
 * enum maps each constant to the dotted event name used both in JSON and in getTypeString.
 */
package com.dranetec.lib.internal.transmitter.models;

import android.hardware.Sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

public class SensorLog {

    @Expose(deserialize = false, serialize = false)
    private int id;

    @SerializedName("user_id")
    private String userID;

    @SerializedName("recorded_at")
    private String recordedAt;

    @SerializedName("type")
    private Type type;

    /**
     * Declared as Object, so Gson writes whatever the runtime value is; the constructors without a
     * data argument leave it null.
     */
    @SerializedName("data")
    private Object data;


    public SensorLog(String userID, Type type, Object data) {
        this.userID = userID;
        this.type = type;
        this.data = data;
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    /**
     * For a code getSensorLogType does not know, type is stored as null.
     */
    public SensorLog(String userID, int type) {
        this.userID = userID;
        this.type = Type.getSensorLogType(type);
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public SensorLog(String userID, int type, Object data) {
        this.userID = userID;
        this.data = data;
        this.type = Type.getSensorLogType(type);
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public SensorLog(String userID, Type type) {
        this.userID = userID;
        this.type = type;
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public Object getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public Type getType() {
        return type;
    }

    public String getTypeString(){
        return this.type.toString();
    }

    public String getUserID() {
        return userID;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "SensorLog{" +
                "id=" + id +
                ", userID='" + userID +
                ", recordedAt='" + recordedAt +
                ", type=" + type +
                ", data=" + data +
                '}';
    }

    /**
     * Each constant carries its event name twice, in SerializedName for Gson and in the type field
     * for toString, so keep the two strings identical when editing.
     */
    public enum Type {

        @SerializedName("sensor.accelerometer.event")
        ACCELEROMETER_SENSOR_LOG("sensor.accelerometer.event"),

        @SerializedName("sensor.gyroscope.event")
        GYROSCOPE_SENSOR_LOG("sensor.gyroscope.event"),

        @SerializedName("sensor.activity.event")
        ACTIVITY_SENSOR_LOG("sensor.activity.event"),

        @SerializedName("sensor.pedometer.event")
        STEP_COUNTER_SENSOR_LOG("sensor.pedometer.event"),

        @SerializedName("sensor.step_detector.event")
        STEP_DETECTOR_SENSOR_LOG("sensor.step_detector.event");

        private String type;

        Type(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        /**
         * Only the accelerometer, gyroscope, step detector and step counter codes are mapped, and
         * any other code returns null. ACTIVITY_SENSOR_LOG is reachable only by passing the enum
         * itself. Example: Sensor.TYPE_STEP_COUNTER gives STEP_COUNTER_SENSOR_LOG, which
         * serializes as "sensor.pedometer.event".
         */
        public static Type getSensorLogType(int type) {
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
                    return ACCELEROMETER_SENSOR_LOG;
                case Sensor.TYPE_GYROSCOPE:
                    return GYROSCOPE_SENSOR_LOG;
                case Sensor.TYPE_STEP_DETECTOR:
                    return STEP_DETECTOR_SENSOR_LOG;
                case Sensor.TYPE_STEP_COUNTER:
                    return STEP_COUNTER_SENSOR_LOG;
            }
            return null;
        }
    }

}
