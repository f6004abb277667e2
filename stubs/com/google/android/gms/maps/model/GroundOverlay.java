// Stand-in for Google Maps' GroundOverlay: keeps its place, size, image and transparency;
// remove() takes it off its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private LatLng position;
    private float width;
    private final BitmapDescriptor image;
    private float transparency;
    private boolean visible = true;

    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        if (options.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        this.owner = owner;
        this.position = options.position;
        this.width = options.width;
        this.image = options.image;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setDimensions(float widthMeters) {
        this.width = widthMeters;
    }

    /** Public for ObjectAnimator's "transparency" property. */
    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
