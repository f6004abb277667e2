/*
 * Action is a Gson-mapped model of one tracked action (pickup, delivery, trip and so on) carrying
 * its status, timestamps, places, routes, user, health and display hints. Most getters return the
 * stored values as they are, while a few derive values: distances in other units, elapsed
 * durations, readable times and a share message. Status checks compare the status string against
 * the STATUS constants ignoring case, and hasFinished and isTrackable combine those checks with
 * the health data. getArrivalStatus, isArrived and isArriving write the deprecated sub status into
 * arrivalStatus when it is empty, so the first of these calls changes the object. All date
 * formatting uses the device's default locale and time zone.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serializable only succeeds at runtime if every non-null field value is serializable too,
 * including whatever object ends up in metadata.
 */
public class Action implements Serializable {

    /**
     * isCreated, isCanceled and isCompleted match these values ignoring case, and the auto
     * variants count the same as the manual ones.
     */
    public static final String STATUS_CREATED = "created";
    public static final String STATUS_CANCELED = "canceled";
    public static final String STATUS_AUTO_CANCELED = "autocanceled";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_AUTO_COMPLETED = "autocompleted";

    /**
     * Type values for the type field, which this class stores and returns without checking against
     * them.
     */
    public static final String TYPE_PICKUP = "pickup";
    public static final String TYPE_DELIVERY = "delivery";
    public static final String TYPE_TASK = "task";
    public static final String TYPE_TRIP = "trip";
    public static final String TYPE_VISIT = "visit";
    public static final String TYPE_DROPOFF = "dropoff";
    public static final String TYPE_STOPOVER = "stopover";
    public static final String TYPE_MEETUP = "meetup";
    public static final String TYPE_SOS = "sos";

    /**
     * The person is leaving now for the action place
     */
    public static final String ARRIVAL_STATUS_LEAVING_NOW = "leaving_now";
    /**
     * The person is on the way for the action place
     */
    public static final String ARRIVAL_STATUS_USER_ON_THE_WAY = "on_the_way";
    /**
     * The person is arrived near the action place
     */
    public static final String ARRIVAL_STATUS_USER_ARRIVED = "arrived";
    /**
     * The person is arriving near the action place
     */
    public static final String ARRIVAL_STATUS_USER_ARRIVING = "arriving";
    /**
     * The person is moving away its last arrived location
     */
    public static final String ARRIVAL_STATUS_MOVING_AWAY = "moving_away";

    @SerializedName("location")
    DraneTecLocation location;

    @SerializedName("place")
    Place mPlace;

    @SerializedName("activity")
    Activity activity;

    @SerializedName("health")
    Health health;

    /**
     * Nested actions of the same type, which Gson fills recursively from the pending_actions
     * array.
     */
    @SerializedName("pending_actions")
    List<Action> mPendingActions;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("collection_id")
    private String collectionId;

    @SerializedName("type")
    private String type;

    @SerializedName("user")
    private BaseUser user;

    @SerializedName("metadata")
    private Object metadata;

    @SerializedName("id")
    private String id;

    @SerializedName("tracking_url")
    private String trackingURL;

    @SerializedName("completed_annotation")
    private String completedAnnotation;

    /**
     * Primitive flag, so it stays false when the JSON omits it.
     */
    @SerializedName("is_autocomplete_at_expected_place")
    private boolean isAutoCompleteAtExpectedPlace;

    @SerializedName("is_autocomplete_at_creation")
    private boolean isAutoCompleteAtCreation;

    @SerializedName("status")
    private String status;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("expected_at")
    private Date expectedAt;

    @SerializedName("assigned_at")
    @Deprecated
    private Date assignedAT;

    @SerializedName("started_at")
    @Deprecated
    private Date startedAT;

    @SerializedName("completed_at")
    private Date completedAT;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("completed_place")
    private Place completedPlace;

    @SerializedName("expected_place")
    private Place expectedPlace;

    /**
     * Read only through getSubStatus, as the fallback for an empty arrival status.
     */
    @SerializedName("sub_status")
    @Deprecated
    private String subStatus;

