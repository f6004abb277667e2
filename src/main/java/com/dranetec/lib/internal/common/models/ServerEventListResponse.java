/*
 * Gson target for a server reply carrying a list of events under "events"; the list stays null
 * when that key is absent.
 */
package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerEventListResponse {

    @SerializedName("events")
    private List<ServerEvents> serverEvents;

    public List<ServerEvents> getServerEvents() {
        return serverEvents;
    }

    @Override
    public String toString() {
        return "ServerEventListResponse{serverEvents=" + serverEvents + '}';
    }
}
