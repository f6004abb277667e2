/*
 * Groups small payload classes, one per kind of event, that Gson turns into JSON objects with
 * snake_case keys; EventData itself has no fields and serves only as their container.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;

public class EventData {

    public static class ActionData {

        @SerializedName("action_id")
        private String actionId;

        @SerializedName("unique_id")
        private String uniqueId;

        public ActionData(String actionId) {
            this.actionId = actionId;
        }

        /**
         * Chains to the one-argument constructor so actionId is set in one place; when only that
         * constructor is used, uniqueId stays null.
         */
        public ActionData(String actionId, String uniqueId) {
            this(actionId);
            this.uniqueId = uniqueId;
        }
    }

    public static class PowerStateData {
        @SerializedName("state")
        private String state;

        @SerializedName("is_restart")
        private boolean isRestart;

        public PowerStateData(boolean isPowerOn) {
            this(isPowerOn, false);
        }

        /**
         * The power flag is stored as the string "on" or "off" rather than as a boolean. The
         * one-argument form passes false, so a plain power-on gives state "on" and is_restart
         * false.
         */
        public PowerStateData(boolean isPowerOn, boolean isRestart) {
            state = isPowerOn ? "on" : "off";
            this.isRestart = isRestart;
        }
    }

    public static class StopData {
        @SerializedName("stop_id")
        private String stopId;

        public StopData(String stopId) {
            this.stopId = stopId;
        }
    }

    public static class ActivityData {
        @SerializedName("activity_id")
        private String activityId;

        public ActivityData(String activityId) {
            this.activityId = activityId;
        }
    }

    public static class MockTrackingData {
        @SerializedName("is_mock")
        private boolean isMock;

        public MockTrackingData(boolean isMock) {
            this.isMock = isMock;
        }
    }
}
