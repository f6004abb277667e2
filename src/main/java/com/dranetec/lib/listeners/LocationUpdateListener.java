/*
 * Callback contract that both location services call with each accepted Location and its time
 * string.
 */
package com.dranetec.lib.listeners;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdate(Location location, String time);
}
