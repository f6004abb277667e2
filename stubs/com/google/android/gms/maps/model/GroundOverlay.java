// Stand-in for Google Maps' GroundOverlay: needs an image, as the real one does; nothing is
// drawn, so its place, size and look are taken and not kept; remove() takes it off its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;

    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        if (options.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        this.owner = owner;
    }

    public void setPosition(LatLng position) {
    }

    public void setDimensions(float widthMeters) {
    }

    /** Public for ObjectAnimator's "transparency" property. */
    public void setTransparency(float transparency) {
    }

    public void setVisible(boolean visible) {
    }

    public void remove() {
        owner.remove(this);
    }
}
