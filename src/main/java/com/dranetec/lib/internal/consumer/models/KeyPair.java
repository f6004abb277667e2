/*
 * Serves as the lookup key for markers, pairing an id with an optional MarkerModel.Type and
 * comparing both in equals and hashCode.
 */
package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.tracking.model.MarkerModel;

public class KeyPair {
    String mId;
    MarkerModel.Type type;

    /**
     * Leaves the type null, so this key never equals one built with a non-null type.
     */
    public KeyPair(String id) {
        this.mId = id;
    }

    public KeyPair(String id, MarkerModel.Type type) {
        this.mId = id;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyPair keyPair = (KeyPair) o;

        // Compares ids safely when either is null; two null ids count as equal.
        if (mId != null ? !mId.equals(keyPair.mId) : keyPair.mId != null) return false;
        // Types are compared by reference with ==.
        return type == keyPair.type;

    }


    public String getId() {
        return mId;
    }

    public MarkerModel.Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Mixes id and type with the factor 31 so that equal keys give equal hashes, with 0
        // standing in for a null part.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "KeyPair{" +
                "mId='" + mId + '\'' +
                ", type=" + type +
                '}';
    }
}
