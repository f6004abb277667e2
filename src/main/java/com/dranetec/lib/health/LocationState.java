package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

class LocationState {
    private final static String TAG = "LocationState";

    private Context context;
    private UserPreferences userPreferences;

    LocationState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * The location setting as last stored; the current one when nothing is stored yet.
     */
    boolean lastKnownLocationEnabledState() {
        DeviceHealth.LocationHealth locationHealth = userPreferences.getLocationHealth();
        return locationHealth != null ? locationHealth.isLocationEnabled
                : DraneTecUtils.isLocationEnabled(context);
    }

    /**
     * The location permission as last stored; the current one when nothing is stored yet.
     */
    boolean lastKnownLocationPermissionState() {
        DeviceHealth.LocationHealth locationHealth = userPreferences.getLocationHealth();
        return locationHealth != null ? locationHealth.hasLocationPermission
                : DraneTecUtils.isLocationPermissionAvailable(context);
    }

    /**
     * Builds a snapshot of the current location state. Returns null when nothing changed since
     * the stored location health, or when any read fails.
     */
    DeviceHealth.LocationHealth getLocationHealth() {
        try {
            DeviceHealth.LocationHealth locationHealth = new DeviceHealth.LocationHealth();
            locationHealth.isLocationEnabled = DraneTecUtils.isLocationEnabled(context);
            locationHealth.hasLocationPermission = DraneTecUtils.isLocationPermissionAvailable(context);
            locationHealth.locationAccuracy = Utils.getLocationAccuracy(context);
            locationHealth.isMockEnabled = userPreferences.areMockLocationsAllowed();
            if (locationHealth.equals(userPreferences.getLocationHealth())) {
                return null;
            }
            return locationHealth;
        } catch (Exception e) {
            HyperLog.exception(TAG, "getLocationHealth: " + e.getMessage());
        }
        return null;
    }
}