    /**
     * Represents the possible values of arrival status.
     * <p>
     * Possible values are
     * {@link Action#ARRIVAL_STATUS_LEAVING_NOW}
     * {@link Action#ARRIVAL_STATUS_USER_ON_THE_WAY}
     * {@link Action#ARRIVAL_STATUS_USER_ARRIVING}
     * {@link Action#ARRIVAL_STATUS_USER_ARRIVED}
     */
    @SerializedName("arrival_status")
    private String arrivalStatus;

    @SerializedName("eta")
    private Date eta;

    @SerializedName("eta_at_creation")
    private Date etaAtCreation;

    /**
     * Null when absent, and getDuration maps that to 0.
     */
    @SerializedName("duration")
    private Float duration;

    /**
     * The km and mile getters treat this as meters, and a null value gives 0 from getDistance but
     * null from the unit getters.
     */
    @SerializedName("distance")
    private Float distance;

    @SerializedName("shortest_distance")
    private Integer shortestDistance;

    @SerializedName("display")
    private ActionDisplay actionDisplay;

    /**
     * Primitive float, so a missing value reads as 0 rather than null, unlike distance.
     */
    @SerializedName("remaining_distance")
    private float remainingDistance;

    @SerializedName("location_time_series")
    private String locationTimeSeries;

    @SerializedName("route")
    private String route;

    @SerializedName("expected_route")
    private String expectedRoute;

    @SerializedName("shortest_route")
    private String shortestRoute;


    @Deprecated
    @SerializedName("initial_eta")
    private Date initialETA;

    @Deprecated
    @SerializedName("ended_at")
    private Date endedAt;

    @SerializedName("started_place")
    private Place startedPlace;

    @Deprecated
    @SerializedName("lookup_id")
    private String lookupId;

    // Getters


