/*
 * Gson wrapper for a response whose "result" key holds a CollectionControl; there is no setter, so
 * the field is filled by deserialization or same-package code and is null when the key is absent.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.annotations.SerializedName;

public class CollectionControlResult {

    @SerializedName("result")
    CollectionControl collectionControl;

    public CollectionControl getCollectionControl() {
        return collectionControl;
    }

    @Override
    public String toString() {
        return "CollectionControlResult{" +
                "collectionControl=" + collectionControl +
                '}';
    }
}
