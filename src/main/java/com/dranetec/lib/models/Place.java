package com.dranetec.lib.models;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;

/**
 * Gson-mapped place. Each field maps to the snake_case key in its annotation.
 */
public class Place implements Serializable {

    /**
     * Address of the place.
     */
    @SerializedName("address")
    private String address;

    /**
     * City of the place.
     */
    @SerializedName("city")
    private String city;

    /**
     * Country of the place.
     */
    @SerializedName("country")
    private String country;

    /**
     * Text that needs to be displayed for the place.
     */
    @SerializedName("display_text")
    private String displayText;

    /**
     * Id of the place.
     */
    @SerializedName("id")
    private String id;

    /**
     * Landmark near the place.
     */
    @SerializedName("landmark")
    private String landmark;

    /**
     * Locality of the place.
     */
    @SerializedName("locality")
    private String locality;

    /**
     * Lat lng of the place.
     */
    @SerializedName("location")
    private GeoJSONLocation location;

    /**
     * The name of the place.
     */
    @SerializedName("name")
    private String name;

    /**
     * The state of the place.
     */
    @SerializedName("state")
    private String state;

    /**
     * The unique id of the place.
     */
    @SerializedName("unique_id")
    private String uniqueId;

    /**
     * Zip code of the place.
     */
    @SerializedName("zip_code")
    private String zipCode;

    /**
     * Method to get distance between two {@link Place} objects.
     *
     * @param otherPlace Other {@link Place} object
     * @return Distance in meter, or 0 if either location is missing
     */
    public float distanceTo(@NonNull Place otherPlace) {
        // Only null locations give 0 here. A non-null but empty location still goes through the
        // distance calculation.
        if (getLocation() == null || otherPlace.getLocation() == null) {
            return 0;
        } else {
            // Temporary android Location objects exist only to reuse Location.distanceTo, which
            // returns meters. The provider name "Point" has no effect on the result.
            Location other = new Location("Point");
            other.setLatitude(otherPlace.getLocation().getLatitude());
            other.setLongitude(otherPlace.getLocation().getLongitude());
            Location current = new Location("Point");
            current.setLatitude(getLocation().getLatitude());
            current.setLongitude(getLocation().getLongitude());

            return current.distanceTo(other);
        }
    }

    /**
     * Returns the address of the place.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns the city of the place.
     */
    public String getCity() {
        return city;
    }

    /**
     * Returns the country of the place.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Retrieves the display text of the place.
     *
     * @return Display text string, if available. Else builds one with
     * {@link #getPlaceDisplayString()} and stores it.
     */
    public String getDisplayText() {
        // The derived text is cached on the first call. Later changes to name, address, landmark,
        // locality or location do not refresh it. If nothing can be derived, the result is null
        // and it is recomputed on every call.
        if (HTTextUtils.isEmpty(displayText))
            displayText = getPlaceDisplayString();
        return displayText;
    }

    /**
     * Returns the Place ID if present, else null.
     *
     * @return The place ID for place.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the landmark for the place.
     */
    public String getLandmark() {
        return landmark;
    }

    /**
     * Returns the locality for the place.
     */
    public String getLocality() {
        return locality;
    }

    /**
     * Returns the lat lng of this Place.
     */
    public GeoJSONLocation getLocation() {
        return location;
    }

    /**
     * Returns the name of the Place.
     */
    public String getName() {
        return name;
    }

    /**
     * Method to generate a display string from the place object fields.
     *
     * @return The first non-empty of name, address, landmark, locality and the location's display
     * string, or null if none is present.
     */
    public String getPlaceDisplayString() {
        // Precedence is name, then address, then landmark, then locality, then the location's
        // display string. City, state, country and zip code are never used. Name goes through
        // HTTextUtils.isEmpty, while the others are checked for null and empty directly.
        if (!HTTextUtils.isEmpty(name))
            return name;
        if (address != null && !address.isEmpty()) {
            return address;
        }
        if (landmark != null && !landmark.isEmpty()) {
            return landmark;
        } else if (locality != null && !locality.isEmpty()) {
            return locality;
        } else if (location != null && location.getDisplayString() != null) {
            return location.getDisplayString();
        }
        return null;
    }

    /**
     * Returns the state of the Place.
     */
    public String getState() {
        return state;
    }

    /**
     * Returns the unique ID for the place.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Returns the zip code for the place.
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * Indicates if the {@link Place} has a location.
     *
     * @return True, if the location is null or empty. False otherwise.
     */
    public boolean isEmpty() {
        // Refers only to the location. A place with a name but no location is still empty.
        return location == null || location.isEmpty();
    }

    /**
     * Sets the address of the place.
     */
    public Place setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * Sets the city of the place.
     */
    public Place setCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * Sets the country of the place.
     */
    public Place setCountry(String country) {
        this.country = country;
        return this;
    }

    /**
     * Sets the display text to be shown for this place on the UI.
     */
    public void setDisplayText(String displayText) {
        // Unlike most setters here, this one, setId, setLocality and setUniqueId return void, so
        // they cannot be chained.
        this.displayText = displayText;
    }

    /**
     * Sets the place id of the place.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the landmark for the place.
     */
    public Place setLandmark(String landmark) {
        this.landmark = landmark;
        return this;
    }

    /**
     * Sets the locality for the place. The locality may be used for the display string.
     */
    public void setLocality(String locality) {
        this.locality = locality;
    }

    /**
     * Sets the lat lng of the place.
     */
    public Place setLocation(Location locationParam) {
        // A null argument leaves any existing location in place. The GeoJSONLocation overload
        // below instead sets the location to null.
        if (locationParam != null) {
            this.location = new GeoJSONLocation(locationParam.getLatitude(), locationParam.getLongitude());
        }
        return this;
    }

    /**
     * Sets the lat lng of the place.
     */
    public Place setLocation(GeoJSONLocation geoJSONLocation) {
        // Null is accepted and clears the location.
        this.location = geoJSONLocation;
        return this;
    }

    /**
     * Sets the lat lng of the place.
     */
    public Place setLocation(Double latitude, Double longitude) {
        // Either coordinate being null or exactly 0 leaves the location unchanged. For example,
        // (0.0, 12.5) is ignored, and so is any point on the equator or the prime meridian.
        if (latitude != null && latitude != 0d && longitude != null && longitude != 0d)
            this.location = new GeoJSONLocation(latitude, longitude);
        return this;
    }

    /**
     * Sets the name of the place.
     */
    public Place setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the state of the place.
     */
    public Place setState(String state) {
        this.state = state;
        return this;
    }

    /**
     * Sets an unique ID for the place.
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Sets the zip code for the place.
     */
    public Place setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    @Override
    public String toString() {
        return "Place{" +
                "id='" + id + '\'' + ", location=" + location +
                ", address='" + address + '\'' +
                ", locality='" + locality + '\'' +
                ", name='" + name + '\'' +
                ", landmark='" + landmark + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", displayText='" + displayText + '\'' +
                '}';
    }
}
