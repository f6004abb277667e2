// Stand-in for Google Maps' GroundOverlayOptions: the values a new GroundOverlay starts with.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    LatLng position;
    float width;
    BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng position, float widthMeters) {
        this.position = position;
        this.width = widthMeters;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }
}
