/*
 * Gson-mapped SDK control configuration: the rule set from "sdk_config" paired with the
 * configuration id from "id". It only holds and returns these two values, and toString prints both
 * for logging.
 */
package com.dranetec.lib.internal.transmitter.controls;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SDKControlData implements Serializable {

    @SerializedName("sdk_config")
    private SDKControlRules sdkControlRules;

    @SerializedName("id")
    private String sdkControlConfigId;

    public String getSdkControlConfigId() {
        return sdkControlConfigId;
    }

    public SDKControlRules getSdkControlRules() {
        return sdkControlRules;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SDKControlData{");
        sb.append("sdkControlRules=").append(sdkControlRules);
        sb.append(", sdkControlConfigId='").append(sdkControlConfigId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
