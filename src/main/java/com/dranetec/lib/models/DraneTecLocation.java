package com.dranetec.lib.models;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

public class DraneTecLocation extends ExpandedLocation {
    /**
     * Id of this instance; excluded from serialization and deserialization.
     */
    @Expose(serialize = false, deserialize = false)
    private Integer id;

    /**
     * Timestamp at which this location was recorded.
     */
    @SerializedName("recorded_at")
    private String recordedAt;

    /**
     * Leaves recordedAt null. Only reflection-based creation, such as Gson's, can reach this
     * constructor.
     */
    private DraneTecLocation() {
    }

    /**
     * Constructs an HT Location from latitude and longitude.
     */
    public DraneTecLocation(double latitude, double longitude) {
        super(latitude, longitude);
        // recordedAt is the time of construction, not the time the coordinates were fixed.
        recordedAt = DateTimeUtility.getCurrentTime();
    }

    /**
     * Constructs a DraneTecLocation from another location.
     *
     * @param location Location from which the HT location is to be created
     */
    public DraneTecLocation(Location location) {
        this(location, null);
    }

    /**
     * Constructs a DraneTecLocation from another location and a sourceType.
     *
     * @param location   Location from which the HT location is to be created
     * @param sourceType An Indication of the source from where location was received.
     */
    public DraneTecLocation(Location location, String sourceType) {
        super(location);
        recordedAt = DateTimeUtility.getCurrentTime();
    }

    /**
     * Constructs a DraneTecLocation from another location, the source Type of Location, and the
     * recorded at timestamp.
     *
     * @param sourceType Indication of the source from where location was received.
     */
    public DraneTecLocation(Location location, String sourceType, String timestamp) {
        // The delegated constructor stamps the current time first. The given timestamp then
        // overwrites it, even when that timestamp is null.
        this(location, sourceType);
        this.recordedAt = timestamp;
    }

    /**
     * Method to get the distance between the current location and the other provided location.
     *
     * @param otherDraneTecLocation Other location to which the distance is to be returned.
     * @return Distance in meters
     */
    public float distanceTo(@NonNull DraneTecLocation otherDraneTecLocation) {
        // Returns 0 when either side has no geo location, so a result of 0 does not mean the two
        // points coincide.
        if (getGeoJSONLocation() == null || otherDraneTecLocation.getGeoJSONLocation() == null)
            return 0f;

        return distanceTo(otherDraneTecLocation.getGeoJSONLocation());
    }

    public Integer getId() {
        return id;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    /**
     * Null and empty geo locations both count as having no location.
     */
    public boolean isLocationNull(){
        return getGeoJSONLocation() == null || getGeoJSONLocation().isEmpty();
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    @Override
    public String toString() {
        return "DraneTecLocation{" +
                "id=" + id +
                ", recordedAt='" + recordedAt + '\'' +
                "} " + super.toString();
    }
}
