// Stand-in for Google Maps' Gap: a blank stroke of a polyline pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
    }
}
