/*
 * ActionParams is the Gson request body describing an action to create: the user, the expected
 * place given either as an id or as a full Place, type, unique and collection ids, expected time,
 * metadata and the auto-complete and auto-cancel settings. It is filled through the full
 * constructor, and afterwards only the user id, the auto-cancel and auto-complete values and the
 * location timeout can be changed. Fields that are null are left out by a default Gson, while the
 * primitive autoCancelAfter is always written.
 */
package com.dranetec.lib.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionParams {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("expected_place_id")
    private String expectedPlaceId;

    @SerializedName("expected_place")
    private Place expectedPlace;

    @SerializedName("type")
    private String type;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("collection_id")
    private String collectionId;

    /**
     * Kept as a preformatted string rather than a Date, so whoever sets it decides the wire
     * format.
     */
    @SerializedName("expected_at")
    private String expectedAt;

    @SerializedName("metadata")
    private JsonObject metadata;

    /**
     * Gson honours these flags only when built with excludeFieldsWithoutExposeAnnotation, and a
     * default Gson ignores the annotation and writes the field under its Java name.
     */
    @Expose(deserialize = false, serialize = false)
    private Integer locationTimeoutInSeconds;

    @SerializedName("autocomplete_rule")
    private JsonObject autoCompleteRule;

    /**
     * Primitive int, so it defaults to 0 and is always serialized.
     */
    @SerializedName("autocancel_after")
    private int autoCancelAfter;

    /**
     * Leaves every reference field null and autoCancelAfter at 0, for Gson or for callers who fill
     * values later through the setters.
     */
    public ActionParams() {

    }

    /**
     * Both autoCompleteRule and metadata are JsonObject positional parameters, eighth and tenth,
     * so passing them in swapped order still compiles; the location timeout is not part of this
     * constructor.
     */
    public ActionParams(String userId, String expectedPlaceId, Place expectedPlace, String type, String uniqueId, String collectionId, String expectedAt, JsonObject autoCompleteRule, int autoCancelAfter, JsonObject metadata) {
        this.userId = userId;
        this.expectedPlaceId = expectedPlaceId;
        this.expectedPlace = expectedPlace;
        this.type = type;
        this.uniqueId = uniqueId;
        this.collectionId = collectionId;
        this.expectedAt = expectedAt;
        this.metadata = metadata;
        this.autoCompleteRule = autoCompleteRule;
        this.autoCancelAfter = autoCancelAfter;
    }

    public int getAutoCancelAfter() {
        return autoCancelAfter;
    }

    public JsonObject getAutoCompleteRule() {
        return autoCompleteRule;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getExpectedAt() {
        return expectedAt;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }

    public String getExpectedPlaceId() {
        return expectedPlaceId;
    }

    public Integer getLocationTimeoutInSeconds() {
        return locationTimeoutInSeconds;
    }

    @Deprecated
    public String getLookupId() {
        // Returns uniqueId, the same value as getUniqueId.
        return uniqueId;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAutoCancelAfter(int autoCancelAfter) {
        this.autoCancelAfter = autoCancelAfter;
    }

    public void setAutoCompleteRule(JsonObject autoCompleteRule) {
        this.autoCompleteRule = autoCompleteRule;
    }

    /**
     * The only way to set the timeout, since neither constructor takes it.
     */
    public void setLocationTimeoutInSeconds(Integer locationTimeoutInSeconds) {
        this.locationTimeoutInSeconds = locationTimeoutInSeconds;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Lists every field, including the timeout that Gson may skip.
        return "ActionParams{" +
                "userId='" + userId + '\'' +
                ", expectedPlaceId='" + expectedPlaceId + '\'' +
                ", expectedPlace=" + expectedPlace +
                ", type='" + type + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", expectedAt='" + expectedAt + '\'' +
                ", locationTimeoutInSeconds=" + locationTimeoutInSeconds +
                ", metadata=" + metadata +
                ", autoCompleteRule='" + autoCompleteRule + '\'' +
                ", autoCancelAfter=" + autoCancelAfter +
                '}';
    }
}
