// Stand-in for Google Maps' PatternItem: one stroke of a polyline pattern, in pixels.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
