/*
 * A push token identified by four strings: user, device, registration type and token. equals and
 * hashCode use only those four, so tokens can be matched in collections whatever their
 * isRegistered flag.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device's push token for a user. isRegistered is kept locally and not sent to the server.
 */
public class UserPushToken {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("registration_type")
    public String pushRegistrationType;

    @SerializedName("push_token")
    public String pushToken;

    @Expose(serialize = false, deserialize = false)
    public boolean isRegistered;

    /**
     * isRegistered is not compared, so a stored registered token equals the same unregistered one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserPushToken that = (UserPushToken) o;
        return equal(userId, that.userId) && equal(deviceId, that.deviceId)
                && equal(pushRegistrationType, that.pushRegistrationType)
                && equal(pushToken, that.pushToken);
    }

    /**
     * Null-safe equality in which two nulls count as equal.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Joins the same four fields that equals compares, with nulls appearing as "null". Equal
        // tokens therefore build equal strings and equal hashes; for example, ("u1", "d1", "a",
        // "t") hashes "u1|d1|a|t".
        return (userId + "|" + deviceId + "|" + pushRegistrationType + "|" + pushToken).hashCode();
    }

    @Override
    public String toString() {
        // Includes the push token itself.
        return "UserPushToken{" +
                "userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", pushRegistrationType='" + pushRegistrationType + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", isRegistered=" + isRegistered +
                '}';
    }
}
