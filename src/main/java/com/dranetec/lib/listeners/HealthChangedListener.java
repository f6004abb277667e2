/*
 * Callback contract that delivers a DeviceHealth value when device health changes.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.health.DeviceHealth;

public interface HealthChangedListener {

    void onHealthChanged(DeviceHealth deviceHealth);
}
