package com.dranetec.lib.internal.transmitter.controls;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControlRules;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControlRules;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControlRules;

import java.io.Serializable;

/**
 * Gson-mapped group of the three SDK rule sets, taken from the "collection_rules",
 * "transmission_rules" and "tracking_rules" JSON keys. It is held by SDKControlData and hands each
 * set out through its own getter. Any key absent from the JSON leaves that field null, so callers
 * must check before using it.
 */
public class SDKControlRules implements Serializable {

    @SerializedName("collection_rules")
    private CollectionControlRules collectionRules;

    @SerializedName("transmission_rules")
    private TransmissionControlRules transmissionRules;

    @SerializedName("tracking_rules")
    private TrackingControlRules mTrackingControlRules;

    public CollectionControlRules getCollectionRules() {
        return collectionRules;
    }

    /**
     * Getter name differs from the field name; it returns mTrackingControlRules.
     */
    public TrackingControlRules getTrackingRules() {
        return mTrackingControlRules;
    }

    public TransmissionControlRules getTransmissionRules() {
        return transmissionRules;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SDKControlRules{");
        sb.append("collectionRules=").append(collectionRules);
        sb.append(", transmissionRules=").append(transmissionRules);
        sb.append(", mTrackingControlRules=").append(mTrackingControlRules);
        sb.append('}');
        return sb.toString();
    }

}
