package com.dranetec.lib.internal.consumer.view;

import com.google.android.gms.maps.model.LatLng;

public class LatLngInterpolator {
    public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }

            double lng = lngDelta * fraction + a.longitude;
            // Linear blend of both coordinates, longitude the short way round: fraction 0.5 from latitude 10 to 20 gives
            // 15.
            return new LatLng(lat, lng);
        }
    }
