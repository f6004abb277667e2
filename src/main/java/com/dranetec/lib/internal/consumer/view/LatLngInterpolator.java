package com.dranetec.lib.internal.consumer.view;

import com.google.android.gms.maps.model.LatLng;

public class LatLngInterpolator {
    public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;

            double lng = lngDelta * fraction + a.longitude;
            // Plain linear blend of both coordinates: fraction 0.5 from latitude 10 to 20 gives
            // 15.
            return new LatLng(lat, lng);
        }
    }
