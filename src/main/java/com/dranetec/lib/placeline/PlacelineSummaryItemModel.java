/*
 * Holds one summary row for display: a drawable resource id for the icon, an activity name and a
 * metadata string. They are set through the constructor and read through getters, and toString
 * prints all three. It implements Serializable, so instances can be written out by Java
 * serialization.
 */
package com.dranetec.lib.placeline;

import java.io.Serializable;

/**
 * this class defines the model of a single entity in placeline summary
 */

public class PlacelineSummaryItemModel implements Serializable {

    /**
     * A value of 0 makes PlacelineSummaryAdapter clear the row's image instead of loading a
     * resource.
     */
    int activityIcon;
    String activityName;
    String activityMetaData;

    public PlacelineSummaryItemModel() {
    }

    public PlacelineSummaryItemModel(int activityIcon, String activityName, String activityMetaData) {
        this.activityIcon = activityIcon;
        this.activityName = activityName;
        this.activityMetaData = activityMetaData;
    }

    public int getActivityIcon() {
        return activityIcon;
    }

    public String getActivityMetaData() {
        return activityMetaData;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public String toString() {
        return "PlacelineSummaryItemModel{" +
                "activityIcon=" + activityIcon +
                ", activityName='" + activityName + '\'' +
                ", activityMetaData='" + activityMetaData + '\'' +
                '}';
    }
}
