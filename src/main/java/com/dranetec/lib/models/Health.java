/*
 * Wraps device health values for battery percentage, battery status, location status and network
 * status, and turns them into yes-or-no checks against the string and number constants it defines.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Returns the health for the application. Contains attributes for checking battery, location and network status.
 */
public class Health implements Serializable {

  public static final int BATTERY_LOW = 15;
  public static final String LOCATION_AVAILABLE = "location_available";
  public static final String LOCATION_NOT_AVAILABLE = "location_not_available";
  public static final String BATTERY_UNKNOWN = "unknown";
  public static final String NETWORK_OFFLINE = "network_offline";

  @SerializedName("network_status")
  String networkStatus;

  @SerializedName("battery_percentage")
  private int batteryPercentage;

  @SerializedName("location_status")
  String locationStatus;

  @SerializedName("battery_status")
  String batteryStatus;


  public int getBatteryPercentage() {
    return batteryPercentage;
  }

  public String getBatteryStatus() {
    return batteryStatus;
  }

  public String getLocationStatus() {
    return locationStatus;
  }


  public String getNetworkStatus() {
    return networkStatus;
  }

  /**
   * The threshold is inclusive: 15 percent counts as low and 16 does not; an unset percentage of 0
   * also counts as low.
   */
  public boolean isBatteryLow() {
    return batteryPercentage <= BATTERY_LOW;
  }

  /**
   * Returns true if location is available, false otherwise
   */
  public boolean isLocationAvailable() {
    // Only the exact location_available string counts; null or any other value gives false.
    return LOCATION_AVAILABLE.equals(locationStatus);
  }

  /**
   * Returns true if network status is connected, false otherwise
   */
  public boolean isNetworkConnected() {
    // Only the exact network_offline string counts as disconnected, so a null or unrecognised
    // status reads as connected.
    return !NETWORK_OFFLINE.equals(networkStatus);
  }

  @Override
  public String toString() {
    return "Health{" +
        "batteryPercentage=" + batteryPercentage +
        ", locationStatus='" + locationStatus + '\'' +
        ", batteryStatus='" + batteryStatus + '\'' +
        ", networkStatus='" + networkStatus + '\'' +
        '}';
  }
}
