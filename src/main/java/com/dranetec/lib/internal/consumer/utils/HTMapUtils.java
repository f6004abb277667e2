package com.dranetec.lib.internal.consumer.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Map helpers.
 */
public class HTMapUtils {

    /**
     * Decodes a polyline in Google's encoded polyline format (coordinates at 1e-5 degrees). The
     * list returned may be changed by the caller; null text gives null (no line).
     */
    public static List<LatLng> decode(String encodedPath) {
        if (encodedPath == null)
            return null;
        List<LatLng> path = new ArrayList<>();
        int[] index = {0};
        long lat = 0;
        long lng = 0;
        while (index[0] < encodedPath.length()) {
            lat += nextValue(encodedPath, index);
            lng += nextValue(encodedPath, index);
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    /**
     * Reads one signed value of the encoded polyline format at index[0] and moves index past it.
     */
    static long nextValue(String encoded, int[] index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index[0]++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }

    /**
     * Anchor of an info box on the marker that keeps it inside the map of the given size: to the
     * left of markers in the right half, below markers in the upper half.
     */
    public static float[] calculateAnchorPoints(Projection projection, Marker marker, int width, int height) {
        Point point = projection.toScreenLocation(marker.getPosition());
        return new float[]{point.x > width / 2 ? 1f : 0f, point.y < height / 2 ? 0f : 1f};
    }

    public static boolean isInfoWindowOverLapping(Point topLeft1, Point bottomRight1, Point topLeft2,
                                                  Point bottomRight2) {
        return Rect.intersects(new Rect(topLeft1.x, topLeft1.y, bottomRight1.x, bottomRight1.y),
                new Rect(topLeft2.x, topLeft2.y, bottomRight2.x, bottomRight2.y));
    }

    /**
     * The marker's picture: the view when given, else the drawable.
     */
    public static Bitmap createViewForMarker(Activity activity, View view, int resource) {
        return view != null ? createBitmapFromView(activity, view) : createBitmapFromDrawable(activity, resource);
    }

    public static Bitmap createBitmapFromDrawable(Activity activity, int resource) {
        Drawable drawable = ContextCompat.getDrawable(activity, resource);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Lays the view out at its wrapped size and draws it.
     */
    public static Bitmap createBitmapFromView(Activity activity, View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Initial bearing from one point to the other, in degrees clockwise from north.
     */
    public static float bearingBetweenLatLngs(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
