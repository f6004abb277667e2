/*
 * Holds eight float figures, one per activity key, which Gson fills through the serialized names.
 * The class is Serializable so the object can be passed whole. Every getter except getDrive
 * truncates its value to an int.
 */
package com.dranetec.lib.placeline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityDetails implements Serializable {

    @SerializedName("total")
    float total;

    @SerializedName("unknown_device_off")
    float unknownDeviceOff;

    @SerializedName("stop")
    float stop;

    @SerializedName("unknown_")
    float unknown;

    @SerializedName("cycle")
    float cycle;

    @SerializedName("run")
    float run;

    @SerializedName("walk")
    float walk;

    @SerializedName("drive")
    float drive;

    /**
     * The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
     */
    public int getCycle() {
        return (int) cycle;
    }

    /**
     * Unlike the other getters this returns the raw float, so a drive value of 12.9 stays 12.9,
     * while the same value read through getWalk would give 12.
     */
    public float getDrive() {
        return drive;
    }

    public int getRun() {
        return (int) run;
    }

    public int getStop() {
        return (int) stop;
    }

    public int getTotal() {
        return (int) total;
    }

    public int getUnknown() {
        return (int) unknown;
    }

    public int getUnknownDeviceOff() {
        return (int) unknownDeviceOff;
    }

    public int getWalk() {
        return (int) walk;
    }

    @Override
    public String toString() {
        return "ActivityDetails{" +
                "total=" + total +
                ", unknownDeviceOff=" + unknownDeviceOff +
                ", stop=" + stop +
                ", unknown=" + unknown +
                ", cycle=" + cycle +
                ", run=" + run +
                ", walk=" + walk +
                ", drive=" + drive +
                '}';
    }
}
