// Stand-in for Google Maps' GroundOverlayOptions: the image a new GroundOverlay needs (its place
// and size are taken and not kept).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng position, float widthMeters) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }
}
