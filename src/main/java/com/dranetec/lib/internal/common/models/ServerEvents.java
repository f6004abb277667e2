package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * An event the server sends back for the SDK to act on.
 */
public class ServerEvents {

    public enum Type {
        @SerializedName("sdk_config.changed")
        SDK_CONFIG_CHANGED,

        @SerializedName("user.push_logs")
        USER_PUSH_LOGS,

        @SerializedName("user.consumption_started")
        USER_CONSUMPTION_STARTED
    }

    @SerializedName("type")
    private Type eventType;

    public Type getEventType() {
        return eventType;
    }

    /**
     * True when the server sent no type, or one this SDK does not know.
     */
    public boolean isEmpty() {
        return eventType == null;
    }

    @Override
    public String toString() {
        return "ServerEvents{eventType=" + eventType + '}';
    }
}
