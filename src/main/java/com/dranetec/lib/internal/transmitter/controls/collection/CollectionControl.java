/*
 * Holds collection settings for location and activity, mapped by Gson to dotted JSON keys such as
 * location.collection_frequency. Instances come from getDefault or from Gson deserialization.
 * equals and hashCode compare all three fields with null-safe checks, so two settings match only
 * when every value matches. The object can serve as a hash key only while setLocationFrequency is
 * not called on it.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionControl implements Serializable {
    /**
     * These defaults are used only by getDefault; a deserialized instance whose JSON lacks a key
     * keeps null for that field.
     */
    public static final Integer DEFAULT_LOCATION_FREQUENCY = 10;
    public static final Integer DEFAULT_LOCATION_DISPLACEMENT = 30;
    public static final Integer DEFAULT_ACTIVITY_FREQUENCY = 5;

    @SerializedName("location.collection_frequency")
    private Integer locationFrequency;

    @SerializedName("location.displacement")
    private Integer locationDisplacement;

    @SerializedName("activity.collection_frequency")
    private Integer activityFrequency;

    private CollectionControl(Integer locationFrequency, Integer locationDisplacement, Integer activityFrequency) {
        this.locationFrequency = locationFrequency;
        this.locationDisplacement = locationDisplacement;
        this.activityFrequency = activityFrequency;
    }


    public static CollectionControl getDefault() {
        return new CollectionControl(DEFAULT_LOCATION_FREQUENCY, DEFAULT_LOCATION_DISPLACEMENT, DEFAULT_ACTIVITY_FREQUENCY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a
        // CollectionControl, even with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        CollectionControl that = (CollectionControl) o;

        if (locationFrequency != null ? !locationFrequency.equals(that.locationFrequency) : that.locationFrequency != null)
            return false;
        if (locationDisplacement != null ? !locationDisplacement.equals(that.locationDisplacement) : that.locationDisplacement != null)
            return false;
        return activityFrequency != null ? activityFrequency.equals(that.activityFrequency) : that.activityFrequency == null;

    }

    public Integer getActivityFrequency() {
        return activityFrequency;
    }

    public Integer getLocationDisplacement() {
        return locationDisplacement;
    }

    public Integer getLocationFrequency() {
        return locationFrequency;
    }

    @Override
    public int hashCode() {
        // Example: the defaults 10, 30 and 5 give 10, then 31*10+30 = 340, then 31*340+5 = 10545;
        // a null field contributes 0.
        int result = locationFrequency != null ? locationFrequency.hashCode() : 0;
        result = 31 * result + (locationDisplacement != null ? locationDisplacement.hashCode() : 0);
        result = 31 * result + (activityFrequency != null ? activityFrequency.hashCode() : 0);
        return result;
    }

    /**
     * Only location frequency is mutable, and changing it also changes the equals and hashCode
     * results, so update it only on instances not held in hash-based collections.
     */
    public void setLocationFrequency(Integer locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    @Override
    public String toString() {
        return "CollectionControl{" +
                "locationFrequency=" + locationFrequency +
                ", locationDisplacement=" + locationDisplacement +
                ", activityFrequency=" + activityFrequency + "}";
    }
}
