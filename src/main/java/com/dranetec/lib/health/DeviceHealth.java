/*
 * Models a device health report as four optional sections: power, radio, location and device info.
 * Each section is a nested class whose fields carry Gson SerializedName keys, so the JSON key, not
 * the Java field name, is what gets serialized. Every class has value-based equals and hashCode
 * that treat two null fields as equal, which lets callers compare a fresh section with a stored
 * one to see whether anything changed. A report may carry any subset of sections, and isEmpty
 * reports when none is set.
 */
package com.dranetec.lib.health;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for device health
 */

public class DeviceHealth {

    /**
     * Each section is null when it was not included; a report is valid with any subset of the four
     * set.
     */
    public PowerHealth powerHealth;
    public RadioHealth radioHealth;
    public LocationHealth locationHealth;
    public DeviceInfoHealth deviceInfoHealth;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of a subclass is never equal to
        // a plain DeviceHealth.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceHealth that = (DeviceHealth) o;

        // Each comparison is null-safe: two nulls match, null against non-null does not, and
        // otherwise the section's own equals decides.
        if (powerHealth != null ? !powerHealth.equals(that.powerHealth) : that.powerHealth != null)
            return false;
        if (radioHealth != null ? !radioHealth.equals(that.radioHealth) : that.radioHealth != null)
            return false;
        if (locationHealth != null ? !locationHealth.equals(that.locationHealth) : that.locationHealth != null)
            return false;
        return deviceInfoHealth != null ? deviceInfoHealth.equals(that.deviceInfoHealth) : that.deviceInfoHealth == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold with 0 for null sections. Example: with only radioHealth
        // set, to hash h, the result goes 0, then h, then 31h, then 961h; int overflow simply
        // wraps.
        int result = powerHealth != null ? powerHealth.hashCode() : 0;
        result = 31 * result + (radioHealth != null ? radioHealth.hashCode() : 0);
        result = 31 * result + (locationHealth != null ? locationHealth.hashCode() : 0);
        result = 31 * result + (deviceInfoHealth != null ? deviceInfoHealth.hashCode() : 0);
        return result;
    }


    /**
     * True only when all four sections are null; any single set section makes it false.
     */
    public boolean isEmpty() {
        return (powerHealth == null
                && locationHealth == null
                && radioHealth == null
                && deviceInfoHealth == null);
    }

    @Override
    public String toString() {
        // Null sections print as the text null, and set sections print through their own toString.
        return "DeviceHealth{" +
                "powerHealth=" + powerHealth +
                ", radioHealth=" + radioHealth +
                ", locationHealth=" + locationHealth +
                ", deviceInfoHealth=" + deviceInfoHealth +
                '}';
    }

    /**
     * Power section; the boxed Integer and Boolean let battery level and power saver be absent,
     * and Gson by default leaves null fields out of the JSON.
     */
    public static class PowerHealth {
        @SerializedName("power_source")
        public String powerSource;
        @SerializedName("battery_percentage")
        public Integer batteryPercentage;
        /**
         * The Java name differs from the key: this field is sent as charging_state, and renaming
         * the field does not change the JSON.
         */
        @SerializedName("charging_state")
        public String chargingStatus;
        /**
         * Boxed, so null stays distinct from false, unlike the primitive flags in LocationHealth.
         */
        @SerializedName("is_power_saver")
        public Boolean isPowerSaverMode;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PowerHealth that = (PowerHealth) o;

            // The comparison order differs from the declaration order; this does not affect the
            // result, since every field must match.
            if (batteryPercentage != null ? !batteryPercentage.equals(that.batteryPercentage) : that.batteryPercentage != null)
                return false;
            if (chargingStatus != null ? !chargingStatus.equals(that.chargingStatus) : that.chargingStatus != null)
                return false;
            if (powerSource != null ? !powerSource.equals(that.powerSource) : that.powerSource != null)
                return false;
            return isPowerSaverMode != null ? isPowerSaverMode.equals(that.isPowerSaverMode) : that.isPowerSaverMode == null;
        }

        @Override
        public int hashCode() {
            // Same fold as DeviceHealth, with 0 for each null field, in the same order equals
            // uses.
            int result = batteryPercentage != null ? batteryPercentage.hashCode() : 0;
            result = 31 * result + (chargingStatus != null ? chargingStatus.hashCode() : 0);
            result = 31 * result + (powerSource != null ? powerSource.hashCode() : 0);
            result = 31 * result + (isPowerSaverMode != null ? isPowerSaverMode.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PowerHealth{" +
                    "powerSource=" + powerSource +
                    ", batteryPercentage=" + batteryPercentage +
                    ", chargingStatus=" + chargingStatus +
                    ", isPowerSaverMode=" + isPowerSaverMode +
                    '}';
        }
    }

    /**
     * Radio section; all five fields are strings, so connection times are kept as text exactly as
     * set and compared by string equality.
     */
    public static class RadioHealth {
        @SerializedName("network_state")
        public String networkState;
        @SerializedName("network_type")
        public String networkType;
        @SerializedName("network_operator")
        public String networkOperator;
        /**
         * These keys use connected_at and disconnected_at without the word last that the Java
         * names carry.
         */
        @SerializedName("network_connected_at")
        public String lastNetworkConnectedAt;
        @SerializedName("network_disconnected_at")
        public String lastNetworkDisconnectedAt;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RadioHealth that = (RadioHealth) o;

            if (networkType != null ? !networkType.equals(that.networkType) : that.networkType != null)
                return false;
            if (networkState != null ? !networkState.equals(that.networkState) : that.networkState != null)
                return false;
            if (networkOperator != null ? !networkOperator.equals(that.networkOperator) : that.networkOperator != null)
                return false;
            if (lastNetworkConnectedAt != null ? !lastNetworkConnectedAt.equals(that.lastNetworkConnectedAt) : that.lastNetworkConnectedAt != null)
                return false;
            return lastNetworkDisconnectedAt != null ? lastNetworkDisconnectedAt.equals(that.lastNetworkDisconnectedAt) : that.lastNetworkDisconnectedAt == null;
        }

        @Override
        public int hashCode() {
            int result = networkType != null ? networkType.hashCode() : 0;
            result = 31 * result + (networkState != null ? networkState.hashCode() : 0);
            result = 31 * result + (networkOperator != null ? networkOperator.hashCode() : 0);
            result = 31 * result + (lastNetworkConnectedAt != null ? lastNetworkConnectedAt.hashCode() : 0);
            result = 31 * result + (lastNetworkDisconnectedAt != null ? lastNetworkDisconnectedAt.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "RadioHealth{" +
                    "networkState=" + networkState +
                    ", networkType=" + networkType +
                    ", networkOperator=" + networkOperator +
                    ", lastNetworkConnectedAt=" + lastNetworkConnectedAt +
                    ", lastNetworkDisconnectedAt=" + lastNetworkDisconnectedAt +
                    '}';
        }
    }

    /**
     * Location section. The two primitive booleans default to false and are always written to
     * JSON, so an unset value cannot be told from false.
     */
    public static class LocationHealth {
        @SerializedName("is_location_enabled")
        public boolean isLocationEnabled;
        @SerializedName("has_location_permission")
        public boolean hasLocationPermission;
        @SerializedName("location_accuracy")
        public String locationAccuracy;
        /**
         * Boxed, so null is distinct from false here, unlike the two flags above.
         */
        @SerializedName("is_mock_location_enabled")
        public Boolean isMockEnabled;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocationHealth that = (LocationHealth) o;

            // Primitives compare directly with !=, so only the two object fields need the
            // null-safe form.
            if (isLocationEnabled != that.isLocationEnabled) return false;
            if (hasLocationPermission != that.hasLocationPermission) return false;
            if (locationAccuracy != null ? !locationAccuracy.equals(that.locationAccuracy) : that.locationAccuracy != null)
                return false;
            return isMockEnabled != null ? isMockEnabled.equals(that.isMockEnabled) : that.isMockEnabled == null;
        }

        @Override
        public int hashCode() {
            // The hash order differs from the equals order, which is allowed because both cover
            // the same four fields. Example: both flags true and the other fields null gives 1,
            // then 31, then 962, then 29822.
            int result = (isLocationEnabled ? 1 : 0);
            result = 31 * result + (locationAccuracy != null ? locationAccuracy.hashCode() : 0);
            result = 31 * result + (hasLocationPermission ? 1 : 0);
            result = 31 * result + (isMockEnabled != null ? isMockEnabled.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "LocationHealth{" +
                    "isLocationEnabled=" + isLocationEnabled +
                    ", hasLocationPermission=" + hasLocationPermission +
                    ", locationAccuracy=" + locationAccuracy +
                    ", isMockEnabled=" + isMockEnabled +
                    '}';
        }
    }

    /**
     * Device and app identity section. Every field except hasPlayServices can be null, and all
     * eleven take part in equals and hashCode, so a change in any one, such as the time zone,
     * makes two snapshots unequal.
     */
    public static class DeviceInfoHealth {
        @SerializedName("device_id")
        public String deviceID;
        @SerializedName("device_model")
        public String model;
        @SerializedName("device_manufacturer")
        public String manufacturer;
        @SerializedName("os_name")
        public String osName;
        @SerializedName("os_version")
        public String osVersion;
        @SerializedName("time_zone")
        public String timeZone;
        @SerializedName("sdk_version")
        public String sdkVersion;
        @SerializedName("app_package_name")
        public String appPackageName;
        @SerializedName("app_version")
        public String appVersion;
        /**
         * Primitive, so it is always serialized and reads false when never set.
         */
        @SerializedName("has_play_services")
        public boolean hasPlayServices;
        @SerializedName("play_services_version")
        public String playServicesVersion;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceInfoHealth that = (DeviceInfoHealth) o;

            // The primitive check runs first, then the ten string fields.
            if (hasPlayServices != that.hasPlayServices) return false;
            if (deviceID != null ? !deviceID.equals(that.deviceID) : that.deviceID != null)
                return false;
            if (osName != null ? !osName.equals(that.osName) : that.osName != null) return false;
            if (osVersion != null ? !osVersion.equals(that.osVersion) : that.osVersion != null)
                return false;
            if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null)
                return false;
            if (appVersion != null ? !appVersion.equals(that.appVersion) : that.appVersion != null)
                return false;
            if (appPackageName != null ? !appPackageName.equals(that.appPackageName) : that.appPackageName != null)
                return false;
            if (model != null ? !model.equals(that.model) : that.model != null) return false;
            if (manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
                return false;
            if (timeZone != null ? !timeZone.equals(that.timeZone) : that.timeZone != null)
                return false;
            return playServicesVersion != null ? playServicesVersion.equals(that.playServicesVersion) : that.playServicesVersion == null;
        }

        @Override
        public int hashCode() {
            int result = deviceID != null ? deviceID.hashCode() : 0;
            result = 31 * result + (osName != null ? osName.hashCode() : 0);
            result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
            result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
            result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
            result = 31 * result + (appPackageName != null ? appPackageName.hashCode() : 0);
            result = 31 * result + (model != null ? model.hashCode() : 0);
            result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
            result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
            // The flag is folded in as 1 or 0 at its place in the sequence, so moving it would
            // change every hash value computed after it.
            result = 31 * result + (hasPlayServices ? 1 : 0);
            result = 31 * result + (playServicesVersion != null ? playServicesVersion.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Lists every field including deviceID, so any log line built from this string carries
            // the device identifier.
            return "DeviceInfoHealth{" +
                    "deviceID=" + deviceID +
                    ", model=" + model +
                    ", manufacturer=" + manufacturer +
                    ", osName=" + osName +
                    ", osVersion=" + osVersion +
                    ", timeZone=" + timeZone +
                    ", sdkVersion=" + sdkVersion +
                    ", appPackageName=" + appPackageName +
                    ", appVersion=" + appVersion +
                    ", hasPlayServices=" + hasPlayServices +
                    ", playServicesVersion=" + playServicesVersion +
                    '}';
        }
    }

}
