/*
 * Groups the data for one information box: an optional alert title, a list of InfoBoxItemModel
 * entries, a Type category, a LatLng position, an action id and a UserActivity.ActivityType.
 * metaData and the animate flag are filled only by setters after construction. showAlertTitle
 * decides whether the title is shown by applying HTTextUtils.isEmpty to alertTitle.
 */
package com.dranetec.lib.tracking.model;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.util.List;

/**
 * Information Box Model to hold data for widget
 */
public class InfoBoxModel {
    String alertTitle;
    List<InfoBoxItemModel> infoBoxItemModels;
    Type type;
    LatLng latLng;
    /**
     * No constructor takes metaData and toString leaves it out; it stays null until setMetaData is
     * called.
     */
    String metaData;
    String actionId;
    UserActivity.ActivityType activityType;
    /**
     * Defaults to false; only setAnimate changes it, and isAnimate reads it back.
     */
    boolean mAnimate;

    public InfoBoxModel(String alertTitle, List<InfoBoxItemModel> infoBoxItemModels, Type type, LatLng latLng, String actionId, UserActivity.ActivityType activityType) {
        this.alertTitle = alertTitle;
        this.infoBoxItemModels = infoBoxItemModels;
        this.type = type;
        this.latLng = latLng;
        this.actionId = actionId;
        this.activityType = activityType;
    }

    /**
     * Takes the same arguments as the six-argument constructor minus the title, so alertTitle
     * stays null until setAlertTitle is called.
     */
    public InfoBoxModel(List<InfoBoxItemModel> infoBoxItemModels, Type type, LatLng latLng, String actionId, UserActivity.ActivityType activityType) {
        this.infoBoxItemModels = infoBoxItemModels;
        this.type = type;
        this.latLng = latLng;
        this.actionId = actionId;
        this.activityType = activityType;
    }

    public String getActionId() {
        return actionId;
    }

    public UserActivity.ActivityType getActivityType() {
        return activityType;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public List<InfoBoxItemModel> getInfoBoxItemModels() {
        return infoBoxItemModels;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getMetaData() {
        return metaData;
    }

    public Type getType() {
        return type;
    }

    public boolean isAnimate() {
        return mAnimate;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActivityType(UserActivity.ActivityType activityType) {
        this.activityType = activityType;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setAnimate(boolean animate) {
        this.mAnimate = animate;
    }

    public void setInfoBoxItemModels(List<InfoBoxItemModel> infoBoxItemModels) {
        this.infoBoxItemModels = infoBoxItemModels;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns true exactly when HTTextUtils.isEmpty reports alertTitle as not empty, so a box
     * built without a title needs setAlertTitle before this can return true.
     */
    public boolean showAlertTitle() {
        return !HTTextUtils.isEmpty(alertTitle);
    }

    @Override
    public String toString() {
        // mAnimate and metaData are not printed.
        return "InfoBoxModel{" +
                "alertTitle='" + alertTitle + '\'' +
                ", infoBoxItemModels=" + infoBoxItemModels +
                ", type=" + type +
                ", latLng=" + latLng +
                ", actionId='" + actionId + '\'' +
                ", activityType=" + activityType +
                '}';
    }

    /**
     * Categories an info box can carry; UserProfileModel reuses this same enum for its own type
     * field.
     */
    public enum Type {
        ACTIVITY, ERROR, ETA, SOURCE_SUMMARY, DESTINATION_SUMMARY
    }
}
