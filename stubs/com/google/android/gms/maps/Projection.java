// Stand-in for Google Maps' Projection: Web Mercator between map points and view pixels, for
// the camera and view size at the time it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double originX;
    private final double originY;
    private final int right;
    private final int bottom;

    /** (centerX, centerY) is the view pixel the camera target is drawn at. */
    Projection(LatLng target, float zoom, float density, int centerX, int centerY, int right, int bottom) {
        this.worldSize = 256 * density * Math.pow(2, zoom);
        this.originX = x(target) * worldSize - centerX;
        this.originY = y(target) * worldSize - centerY;
        this.right = right;
        this.bottom = bottom;
    }

    /** Longitude as a fraction of the world's width, from the west. */
    static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from the north. */
    static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point) * worldSize - originX),
                (int) Math.round(y(point) * worldSize - originY));
    }

    LatLng fromScreenLocation(int px, int py) {
        double x = (px + originX) / worldSize;
        double y = (py + originY) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(right, bottom));
    }
}
