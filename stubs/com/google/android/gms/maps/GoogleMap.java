// Stand-in for Google Maps' GoogleMap: draws nothing and reports no clicks; keeps its markers,
// polylines, ground overlays, camera, padding and info window as plain objects (public fields, for
// a run or test to read) and computes camera moves and projections with Web Mercator.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The public fields, such as markers and cameraPosition, are not part of the Play services class
 * and expose state that the real map keeps hidden.
 */
public final class GoogleMap {
    private static final float MAX_ZOOM = 21f;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<GroundOverlay> groundOverlays = new ArrayList<>();
    /** The marker whose info window is shown, if any. */
    public Marker infoWindowMarker;
    public InfoWindowAdapter infoWindowAdapter;
    public OnCameraIdleListener onCameraIdleListener;
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    public final int[] padding = new int[4];
    public boolean myLocationEnabled;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(groundOverlays, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        infoWindowMarker = null;
        markers.clear();
        polylines.clear();
        groundOverlays.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = update.zoom;
        if (update.bounds != null) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            int width = view.getWidth() - padding[0] - padding[2] - 2 * update.padding;
            int height = view.getHeight() - padding[1] - padding[3] - 2 * update.padding;
            double spanX = Projection.x(update.bounds.northeast) - Projection.x(update.bounds.southwest);
            double spanY = Projection.y(update.bounds.southwest) - Projection.y(update.bounds.northeast);
            double scale = Math.min(Math.max(width, 1) / spanX, Math.max(height, 1) / spanY);
            zoom = (float) (Math.log(scale / (256 * density())) / Math.log(2));
            target = update.bounds.getCenter();
        }
        cameraPosition = new CameraPosition(target, Math.max(0f, Math.min(MAX_ZOOM, zoom)));
        if (onCameraIdleListener != null) {
            final OnCameraIdleListener listener = onCameraIdleListener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraIdle();
                }
            });
        }
    }

    /** The move is made at once; the callback hears it has finished. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public Projection getProjection() {
        int centerX = padding[0] + (view.getWidth() - padding[0] - padding[2]) / 2;
        int centerY = padding[1] + (view.getHeight() - padding[1] - padding[3]) / 2;
        return new Projection(cameraPosition.target, cameraPosition.zoom, density(), centerX, centerY,
                view.getWidth() - padding[2], view.getHeight() - padding[3]);
    }

    /** Accepts a style that is a JSON array of rules, as the real map does, or null. */
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            if (options != null) {
                new JSONArray(options.json);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Ignored, so traffic is never drawn, unlike the Play services map.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The host's last GPS location while the my-location layer is on. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** The stand-in has nothing to render, so the map counts as loaded right away. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * The listener is dropped, so taps on the map are never reported, unlike Play services.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * Dropped as well, so marker clicks are never reported.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Dropped as well, so clicks on an info window are never reported.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Has no onCancel, unlike the Play services interface, so a callback never hears of a
     * cancelled move.
     */
    public interface CancelableCallback {
        void onFinish();
    }
}
