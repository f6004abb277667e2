/*
 * Holds profile fields: a name, an image string, a status, action text, an action id and extra
 * detail, plus an InfoBoxModel.Type and a UserActivity.ActivityType. Three constructors set
 * growing subsets of these fields, and the rest stay null until their setters run. extraDetail is
 * set only through setExtraDetail.
 */
package com.dranetec.lib.tracking.model;

import com.dranetec.lib.internal.transmitter.models.UserActivity;

public class UserProfileModel {

    String name;
    String image;
    String status;
    String actionText;
    String actionId;
    String extraDetail;
    /**
     * Reuses InfoBoxModel.Type instead of an enum of its own, so the same categories apply here as
     * in InfoBoxModel.
     */
    InfoBoxModel.Type type;
    UserActivity.ActivityType activityType;

    /**
     * Sets only name and image; status, the action fields and both types stay null.
     */
    public UserProfileModel(String name, String image) {
        this.name = name;
        this.image = image;
    }

    /**
     * Adds status and actionId, but not actionText or either type.
     */
    public UserProfileModel(String name, String image, String status, String actionId) {
        this.name = name;
        this.image = image;
        this.status = status;
        this.actionId = actionId;
    }

    /**
     * Sets every field except extraDetail; actionId comes last here but fourth in the
     * four-argument constructor, so callers must watch the argument order.
     */
    public UserProfileModel(String name, String image, String status, String actionText, InfoBoxModel.Type type, UserActivity.ActivityType activityType, String actionId) {
        this.name = name;
        this.image = image;
        this.status = status;
        this.actionText = actionText;
        this.type = type;
        this.activityType = activityType;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionText() {
        return actionText;
    }

    public UserActivity.ActivityType getActivityType() {
        return activityType;
    }

    public String getExtraDetail() {
        return extraDetail;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public InfoBoxModel.Type getType() {
        return type;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActivityType(UserActivity.ActivityType activityType) {
        this.activityType = activityType;
    }

    public void setExtraDetail(String extraDetail) {
        this.extraDetail = extraDetail;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(InfoBoxModel.Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // extraDetail is left out of the string form.
        return "UserProfileModel{" +
                "name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", status='" + status + '\'' +
                ", actionText='" + actionText + '\'' +
                ", type=" + type +
                ", activityType=" + activityType +
                ", actionId='" + actionId + '\'' +
                '}';
    }
}
