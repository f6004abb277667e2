// Stand-in for the legacy Play services Places' Place: a chosen place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();

    CharSequence getName();
}
