/*
 * Callback contract that delivers a SensorLog, declared non-null, each time sensor data changes.
 */
package com.dranetec.lib.listeners;

import android.support.annotation.NonNull;

import com.dranetec.lib.internal.transmitter.models.SensorLog;

public interface SensorChangeListener {

    void onSensorChanged(@NonNull SensorLog sensorData);
}
