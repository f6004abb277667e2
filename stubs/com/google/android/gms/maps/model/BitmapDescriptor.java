// Stand-in for Google Maps' BitmapDescriptor: stands for the bitmap of a marker, cap or overlay
// (nothing is drawn, so the bitmap is not kept).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