    public ActionDisplay getActionDisplay() {
        return actionDisplay;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the arrival status, falling back to the sub status when it is empty.
     * <p>
     * Possible values are
     * {@link Action#ARRIVAL_STATUS_LEAVING_NOW}
     * {@link Action#ARRIVAL_STATUS_USER_ON_THE_WAY}
     * {@link Action#ARRIVAL_STATUS_USER_ARRIVING}
     * {@link Action#ARRIVAL_STATUS_USER_ARRIVED}
     * <p/>
     */
    public String getArrivalStatus() {
        // When the arrival status is empty, the sub status is copied into the field, so later
        // calls and toString see the copied value.
        if(HTTextUtils.isEmpty(arrivalStatus)) {
            arrivalStatus =  getSubStatus();
        }
        return  arrivalStatus;
    }

    @Deprecated
    public Date getAssignedAT() {
        return assignedAT;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public Date getCompletedAT() {
        return completedAT;
    }

    public String getCompletedAnnotation() {
        return completedAnnotation;
    }

    public Place getCompletedPlace() {
        return completedPlace;
    }

    public String getCompletedTimeInReadableString() {
        // Gives text such as "3:05 PM, Jan 7" in an English locale, and null while the action has
        // no completion time; a new formatter is made on each call because SimpleDateFormat is not
        // thread-safe.
        DateFormat simpleDateFormat = new SimpleDateFormat("h:mm a, MMM d");
        if (completedAT != null) {
            return simpleDateFormat.format(this.completedAT);
        }
        return null;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getCreatedTimeInReadableString() {
        if (createdAt == null) return null;
        // Same "h:mm a, MMM d" pattern as the completed time, so the two strings line up.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a, MMM d");
        return simpleDateFormat.format(this.createdAt);
    }

    /**
     * Seconds from creation to completion, or to the current time while the action is still open;
     * for example, created 10:00:00 and completed 10:02:30 gives 150, and integer division drops
     * any leftover milliseconds.
     */
    public long getCurrentDurationInSeconds() {
        if (createdAt == null) return 0;
        if (completedAT != null) {
            return (completedAT.getTime() - createdAt.getTime()) / 1000;
        } else {
            Date currentDate = Calendar.getInstance().getTime();
            return (currentDate.getTime() - createdAt.getTime()) / 1000;
        }
    }

    public Integer getDistance() {
        // intValue truncates, so 1234.9 gives 1234.
        return distance == null ? 0 : distance.intValue();
    }

    public Integer getDistanceInKm() {
        if (distance == null) return null;
        // Whole kilometres, truncated: 2500 becomes 2.5 and then 2.
        return ((int)(distance/1000.0));
    }

    public Integer getDistanceInMiles() {
        if (distance == null) return null;
        // Truncated to whole miles: 5000 gives 5000 × 0.000621371 = 3.106855, and ×10 then ÷10
        // leaves that unchanged, so the result is 3.
        return ((int)((distance * 0.000621371 * 10)/10));
    }

    public String getDistanceUnit() {
        // Null when there is no display block or its unit is empty, so callers must supply their
        // own default unit.
        if (actionDisplay == null) return null;
        if (!HTTextUtils.isEmpty(actionDisplay.getDistanceUnit())) {
            return actionDisplay.getDistanceUnit();
        }
        return null;
    }
    public int getDuration() {
        if (duration == null) {
            return 0;
        }
        // Math.round on a float returns an int that rounds half up, so 12.5 becomes 13.
        return Math.round(duration);
    }

    @Deprecated
    public Date getEndedAt() {
        // Falls back to the completion time when the deprecated ended_at value is missing.
        if (endedAt == null) {
            return completedAT;
        }
        return endedAt;
    }

    public Date getEta() {
        return eta;
    }

    public Date getEtaAtCreation() {
        return etaAtCreation;
    }

    public Date getExpectedAt() {
        return expectedAt;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }

    public String getExpectedRoute() {
        return expectedRoute;
    }

    public Health getHealth() {
        return health;
    }

    public String getId() {
        return id;
    }

    public Date getInitialETA() {
        return initialETA;
    }

    public DraneTecLocation getLocation() {
        return location;
    }

    public String getLocationTimeSeries() {
        return locationTimeSeries;
    }

    @Deprecated
    public String getLookupId() {
        return getUniqueId();
    }

    public Object getMetadata() {
        return metadata;
    }

    public List<Action> getPendingActions() {
        return mPendingActions;
    }

    public Place getPlace() {
        return mPlace;
    }

    public float getRemainingDistance() {
        return remainingDistance;
    }

    public String getRoute() {
        return route;
    }

    /**
     * Builds up to two sentences: with an ETA and a URL, "Will be there by Jan 7, 3:05 PM. See my
     * live location and share yours. <url>"; with only the URL, just the second sentence; with
     * only the ETA, the first sentence with a trailing space; with neither, null.
     */
    public String getShareMessage() {
        StringBuilder message = new StringBuilder("");
        String etaString = getEtaInHourAndMinute();
        String trackingUrlString = getTrackingURL();

        if (etaString != null) {
            message.append("Will be there by ")
                    .append(etaString)
                    .append(". ");
            if (trackingUrlString != null) {
                message.append("See my live location and share yours. ")
                        .append(trackingUrlString);
            }
        } else if (trackingUrlString != null) {
            message.append("See my live location and share yours. ")
                    .append(trackingUrlString);
        } else {
            return null;
        }
        return message.toString();
    }

    public Integer getShortestDistance() {
        return shortestDistance;
    }

    public String getShortestRoute() {
        return shortestRoute;
    }

    public Date getStartedAT() {
        return startedAT;
    }


    public Place getStartedPlace() {
        return startedPlace;
    }

    public String getStatus() {
        return status;
    }

    @Deprecated
    public String getSubStatus() {
        return subStatus;
    }

    public Integer getTotalDurationInMinutes() {
        // Minutes rounded up: 90 seconds gives 1.5 and then 2. The float cast keeps the fraction
        // before ceil, and the result is null until both timestamps exist.
        if (createdAt == null || completedAT == null) {
            return null;
        } else {
            return (int) Math.ceil((float)(completedAT.getTime() - createdAt.getTime())/1000/60);
        }
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public BaseUser getUser() {
        return user;
    }

    public boolean hasFinished() {
        // Auto-completed and auto-canceled actions also count as finished.
        return isCompleted() || isCanceled();
    }

    /**
     * Checks whether the arrival status is {@link Action#ARRIVAL_STATUS_USER_ARRIVED}
     */
    public boolean isArrived() {
        // getArrivalStatus has already applied the sub-status fallback, and the comparison ignores
        // case, so a null status gives false.
        if(HTTextUtils.isEmpty(getArrivalStatus())) {
            arrivalStatus =  getSubStatus();
        }
        return ARRIVAL_STATUS_USER_ARRIVED.equalsIgnoreCase(arrivalStatus);
    }

    /**
     * Checks whether the arrival status is {@link Action#ARRIVAL_STATUS_USER_ARRIVING}
     */
    public boolean isArriving() {
        // Works the same way as isArrived, but matches "arriving".
        if(HTTextUtils.isEmpty(getArrivalStatus())) {
            arrivalStatus =  getSubStatus();
        }
        return ARRIVAL_STATUS_USER_ARRIVING.equalsIgnoreCase(arrivalStatus);
    }

    public boolean isAutoCompleteAtCreation() {
        return isAutoCompleteAtCreation;
    }

    public boolean isAutoCompleteAtExpectedPlace() {
        return isAutoCompleteAtExpectedPlace;
    }

    public boolean isCanceled() {
        // Calling equalsIgnoreCase on the constants makes a null status give false instead of
        // throwing.
        return STATUS_CANCELED.equalsIgnoreCase(status) || STATUS_AUTO_CANCELED.equalsIgnoreCase(status);
    }

    public boolean isCompleted() {
        return STATUS_COMPLETED.equalsIgnoreCase(status) || STATUS_AUTO_COMPLETED.equalsIgnoreCase(status);
    }

    public boolean isConnected() {
        // False when the server sent no health data.
        return health != null && health.isNetworkConnected();
    }

    public boolean isCreated() {
        return STATUS_CREATED.equalsIgnoreCase(status);
    }

    public boolean isTrackable() {
        // Needs health data in every case; a finished action counts as trackable even when
        // offline, while an open one needs both a network connection and an available location.
        return (health != null && (hasFinished() || (health.isNetworkConnected() && health.isLocationAvailable())));
    }

    private String getEtaInHourAndMinute() {
        // Gives the date and time part, such as "Jan 7, 3:05 ", with a trailing space so the
        // marker can be appended straight after it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, h:mm ");
        if (eta == null) return null;

        // The replacements act only on the AM/PM marker. They turn "p.m." into "PM" and leave
        // the month abbreviation as formatted.
        String marker = new SimpleDateFormat("a").format(this.eta).toLowerCase().replace("a", "A").replace("m", "M").replace("p", "P").replace(".", "");
        return simpleDateFormat.format(this.eta) + marker;
    }

    @Override
    public String toString() {
        // Shows arrivalStatus as currently stored, so once an arrival getter has run it shows the
        // copied sub status.
        return "Action{" +
                "location=" + location +
                ", place=" + mPlace +
                ", activity=" + activity +
                ", health=" + health +
                ", mPendingActions=" + mPendingActions +
                ", uniqueId='" + uniqueId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", type='" + type + '\'' +
                ", user=" + user +
                ", metadata=" + metadata +
                ", id='" + id + '\'' +
                ", trackingURL='" + trackingURL + '\'' +
                ", completedAnnotation='" + completedAnnotation + '\'' +
                ", isAutoCompleteAtExpectedPlace=" + isAutoCompleteAtExpectedPlace +
                ", isAutoCompleteAtCreation=" + isAutoCompleteAtCreation +
                ", status='" + status + '\'' +
                ", createdAt=" + createdAt +
                ", expectedAt=" + expectedAt +
                ", updatedAt=" + updatedAt +
                ", completedPlace=" + completedPlace +
                ", expectedPlace=" + expectedPlace +
                ", arrivalStatus='" + arrivalStatus + '\'' +
                ", eta=" + eta +
                ", etaAtCreation=" + etaAtCreation +
                ", duration=" + duration +
                ", distance=" + distance +
                ", shortestDistance=" + shortestDistance +
                ", actionDisplay=" + actionDisplay +
                ", remainingDistance=" + remainingDistance +
                ", locationTimeSeries='" + locationTimeSeries + '\'' +
                ", route='" + route + '\'' +
                ", expectedRoute='" + expectedRoute + '\'' +
                ", shortestRoute='" + shortestRoute + '\'' +
                ", startedPlace=" + startedPlace +
                ", completedAT=" + completedAT +
                '}';
    }
}
