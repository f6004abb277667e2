package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The tracked user, as the server returns it.
 */
public class User extends BaseUser {

    @SerializedName("last_heartbeat_at")
    private Date lastHeartbeatAt;

    public Date getLastHeartbeatAt() {
        return lastHeartbeatAt;
    }
}
