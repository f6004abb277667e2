/*
 * Turns each refresh of the action list into map markers, routes, info boxes and a summary card
 * for location sharing, and pushes each piece to the attached view. onActionsRefresh drives the
 * rest. It draws user places, follows one selected action through the inherited selectedActionId
 * and previousAction fields, and hands a finished selected action to the summary builders. Each
 * builder returns early when the view is detached, so a refresh after detach changes nothing.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.tracking.basemvp.BaseTrackingPresenter;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.TrackedByModel;

import java.util.ArrayList;
import java.util.List;

public class LocationSharingPresenter extends BaseTrackingPresenter<LocationSharingView> implements LocationSharingMVP.Presenter {
    @Override
    public void onActionsRefresh(List<Action> actions) {
        // A detached view, null input or empty input each leave the map unchanged, and
        // bindMapBound is skipped as well.
        if (!isAttached()) {
            return;
        }
        if(actions == null){
            return;
        }
        if (actions.isEmpty()) {
            return;
        }
        for (Action action : actions) {
            // Every action gets its user place marker except the selected one once it has
            // finished, whose hero marker is removed further down.
            if (!action.hasFinished() || !action.getId().equalsIgnoreCase(selectedActionId)) {
                createUserPlaceModel(action);
            }

            // With no selection, the first action reached becomes selected. Because a finished
            // selected action clears the selection below, the next action in the list then takes
            // over.
            if (HTTextUtils.isEmpty(selectedActionId)) {
                selectedActionId = action.getId();
            }

            if (selectedActionId.equalsIgnoreCase(action.getId())) {
                if (previousAction != null) {
                    // Summary markers of an earlier selection are removed only once that action
                    // has finished and a different action is selected.
                    if (previousAction.hasFinished() && !previousAction.getId().equalsIgnoreCase(selectedActionId)) {
                        mView.removeDestinationSummaryMarker(previousAction.getId());
                        mView.removeSourceSummaryMarker(previousAction.getId());
                    }
                }

                // A live selected action shows its expected place, its trailing route to the
                // current location and its expected route.
                if (!action.hasFinished()) {
                    createExpectedPlaceModel(action);
                    onTrailingPolylineUpdate(action.getId(), action.getRoute(), ActionUtils.getLocation(action));
                    onExpectedPolylineUpdate(action.getId(), action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
                } else {
                    // A finished selected action loses its selection, expected marker, expected
                    // route and hero marker. It keeps its trailing route and gains start and end
                    // summary boxes.
                    selectedActionId = null;
                    mView.removeExpectedMarker(action.getId());
                    onTrailingPolylineUpdate(action.getId(), action.getRoute(), ActionUtils.getLocation(action));
                    onExpectedPolylineUpdate(action.getId(), null, null);
                    createDestinationSummaryModel(action);
                    createSourceSummaryModel(action);
                    mView.removeHeroMarker(action.getId());
                }
                // This is set even when the selection was just cleared, so the next selected
                // action can remove this one's summary markers.
                previousAction = action;
            }
        }

        // The summary card replaces the profile list only when the list holds one finished action
        // and the adapter asks for a summary. Any other case shows profiles.
        if (actions.size() == 1 && mDraneTecMapAdapter != null && mDraneTecMapAdapter.showActionSummary() && actions.get(0).hasFinished()) {
            Action action = actions.get(0);
            mView.removeUserProfile();
            addActionSummaryModel(action);
        } else {
            createUserProfilesModel(actions);
        }
        mView.bindMapBound();
    }

    /**
     * Builds a share model that carries the action's tracking URL as metadata and hands it to the
     * view.
     */
    private void createTrackedByModel(Action action){
        TrackedByModel model = new TrackedByModel("2 people", "Share");
        model.setActionButtonIcon(R.drawable.ic_share);
        model.setMetaData(action.getTrackingURL());
        mView.addTrackedByView(model);
    }

    public void addActionSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<ActionSummaryModel.Item> items = new ArrayList<>();
        items.add(new ActionSummaryModel.Item("Distance", Utils.getFormattedDistanceString(action.getDistance(), action.getDistanceUnit())));
        items.add(new ActionSummaryModel.Item("DURATION", Utils.getFormattedDurationString(action.getDuration())));
        // The title names the action's user only when that user is present, has a non-empty name
        // and is not the current DraneTec user. For a user named X it becomes "X HAS ARRIVED",
        // otherwise "VISIT COMPLETED".
        String title = action.getUser() != null && !HTTextUtils.isEmpty(action.getUser().getName()) && !action.getUser().getId().equalsIgnoreCase(DraneTec.getUserId()) ? action.getUser().getName() + " has arrived" : "VISIT COMPLETED";
        ActionSummaryModel actionSummaryModel = new ActionSummaryModel(title.toUpperCase(), items, action.getId());
        mView.updateActionSummary(actionSummaryModel);
    }

    @Override
    public void createDestinationSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<InfoBoxItemModel> items = new ArrayList<>();
        // A null completed place skips the box, and an empty one returns before any item is built.
        // Otherwise one item reading "END | <completed time>" is anchored at the completed place.
        if (action.getCompletedPlace() != null) {
            if (action.getCompletedPlace().isEmpty()) {
                return;
            }
            String subtitleText = "END | " + action.getCompletedTimeInReadableString();
            String addressText = action.getCompletedPlace().getPlaceDisplayString();
            LatLng infoBoxLatLng = ActionUtils.getCompletedPlaceLatLng(action);
            items.add(new InfoBoxItemModel(subtitleText, addressText));
            InfoBoxModel infoBoxModel = new InfoBoxModel(items, InfoBoxModel.Type.DESTINATION_SUMMARY, infoBoxLatLng, action.getId(), null);
            mView.updateDestinationSummaryPlaceModel(infoBoxModel);
        }
    }

    public void createSourceSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<InfoBoxItemModel> items = new ArrayList<>();

        // Mirrors the destination box for the start, but its subtitle uses the action's created
        // time.
        if (action.getStartedPlace() != null) {
            if (action.getStartedPlace().isEmpty()) {
                return;
            }
            String subtitleText = "START" + " | " + action.getCreatedTimeInReadableString();
            String addressText = action.getStartedPlace().getPlaceDisplayString();
            LatLng infoBoxLatLng = ActionUtils.getStartPlaceLatLng(action);
            items.add(new InfoBoxItemModel(subtitleText, addressText));
            InfoBoxModel infoBoxModel = new InfoBoxModel(items, InfoBoxModel.Type.SOURCE_SUMMARY, infoBoxLatLng, action.getId(), null);
            mView.updateSourceSummaryPlaceModel(infoBoxModel);
        }
    }
}
