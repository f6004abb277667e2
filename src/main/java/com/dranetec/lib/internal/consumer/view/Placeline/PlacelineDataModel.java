/*
 * Gson-mapped placeline response that extends User with the user's actions, an activity summary,
 * the ordered list of Segment entries and the timeline date. Fields are filled only by
 * deserialization; the class exposes read-only getters and a toString that appends the inherited
 * User text.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.User;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;

import java.util.List;

public class PlacelineDataModel extends User {

    @SerializedName("actions")
    private List<Action> mActions;

    @SerializedName("activity_summary")
    private PlacelineActivitySummaryModel mActivitySummaryModel;

    @SerializedName("placeline")
    private List<Segment> segmentList;

    /**
     * Kept as the raw JSON string; no parsing into a Date happens here.
     */
    @SerializedName("timeline_date")
    private String date;

    public List<Action> getActions() {
        return mActions;
    }

    public PlacelineActivitySummaryModel getActivitySummaryModel() {
        return mActivitySummaryModel;
    }

    public String getDate() {
        return date;
    }

    public List<Segment> getSegmentList() {
        return segmentList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlacelineDataModel{");
        sb.append("mActions=").append(mActions);
        sb.append(", mActivitySummaryModel=").append(mActivitySummaryModel);
        sb.append(", segmentList=").append(segmentList);
        sb.append(", date='").append(date).append('\'');
        // Appends the User part last so the subclass fields are shown first.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
