package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for creating, fetching or updating a user. Unset fields are left out of the JSON.
 */
public class UserParams {

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("unique_id")
    private String uniqueId;

    public UserParams setName(String name) {
        this.name = name;
        return this;
    }

    public UserParams setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserParams setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }
}
