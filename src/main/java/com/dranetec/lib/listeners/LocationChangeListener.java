/*
 * Callback contract that delivers a Location together with its time as a String.
 */
package com.dranetec.lib.listeners;

import android.location.Location;

public interface LocationChangeListener {
    void onLocationChanged(Location location, String time);
}
