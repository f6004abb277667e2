/*
 * Base map fragment for tracking actions. It builds marker models from InfoBoxModel updates, using
 * views or icons from the DraneTecMapAdapter, stores them by action id and marker kind, and pushes
 * them to mMapFragmentView. It also holds a bottom card for profile, summary and caller-supplied
 * items. Most updates first check isViewAttached, which needs the map view, the context and the
 * bottom card, so they do nothing before onCreateView or after detachView or removeBottomItems.
 * The user (hero) marker is moved through a MarkerAnimatorList built with this class as its
 * LocationUpdater. updateLocation and onRotationChanged rewrite the stored hero model and redraw
 * it.
 */
package com.dranetec.lib.tracking.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.tracking.ActionSummaryView;
import com.dranetec.lib.tracking.BottomCardItemView;
import com.dranetec.lib.tracking.BottomCardView;
import com.dranetec.lib.tracking.MarkerAnimatorList;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;
import com.dranetec.lib.tracking.infoBox.ActivityInfoBoxView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.infoBox.ViewFactory;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.BottomCardItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses set presenter. detachView and refreshViews call it without a null check, so it must
 * be set before either runs.
 */
public abstract class BaseTrackingView<P extends BaseTrackingPresenter> extends BaseView implements LocationUpdater {
    private final static String TAG = BaseTrackingView.class.getSimpleName();
    private ActionSummaryView actionSummaryView;
    /**
     * Copy of the last expected route handed to updateExpectedPolyline. It is created in onCreate
     * and set to null in detachView.
     */
    private List<LatLng> mExpectedLatLngs;

    /**
     * Copy of the last trailing route, drawn by updateTrailingPolyline. It has the same lifetime
     * as mExpectedLatLngs.
     */
    private List<LatLng> mTrailingLatLngs;
    /**
     * Holds one animator per action id, created in onCreate with this view as the callback target.
     */
    private MarkerAnimatorList markerAnimatorList;
    protected P presenter;
    /**
     * One entry per (action id, marker kind) pair. Each action can hold HERO/HERO_INFO,
     * EXPECTED/EXPECTED_INFO and SOURCE/SOURCE_INFO. A second put for the same pair replaces the
     * first model.
     */
    protected HashMap<KeyPair, MarkerModel> mMarkerModelHashMap = new HashMap<>();
    /**
     * Bottom card content kept across the view lifecycle. Both lists are replaced with fresh
     * copies on every add and set to null in detachView.
     */
    private List<BottomCardItemModel> mBottomCardItemModels = new ArrayList<>();
    private List<BottomCardItemView> mBottomCardItemViews = new ArrayList<>();
    protected BottomCardView mBottomCardView;

    public BaseTrackingView() {
    }

    /**
     * Attaches the new card, then passes the stored lists back through the two adders. Those
     * adders copy the lists again and push them onto the card once isViewAttached holds.
     */
    private void initializeView() {
        addBottomView(mBottomCardView);

        if (mBottomCardItemModels != null) addBottomModelItems(mBottomCardItemModels);
        if (mBottomCardItemViews != null) addBottomViewItems(mBottomCardItemViews);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs this as a LocationUpdater, so it is built here rather than at field
        // initialisation.
        markerAnimatorList = new MarkerAnimatorList(this);
        mTrailingLatLngs = new ArrayList<>();
        mExpectedLatLngs = new ArrayList<>();
        // The bottom card lists are made with the fragment, not here, so that items a caller gives
        // before the fragment is created are kept for initializeView.
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        // The presenter may exist before the fragment has a view. It is handed the adapter and
        // callback here as well as in setMapAdapter and setMapCallback, so it gets them whichever
        // comes first.
        if (presenter != null) {
            presenter.setMapAdapter(mDraneTecMapAdapter);
            presenter.setMapCallback(mMapFragmentCallback);
        }
        // Creating the card is what makes isViewAttached able to return true, so every
        // attach-guarded method stays inert until this line.
        mBottomCardView = new BottomCardView(getContext());
        mBottomCardView.setMapFragmentCallback(mMapFragmentCallback);
        mBottomCardView.setDraneTecMapAdapter(mDraneTecMapAdapter);
        // Must run after the card has its adapter and callback, because the replayed items are
        // pushed onto this card.
        initializeView();
        return mView;
    }

