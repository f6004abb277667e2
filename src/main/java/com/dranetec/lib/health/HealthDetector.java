/*
 * Gathers the four device health sections from short-lived state objects and forwards each
 * non-null one to the client listener. Each save method asks its state object for a section and
 * treats null as nothing to report. A non-null result is wrapped alone in a new DeviceHealth and
 * passed to onHealthChanged. saveDeviceHealth runs all four in turn and returns a report holding
 * whatever each produced.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.listeners.HealthChangedListener;

public class HealthDetector {
    // Any change in the state of device from the last recorded state will notify the client using this listener
    private HealthChangedListener healthChangedListener;

    private UserPreferences userPreferences;

    private Context context;

    /**
     * The listener may be null; every save method checks it before calling, so detection still
     * runs and returns sections without notifying anyone.
     */
    public HealthDetector(Context context, UserPreferences userPreferences, HealthChangedListener healthChangedListener) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.healthChangedListener = healthChangedListener;
    }

    /**
     * Builds a new LocationState on each call and keeps none, so each answer is read fresh from
     * the context and preferences.
     */
    public boolean lastKnownLocationEnabledState() {
        return new LocationState(context, userPreferences).lastKnownLocationEnabledState();
    }

    public boolean lastKnownLocationPermissionState() {
        return new LocationState(context, userPreferences).lastKnownLocationPermissionState();
    }

    /**
     * Notifies with a DeviceHealth whose only set section is power; a null from PowerState returns
     * null without a notification.
     */
    public DeviceHealth.PowerHealth saveBatteryHealth(PowerState powerState) {
        DeviceHealth.PowerHealth powerHealth = powerState.getBatteryHealth();

        if (powerHealth != null) {

            DeviceHealth health = new DeviceHealth();
            health.powerHealth = powerHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(health);
            }
        }
        return powerHealth;
    }

    /**
     * Runs location, power, radio, then device info, in that order. The listener may fire up to
     * four times, once per non-null section and each time with a one-section report, before the
     * combined report returns. Sections that came back null stay null, so the result can be empty
     * by isEmpty.
     */
    public DeviceHealth saveDeviceHealth() {
        DeviceHealth deviceHealth = new DeviceHealth();

        DeviceHealth.LocationHealth locationHealth = saveLocationHealth(new LocationState(context, userPreferences));
        deviceHealth.locationHealth = locationHealth;

        DeviceHealth.PowerHealth powerHealth = saveBatteryHealth(new PowerState(context, userPreferences));
        deviceHealth.powerHealth = powerHealth;

        DeviceHealth.RadioHealth radioHealth = saveRadioHealth(new RadioState(context, userPreferences));
        deviceHealth.radioHealth = radioHealth;

        DeviceHealth.DeviceInfoHealth deviceInfoHealth = saveDeviceModelHealth(new DeviceInfoState(context, userPreferences));
        deviceHealth.deviceInfoHealth = deviceInfoHealth;


        return deviceHealth;
    }

    /**
     * Same pattern for the device info section. With DeviceInfoState, null means the snapshot
     * matched the stored one or a lookup failed.
     */
    public DeviceHealth.DeviceInfoHealth saveDeviceModelHealth(DeviceInfoState deviceInfoState) {
        DeviceHealth.DeviceInfoHealth deviceInfoHealth = deviceInfoState.getDeviceModelHealth();

        if (deviceInfoHealth != null) {

            DeviceHealth health = new DeviceHealth();
            health.deviceInfoHealth = deviceInfoHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(health);
            }
        }

        return deviceInfoHealth;
    }

    /**
     * Same one-section notify-and-return pattern, for the location section.
     */
    public DeviceHealth.LocationHealth saveLocationHealth(LocationState locationState) {
        DeviceHealth.LocationHealth locationHealth = locationState.getLocationHealth();

        if (locationHealth != null) {

            DeviceHealth health = new DeviceHealth();
            health.locationHealth = locationHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(health);
            }
        }

        return locationHealth;
    }

    /**
     * Same one-section notify-and-return pattern, for the radio section.
     */
    public DeviceHealth.RadioHealth saveRadioHealth(RadioState radioState) {

        DeviceHealth.RadioHealth radioHealth = radioState.getRadioHealth();

        if (radioHealth != null) {

            DeviceHealth health = new DeviceHealth();
            health.radioHealth = radioHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(health);
            }
        }

        return radioHealth;
    }
}
