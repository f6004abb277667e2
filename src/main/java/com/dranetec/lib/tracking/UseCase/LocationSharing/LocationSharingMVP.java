/*
 * Declares the location-sharing contracts: the view shows a tracked-by model, and the presenter
 * refreshes an action's expected place.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import com.dranetec.lib.tracking.model.TrackedByModel;

public interface LocationSharingMVP {
    interface View {
        void addTrackedByView(TrackedByModel metaDataModel);

    }

    interface Presenter {
        void updateExpectedPlaceModel(String actionId);
    }
}
