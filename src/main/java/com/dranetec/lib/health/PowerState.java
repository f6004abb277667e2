/*
 * Builds a snapshot of battery level, charging status, power source and power-saver mode, and
 * returns it only when it differs from the power health stored in user preferences. Null comes
 * back both when nothing changed and when any read throws, so callers cannot tell the two apart.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

class PowerState {
    private final static String TAG = "PowerState";

    private Context context;
    private UserPreferences userPreferences;

    PowerState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    DeviceHealth.PowerHealth getBatteryHealth() {
        DeviceHealth.PowerHealth powerHealth;
        try {
            powerHealth = new DeviceHealth.PowerHealth();
            // The utility's percentage is cast to int, which drops any fraction; for example, 57.9
            // becomes 57.
            powerHealth.batteryPercentage = (int) Utils.getBatteryPercentage(context);
            powerHealth.chargingStatus = Utils.getBatteryChargingStatus(context);
            powerHealth.powerSource = Utils.getBatteryPowerSource(context);
            powerHealth.isPowerSaverMode = Utils.isPowerSaverModeEnabled(context);
            if (powerHealth.equals(userPreferences.getPowerHealth())) {
                return null;
            }
            return powerHealth;
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.exception(TAG, "getPowerHealth: " + e.getMessage());
        }
        return null;
    }
}