    /**
     * Replaces, rather than appends to, the stored models. The card then gets the whole list
     * through refreshBottomData.
     */
    public void addBottomModelItems(List<BottomCardItemModel> bottomCardItemModels) {
        mBottomCardItemModels = new ArrayList<>();
        mBottomCardItemModels.addAll(bottomCardItemModels);
        // The list is stored before the attach check, as in addBottomViewItems, so models passed
        // early are replayed by initializeView.
        if (!isViewAttached()) return;

        if (mBottomCardView != null) mBottomCardView.refreshBottomData(mBottomCardItemModels);
    }

    /**
     * Each view is added to the card one by one. A later call replaces the stored list but does
     * not remove views already added to the card.
     */
    public void addBottomViewItems(List<BottomCardItemView> bottomCardItemViewList) {
        mBottomCardItemViews = new ArrayList<>();
        mBottomCardItemViews.addAll(bottomCardItemViewList);
        if (!isViewAttached()) return;
        if (mBottomCardView != null) {
            for (BottomCardItemView bottomCardItemView : bottomCardItemViewList) {
                mBottomCardView.addBottomItemView(bottomCardItemView);
            }
        }
    }

    /**
     * Builds or refreshes the hero marker for one action and, if the adapter allows, its info
     * window. The position is handed to the animator last, after the new model is stored, so an
     * updateLocation callback finds it under the HERO key.
     */
    public void updateUserPlaceModel(InfoBoxModel infoBoxModel, boolean showInfoBox) {
        if (!isViewAttached()) return;
        String actionID = infoBoxModel.getActionId();
        KeyPair key = new KeyPair(actionID, MarkerModel.Type.HERO);
        // The adapter can turn off the user marker per action. In that case nothing is stored,
        // animated or removed.
        if (!mDraneTecMapAdapter.showUserMarkerForActionId(
                mContext, actionID)) return;

        // Only a DRIVE activity is animated between positions. Any other type, including null, is
        // not.
        boolean isAnimate = UserActivity.ActivityType.DRIVE.equals(infoBoxModel.getActivityType());
        // Anchor fractions of the marker's width and height. 0.5/0.5 centres the marker on the
        // point.
        float[] anchors = new float[]{0.5f, 0.5f};


        View view = mDraneTecMapAdapter
                .getUserMarkerViewForActionID(mContext, infoBoxModel.getType(),
                        infoBoxModel.getActivityType(), actionID);
        // A custom view wins. The icon resource is fetched only when the adapter returns no view,
        // and 0 marks "no icon" otherwise.
        int iconRes = (view != null)
                ? 0 : mDraneTecMapAdapter.getUserMarkerIconForActionID(mContext, infoBoxModel.getType(), infoBoxModel
                .getActivityType(), infoBoxModel.getActionId());

        MarkerModel markerCarModel = mMarkerModelHashMap.get(key);
        // An animator is added the first time this action appears, or when its animator is gone
        // though a model is still stored.
        if (markerCarModel == null || !markerAnimatorList.isAnimatorExist(actionID)) {
            markerAnimatorList.addAnimator(actionID);
        }

        // A new model replaces the old one on every call, so rotation or other state set on the
        // previous HERO model is not carried over.
        MarkerModel infoModelMarkerModel = new MarkerModel(infoBoxModel.getLatLng(), anchors, view, iconRes,
                actionID, MarkerModel.Type.HERO, "");
        infoModelMarkerModel.setAnimate(infoBoxModel.isAnimate());
        // z-index 5 is above the other marker models built in this class, since none of them sets
        // a z-index.
        infoModelMarkerModel.setZIndex(5);
        // The hero model is only stored here. In this class it reaches the map through
        // updateLocation or onRotationChanged.
        mMarkerModelHashMap.put(key, infoModelMarkerModel);

        if (mDraneTecMapAdapter.showUserPlaceMarkerInfoWindowForActionID(actionID)) {
            key = new KeyPair(actionID, MarkerModel.Type.HERO_INFO);
            InfoBoxView infoBoxView = null;
            MarkerModel infoWindowMarkerModel = mMarkerModelHashMap.get(key);

            // The existing InfoBoxView is reused only when its type matches the incoming model.
            // For example, a stored view of type ERROR with a non-error update is dropped, and a
            // new view is built.
            if (showInfoBox) {
                if (infoWindowMarkerModel != null) {
                    infoBoxView = (infoWindowMarkerModel.getView() != null && infoWindowMarkerModel.getView() instanceof InfoBoxView) ? (InfoBoxView) infoWindowMarkerModel.getView() : null;
                    if (infoBoxView != null && !infoBoxModel.getType().equals(infoBoxView.getType())) {
                        infoBoxView = null;
                    }
                }

                infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);

                // ERROR updates ask the adapter for the error layout. Every other type asks for
                // the normal layout, and each is given the current box view to change or replace.
                if (infoBoxModel.getType() == InfoBoxModel.Type.ERROR) {
                    view = mDraneTecMapAdapter.getUserPlaceMarkerErrorInfoWindowViewForActionID(
                            mContext, (InfoBoxView) infoWindowMarkerModel.getView(), infoBoxModel);
                } else {
                    view = mDraneTecMapAdapter.getUserPlaceMarkerInfoWindowViewForActionID(
                            mContext, (InfoBoxView) infoWindowMarkerModel.getView(), infoBoxModel);
                }
                // A null from the adapter keeps the InfoBoxView built by
                // createOrUpdateMarkerInfoWindowModel.
                if (view != null) {
                    infoWindowMarkerModel.setView(view);
                }
                // HERO_INFO is not pushed to the map here. getInfoWindowModel returns it when the
                // map asks about a HERO key.
                mMarkerModelHashMap.put(key, infoWindowMarkerModel);
            } else {
                // With showInfoBox false, any stored info window is taken off the map and out of
                // the store. A missing one is simply skipped.
                if (infoWindowMarkerModel != null) {
                    mMapFragmentView.removeMarker(infoWindowMarkerModel);
                }
                mMarkerModelHashMap.remove(key);
            }
        }
        markerAnimatorList.interpolateLatLng(actionID, infoBoxModel.getLatLng(), isAnimate);
    }

    /**
     * Places the expected-place marker, then, if the adapter allows, an info window keyed
     * EXPECTED_INFO. Both are stored and drawn at once.
     */
    public void updateExpectedPlaceModel(InfoBoxModel infoBoxModel) {
        if (!isViewAttached()) return;
        String actionID = infoBoxModel.getActionId();
        KeyPair key = new KeyPair(actionID, MarkerModel.Type.EXPECTED);
        // Returning here leaves any marker already stored under EXPECTED untouched.
        if (!mDraneTecMapAdapter.showExpectedPlaceMarkerForActionID(actionID))
            return;

        float[] anchors = new float[]{0.5f, 0.5f};
        View view = mDraneTecMapAdapter.getExpectedPlaceMarkerViewForActionID(mContext, actionID);
        int iconRes = (view != null)
                ? 0 : mDraneTecMapAdapter.getExpectedPlaceMarkerIconForActionID(mContext, actionID);

        MarkerModel newMarkerModel = new MarkerModel(infoBoxModel.getLatLng(), anchors, view,
                iconRes, actionID, MarkerModel.Type.EXPECTED, "");
        mMarkerModelHashMap.put(key, newMarkerModel);

        // The marker is drawn even when its info window is turned off below.
        mMapFragmentView.addOrUpdateMarker(newMarkerModel);

        if (!mDraneTecMapAdapter.showExpectedPlaceMarkerInfoWindowForActionID(actionID))
            return;

        key = new KeyPair(actionID, MarkerModel.Type.EXPECTED_INFO);
        InfoBoxView infoBoxView = null;
        MarkerModel infoWindowMarkerModel = mMarkerModelHashMap.get(key);

        // Both branches call the same builder. The only difference is whether a same-type
        // InfoBoxView from the earlier model is passed in to be refreshed instead of rebuilt.
        if (infoWindowMarkerModel == null) {
            infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);
        } else {
            infoBoxView = (infoWindowMarkerModel.getView() != null && infoWindowMarkerModel.getView() instanceof InfoBoxView) ? (InfoBoxView) infoWindowMarkerModel.getView() : null;
            if (infoBoxView != null && !infoBoxModel.getType().equals(infoBoxView.getType())) {
                infoBoxView = null;
            }
            infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);
        }
        view = mDraneTecMapAdapter.getExpectedPlaceMarkerInfoWindowViewForActionID(
                mContext, (InfoBoxView) infoWindowMarkerModel.getView(), infoBoxModel);
        if (view != null) {
            infoWindowMarkerModel.setView(view);
        }
        mMarkerModelHashMap.put(key, infoWindowMarkerModel);
        mMapFragmentView.addOrUpdateMarker(infoWindowMarkerModel);
    }

    /**
     * Same flow as updateExpectedPlaceModel, but under SOURCE/SOURCE_INFO keys. No adapter flag
     * can skip the marker itself, only its info window.
     */
    public void updateSourceSummaryPlaceModel(InfoBoxModel infoBoxModel) {
        if (!isViewAttached()) return;
        String actionID = infoBoxModel.getActionId();
        KeyPair key = new KeyPair(actionID, MarkerModel.Type.SOURCE);

        float[] anchors = new float[]{0.5f, 0.5f};

        View view = mDraneTecMapAdapter.getActionSummarySourceMarkerViewForActionID(mContext, actionID);
        int iconRes = (view != null)
                ? 0 : mDraneTecMapAdapter.getActionSummarySourceMarkerIconForActionID(mContext, actionID);

        MarkerModel markerModel = new MarkerModel(infoBoxModel.getLatLng(), anchors, view,
                iconRes, actionID, MarkerModel.Type.SOURCE, "");
        mMarkerModelHashMap.put(key, markerModel);
        mMapFragmentView.addOrUpdateMarker(markerModel);

        if (!mDraneTecMapAdapter.showActionSummarySourceMarkerInfoWindowForActionID(actionID))
            return;

        key = new KeyPair(actionID, MarkerModel.Type.SOURCE_INFO);

        InfoBoxView infoBoxView = null;
        MarkerModel infoWindowMarkerModel = mMarkerModelHashMap.get(key);

        if (infoWindowMarkerModel == null) {
            infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);
        } else {
            infoBoxView = (infoWindowMarkerModel.getView() != null && infoWindowMarkerModel.getView() instanceof InfoBoxView) ? (InfoBoxView) infoWindowMarkerModel.getView() : null;
            if (infoBoxView != null && !infoBoxModel.getType().equals(infoBoxView.getType())) {
                infoBoxView = null;
            }
            infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);
        }
        view = mDraneTecMapAdapter.getActionSummarySourceMarkerInfoWindowViewForActionID(
                mContext, (InfoBoxView) infoWindowMarkerModel.getView(), infoBoxModel);
        if (view != null) {
            infoWindowMarkerModel.setView(view);
        }
        mMarkerModelHashMap.put(key, infoWindowMarkerModel);
        mMapFragmentView.addOrUpdateMarker(infoWindowMarkerModel);
    }

    /**
     * Uses the EXPECTED and EXPECTED_INFO keys. It shares them with updateExpectedPlaceModel, so
     * the two replace each other's markers for the same action, and both remove methods for these
     * kinds clear the same pair.
     */
    public void updateDestinationSummaryPlaceModel(InfoBoxModel infoBoxModel) {
        if (!isViewAttached()) return;
        String actionID = infoBoxModel.getActionId();
        KeyPair key = new KeyPair(actionID, MarkerModel.Type.EXPECTED);

        float[] anchors = new float[]{0.5f, 0.5f};

        View view = mDraneTecMapAdapter.getActionSummaryDestinationMarkerViewForActionID(mContext, actionID);
        int iconRes = (view != null)
                ? 0 : mDraneTecMapAdapter.getActionSummaryDestinationMarkerIconForActionID(mContext, actionID);

        MarkerModel markerModel = new MarkerModel(infoBoxModel.getLatLng(), anchors, view,
                iconRes, actionID, MarkerModel.Type.EXPECTED, "");
        mMarkerModelHashMap.put(key, markerModel);
        mMapFragmentView.addOrUpdateMarker(markerModel);

        if (!mDraneTecMapAdapter.showActionSummaryDestinationMarkerInfoWindowForActionID(actionID))
            return;

        key = new KeyPair(actionID, MarkerModel.Type.EXPECTED_INFO);

        InfoBoxView infoBoxView = null;
        MarkerModel infoWindowMarkerModel = mMarkerModelHashMap.get(key);

        if (infoWindowMarkerModel == null) {
            infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);
        } else {
            infoBoxView = (infoWindowMarkerModel.getView() != null && infoWindowMarkerModel.getView() instanceof InfoBoxView) ? (InfoBoxView) infoWindowMarkerModel.getView() : null;
            if (infoBoxView != null && !infoBoxModel.getType().equals(infoBoxView.getType())) {
                infoBoxView = null;
            }
            infoWindowMarkerModel = createOrUpdateMarkerInfoWindowModel(infoBoxModel, infoBoxView, key.getType(), mDraneTecMapAdapter);
        }

        view = mDraneTecMapAdapter.getActionSummaryDestinationMarkerInfoWindowViewForActionID(
                mContext, (InfoBoxView) infoWindowMarkerModel.getView(), infoBoxModel);
        if (view != null) {
            infoWindowMarkerModel.setView(view);
        }
        mMarkerModelHashMap.put(key, infoWindowMarkerModel);
        mMapFragmentView.addOrUpdateMarker(infoWindowMarkerModel);
    }

    /**
     * Always returns a new MarkerModel, which the caller stores in place of the old one. Only the
     * InfoBoxView is reused, and its content is refreshed from infoBoxModel.
     */
    protected MarkerModel createOrUpdateMarkerInfoWindowModel(InfoBoxModel infoBoxModel, InfoBoxView infoBoxView,
                                                              MarkerModel.Type markerModelType, DraneTecMapAdapter draneTecMapAdapter) {
        if (infoBoxView == null) {
            // ViewFactory picks the box layout from the model and adapter. The cast assumes it
            // returns an InfoBoxView.
            infoBoxView = (InfoBoxView) ViewFactory.createInfoBoxView(mContext, infoBoxModel, draneTecMapAdapter);
        } else {
            infoBoxView.refreshData(infoBoxModel);
        }
        // Anchor 1/1 puts the bottom-right corner of the box on the point, so the box sits up and
        // to the left of the marker it describes.
        float[] anchors = new float[]{1, 1};
        // Icon 0 because the box view is the marker's only visual.
        MarkerModel infoWindowMarkerModel = new MarkerModel(infoBoxModel.getLatLng(), anchors, infoBoxView,
                0, infoBoxModel.getActionId(), markerModelType, "");
        return infoWindowMarkerModel;
    }

    /**
     * LocationUpdater callback. It moves a stored marker to the new point and redraws it, and does
     * nothing for an action with no stored model.
     */
    @Override
    public void updateLocation(String actionId, LatLng latLng) {
        if (!isViewAttached()) return;
        // The list holds only HERO, so the loop body runs exactly once per call.
        List<MarkerModel.Type> markerModelTypeList = new ArrayList<>();
        markerModelTypeList.add(MarkerModel.Type.HERO);
        for (MarkerModel.Type markerModelType : markerModelTypeList) {
            KeyPair key = new KeyPair(actionId, markerModelType);
            MarkerModel markerModel = mMarkerModelHashMap.get(key);
            if (markerModel != null) {
                markerModel.setLatLng(latLng);
                mMapFragmentView.addOrUpdateMarker(markerModel);
            }
        }
    }

    public void removeSourceSummaryMarker(String actionId) {
        removeMarker(MarkerModel.Type.SOURCE, MarkerModel.Type.SOURCE_INFO, actionId);
    }

    public void removeDestinationSummaryMarker(String actionId) {
        removeMarker(MarkerModel.Type.EXPECTED, MarkerModel.Type.EXPECTED_INFO, actionId);
    }


    /**
     * Returns early only when the view is detached and the adapter hides the action summary. In
     * every other case it clears the card's profile data, if a card exists.
     */
    public void removeUserProfile() {
        if (!isViewAttached() && !mDraneTecMapAdapter.showActionSummary()) return;
        if (mBottomCardView != null) {
            mBottomCardView.refreshProfileData(null);
        }
    }

    public void updateUserProfileView(List<UserProfileModel> userProfileModelList) {
        if (!isViewAttached()) return;
        if (mBottomCardView != null) {
            mBottomCardView.refreshProfileData(userProfileModelList);
        }
    }

    /**
     * The summary view is built from the first model seen and added once. Later calls do not pass
     * their model to it, and only clear the card's profile data.
     */
    public void updateActionSummary(ActionSummaryModel actionSummaryModel) {
        if (!isViewAttached()) return;

        if (actionSummaryView == null) {
            actionSummaryView = (ActionSummaryView) ViewFactory.createActionSummaryView(mContext, actionSummaryModel, mDraneTecMapAdapter);
            addBottomView(actionSummaryView);
        }
        if (mBottomCardView != null) {
            mBottomCardView.refreshProfileData(null);
        }
    }

    /**
     * Keeps a copy of the route, or an empty list for null. The map is given the argument itself.
     */
    public void updateExpectedPolyline(String actionId, List<LatLng> polylineLatLngs) {
        mExpectedLatLngs.clear();
        if (polylineLatLngs != null)
            mExpectedLatLngs.addAll(polylineLatLngs);
        mMapFragmentView.addExpectedRoutePolyline(polylineLatLngs);
    }

    /**
     * Removes a marker and its info window for one action from both the map and the store. A kind
     * with no stored model is skipped, so repeated calls are harmless.
     */
    public void removeMarker(MarkerModel.Type type, MarkerModel.Type markerInfoType, String actionId) {
        if (!isViewAttached()) return;
        List<MarkerModel.Type> markerTypes = new ArrayList<>();
        markerTypes.add(type);
        markerTypes.add(markerInfoType);

        for (MarkerModel.Type markerType : markerTypes) {
            KeyPair key = new KeyPair(actionId, markerType);
            MarkerModel markerModel = mMarkerModelHashMap.get(key);
            if (markerModel != null) {
                mMapFragmentView.removeMarker(markerModel);
                mMarkerModelHashMap.remove(key);
            }
        }
    }

    /**
     * Does not remove the action's animator from markerAnimatorList.
     */
    public void removeHeroMarker(String actionId) {
        if (!isViewAttached()) return;
        List<MarkerModel.Type> markerTypes = new ArrayList<>();
        markerTypes.add(MarkerModel.Type.HERO);
        markerTypes.add(MarkerModel.Type.HERO_INFO);

        for (MarkerModel.Type markerType : markerTypes) {
            KeyPair key = new KeyPair(actionId, markerType);
            MarkerModel markerModel = mMarkerModelHashMap.get(key);
            if (markerModel != null) {
                mMapFragmentView.removeMarker(markerModel);
                mMarkerModelHashMap.remove(key);
            }
        }
    }

    public void removeExpectedMarker(String actionId) {
        removeMarker(MarkerModel.Type.EXPECTED, MarkerModel.Type.EXPECTED_INFO, actionId);
    }

    /**
     * Clears before copying, so a null polyline draws the trail as empty rather than keeping the
     * old one.
     */
    public void updateTrailingPolyline(String actionId, List<LatLng> polyline) {
        mTrailingLatLngs.clear();
        if (polyline != null)
            mTrailingLatLngs.addAll(polyline);
        mMapFragmentView.addRoutePolyline(mTrailingLatLngs, false);
    }

    @Override
    public boolean isViewAttached() {
        return (mMapFragmentView != null && mContext != null && mBottomCardView != null);
    }

    public void bindMapBound() {
        if (!isViewAttached()) return;
        mMapFragmentView.bindMapBound();

    }

    @Override
    public void detachView() {
        // After this, isViewAttached is false because mMapFragmentView is null. The stored marker
        // models are kept.
        super.detachView();
        presenter.detach();

        mMapFragmentView = null;

        mTrailingLatLngs = null;
        mExpectedLatLngs = null;
        mBottomCardItemModels = null;
        mBottomCardItemViews = null;
    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter mapAdapter) {
        super.setMapAdapter(mapAdapter);
        if (presenter != null) {
            presenter.setMapAdapter(mapAdapter);
        }
    }

    @Override
    public void setMapCallback(MapFragmentCallback mapCallback) {
        super.setMapCallback(mapCallback);
        if (presenter != null) {
            presenter.setMapCallback(mapCallback);
        }
    }

    /**
     * A tap on the hero marker is redirected to its HERO_INFO entry. Any other key is looked up as
     * given, and a key with no stored model or no view is ignored.
     */
    @Override
    public void onMarkerInfoWindowClick(KeyPair key) {
        if (MarkerModel.Type.HERO.equals(key.getType())) {
            key = new KeyPair(key.getId(), MarkerModel.Type.HERO_INFO);
        }
        MarkerModel markerModel = mMarkerModelHashMap.get(key);
        if (markerModel == null) return;

        View view = markerModel.getView();
        if (view == null) return;

        // ActivityInfoBoxView is checked first, so that type gets its own toggleExpandCollapse.
        if (view instanceof ActivityInfoBoxView) {
            ((ActivityInfoBoxView) view).toggleExpandCollapse();
        } else if (view instanceof InfoBoxView) {
            ((InfoBoxView) view).toggleExpandCollapse();
        }
        // The resized view must be measured again before it is drawn.
        view.requestLayout();
        markerModel.setView(view);

        mMarkerModelHashMap.put(key, markerModel);

        // Only expected and source info windows are redrawn here. The hero info window is read
        // back through getInfoWindowModel.
        if (MarkerModel.Type.EXPECTED_INFO.equals(key.getType()) || MarkerModel.Type.SOURCE_INFO.equals(key.getType())) {
            mMapFragmentView.addOrUpdateMarker(markerModel);
        }
    }

    /**
     * Sets the heading on the stored hero model and redraws it. It does nothing if the action has
     * no hero marker.
     */
    @Override
    public void onRotationChanged(String actionId, float orientation) {
        if (!isViewAttached()) return;

        KeyPair key = new KeyPair(actionId, MarkerModel.Type.HERO);
        MarkerModel markerModel = mMarkerModelHashMap.get(key);
        if (markerModel != null) {
            markerModel.setRotation(orientation);
            mMarkerModelHashMap.put(key, markerModel);
            mMapFragmentView.addOrUpdateMarker(markerModel);
        }
    }

    @Override
    public void refreshViews() {
        presenter.refreshData();
    }

    /**
     * Only a HERO key gets an answer: its HERO_INFO model, which may be null. Every other kind, or
     * a detached view, gives null.
     */
    @Override
    public MarkerModel getInfoWindowModel(KeyPair key) {
        if (!isViewAttached()) return null;
        if (MarkerModel.Type.HERO.equals(key.getType())) {
            key = new KeyPair(key.getId(), MarkerModel.Type.HERO_INFO);
            MarkerModel infoWindowMarkerModel = mMarkerModelHashMap.get(key);
            return infoWindowMarkerModel;
        }
        return null;
    }

    @Override
    public void moveCamera(LatLng latLng) {
        if (isViewAttached()) {
            mMapFragmentView.moveCamera(latLng);
        }
    }

    /**
     * Takes the card out of its parent, empties it and drops it. isViewAttached then stays false
     * until onCreateView runs again.
     */
    @Override
    public void removeBottomItems() {
        if (mBottomCardView != null) {
            if (mBottomCardView.getParent() != null) {
                ((ViewGroup) (mBottomCardView.getParent())).removeView(mBottomCardView);
            }
            mBottomCardView.removeAllViews();
        }
        // The lists are cleared, not replaced, so items passed earlier are not replayed if a new
        // card is created later.
        mBottomCardItemModels.clear();
        mBottomCardItemViews.clear();
        mBottomCardView = null;
    }
}
