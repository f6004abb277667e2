/*
 * Callback contract that passes an updated SensorLog to its implementer.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.internal.transmitter.models.SensorLog;

public interface SensorUpdateListener {

    void onSensorDataUpdated(SensorLog sensorData);
}
