/*
 * Turns the actions tracked by the consumer client into view models for a tracking map: user
 * markers, ETA and summary info boxes, profile cards and decoded route polylines. The client
 * pushes data in through the action and polyline callbacks that the constructor and attach
 * register, and refreshData pulls the current list. Every builder returns early while no view is
 * attached, and detach clears the view so that late callbacks are dropped. An optional map adapter
 * can hide parts of the output, such as the expected marker, user info and either polyline, and
 * can rewrite status text. The id selected through updateExpectedPlaceModel is kept until the
 * action count changes.
 */
package com.dranetec.lib.tracking.basemvp;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.callbacks.ActionsUpdateCallback;
import com.dranetec.lib.callbacks.PolylineUpdateCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.Activity;
import com.dranetec.lib.models.BaseUser;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTrackingPresenter<V extends BaseTrackingView>
        implements ActionsUpdateCallback, PolylineUpdateCallback, BasePresenter<V> {

    /**
     * Set as a field initializer so that the constructor can register callbacks on it before any
     * subclass code runs.
     */
    protected ConsumerClient mConsumerClient = DraneTec.getConsumerClient();

    protected V mView;

    /**
     * Set by updateExpectedPlaceModel and cleared when the number of actions changes.
     */
    protected String selectedActionId;

    /**
     * Optional; where it is null, the marker and user-info checks let everything through, but
     * neither polyline is drawn.
     */
    protected DraneTecMapAdapter mDraneTecMapAdapter;

    protected MapFragmentCallback mMapFragmentCallback;

    protected Action previousAction;

    /**
     * Registering in the constructor means the consumer client calls back into this presenter even
     * before any view is attached; those calls return early until attach.
     */
    protected BaseTrackingPresenter() {
        mConsumerClient.setActionsUpdateCallback(this);
        mConsumerClient.setPolylineUpdateCallback(this);
    }

    /**
     * Default order summary with a single "Delivered By" row; subclasses override it with their
     * own rows and heading.
     */
    public void addActionSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<ActionSummaryModel.Item> actionSummaryDataList = new ArrayList<>();
        actionSummaryDataList.add(new ActionSummaryModel.Item("Delivered By", action.getUser() == null ? "Delivery Exec" : action.getUser().getName()));
        ActionSummaryModel actionSummaryModel = new ActionSummaryModel("Order Delivered", actionSummaryDataList,
                action.getId());
        mView.updateActionSummary(actionSummaryModel);
    }

    /**
     * Fetches the client again and re-registers both callbacks, so updates route to this presenter
     * from attach onward.
     */
    @Override
    public void attach(V mvpView) {
        mView = mvpView;
        mConsumerClient = DraneTec.getConsumerClient();
        mConsumerClient.setActionsUpdateCallback(this);
        mConsumerClient.setPolylineUpdateCallback(this);
    }

    /**
     * The title joins a fixed prefix with the completion time, for example "DELIVERY | " plus the
     * readable time, and the pin sits at the completed place.
     */
    public void createDestinationSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<InfoBoxItemModel> items = new ArrayList<>();
        // A missing or empty completed place means no box is sent at all.
        if(action.getCompletedPlace() == null || action.getCompletedPlace().isEmpty())
            return;
        String title = "DELIVERY | " + action.getCompletedTimeInReadableString();
        String subtitle = action.getCompletedPlace().getPlaceDisplayString();
        LatLng destinationLatLng = ActionUtils.getCompletedPlaceLatLng(action);
        items.add(new InfoBoxItemModel(title, subtitle));
        InfoBoxModel model = new InfoBoxModel(items, InfoBoxModel.Type.DESTINATION_SUMMARY, destinationLatLng,
                action.getId(), null);
        mView.updateDestinationSummaryPlaceModel(model);
    }

    /**
     * Builds the ETA box pinned at the expected place; a finished or canceled action still gets a
     * pin there, but with an empty item list.
     */
    protected void createExpectedPlaceModel(Action action) {
        if (!isAttached())
            return;
        // When the adapter hides the expected marker for this action, the marker is removed
        // instead of updated.
        if(mDraneTecMapAdapter!=null && !mDraneTecMapAdapter.showExpectedPlaceMarkerForActionID(action.getId())){
            mView.removeExpectedMarker(action.getId());
            return;
        }
        List<InfoBoxItemModel> items = new ArrayList<>();
        if(action.getExpectedPlace() == null || action.getExpectedPlace().isEmpty())
            return;
        LatLng expectedStateLatLng = ActionUtils.getExpectedPlaceLatLng(action);//Location where ETA is to be shown
        // The ETA row exists only while the action is still running.
        if (!(action.isCompleted() || action.isCanceled())) {
            String eta = ActionUtils.getETAString(action);
            String etaTitle = "ETA";
            // An empty ETA shows "Not Available"; under a warning the title becomes "ETA (Last
            // Known)" while the ETA value is kept.
            if (HTTextUtils.isEmpty(eta)) {
                eta = "Not Available";
            } else if (ActionUtils.isWarning(action)) {
                etaTitle += " (Last Known)";
            }
            //Arrived or Arriving
            if ((action.isArriving() || action.isArrived()) && mDraneTecMapAdapter != null) {
                    // While the action is arriving or arrived, the adapter's status text for its
                    // arrival status replaces the ETA value, in upper case.
                    eta = mDraneTecMapAdapter.getActionStatusForActionID(action.getId(), action.getArrivalStatus()).toUpperCase();
            }

            String address = action.getExpectedPlace() != null ? action.getExpectedPlace().getPlaceDisplayString() : null;
            items.add(new InfoBoxItemModel(etaTitle, eta, address));
        }
        // Without an expected location there is nowhere to put the box, so nothing reaches the
        // view.
        if (expectedStateLatLng != null) {//mandatory
            InfoBoxModel model = new InfoBoxModel(items, InfoBoxModel.Type.ETA, expectedStateLatLng, action.getId(),
                    null);
            mView.updateExpectedPlaceModel(model);
        }
    }

    /**
     * Unlike the destination box, the pickup title uses the action's created time, not a start
     * time.
     */
    public void createSourceSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<InfoBoxItemModel> items = new ArrayList<>();
        if(action.getStartedPlace() == null || action.getStartedPlace().isEmpty())
            return;
        String title = "PICKUP | " + action.getCreatedTimeInReadableString();
        String subtitle = action.getStartedPlace().getPlaceDisplayString();
        LatLng sourceLatLng = ActionUtils.getStartPlaceLatLng(action);
        items.add(new InfoBoxItemModel(title, subtitle));
        InfoBoxModel model = new InfoBoxModel(items, InfoBoxModel.Type.SOURCE_SUMMARY, sourceLatLng,
                action.getId(), null);
        mView.updateSourceSummaryPlaceModel(model);
    }

    /**
     * Builds the info box on the user's marker, and its rows depend on the state of the action. A
     * finished or canceled action shows where it ended together with its distance and duration. A
     * running action under a warning shows last seen, reason and an alert title. Otherwise the
     * rows follow the current activity type.
     */
    protected void createUserPlaceModel(Action action) {
        if (!isAttached())
            return;
        LatLng userLatLng;
        String locationName = null;
        Place place = action.getPlace();
        if (place != null && !HTTextUtils.isEmpty(action.getPlace().getDisplayText())) {
            locationName = action.getPlace().getDisplayText();
        }
        List<InfoBoxItemModel> infoBoxItemModelList = new ArrayList<>();
        // Stays ACTIVITY unless the warning branch switches it to ERROR.
        InfoBoxModel.Type infoBoxModelType = InfoBoxModel.Type.ACTIVITY;
        UserActivity.ActivityType activityType = null;
        String warningSinceText = null;
        boolean shouldAnimate = false;
        boolean showActivity = true;
        // The completed rows are added only when a display status exists; otherwise the box has no
        // rows but is still placed.
        if (action.isCompleted() || action.isCanceled()) {
            String title = ActionUtils.getActionDisplayStatus(action);
            if (!HTTextUtils.isEmpty(title)) {
                String placeDisplayText = ActionUtils.getCompletedPlaceDisplayText(action);
                infoBoxItemModelList.add(new InfoBoxItemModel(title + " At", placeDisplayText));
                String distance = ActionUtils.getActionDistanceString(action);
                infoBoxItemModelList.add(new InfoBoxItemModel("Distance", distance));
                String duration = ActionUtils.getActionDurationString(action);
                infoBoxItemModelList.add(new InfoBoxItemModel("Duration", duration));
            }
        } else {
            Activity activity = action.getActivity();
            // A warning takes priority over activity, so the activity type stays null and no
            // activity is shown with the box.
            if (ActionUtils.isWarning(action)) {
                if (!HTTextUtils.isEmpty(locationName)) {
                    infoBoxItemModelList.add(new InfoBoxItemModel("LAST SEEN ON", locationName));
                }
                String warningReason = ActionUtils.getWarningReason(action);
                infoBoxItemModelList.add(new InfoBoxItemModel("Reason", warningReason));
                infoBoxModelType = InfoBoxModel.Type.ERROR;
                warningSinceText = ActionUtils.getWarningSinceTime(action);
            } else if (activity != null && activity.getType() != null) {
                activityType = activity.getType();

                InfoBoxItemModel infoBoxBatteryItemModel = null;
                // A battery percentage of 0 is treated as unknown and gets no row; 76 becomes a
                // row reading "76%" with the ic_battery resource.
                if(action.getHealth() != null && action.getHealth().getBatteryPercentage() != 0) {
                    infoBoxBatteryItemModel = new
                            InfoBoxItemModel(String.valueOf(action.getHealth()
                            .getBatteryPercentage()) + "%");
                    infoBoxBatteryItemModel.setResourceName("ic_battery");
                }
                String duration = ActionUtils.getActionDurationString(action);
                String speed;
                // Drive, run and cycle show speed, while walk and stop show how long the activity
                // has lasted. The battery row, when present, comes last.
                switch (activityType) {
                    case DRIVE:
                        speed = ActionUtils.getSpeed(action);
                        if (!HTTextUtils.isEmpty(locationName)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("DRIVING", locationName));
                        }
                        if (!HTTextUtils.isEmpty(speed)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("SPEED", speed));
                        }
                        //Fetch battery info
                        if (infoBoxBatteryItemModel != null) {
                            infoBoxItemModelList.add(infoBoxBatteryItemModel);
                        }
                        break;

                    case WALK:
                        if (!HTTextUtils.isEmpty(locationName)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("WALKING", locationName));
                        }
                        if (!HTTextUtils.isEmpty(duration)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("FOR", duration));
                        }
                        //Fetch battery info
                        if (infoBoxBatteryItemModel != null) {
                            infoBoxItemModelList.add(infoBoxBatteryItemModel);
                        }
                        break;

                    case STOP:
                        if (!HTTextUtils.isEmpty(locationName)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("STOPPED", locationName));
                        }
                        if (!HTTextUtils.isEmpty(duration)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("FOR", duration));
                        }
                        // A stopped user is the only listed activity that animates its marker.
                        shouldAnimate = true;
                        if (infoBoxBatteryItemModel != null) {
                            infoBoxItemModelList.add(infoBoxBatteryItemModel);
                        }
                        break;

                    case RUN:
                        speed = ActionUtils.getSpeed(action);
                        if (!HTTextUtils.isEmpty(locationName)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("RUNNING", locationName));
                        }
                        if (!HTTextUtils.isEmpty(speed)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("SPEED", speed));
                        }
                        //Fetch battery info
                        if (infoBoxBatteryItemModel != null) {
                            infoBoxItemModelList.add(infoBoxBatteryItemModel);
                        }
                        break;

                    case CYCLE:
                        speed = ActionUtils.getSpeed(action);
                        if (!HTTextUtils.isEmpty(locationName)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("CYCLING", locationName));
                        }
                        if (!HTTextUtils.isEmpty(speed)) {
                            infoBoxItemModelList.add(new InfoBoxItemModel("Speed", speed));
                        }
                        //Fetch battery info
                        if (infoBoxBatteryItemModel != null) {
                            infoBoxItemModelList.add(infoBoxBatteryItemModel);
                        }
                        break;

                    // Other activity types hide the activity and animate the marker, with no rows.
                    default:
                        showActivity = false;
                        shouldAnimate = true;
                        break;
                }
            }
        }

        // A finished action is pinned at its completed place, a running one at its current
        // location; without either coordinate nothing is sent.
        if (action.hasFinished()) {
            userLatLng = ActionUtils.getCompletedPlaceLatLng(action);
            if (userLatLng == null)//Mandatory
                return;
        } else {
            userLatLng = ActionUtils.getLocation(action);//Mandatory
        }

        if (userLatLng == null)//Mandatory
            return;
        InfoBoxModel model = new InfoBoxModel(infoBoxItemModelList, infoBoxModelType, userLatLng, action.getId(),
                activityType);

        // Only the warning branch fills this, so the alert title appears just on ERROR boxes.
        if (!HTTextUtils.isEmpty(warningSinceText))
            model.setAlertTitle(warningSinceText);
        if(action.getUser() != null && !HTTextUtils.isEmpty(action.getUser().getPhoto())) {
            model.setMetaData(action.getUser().getPhoto());
        }
        // Set every time, so a marker that was animated stops animating once a later update leaves
        // shouldAnimate false.
        model.setAnimate(shouldAnimate);
        mView.updateUserPlaceModel(model, showActivity);
    }

    /**
     * Builds the profile cards in one of two layouts. A single action gets one card whose line
     * shows the user's last update, or the final status and time once finished. Several actions
     * get one card each, with a header card in front that joins all the names.
     */
    protected void createUserProfilesModel(List<Action> actions) {
        if (!isAttached())
            return;
        // When the adapter hides user info, the profile view is removed rather than refreshed.
        if(mDraneTecMapAdapter!=null && !mDraneTecMapAdapter.showUserInfo()){
            mView.removeUserProfile();
            return;
        }
        String deviceId = DraneTec.getUserId();
        List<UserProfileModel> userProfileModels = new ArrayList<>();
        InfoBoxModel.Type boxItemType = InfoBoxModel.Type.ACTIVITY;
        if (actions.size() == 1) {
            Action action = actions.get(0);
            BaseUser user = action.getUser();
            String addressSimple = null;
            // For a running action the text comes from the user's display, and for a finished one
            // it is the status plus " at " and the completion time, for example "Completed at"
            // followed by the time.
            if (!action.hasFinished() && user != null && user.getDisplay() != null) {
                addressSimple = user.getDisplay().getLastUpdatedText();
            } else if(action.hasFinished()){
                String lastUpdatedTime  = Utils.getTimeInReadableString(action.getCompletedAT());
                addressSimple = ActionUtils.getActionDisplayStatus(action) +
                        (HTTextUtils.isEmpty(lastUpdatedTime) ? "" : " at " + lastUpdatedTime);
            }
            // The tracked user is named "You" when its id matches this device's user id ignoring
            // case, else the user's name, else "Delivery Exec".
            String nameToBeDisplayed = (user != null && !HTTextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(user.getId())) ?
                    "You" : (user == null || HTTextUtils.isEmpty(user.getName())) ? "Delivery Exec" : user.getName();
            UserProfileModel userProfileModel = new UserProfileModel(nameToBeDisplayed, user != null ? user.getPhoto() : null,
                    addressSimple, actions.get(0).getId());
            if (user != null)
                userProfileModel.setExtraDetail(user.getPhone());
            userProfileModels.add(userProfileModel);
        } else {
            // The names, the flag for the current user and the tracking URL all build up over the
            // loop for use in the header card.
            String namesToBeDisplayed = "";
            boolean firstPrinted = false;
            boolean isCurrentUserAvailable = false;
            String trackingURl = null;
            for (Action action : actions) {
                UserActivity.ActivityType activityType = null;
                // boxItemType is not reset for each action, so an action with neither a warning
                // nor an activity carries over the type of the action before it.
                if (ActionUtils.isWarning(action)) {
                    boxItemType = InfoBoxModel.Type.ERROR;
                } else if (action.getActivity() != null) {
                    boxItemType = InfoBoxModel.Type.ACTIVITY;
                    activityType = action.getActivity().getType();
                }
                BaseUser user = action.getUser();
                String nameToBeDisplayed = null;
                // The current user's own action supplies the tracking URL and stays out of the
                // joined names. For users A (this device), B and one with no name, the names read
                // "B, Delivery Exec".
                if (user != null && !HTTextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(user.getId())) {
                    trackingURl = action.getTrackingURL();
                    isCurrentUserAvailable = true;
                } else {
                    if (user == null || HTTextUtils.isEmpty(user.getName())) {
                        nameToBeDisplayed = "Delivery Exec";
                    } else {
                        nameToBeDisplayed = user.getName();
                    }
                    if (!firstPrinted) {
                        namesToBeDisplayed += nameToBeDisplayed;
                        firstPrinted = true;
                    } else {
                        namesToBeDisplayed += ", ";
                        namesToBeDisplayed += nameToBeDisplayed;
                    }
                }
                String eta = ActionUtils.getETAString(action);
                String address = "";
                // A known ETA gets " away" added. Without one, an arriving, arrived or finished
                // action shows the adapter's upper-case status text.
                if (!HTTextUtils.isEmpty(eta)) {
                    eta = eta + " away";
                } else if ((action.isArriving() || action.isArrived() || action.hasFinished())
                        && mDraneTecMapAdapter != null) {
                    eta = ActionUtils.getActionDisplayStatus(action);
                    eta = mDraneTecMapAdapter.getActionStatusForActionID(action.getId(), eta).toUpperCase();
                }

                if (action.getPlace() != null && !HTTextUtils.isEmpty(action.getPlace().getDisplayText())) {
                    address = action.getPlace().getDisplayText();
                }
                // A finished action overrides the status and the address again: the status text is
                // not upper-cased here, and the address becomes the completed place address.
                if (action.hasFinished()) {
                    eta = ActionUtils.getActionDisplayStatus(action);
                    if (mDraneTecMapAdapter != null)
                        eta = mDraneTecMapAdapter.getActionStatusForActionID(action.getId(), eta);
                    address = ActionUtils.getCompletedPlaceAddress(action);
                }
                // For an ETA of "5 min" and an address of "MG Road" the line reads "5 min away |
                // At MG Road"; an empty ETA leaves just "At MG Road".
                String currentUserAddress = (HTTextUtils.isEmpty(eta) ? "" : eta + " | ") + "At " + address;

                UserProfileModel userProfileModel = new UserProfileModel(
                        (user != null && !HTTextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase(user.getId())) ?
                                "You" : nameToBeDisplayed, user != null ? user.getPhoto() : null, currentUserAddress, "Call",
                        boxItemType, activityType, action.getId());
                if (user != null)
                    userProfileModel.setExtraDetail(user.getPhone());
                userProfileModels.add(userProfileModel);
            }
            // With the current user present, the header reads "You and B, Delivery Exec" and
            // carries the tracking URL as its extra detail.
            String titleMessage;
            if (isCurrentUserAvailable) {
                titleMessage = "You and " + namesToBeDisplayed;
            } else {
                titleMessage = namesToBeDisplayed;
            }
            UserProfileModel headerProfileModel = new UserProfileModel(titleMessage,
                    "null");
            // The header is put at index 0 so it comes before the cards of each action.
            userProfileModels.add(0, headerProfileModel);
            if (isCurrentUserAvailable) {
                headerProfileModel.setExtraDetail(trackingURl);
            }

        }
        mView.updateUserProfileView(userProfileModels);
    }

    /**
     * Nulling the view makes isAttached false, which turns every builder and callback into a
     * no-op.
     */
    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public boolean isAttached() {
        return mView != null;
    }

    /**
     * Any change in the number of actions clears the selection and wipes the view, then the view
     * is rebuilt through onActionsRefresh.
     */
    @Override
    public void onActionsCountChange(List<Action> actions) {
        selectedActionId = null;
        if (!isAttached())
            return;
        mView.clearView();
        // With at least one action, the camera moves to the location of the first action; the
        // selection was cleared just before this check.
        if (actions != null && !actions.isEmpty()) {
            LatLng userLatLng = ActionUtils.getLocation(actions.get(0));
            if (HTTextUtils.isEmpty(selectedActionId))
                mView.moveCamera(userLatLng);
        }
        onActionsRefresh(actions);
    }

    /**
     * The map callback is told about the error even while no view is attached.
     */
    @Override
    public void onErrorOccurred() {
        if (isAttached()) {
            mView.clearView();
            mView.removeBottomView();
        }
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onErrorOccured();
        }
    }

    /**
     * Draws the planned route only when an adapter exists and allows the expected polyline.
     */
    public void onExpectedPolylineUpdate(String actionId, String polylineStr, LatLng customEncodedLatLng) {
        if (!isAttached())
            return;
        if (mDraneTecMapAdapter == null || !mDraneTecMapAdapter.showExpectedPolyline())
            return;
        // The encoded polyline is decoded into points, and an extra point, when given, is appended
        // so the drawn line ends there. For example, updateExpectedPlaceModel passes the expected
        // place.
        List<LatLng> latLngs = HTMapUtils.decode(polylineStr);
        if(customEncodedLatLng != null && latLngs != null)
            latLngs.add(customEncodedLatLng);
        mView.updateExpectedPolyline(actionId, latLngs);
    }

    @Override
    public void onTrailingPolylineUpdate(String actionId, String polylineStr, LatLng customEncodedLatLng) {
        if (!isAttached())
            return;
        if (mDraneTecMapAdapter == null || !mDraneTecMapAdapter.showTrailingPolyline())
            return;
        List<LatLng> latLngs = HTMapUtils.decode(polylineStr);
        if(customEncodedLatLng != null && latLngs != null)
            latLngs.add(customEncodedLatLng);
        mView.updateTrailingPolyline(actionId, latLngs);
    }

    /**
     * Pulls the client's current action list and rebuilds from it; unlike the other entry points
     * this does not check for an attached view first.
     */
    @Override
    public void refreshData() {
        List<Action> actionList = mConsumerClient.getTrackingActionList();
        onActionsRefresh(actionList);
    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        this.mDraneTecMapAdapter = draneTecMapAdapter;
    }

    /**
     * The same callback is also handed to the consumer client, so the client can report to it
     * directly.
     */
    @Override
    public void setMapCallback(MapFragmentCallback mapCallback) {
        this.mMapFragmentCallback = mapCallback;
        mConsumerClient.setMapFragmentCallback(mMapFragmentCallback);
    }

    /**
     * Selecting an action records its id. A running action gets its ETA box and its expected
     * route, which ends at the expected place. A finished one gets its travelled route with no
     * extra point.
     */
    public void updateExpectedPlaceModel(String actionId) {
        if (!isAttached())
            return;
        selectedActionId = actionId;
        Action action = mConsumerClient.getAction(selectedActionId);
        // An id the client does not know leaves the view unchanged but still stays selected.
        if (action != null) {
            if (!action.hasFinished()) {
                createExpectedPlaceModel(action);
                LatLng customLatLng = ActionUtils.getExpectedPlaceLatLng(action);
                onExpectedPolylineUpdate(actionId, action.getExpectedRoute(), customLatLng);
            } else {
                onTrailingPolylineUpdate(actionId, action.getRoute(), null);
            }
        }
    }

}
