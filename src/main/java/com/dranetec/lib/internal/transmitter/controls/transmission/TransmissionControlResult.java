/*
 * Wrapper for a response whose JSON holds a TransmissionControl under the key "result"; Gson fills
 * the field, and it stays null if the key is absent.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.annotations.SerializedName;

public class TransmissionControlResult {
    @SerializedName("result")
    TransmissionControl transmissionControl;

    public TransmissionControl getTransmissionControl() {
        return transmissionControl;
    }

    @Override
    public String toString() {
        return "TransmissionControlResult{" +
                "transmissionControl=" + transmissionControl +
                '}';
    }
}
