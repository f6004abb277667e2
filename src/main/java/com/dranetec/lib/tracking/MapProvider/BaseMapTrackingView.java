/*
 * Bottom views get the map adapter and callback through setters, are asked for info-window models
 * by KeyPair, and are told of marker and info-window clicks. detachView and isViewAttached let the
 * host tell whether a view is still attached before it calls refreshViews.
 */
package com.dranetec.lib.tracking.MapProvider;

import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.model.MarkerModel;

/**
 * A bottom view as the map host sees it.
 */
public interface BaseMapTrackingView {

    void detachView();

    MarkerModel getInfoWindowModel(KeyPair keyPair);

    boolean isViewAttached();

    void onMarkerClick(KeyPair keyPair, Marker marker);

    void onMarkerInfoWindowClick(KeyPair keyPair);

    void refreshViews();

    void setMapAdapter(DraneTecMapAdapter mapAdapter);

    void setMapCallback(MapFragmentCallback mapCallback);
}
