package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a heartbeat: who is alive, with which SDK config, and why the heartbeat was sent.
 */
public class HeartbeatModel {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("sdk_config_id")
    private String sdkControlConfigId;

    @SerializedName("reason")
    private String reason;

    public HeartbeatModel(String userId, String sdkControlConfigId, String reason) {
        this.userId = userId;
        this.sdkControlConfigId = sdkControlConfigId;
        this.reason = reason;
    }
}
