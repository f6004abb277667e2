/*
 * Holds a single auto-start flag, which Gson reads from and writes to JSON under the key "auto";
 * getDefault gives a control with auto-start off, and the setter lets callers change the flag
 * after creation.
 */
package com.dranetec.lib.internal.transmitter.controls.tracking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackingControl implements Serializable {
    @SerializedName("auto")
    boolean mAutoStart;

    public TrackingControl(boolean autoStart) {
        mAutoStart = autoStart;
    }

    public static TrackingControl getDefault(){
        return new TrackingControl(false);
    }

    public boolean isAutoStart() {
        return mAutoStart;
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    @Override
    public String toString() {
        return "TrackingControl{" +
                "mAutoStart=" + mAutoStart +
                '}';
    }
}
