// Stand-in for Google Maps' VisibleRegion: the corner of the map view the callers read.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearRight;

    public VisibleRegion(LatLng nearRight) {
        this.nearRight = nearRight;
    }
}
