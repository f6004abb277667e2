/*
 * Lets bottom views drive the shared map. They can add, update or remove markers, draw the
 * travelled and expected routes, move or fit the camera, and clear the map or view. They also
 * report their creation and destruction by type and choose the use case. Touch-down and touch-up
 * on the map arrive through onTouchDown and onTouchUp, which the map fragment's touch wrapper
 * calls.
 */
package com.dranetec.lib.tracking.MapProvider;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.List;

/**
 * The map host as its bottom views see it: markers, routes, camera and the use case in place.
 */
public interface MapFragmentView {

    /**
     * Called by the map fragment's wrapper on each touch-down over the map, before the map handles
     * it.
     */
    void onTouchDown(MotionEvent motionEvent);

    void onTouchUp(MotionEvent motionEvent);

    void bindMapBound();

    void bindMapBound(boolean shouldReset);

    Marker addCustomMarker(MarkerModel markerModel);

    void addBottomFragment(Fragment fragment);

    Marker addOrUpdateMarker(MarkerModel model);

    void removeMarker(MarkerModel model);

    /**
     * The boolean chooses whether the route is drawn with its destination.
     */
    void addRoutePolyline(List<LatLng> polyLinePoints, boolean withDestination);

    void addExpectedRoutePolyline(List<LatLng> polyLinePoints);

    void setMapCallback(MapFragmentCallback mapCallback);

    void onViewCreated(int type);

    void onViewDestroyed(int type);

    void setMapBoundsLatLng(List<LatLng> latLngList);

    void onErrorButtonClicked();

    BaseView setUseCaseType(int useCaseType);

    void clearMap();

    void clearView();

    void moveCamera(LatLng latLng);

    void hideBackButton();

    void showBackButton();
}
