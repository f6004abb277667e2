package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * An expanded *User* class with extra properties depicting distance and route
 */
public class ExpandedUser extends User {

  // Distance traversed by the user.
  @SerializedName("distance") private String distance;

  // Trip polyline represented in Google Maps encoded string format.
  @SerializedName("encoded_polyline") private String encodedPolyline;

  // Time aware trip polyline.
  @SerializedName("time_aware_polyline") private String timeAwarePolyline;

  /**
   * Kept as the string received from JSON. It is not parsed into a number.
   */
  public String getDistance() {
    return distance;
  }

  public String getEncodedPolyline() {
    return encodedPolyline;
  }

  public String getTimeAwarePolyline() {
    return timeAwarePolyline;
  }

  @Override
  public String toString() {
    // Labels differ from field names: the time-aware polyline prints as mLocationTimeSeries and
    // the encoded polyline as mRoute.
    return "ExpandedUser{" + super.toString() + ", mLocationTimeSeries='" + timeAwarePolyline + '\'' + ", mRoute='" + encodedPolyline + '\'' + '}';
  }
}
