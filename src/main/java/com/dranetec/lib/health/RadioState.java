/*
 * Reads the network type, state and operator name, then either stamps or carries forward the times
 * the network last connected and disconnected, treating the radio health stored in user
 * preferences as the previous state. A new timestamp is taken only when the state differs from the
 * stored one or nothing is stored; otherwise both times are copied unchanged. The result is
 * returned only if it differs from the stored value, and null is returned when it is unchanged or
 * when any step throws.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

class RadioState {
    private final static String TAG = "RadioState";
    private Context context;
    private UserPreferences userPreferences;

    RadioState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    DeviceHealth.RadioHealth getRadioHealth() {
        DeviceHealth.RadioHealth radioHealth;
        try {
            radioHealth = new DeviceHealth.RadioHealth();
            radioHealth.networkType = Utils.getNetworkType(context);
            radioHealth.networkState = Utils.getNetworkState(context);
            radioHealth.networkOperator = Utils.getNetworkOperatorName(context);
            DeviceHealth.RadioHealth currentRadioHealth = userPreferences.getRadioHealth();
            String lastNetworkConnectedAt = null, lastNetworkDisconnectedAt = null;
            // A missing stored record counts as a state change, so the first reading stamps a time
            // for whatever state it finds.
            if (currentRadioHealth == null || !radioHealth.networkState.equals(currentRadioHealth.networkState)) {
                // Only the exact string "connected" counts as connected. Any other state stamps
                // the disconnect time and keeps the previous connect time.
                if (radioHealth.networkState.equals("connected")) {
                    lastNetworkConnectedAt = DateTimeUtility.getCurrentTime();
                    if (currentRadioHealth != null) {
                        lastNetworkDisconnectedAt = currentRadioHealth.lastNetworkDisconnectedAt;
                    }
                } else {
                    if (currentRadioHealth != null) {
                        lastNetworkConnectedAt = currentRadioHealth.lastNetworkConnectedAt;
                    }
                    lastNetworkDisconnectedAt = DateTimeUtility.getCurrentTime();
                }
            } else {
                lastNetworkConnectedAt = currentRadioHealth.lastNetworkConnectedAt;
                lastNetworkDisconnectedAt = currentRadioHealth.lastNetworkDisconnectedAt;
            }

            radioHealth.lastNetworkConnectedAt = lastNetworkConnectedAt;
            radioHealth.lastNetworkDisconnectedAt = lastNetworkDisconnectedAt;
            if (radioHealth.equals(currentRadioHealth)) {
                return null;
            }
            return radioHealth;
        } catch (Exception e) {
            HyperLog.exception(TAG, "getRadioHealth: " + e.getMessage());
        }
        return null;
    }
}
