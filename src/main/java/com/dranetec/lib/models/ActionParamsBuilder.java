package com.dranetec.lib.models;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

import java.util.Date;

import org.json.JSONObject;

/**
 * Fluent builder where every setter returns this. Fields never set reach ActionParams as null, or
 * 0 for autoCancelAfter.
 */
public class ActionParamsBuilder {

    private String userId;
    private String expectedPlaceId;
    private Place expectedPlace;
    private String type;
    private String uniqueId;
    private String collectionId;
    private String expectedAt;
    private JsonObject metadata;
    private JsonObject autocompleteRule;
    private int autoCancelAfter;

    public ActionParams build() {
        // Arguments are positional. Their order must match the ActionParams constructor exactly,
        // or values land in the wrong fields.
        ActionParams actionParams = new ActionParams(userId, expectedPlaceId, expectedPlace, type, uniqueId, collectionId, expectedAt, autocompleteRule, autoCancelAfter, metadata);
        return actionParams;
    }

    /**
     * Sets the auto cancel timeout for the action.
     */
    public ActionParamsBuilder setAutoCancelAfter(int autoCancelAfter) {
        this.autoCancelAfter = autoCancelAfter;
        return this;
    }

    /**
     * Sets the action's auto complete rule.
     */
    public ActionParamsBuilder setAutoCompleteRule(JsonObject autocompleteRule) {
        this.autocompleteRule = autocompleteRule;
        return this;
    }

    /**
     * @param collectionId This optional field can be used if you wish to associate more than one action to a common Collection Id.
     *                     When adding a action to the collection, provide this id.
     */
    public ActionParamsBuilder setCollectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    /**
     * This optional field specifies the time when a action is expected to be complete.
     *
     * @param expectedAt
     */
    public ActionParamsBuilder setExpectedAt(@NonNull Date expectedAt) {
        // Converted to a string when set, so later changes to the passed Date have no effect.
        this.expectedAt = DateTimeUtility.getFormattedTime(expectedAt);
        return this;
    }

    /**
     * Sets the place where the user is expected to get at the end of the action.
     * Nothing is set when the place has no coordinates.
     *
     * @see Place
     */
    public ActionParamsBuilder setExpectedPlace(@NonNull com.google.android.gms.location.places.Place place) {
        // A place without coordinates is ignored, and any previously set expected place is kept,
        // not cleared.
        if (place.getLatLng() == null) {
            return this;
        }
        Place newPlace = new Place();
        newPlace.setLocation(new GeoJSONLocation(place.getLatLng().latitude, place.getLatLng().longitude));
        // Address and name are copied as String. A null stays null instead of becoming the text
        // "null".
        newPlace.setAddress(place.getAddress() != null ? place.getAddress().toString() : null);
        newPlace.setName(place.getName() != null ? place.getName().toString() : null);
        this.expectedPlace = newPlace;
        return this;
    }

    /**
     * Sets the place where the user is expected to get at the end of the action.
     *
     * @see Place
     */
    public ActionParamsBuilder setExpectedPlace(Place expectedPlace) {
        // Passing null clears any expected place set earlier.
        this.expectedPlace = expectedPlace;
        return this;
    }


    /**
     * Sets the ID of the place object, that has already been created.
     *
     * @param expectedPlaceId
     */
    public ActionParamsBuilder setExpectedPlaceId(String expectedPlaceId) {
        this.expectedPlaceId = expectedPlaceId;
        return this;
    }

    public ActionParamsBuilder setMetadata(@NonNull JSONObject metadata) {
        // An empty object is ignored, and metadata set earlier is kept.
        if (metadata.length() <= 0) {
            return this;
        }
        JsonParser jsonParser = new JsonParser();
        // Round-trips through text to turn the org.json object into a Gson tree. The cast holds
        // because the source serializes to a JSON object.
        JsonObject jsonObject = (JsonObject) jsonParser.parse(metadata.toString());
        this.metadata = jsonObject;
        return this;
    }

    /**
     * The field which differentiates between different types of actions.
     * <p>
     * <br>Example: <code>{@link ActionParamsBuilder#setType(String)}(Action.{@link Action#TYPE_TASK})</code>
     *
     * @see Action#TYPE_TASK
     * @see Action#TYPE_VISIT
     * @see Action#TYPE_DELIVERY
     * @see Action#TYPE_PICKUP
     * @see Action#TYPE_TRIP
     * @see Action#TYPE_STOPOVER
     * @see Action#TYPE_MEETUP
     * @see Action#TYPE_DROPOFF
     */
    public ActionParamsBuilder setType(@NonNull String type) {
        this.type = type;
        return this;
    }

    public ActionParamsBuilder setUniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public ActionParamsBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

}
