/*
 * One placeline segment (a stop, a trip or an unknown stretch) deserialized by Gson, plus helpers
 * that turn its fields into display text and classify it. Activity type and unknown reason drive
 * the is* checks, and setUnknownActivityReason keeps them consistent by forcing the type to
 * UNKNOWN. getDistanceAndDuration combines getFormatedDuration with getDistanceInKMS, and the
 * duration getter may fill in the duration field lazily from the start and end times.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.UnknownActivityReason;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Segment implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("place")
    private Place place;

    @SerializedName("started_at")
    private Date startedAt;

    @SerializedName("ended_at")
    private Date endedAt;

    @SerializedName("distance")
    private Float distance;

    @SerializedName("duration")
    private Double duration;

    @SerializedName("step_count")
    private Integer stepCount;

    /**
     * Enum compared by the is* checks below; a null type makes every one of them return false.
     */
    @SerializedName("type")
    private UserActivity.ActivityType mActivityType;

    @SerializedName("route")
    private String mRoute;

    @SerializedName("location_time_series")
    private String mLocationTimeSeries;

    /**
     * Has no JSON key annotation; it is set by the caller through setViewType to pick a list row
     * layout.
     */
    private int viewType;

    @SerializedName("unknown_reason")
    private UnknownActivityReason mUnknownActivityReason;

    public Segment() {
    }

    public Segment(String id, UserActivity.ActivityType type, Place place, Date startedAt, Date endedAt,
                   Float distance, Double duration, Integer stepCount, String route,
                   String locationTimeSeries, UnknownActivityReason unknownActivityReason) {
        this.id = id;
        this.mActivityType = type;
        this.place = place;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.distance = distance;
        this.duration = duration;
        this.stepCount = stepCount;
        this.mRoute = route;
        this.mLocationTimeSeries = locationTimeSeries;
        this.mUnknownActivityReason = unknownActivityReason;
    }

    /**
     * Returns "" for null, otherwise a day such as "Mar 5, 2018" in "MMM d, yyyy", using the
     * default time zone because requiredFormat has none set.
     */
    public String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat android_java_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        android_java_date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat requiredFormat = new SimpleDateFormat("MMM d, yyyy");
        return requiredFormat.format(date);
    }

    /**
     * Returns "" for null, otherwise a clock time in "h:mm a" in the default time zone.
     */
    public String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat android_java_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        android_java_date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat requiredFormat = new SimpleDateFormat("h:mm a");
        return requiredFormat.format(date);
    }

    /**
     * Returns the activity of a {@code Segment}
     */
    public UserActivity.ActivityType getActivityType() {
        return mActivityType;
    }

    /**
     * Returns the distance of a {@code Segment}
     */
    public Float getDistance() {
        return distance;
    }

    /**
     * Duration text always comes first; the distance part, joined by "  |  ", is added only when
     * distance is non-null.
     */
    public String getDistanceAndDuration() {
        String formatDuration = getFormatedDuration();
        if (distance != null) {
            formatDuration += "  |  " + getDistanceInKMS();
        }
        return formatDuration;
    }

    /**
     * Treats distance as metres and needs it non-null; "#.#" keeps at most one decimal, e.g. 1234f
     * gives 1.234 and "1.2 km", and 3000f gives "3 km".
     */
    public String getDistanceInKMS() {
        float distanceInKM = distance / 1000;
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(distanceInKM) + " km";
    }

    /**
     * Returns the duration of a {@code Segment}
     */
    public Double getDuration() {
        return duration;
    }

    /**
     * Returns the ended at  of a {@code Segment}.
     */
    public Date getEndedAt() {
        return endedAt;
    }

    /**
     * Needs duration non-null; a negative value is replaced in the field with the seconds between
     * startedAt and endedAt, so both dates must be set in that case, e.g. 10:00:00 to 10:05:30
     * stores 330.0 and passes 330.
     */
    public String getFormatedDuration() {
        if (duration < 0) {
            duration = (double) (endedAt.getTime() - startedAt.getTime()) / 1000.0d;
        }
        // intValue truncates fractional seconds before formatting.
        return Utils.getFormattedDurationString(duration.intValue());
    }

    /**
     * Returns the id of a {@code Segment}
     */
    public String getId() {
        return id;
    }

    public String getLocationTimeSeries() {
        return mLocationTimeSeries;
    }

    /**
     * Returns the place of a {@code Segment}
     */
    public Place getPlace() {
        return place;
    }

    public String getRoute() {
        return mRoute;
    }

    /**
     * Returns the started at  of a {@code Segment}.
     */
    public Date getStartedAt() {
        return startedAt;
    }

    /**
     * Returns the step count of a {@code Segment}
     */
    public Integer getStepCount() {
        return stepCount;
    }

    public UnknownActivityReason getUnknownActivityReason() {
        return mUnknownActivityReason;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Calling equals on the constant keeps these checks from throwing when the reason is null.
     */
    public boolean isActivityPermissionDenied() {
        return UnknownActivityReason.ACTIVITY_PERMISSION_DENIED.equals(mUnknownActivityReason);
    }

    public boolean isCycle() {
        return UserActivity.ActivityType.CYCLE.equals(mActivityType);
    }

    public boolean isDeviceOff() {
        return UnknownActivityReason.DEVICE_OFF.equals(mUnknownActivityReason);
    }

    public boolean isDrive() {
        return UserActivity.ActivityType.DRIVE.equals(mActivityType);
    }

    public boolean isLocationDisabled() {
        return UnknownActivityReason.LOCATION_DISABLED.equals(mUnknownActivityReason);
    }

    public boolean isLocationPermissionDisabled() {
        return UnknownActivityReason.LOCATION_PERMISSION_DENIED.equals(mUnknownActivityReason);
    }

    public boolean isRun() {
        return UserActivity.ActivityType.RUN.equals(mActivityType);
    }

    public boolean isSDKInActive() {
        return UnknownActivityReason.SDK_INACTIVE.equals(mUnknownActivityReason);
    }

    public boolean isStop() {
        return UserActivity.ActivityType.STOP.equals(mActivityType);
    }

    /**
     * Moving activities only; STOP and UNKNOWN segments are not trips.
     */
    public boolean isTrip() {
        return isWalk() || isDrive() || isCycle() || isRun();
    }

    public boolean isUnknown() {
        return UserActivity.ActivityType.UNKNOWN.equals(mActivityType);
    }

    public boolean isWalk() {
        return UserActivity.ActivityType.WALK.equals(mActivityType);
    }

    public void setActivityType(UserActivity.ActivityType activityType) {
        this.mActivityType = activityType;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocationTimeSeries(String locationTimeSeries) {
        this.mLocationTimeSeries = locationTimeSeries;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public void setRoute(String route) {
        this.mRoute = route;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setStepCount(Integer stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * The type is forced to UNKNOWN first so isUnknown agrees with any reason set here, including
     * a null reason.
     */
    public void setUnknownActivityReason(UnknownActivityReason unknownActivityReason) {
        this.setActivityType(UserActivity.ActivityType.UNKNOWN);
        this.mUnknownActivityReason = unknownActivityReason;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
