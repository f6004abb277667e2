/*
 * Turns each refresh of the action list into order-tracking markers, routes and summaries on the
 * attached view. The loop draws per-action markers and gives routes only to the selected action.
 * That action's id is kept in the inherited selectedActionId, which this class never clears. After
 * the loop, a single action gets its summary card or profile plus a trailing route with its
 * current location, while several actions get profiles only.
 */
package com.dranetec.lib.tracking.UseCase.OrderTracking;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.tracking.basemvp.BaseTrackingPresenter;

import java.util.List;

public class OrderTrackingPresenter extends BaseTrackingPresenter<OrderTrackingView> implements OrderTrackingMvp.Presenter {

    @Override
    public void onActionsRefresh(List<Action> actions) {
        if (!isAttached()) {
            return;
        }
        if (actions == null) {
            return;
        }
        // An empty list skips both the loop and the count branches, so only bindMapBound runs.
        int actionCount = actions.size();
        for (Action action : actions) {
            if (HTTextUtils.isEmpty(selectedActionId)) {
                selectedActionId = action.getId();
            }
            // A single finished action with summaries enabled gets start and end boxes and loses
            // its expected route, with no place markers.
            if (action.hasFinished() && actionCount == 1 && mDraneTecMapAdapter != null && mDraneTecMapAdapter.showActionSummary()) {
                createSourceSummaryModel(action);
                createDestinationSummaryModel(action);
                onExpectedPolylineUpdate(action.getId(), null, null);
            } else {
                if (!action.hasFinished()) {
                    createExpectedPlaceModel(action);
                } else {
                    mView.removeExpectedMarker(action.getId());
                }

                createUserPlaceModel(action);
                if(action.getId().equalsIgnoreCase(selectedActionId)){
                    onExpectedPolylineUpdate(action.getId(), action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
                }

            }
            if(action.getId().equalsIgnoreCase(selectedActionId)){
                // Inside the loop the trailing route is drawn without a current location; the
                // single-action case below redraws it with one.
                onTrailingPolylineUpdate(action.getId(), action.getRoute(), null);
            }
        }
        if (actionCount == 1) {
            Action action = actions.get(0);

            if (action.hasFinished() && mDraneTecMapAdapter != null && mDraneTecMapAdapter.showActionSummary()) {
                mView.removeUserProfile();
                addActionSummaryModel(action);
            } else {
                // Drawn again here so a lone action keeps its expected route even when a stale
                // selection points at another id.
                onExpectedPolylineUpdate(action.getId(), action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
                createUserProfilesModel(actions);
            }
            onTrailingPolylineUpdate(action.getId(), action.getRoute(), ActionUtils.getLocation(action));
        } else if (actionCount > 1) {
            createUserProfilesModel(actions);
        }
        mView.bindMapBound();
    }
}
