/*
 * Fragment that draws the location-sharing map and keeps its marker models in the inherited
 * mMarkerModelHashMap, keyed by action id and marker type. It creates and attaches its own
 * presenter in onAttach. It builds the latLngs map in onCreate, and updateExpectedPlaceModel reads
 * that map, so onCreate must run before that method is called. A marker click reframes the map
 * and, for a hero marker, asks the presenter to refresh that action's expected place.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.basemvp.BaseTrackingView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.model.TrackedByModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LocationSharingView extends BaseTrackingView<LocationSharingPresenter> implements LocationSharingMVP.View {

    /**
     * Maps each expected-place coordinate to the action whose expected marker was last drawn
     * there. Any action id appears in at most one entry.
     */
    private HashMap<LatLng, String> latLngs;
    /**
     * Position of the hero marker last clicked, or null. It decides whether the next click on that
     * hero includes the expected place in the bounds.
     */
    private LatLng mapBoundLatLng;

    public static LocationSharingView getInstance() {
        LocationSharingView locationSharingView = new LocationSharingView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        locationSharingView.setArguments(bundle);
        return locationSharingView;
    }

    @Override
    public void addTrackedByView(TrackedByModel metaDataModel) {
        if(!isViewAttached()){
            return;
        }
        if(mDraneTecMapAdapter == null){
            return;
        }
    }

    @Override
    public void clearView() {
        // Only the model map is cleared here; markers already drawn on the map fragment stay in
        // place.
        if(mMarkerModelHashMap != null){
            mMarkerModelHashMap.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new presenter is built on every attach, so a reattached view starts with fresh
        // presenter state.
        presenter = new LocationSharingPresenter();
        presenter.attach(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latLngs = new HashMap<>();

    }

    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {
        // This local list shadows the latLngs field and collects the points the map is fitted to.
        List<LatLng> latLngs = new ArrayList<>();
        MarkerModel markerModel = mMarkerModelHashMap.get(keyPair);
        if (markerModel == null) {
            return;
        }
        // Clicking a marker other than the last-clicked hero, or that hero after it has moved,
        // resets the framing state.
        if(!markerModel.getLatLng().equals(mapBoundLatLng)){
            mapBoundLatLng = null;
        }
        if (MarkerModel.Type.HERO.equals(keyPair.getType())) {
            KeyPair expectedPlaceKeyPair = new KeyPair(markerModel.getId(), MarkerModel.Type.EXPECTED);
            MarkerModel expectedMarkerModel = mMarkerModelHashMap.get(expectedPlaceKeyPair);
            // Only the first click on a hero after a reset frames it with its expected place.
            // Repeated clicks on the same unmoved hero frame the hero alone.
            if (expectedMarkerModel != null && mapBoundLatLng == null) {
                latLngs.add(expectedMarkerModel.getLatLng());
            }

            mapBoundLatLng = markerModel.getLatLng();
            presenter.updateExpectedPlaceModel(markerModel.getId());
        }
        latLngs.add(markerModel.getLatLng());
        mMapFragmentView.setMapBoundsLatLng(latLngs);
    }

    @Override
    public void updateExpectedPlaceModel(InfoBoxModel infoBoxModel) {
        if(!isViewAttached()){
            return;
        }
        // Finds which action last owned an expected marker at this coordinate, so a different
        // action arriving at the same point replaces that action's expected marker and info
        // window.
        String lastActionId = latLngs.get(infoBoxModel.getLatLng());
        String currentActionId = infoBoxModel.getActionId();
        KeyPair expectedMarkerKeyPair = new KeyPair(currentActionId, MarkerModel.Type.EXPECTED);
        if(!HTTextUtils.isEmpty(lastActionId) && !lastActionId.equalsIgnoreCase(currentActionId)){
            KeyPair lastActionExpectedMarkerKeyPair = new KeyPair(lastActionId, MarkerModel.Type.EXPECTED);
            mMapFragmentView.removeMarker(mMarkerModelHashMap.get(lastActionExpectedMarkerKeyPair));

            KeyPair infoBoxMarkerPair = new KeyPair(lastActionId, MarkerModel.Type.EXPECTED_INFO);
            mMapFragmentView.removeMarker(mMarkerModelHashMap.get(infoBoxMarkerPair));
        }
        // If the adapter hides this action's expected marker, nothing is added and the latLngs
        // entry is left unchanged.
        if(!mDraneTecMapAdapter.showExpectedPlaceMarkerForActionID(currentActionId)) {
            return;
        }
        float[] anchor = {0.5f, 0.5f};
        View expectedMarkerView = mDraneTecMapAdapter.getExpectedPlaceMarkerViewForActionID(mContext, currentActionId);
        // A custom marker view takes priority. The adapter icon is fetched only when there is no
        // view, and it stays 0 otherwise.
        int expectedIcon = 0;
        if(expectedMarkerView == null) {
            expectedIcon = mDraneTecMapAdapter.getExpectedPlaceMarkerIconForActionID(mContext, currentActionId);
        }
        MarkerModel expectedMarkerModel = new MarkerModel(infoBoxModel.getLatLng(), anchor, expectedMarkerView, expectedIcon, currentActionId, MarkerModel.Type.EXPECTED, "");
        mMarkerModelHashMap.put(expectedMarkerKeyPair, expectedMarkerModel);
        mMapFragmentView.addOrUpdateMarker(expectedMarkerModel);

        if (mDraneTecMapAdapter.showExpectedPlaceMarkerInfoWindowForActionID(currentActionId)) {
            KeyPair key = new KeyPair(currentActionId, MarkerModel.Type.EXPECTED_INFO);
            MarkerModel expectedInfoBoxMarker = mMarkerModelHashMap.get(key);
            // Reuses this action's existing info box view when one is already stored, so the box
            // is updated rather than rebuilt.
            MarkerModel expectedInfoBoxModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, expectedInfoBoxMarker == null ? null : (InfoBoxView) expectedInfoBoxMarker.getView(), key.getType(), mDraneTecMapAdapter);
            mMarkerModelHashMap.put(key, expectedInfoBoxModel);
            mMapFragmentView.addOrUpdateMarker(expectedInfoBoxModel);
        }
        // Removing the action's old entry first keeps one coordinate per action, so an action
        // whose expected place moved no longer claims its old point.
        latLngs.values().removeAll(Collections.singleton(currentActionId));
        latLngs.put(infoBoxModel.getLatLng(), currentActionId);
    }
}
