/*
 * Builds the transport (ride) versions of the summary cards shown when an action finishes, reusing
 * the order-tracking presenter for everything else. The ride summary lists total distance, trip
 * time and driver under "Ride Completed", and the destination box is headed "DROPOFF" with the
 * completion time. Both methods do nothing once the view is detached.
 */
package com.dranetec.lib.tracking.UseCase.Transport;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingPresenter;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

public class TransportTrackingPresenter extends OrderTrackingPresenter {
    /**
     * The driver row falls back to "Delivery Exec" when the action has no user; distance is
     * formatted together with the action's own distance unit.
     */
    @Override
    public void addActionSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<ActionSummaryModel.Item> actionSummaryDataList = new ArrayList<>();
        actionSummaryDataList.add(new ActionSummaryModel.Item("Total Distance", Utils.getFormattedDistanceString
                (action.getDistance(), action.getDistanceUnit())));
        actionSummaryDataList.add(new ActionSummaryModel.Item("Trip Time", Utils.getFormattedDurationString
                (action.getDuration())));
        actionSummaryDataList.add(new ActionSummaryModel.Item("Driver",action.getUser() == null ? "Delivery Exec" : action.getUser().getName()));
        ActionSummaryModel actionSummaryModel = new ActionSummaryModel("Ride Completed", actionSummaryDataList,
                action.getId());
        mView.updateActionSummary(actionSummaryModel);
    }

    @Override
    public void createDestinationSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<InfoBoxItemModel> items = new ArrayList<>();
        // With no completed place there is no location to pin, so no destination box is sent and
        // the view keeps whatever it had.
        if(action.getCompletedPlace() == null || action.getCompletedPlace().isEmpty())
            return;
        String title = "DROPOFF | " + action.getCompletedTimeInReadableString();
        String subtitle = action.getCompletedPlace().getPlaceDisplayString();
        LatLng destinationLatLng = ActionUtils.getCompletedPlaceLatLng(action);
        items.add(new InfoBoxItemModel(title, subtitle));
        InfoBoxModel model = new InfoBoxModel(items, InfoBoxModel.Type.DESTINATION_SUMMARY, destinationLatLng,
                action.getId(), null);
        mView.updateDestinationSummaryPlaceModel(model);
    }
}
