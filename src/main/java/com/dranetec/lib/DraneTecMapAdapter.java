/*
 * Supplies default display settings for a tracking map: drawable and color resource IDs for
 * markers, buttons and route lines, booleans that switch features on or off, and hooks that either
 * return an InfoBoxView unchanged or return null instead of a custom view. Only
 * getUserMarkerIconForActionID chooses a result from its arguments; every other method returns a
 * constant or an argument as given. The methods share no state and can be called in any order.
 * Each is public and non-final, so a subclass can replace any single default and inherit the rest.
 */
package com.dranetec.lib;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.dranetec.lib.internal.consumer.view.MapUpdateInterface;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for DraneTec Map View
 */

public class DraneTecMapAdapter {

    private MapUpdateInterface mapUpdateInterface;
    private Context mContext;

    /**
     * Only stores the context; nothing else is set up, so construction has no side effects.
     */
    public DraneTecMapAdapter(Context context) {
        mContext = context;
    }

    public boolean disableDynamicZoom(Context context) {
        return false;
    }

    /**
     * Returns the caller's default status unchanged and ignores the action ID, so by default no
     * action's status is rewritten.
     */
    public String getActionStatusForActionID(String actionId, String defaultStatus) {
        return defaultStatus;
    }

    public @DrawableRes
    int getActionSummaryDestinationMarkerIconForActionID(Context context, String actionId) {
        return R.drawable.destination_summary_marker;
    }

    /**
     * Returns the supplied InfoBoxView as is and never reads the model, so the default info window
     * is whichever view the caller built.
     */
    public View getActionSummaryDestinationMarkerInfoWindowViewForActionID(Context context,
                                                                           InfoBoxView infoBoxView,
                                                                           InfoBoxModel infoBoxModel) {
        return infoBoxView;
    }

    /**
     * Returns null for every action, so no custom destination view is supplied by default; the
     * drawable ID from the icon method is the non-null alternative.
     */
    public View getActionSummaryDestinationMarkerViewForActionID(Context context, String actionId) {
        return null;
    }

    public @DrawableRes
    int getActionSummarySourceMarkerIconForActionID(Context context, String actionId) {
        return R.drawable.source_summary_marker;
    }

    public View getActionSummarySourceMarkerInfoWindowViewForActionID(Context context,
                                                                      InfoBoxView infoBoxView,
                                                                      InfoBoxModel infoBoxModel) {
        return infoBoxView;
    }

    public View getActionSummarySourceMarkerViewForActionID(Context context, String actionId) {
        return null;
    }

    /**
     * Returns a color resource ID, not a color value; it must be resolved through a Context, for
     * example with ContextCompat.getColor, before it is used as a tint.
     */
    public @ColorRes
    int getBoundButtonTintColor() {
        return R.color.colorAccent;
    }

    public View getExpectedPlaceMarkerInfoWindowViewForActionID(Context context,
                                                                InfoBoxView infoBoxView,
                                                                InfoBoxModel infoBoxModel) {
        return infoBoxView;
    }

    public @DrawableRes
    int getExpectedPlaceMarkerIconForActionID(Context context, String actionId) {
        return R.drawable.ic_destination_marker;
    }

    @NonNull
    public View getExpectedPlaceMarkerViewForActionID(Context context, String actionId) {
        return null;
    }

    public View getInfoWindowOfMarker(Marker marker) {
        return null;
    }

    public CameraUpdate getMapFragmentInitialState(Context context) {
        return null;
    }

    /**
     * Define the padding that you would use for the map methods
     * Left,Top,Right,Bottom
     * @param context context
     * @return padding of the map
     */
    public int[] getMapPadding(Context context) {
        // A new array is built on each call, so a caller that changes its entries does not alter
        // later results.
        return new int[]{0, 0, 0, 0};
    }

    public @ColorRes
    int getPulseColor() {
        return R.color.tracking_experience;
    }

    public @DrawableRes
    int getResetBoundsButtonIcon(Context context) {
        return R.drawable.ic_reset_map_bound;
    }

    public @ColorRes
    int getRoutePolylineColor() {
        return R.color.route;
    }

