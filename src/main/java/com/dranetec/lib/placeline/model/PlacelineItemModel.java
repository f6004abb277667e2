/*
 * Defines four kinds of placeline entry as static subclasses of the shared base: a place with one
 * time, an activity segment with optional action details, a place with a start and an end time,
 * and an unknown-activity entry. Each constructor passes its own type constant and the caller's
 * index to the base, so getType tells the kinds apart as long as setType is not used to change it.
 * Every field has a setter, so entries stay mutable after creation.
 */
package com.dranetec.lib.placeline.model;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.UnknownActivityReason;

/**
 * Acts only as a container; it has no state of its own, and because the nested classes are static
 * they are created without an instance of it.
 */
public class PlacelineItemModel {
    /**
     * Entry for a single place with one time string; the constructor fixes the type to CIRCLE.
     */
    public static class Circle extends BasePlacelineModel {
        String mPlaceName;
        String mTime;

        /**
         * Neither string is checked, so null values are stored and later printed as null by
         * toString.
         */
        public Circle(int index, String placeName, String time) {
            super(CIRCLE, index);
            this.mPlaceName = placeName;
            this.mTime = time;
        }

        public String getPlaceName() {
            return mPlaceName;
        }

        public String getTime() {
            return mTime;
        }

        public void setPlaceName(String placeName) {
            this.mPlaceName = placeName;
        }

        public void setTime(String time) {
            this.mTime = time;
        }

        @Override
        public String toString() {
            return "Circle{" +
                    "mPlaceName='" + mPlaceName + '\'' +
                    ", mTime='" + mTime + '\'' +
                    '}';
        }
    }

    /**
     * Activity segment entry of type LINE. The action name and action metadata are optional and
     * stay null unless the six-argument constructor or their setters supply them.
     */
    public static class Line extends BasePlacelineModel {
        UserActivity.ActivityType mActivityType;
        String mActivityMetaData;
        String mActivityName;
        String mActionName;
        String mActionMetaData;

        /**
         * Delegates with null for both action fields, so new Line(2, type, meta, name) builds the
         * same entry as the six-argument call ending in null, null.
         */
        public Line(int index, UserActivity.ActivityType activityType, String activityMetaData, String activityName) {
            this(index, activityType, activityMetaData, activityName, null, null);
        }

        public Line(int index, UserActivity.ActivityType activityType, String activityMetaData, String activityName, String actionName, String actionMetaData) {
            super(LINE, index);
            this.mActivityType = activityType;
            this.mActivityMetaData = activityMetaData;
            this.mActivityName = activityName;
            this.mActionName = actionName;
            this.mActionMetaData = actionMetaData;
        }

        public String getActionMetaData() {
            return mActionMetaData;
        }

        public String getActionName() {
            return mActionName;
        }

        public String getActivityMetaData() {
            return mActivityMetaData;
        }

        public String getActivityName() {
            return mActivityName;
        }

        public UserActivity.ActivityType getActivityType() {
            return mActivityType;
        }

        public void setActionMetaData(String actionMetaData) {
            this.mActionMetaData = actionMetaData;
        }

        public void setActionName(String actionName) {
            this.mActionName = actionName;
        }

        public void setActivityMetaData(String activityMetaData) {
            this.mActivityMetaData = activityMetaData;
        }

        public void setActivityName(String activityName) {
            this.mActivityName = activityName;
        }

        public void setActivityType(UserActivity.ActivityType activityType) {
            this.mActivityType = activityType;
        }

        @Override
        public String toString() {
            return "Line{" +
                    "mActivityType=" + mActivityType +
                    ", mActivityMetaData='" + mActivityMetaData + '\'' +
                    ", mActivityName='" + mActivityName + '\'' +
                    ", mActionName='" + mActionName + '\'' +
                    ", mActionMetaData='" + mActionMetaData + '\'' +
                    '}';
        }
    }

    /**
     * Place entry with a time span, typed ELLIPSE. Start and end are kept as plain strings, so
     * nothing checks that the start comes before the end.
     */
    public static class Ellipse extends BasePlacelineModel {
        String mStartTime;
        String mEndTime;
        String mPlaceName;

        public Ellipse(int index, String startTime, String endTime, String placeName) {
            super(ELLIPSE, index);
            this.mStartTime = startTime;
            this.mEndTime = endTime;
            this.mPlaceName = placeName;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public String getPlaceName() {
            return mPlaceName;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public void setEndTime(String endTime) {
            this.mEndTime = endTime;
        }

        public void setPlaceName(String placeName) {
            this.mPlaceName = placeName;
        }

        public void setStartTime(String startTime) {
            this.mStartTime = startTime;
        }

        @Override
        public String toString() {
            return "Ellipse{" +
                    "mStartTime='" + mStartTime + '\'' +
                    ", mEndTime='" + mEndTime + '\'' +
                    ", mPlaceName='" + mPlaceName + '\'' +
                    '}';
        }
    }

    /**
     * Entry of type ERROR that carries an UnknownActivityReason, an int icon value and a metadata
     * string. Inside this file, and in code that imports it, the simple name Error refers to this
     * class rather than java.lang.Error.
     */
    public static class Error extends BasePlacelineModel {
        UnknownActivityReason mUnknownActivityReason;
        int mErrorIcon;
        String mErrorMetaData;

        public Error(int index, UnknownActivityReason unknownActivityReason, int errorIcon, String errorMetaData) {
            super(ERROR, index);
            this.mUnknownActivityReason = unknownActivityReason;
            this.mErrorIcon = errorIcon;
            this.mErrorMetaData = errorMetaData;
        }

        /**
         * Shorter form that sets the icon to 0, so getErrorIcon returns 0 until setErrorIcon is
         * called.
         */
        public Error(int index, UnknownActivityReason reason, String errorMetaData) {
            this(index, reason, 0, errorMetaData);
        }

        public int getErrorIcon() {
            return mErrorIcon;
        }

        public String getErrorMetaData() {
            return mErrorMetaData;
        }

        public UnknownActivityReason getUnknownActivityReason() {
            return mUnknownActivityReason;
        }

        public void setErrorIcon(int errorIcon) {
            this.mErrorIcon = errorIcon;
        }

        public void setErrorMetaData(String errorMetaData) {
            this.mErrorMetaData = errorMetaData;
        }

        public void setUnknownActivityReason(UnknownActivityReason unknownActivityReason) {
            this.mUnknownActivityReason = unknownActivityReason;
        }

        @Override
        public String toString() {
            // Appends the base class output, which comes from Object because the base defines no
            // toString, so the text ends with the class name and a hash code.
            return "Error{" +
                    "mUnknownActivityReason=" + mUnknownActivityReason +
                    ", mErrorIcon=" + mErrorIcon +
                    ", mErrorMetaData='" + mErrorMetaData + '\'' +
                    "} " + super.toString();
        }
    }
}
