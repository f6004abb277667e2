/*
 * Models a GeoJSON Point, storing coordinates in GeoJSON's longitude-then-latitude order while its
 * constructors and getters take and return latitude and longitude. It can be built from raw
 * degrees, a Maps LatLng or an Android Location, and turned back into a LatLng or a short display
 * string.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * GeoJSON specific location class consisting of properties for a location point
 */
public class GeoJSONLocation implements Serializable {


  @SerializedName("type")
  private String type;

  /**
   * Array of [longitude, latitude]
   */
  @SerializedName("coordinates")
  private double[] coordinates;


  public GeoJSONLocation(double inLatitude, double inLongitude) {
    this.type = "Point";
    this.coordinates = new double[2];
    // Longitude goes first, as GeoJSON requires; the getters read index 1 for latitude and index 0
    // for longitude.
    this.coordinates[0] = inLongitude;
    this.coordinates[1] = inLatitude;
  }

  public GeoJSONLocation(LatLng location) {
    // A null argument leaves type and coordinates null: isEmpty then returns true and
    // getDisplayString returns null, while getLatLng, getLatitude and getLongitude throw
    // NullPointerException.
    if (location != null) {
      this.type = "Point";
      this.coordinates = new double[2];
      this.coordinates[0] = location.longitude;
      this.coordinates[1] = location.latitude;
    }
  }

  public GeoJSONLocation(Location location) {
    if (location != null) {
      this.type = "Point";
      this.coordinates = new double[2];
      this.coordinates[0] = location.getLongitude();
      this.coordinates[1] = location.getLatitude();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null || o.getClass() != this.getClass()) return false;
    // Only the two coordinates are compared, with exact double equality; type is ignored, and a
    // location without coordinates equals nothing but itself.
    if (this.coordinates == null) return false;
    GeoJSONLocation other = (GeoJSONLocation) o;
    if (other.coordinates == null) return false;

    return this.coordinates[0] == other.coordinates[0] &&
        this.coordinates[1] == other.coordinates[1];
  }

  public double[] getCoordinates() {
    return coordinates;
  }

  public String getDisplayString() {

    if (getCoordinates() == null) {
      return null;
    }

    double lat = coordinates[1];
    double lng = coordinates[0];
    // Formats with the default locale to one decimal. Example: latitude 12.97 and longitude 77.59
    // give "13.0° N, 77.6° E".
    return String.format("%.1f° N, %.1f° E", lat, lng);
  }

  public LatLng getLatLng() {
    return new LatLng(coordinates[1], coordinates[0]);
  }

  public double getLatitude() {
    return coordinates[1];
  }

  public double getLongitude() {
    return coordinates[0];
  }

  public String getType() {
    return type;
  }

  @Override
  public int hashCode() {
    int result = type != null ? type.hashCode() : 0;
    result = 31 * result + Arrays.hashCode(coordinates);
    return result;
  }

  public boolean isEmpty() {
    // True for missing or zero-length coordinates.
    return coordinates == null || coordinates.length == 0;
  }

  public void setCoordinates(double[] coordinates) {
    this.coordinates = coordinates;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "GeoJSONLocation{" + "type='" + type + '\'' + ", coordinates=" + Arrays.toString(coordinates) + '}';
  }
}
