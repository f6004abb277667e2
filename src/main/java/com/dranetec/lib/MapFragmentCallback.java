package com.dranetec.lib;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.Place;

import java.util.List;

/**
 * MapFragmentCallback has methods which are called when user actions on the maps part of PublicTracking UI happen
 */

public class MapFragmentCallback {

    /**
     * Every method is a no-op by default, so a subclass overrides only the events it needs.
     */
    public void onBottomBaseViewCreated(int bottomBaseViewHeight) {
    }

    public void onPlaceSelectorViewShown() {
    }

    public void onPlaceSelectorViewClosed() {
    }

    public void onPlacelineViewShown() {
    }

    /**
     * The default returns false. A subclass decides whether to return true.
     */
    public boolean onPlacelineViewClosed() {
        return false;
    }

    public void onMapClick(Context context, GoogleMap googleMap) {
    }

    public void onChooseOnMapSelected() {
    }

    public void onExpectedPlaceSelected(Place place) {
    }

    public void onCallButtonClicked(Context context, String number) {
    }

    public void onHeaderActionButtonClicked(String status) {
    }


    /**
     * This is the older overload with status only. The two-argument overload also receives the
     * actions.
     */
    @Deprecated
    public void onActionStatusChanged(List<String> status) {
    }


    /**
     * This is the older overload with status only. The two-argument overload also receives the
     * actions.
     */
    @Deprecated
    public void onActionRefreshed(List<String> status) {
    }


    /**
     * Callback method for onActionStatusChanged
     *
     * @param status The PublicTracking status of the action.
     * @param action The details of the user tuple inside the Action Object
     */
    public void onActionStatusChanged(List<String> status, List<Action> action) {
    }


    /**
     * Callback method for onActionRefreshed
     *
     * @param status The PublicTracking status of the action.
     * @param action The details of the user tuple inside the Action Object
     */
    public void onActionRefreshed(List<String> status, List<Action> action) {
    }

    /**
     * Callback method for onMapReady
     */
    public void onMapReadyCallback(Context context, GoogleMap googleMap) {
    }

    /**
     * Callback method when Google Map load is complete
     */
    public void onMapLoadedCallback(Context context, GoogleMap googleMap) {
    }

    /**
     * Callback method called whenever map has to be cleared for adding/refreshing markers
     */
    public void onMapCleared(Context context, GoogleMap googleMap) {
    }

    /**
     * This method is called then the PublicTracking SDK error occurs
     */
    public void onErrorOccured() {
    }

    /**
     * This method is called when expectedPlaceMarker data is click in the map fragment
     */
    public void onExpectedPlaceMarkerClicked(Context context, String placeId, Marker marker) {
    }

    /**
     * This method is called when Hero User Marker data is click in the map fragment
     */
    public void onHeroMarkerClicked(Context context, String liveLocationId, Marker marker) {
    }


    /**
     * Callback method called just before clearing map
     */
    public void onMapWillClear(Context context, GoogleMap googleMap) {
    }

    /**
     * This method is called when Hero User Marker will move to a new location
     */
    public void onHeroMarkerWillMove(Context context, String actionId, Marker marker, LatLng newLatLng) {
    }

    public void onMapMyLocationButtonClick(Context context, GoogleMap googleMap) {

    }

    public void onCameraIdleCallback(Context context, GoogleMap googleMap) {
    }

    public void onErrorActionButtonClicked() {
    }

    /**
     * The default returns false. A subclass decides whether to return true.
     */
    public boolean onBackButtonPressed() {
        return false;
    }
}
