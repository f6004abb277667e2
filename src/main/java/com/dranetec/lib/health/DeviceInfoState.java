/*
 * Builds a snapshot of device, OS, SDK, app and Play services details and returns it only when it
 * differs from the one held in UserPreferences.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

/**
 * Class to handle changes in device info of the device
 */

class DeviceInfoState {

    private static final String TAG = DeviceInfoState.class.getSimpleName();

    private UserPreferences userPreferences;

    private Context context;

    DeviceInfoState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }


    /**
     * returns null if there is no change in any of the state from last state.
     *
     * @return DeviceHealth.DeviceInfoHealth
     */
    DeviceHealth.DeviceInfoHealth getDeviceModelHealth() {
        // Returns the new snapshot when any of its eleven fields differs from the stored one. That
        // includes first use when nothing is stored, since equals against null is false. Returns
        // null when nothing changed or when any lookup throws, which is logged. The snapshot is
        // not written to UserPreferences here.
        try {
            DeviceHealth.DeviceInfoHealth deviceInfoHealth = new DeviceHealth.DeviceInfoHealth();

            deviceInfoHealth.deviceID = Utils.getDeviceId(context);

            // Fixed value, so this field alone never causes a change to be reported.
            deviceInfoHealth.osName = "Android";

            deviceInfoHealth.osVersion = Utils.getOSVersion();

            deviceInfoHealth.sdkVersion = Utils.getSDKVersion();

            deviceInfoHealth.appVersion = Utils.getAppVersion(context);

            deviceInfoHealth.appPackageName = Utils.getPackageName(context);

            deviceInfoHealth.model = Utils.getDeviceModel();

            deviceInfoHealth.manufacturer = Utils.getDeviceManufacturer();

            deviceInfoHealth.timeZone = Utils.getTimezone();

            deviceInfoHealth.hasPlayServices = DraneTecUtils.isPlayServicesAvailable(context);

            deviceInfoHealth.playServicesVersion = DraneTecUtils.getPlayServicesVersion(context);

            if (!deviceInfoHealth.equals(userPreferences.getDeviceInfoHealth())) {
                return deviceInfoHealth;
            }

        } catch (Exception ex) {
            HyperLog.exception(TAG, "getDeviceInfoHealth: " + ex.getMessage());
        }

        return null;
    }
}
