/*
 * Fragment that draws the order-tracking map and keeps its marker models in the inherited
 * mMarkerModelHashMap, keyed by action id and marker type. It creates and attaches its own
 * presenter in onAttach. A marker click toggles that marker's info box, reframes the map and, for
 * a hero marker, asks the presenter to refresh that action's expected place.
 */
package com.dranetec.lib.tracking.UseCase.OrderTracking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.basemvp.BaseTrackingView;
import com.dranetec.lib.tracking.infoBox.ActivityInfoBoxView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackingView extends BaseTrackingView<OrderTrackingPresenter> implements OrderTrackingMvp.View {

    /**
     * Position of the hero marker last clicked, or null. While it matches, further clicks on that
     * hero frame it without the expected place.
     */
    private LatLng mapBoundLatLng;
    public static OrderTrackingView getInstance() {
        OrderTrackingView orderTrackingView = new OrderTrackingView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        orderTrackingView.setArguments(bundle);
        return orderTrackingView;
    }

    @Override
    public void clearView() {
        // Clears both the model map and the markers already drawn on the map fragment.
        if(mMarkerModelHashMap != null){
            mMarkerModelHashMap.clear();
        }
        if (mMapFragmentView != null)
            mMapFragmentView.clearView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new OrderTrackingPresenter();
        presenter.attach(this);
    }

    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {
        MarkerModel markerModel = mMarkerModelHashMap.get(keyPair);
        List<LatLng> latLngs = new ArrayList<>();
        if(markerModel  == null){
            return;
        }
        View infoBoxView = markerModel.getView();

        // An info box view is expanded or collapsed first, and then the model is sent back to the
        // map so the marker shows the new state.
        if (infoBoxView != null) {
            if (infoBoxView instanceof ActivityInfoBoxView) {
                ((ActivityInfoBoxView) infoBoxView).toggleExpandCollapse();
            } else {
                ((InfoBoxView) infoBoxView).toggleExpandCollapse();
            }
        }

        // Clicking any marker away from the last-clicked hero position resets the framing state.
        if(!markerModel.getLatLng().equals(mapBoundLatLng)){
            mapBoundLatLng = null;
        }
        mMapFragmentView.addOrUpdateMarker(markerModel);

        if(keyPair.getType() == MarkerModel.Type.HERO) {
            KeyPair expectedPlaceKeyPair = new KeyPair(markerModel.getId(), MarkerModel.Type.EXPECTED);
            MarkerModel expectedMarkerModel = mMarkerModelHashMap.get(expectedPlaceKeyPair);

            // The expected place is framed with the hero only on the first click after a reset.
            if (expectedMarkerModel != null && mapBoundLatLng == null) {
                latLngs.add(expectedMarkerModel.getLatLng());
            }
            mapBoundLatLng = markerModel.getLatLng();
            presenter.updateExpectedPlaceModel(markerModel.getId());
        }
        latLngs.add(markerModel.getLatLng());
        mMapFragmentView.setMapBoundsLatLng(latLngs);

    }
}