    /**
     * Builds a new fixed-size list on each call; with Dash(10) and Gap(5) the pattern repeats
     * every 15 pixels along the line, 10 drawn and 5 blank.
     */
    public List<PatternItem> getRoutePolylinePattern() {
        //Show dashed line
        return Arrays.asList(new Dash(10), new Gap(5));
    }

    /**
     * Picks a marker icon first by info box type, then by activity. infoBoxType must not be null,
     * since switching on a null enum throws NullPointerException. Example: ACTIVITY with RUN gives
     * the walking icon, while ERROR gives the no-data icon whatever the activity is.
     */
    public @DrawableRes
    int getUserMarkerIconForActionID(Context context, InfoBoxModel.Type infoBoxType, UserActivity.ActivityType userActivity, String actionId) {
        switch (infoBoxType) {
            case ACTIVITY: {
                // A null activity is caught here because the inner switch would otherwise throw;
                // it gets the driving icon, like unlisted activities.
                if (userActivity == null) {
                    return R.drawable.ic_marker_drive;
                }
                switch (userActivity) {
                    case CYCLE:
                        return R.drawable.ic_marker_cycle;
                    case DRIVE:
                        return R.drawable.ic_marker_drive;
                    // RUN has no icon of its own and shares the walking icon with WALK.
                    case RUN:
                        return R.drawable.ic_marker_walk;
                    case WALK:
                        return R.drawable.ic_marker_walk;
                    case STOP:
                        return R.drawable.ic_marker_stop;
                    // Covers any ActivityType constant not listed above, keeping the driving icon
                    // as the general fallback.
                    default:
                        return R.drawable.ic_marker_drive;
                }
            }
            case ERROR: {
                return R.drawable.ic_no_data_received;
            }
            // Any other info box type falls back to the driving icon without looking at the
            // activity.
            default: {
                return R.drawable.ic_marker_drive;
            }
        }
    }

    public View getUserMarkerViewForActionID(Context context, InfoBoxModel.Type infoBoxType,
                                             UserActivity.ActivityType userActivity, String actionId) {
        return null;
    }

    public View getUserPlaceMarkerErrorInfoWindowViewForActionID(Context context,
                                                                 InfoBoxView infoBoxView,
                                                                 InfoBoxModel infoBoxModel) {
        return infoBoxView;
    }

    public View getUserPlaceMarkerInfoWindowViewForActionID(Context context,
                                                            InfoBoxView infoBoxView,
                                                            InfoBoxModel infoBoxModel) {
        return infoBoxView;
    }

    public boolean isRotateUserMarker(Context context, String actionId){
        return true;
    }

    /**
     * Does nothing by default, so info window clicks have no effect unless a subclass overrides
     * this.
     */
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Both location toggles, this one and setMyLocationEnabled, return false regardless of the
     * context.
     */
    public boolean setMyLocationButtonEnabled(Context context) {
        return false;
    }

    public boolean setMyLocationEnabled(Context context) {
        return false;
    }

    /**
     * From here to the end, only showBackButton and showTrafficLayer return false; every other
     * method returns true and ignores any context or action ID passed in.
     */
    public boolean showActionSummary() {
        return true;
    }

    public boolean showActionSummaryDestinationMarkerInfoWindowForActionID(String actionID) {
        return true;
    }

    public boolean showActionSummarySourceMarkerInfoWindowForActionID(String actionID) {
        return true;
    }

    public boolean showBackButton() {
        return false;
    }

    public boolean showCallButtonForActionID(Context context, String actionId) {
        return true;
    }

    public boolean showExpectedPlaceMarkerForActionID(String actionID) {
        return true;
    }

    public boolean showExpectedPlaceMarkerInfoWindowForActionID(String actionID) {
        return true;
    }

    public boolean showExpectedPolyline() {
        return true;
    }

    public boolean showResetBoundButton() {
        return true;
    }

    public boolean showTrafficLayer() {
        return false;
    }

    public boolean showTrailingPolyline() {
        return true;
    }

    public boolean showUserInfo() {
        return true;
    }

    public boolean showUserMarkerForActionId(Context context, String actionID) {
        return true;
    }

    public boolean showUserPlaceMarkerInfoWindowForActionID(String actionID) {
        return true;
    }


}
