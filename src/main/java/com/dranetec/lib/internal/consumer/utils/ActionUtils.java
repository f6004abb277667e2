/*
 * Static, null-tolerant accessors that pull place names, addresses, coordinates, distance,
 * duration, ETA and warning text out of an Action for display. Place getters prefer the place's
 * address or name, then its display string, then an empty string, and the completed-place address
 * falls back to the expected-place address. The distance, duration and ETA getters feed formatting
 * helpers, and getActionMeteringString joins the duration and distance strings.
 * getFormattedTimeString turns a count of seconds into "days hr min" text and is shared by the
 * duration and ETA paths.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;

/**
 * <p>
 * Utils class for getting certain values from an Action
 * </p>
 */

//TODO Add null checks everywhere

public class ActionUtils {

    /**
     * Log tag used when getActionMeteringString catches an exception.
     */
    private static final String TAG = "ActionUtils";

    @Nullable
    public static LatLng getExpectedPlaceLatLng(Action action) {
        if (action == null)
            return null;
        // Both the expected place and its location must exist; otherwise the result is null.
        if (action.getExpectedPlace() != null && action.getExpectedPlace().getLocation() != null)
            return action.getExpectedPlace().getLocation().getLatLng();
        else
            return null;
    }

    @Nullable
    public static LatLng getStartPlaceLatLng(Action action) {

        if (action == null)
            return null;

        LatLng latLng = null;

        if (action.getStartedPlace() != null && action.getStartedPlace().getLocation() != null)
            latLng = action.getStartedPlace().getLocation().getLatLng();

        // When the started place has no location, the first point of the action's location time
        // series is used instead.
        if (latLng == null)
            latLng = TimeAwarePolylineUtils.getFirstLatLng(action.getLocationTimeSeries());

        return latLng;
    }

    @Nullable
    public static String getExpectedPlaceName(Action action) {
        if (action == null)
            return null;
        // A null action gives null, but an action without a named expected place gives an empty
        // string, so callers can tell the two cases apart.
        if (action.getExpectedPlace() != null && !HTTextUtils.isEmpty(action.getExpectedPlace().getName()))
            return action.getExpectedPlace().getName(); // Coffee Shop
        else
            return "";
    }

    @Nullable
    public static String getExpectedPlaceAddress(Action action) {
        if (action == null)
            return null;
        // A street address wins over the place display string; when both are empty the result is
        // an empty string.
        if (action.getExpectedPlace() != null && !HTTextUtils.isEmpty(action.getExpectedPlace().getAddress()))
            return action.getExpectedPlace().getAddress(); // street address
        else if (action.getExpectedPlace() != null && !HTTextUtils.isEmpty(action.getExpectedPlace().getPlaceDisplayString()))
            return action.getExpectedPlace().getPlaceDisplayString(); // 17m away
        else
            return "";
    }

    @Nullable
    public static String getCompletedPlaceName(Action action) {
        if (action == null)
            return null;
        if (action.getCompletedPlace() != null && !HTTextUtils.isEmpty(action.getCompletedPlace().getName()))
            return action.getCompletedPlace().getName(); // Coffee Shop
        else
            return "";
    }

    @Nullable
    public static String getCompletedPlaceAddress(Action action) {
        if (action == null)
            return null;
        // Without completed-place text this falls back to the expected-place address, so the
        // result can still end as an empty string.
        if (action.getCompletedPlace() != null && !HTTextUtils.isEmpty(action.getCompletedPlace().getAddress()))
            return action.getCompletedPlace().getAddress(); // street address
        else if (action.getCompletedPlace() != null && !HTTextUtils.isEmpty(action.getCompletedPlace().getPlaceDisplayString()))
            return action.getCompletedPlace().getPlaceDisplayString(); // 17m away
        else
            return getExpectedPlaceAddress(action);
    }

    @Nullable
    public static LatLng getCompletedPlaceLatLng(Action action) {
        if (action == null)
            return null;
        if (action.getCompletedPlace() != null && action.getCompletedPlace().getLocation() != null)
            return action.getCompletedPlace().getLocation().getLatLng();
        else
            return null;
    }

    @Nullable
    public static String getCompletedPlaceDisplayText(Action action) {
        // The completed place is used when it exists, otherwise the expected place; null when
        // neither exists.
        if (action == null)
            return null;
        // Return either the given completed place or the expected place
        Place place = (action.getCompletedPlace() != null) ? action.getCompletedPlace() : action.getExpectedPlace();
        if (place != null)
            return place.getDisplayText();
        else
            return null;
    }

    @Nullable
    public static String getStartedPlaceName(Action action) {
        if (action == null)
            return null;
        if (action.getStartedPlace() != null && !HTTextUtils.isEmpty(action.getStartedPlace().getName()))
            return action.getStartedPlace().getName(); // Coffee Shop
        else
            return "";
    }

    @Nullable
    public static String getStartedPlaceAddress(Action action) {
        if (action == null)
            return null;
        if (action.getStartedPlace() != null && !HTTextUtils.isEmpty(action.getStartedPlace().getAddress()))
            return action.getStartedPlace().getAddress(); // street address
        else if (action.getStartedPlace() != null && !HTTextUtils.isEmpty(action.getStartedPlace().getPlaceDisplayString()))
            return action.getStartedPlace().getPlaceDisplayString(); // 17 m away
        else
            return "";
    }

    @Nullable
    public static LatLng getLocation(Action action) {
        if (action == null) return null;
        DraneTecLocation draneTecLocation = action.getLocation();
        // The location must be non-null and must not report itself as a null location before its
        // LatLng is returned.
        if (draneTecLocation != null && !draneTecLocation.isLocationNull())
            return draneTecLocation.getLatLng();
        else
            return null;
    }

    @Nullable
    public static String getActionDistanceString(Action action) {
        if (action == null) return null;
        // The distance chosen depends on the display's unit, and that same unit is passed to the
        // formatter.
        Integer distance = getActionDistance(action);
        // Gives null when there is no action display. The distance is formatted in that display's unit.
        return (distance != null) ? Utils.getFormattedDistanceString(distance, action.getActionDisplay().getDistanceUnit()) : null;
    }

    @Nullable
    public static Integer getActionDistance(Action action) {
        if (action == null)
            return null;
        // No display, or an empty unit, means no distance can be picked.
        if (action.getActionDisplay() == null || HTTextUtils.isEmpty(action.getActionDisplay().getDistanceUnit()))
            return null;
        // Only the units "mi" and "km" are recognised; any other unit gives null, which also makes
        // the distance string null.
        switch (action.getActionDisplay().getDistanceUnit()) {
            case "mi":
                return getActionDistanceInMiles(action);
            case "km":
                return getActionDistanceInKMs(action);
            default:
                return null;
        }
    }

    @Nullable
    public static Integer getActionDistanceInKMs(Action action) {
        if (action == null) return null;
        // Returns the stored kilometre value as is, with no conversion from miles.
        return action.getDistanceInKm() != null ? action.getDistanceInKm() : null;
    }

    @Nullable
    public static Integer getActionDistanceInMiles(Action action) {
        if (action == null) return null;
        return action.getDistanceInMiles() != null ? action.getDistanceInMiles() : null;
    }

    @Nullable
    public static Integer getActionDurationInMinutes(Action action) {
        if (action == null) return null;
        return action.getTotalDurationInMinutes() != null ? action.getTotalDurationInMinutes() : null;
    }

    @Nullable
    public static String getActionDurationString(Action action) {
        if (action == null) return null;
        Integer durationMinutes = getActionDurationInMinutes(action);
        // Minutes are turned into seconds because getFormattedTimeString takes seconds; for
        // example, 90 minutes becomes 5400 seconds, which formats as "1 hr 30 min".
        return (durationMinutes != null) ? getFormattedTimeString(durationMinutes * 60) : null;
    }

    @Nullable
    public static String getActionDisplayStatus(Action action) {
        if (action == null)
            return null;
        if (action.getActionDisplay() == null)
            return null;
        return (action.getActionDisplay() != null) ? action.getActionDisplay().getStatusText() : null;
    }

    @Nullable
    public static String getWarningReason(Action action) {
        return (action == null || action.getUser() == null || action.getUser().getDisplay() == null)
                ? null : action.getUser().getDisplay().getStatusText();
    }

    @Nullable
    public static String getWarningSinceTime(Action action) {
        if (action == null || action.getUser() == null)
            return null;
        if (action.getUser().getDisplay() == null)
            return null;
        String warningSinceTime = action.getUser().getDisplay().getWarningSinceTime();
        // An empty or missing warning time gives null rather than a bare "Offline for " prefix.
        return (HTTextUtils.isEmpty(warningSinceTime)) ? null : "Offline for " + warningSinceTime;
    }

    @Nullable
    public static String getActionMeteringString(Action action) {
        if (action == null)
            return null;
        String findingDurationString = getActionDurationString(action);
        String findingDistanceString = getActionDistanceString(action);
        try {
            // With both parts the result is the duration, a bullet, then the distance; with only a
            // duration it is the duration alone; with neither it is null.
            if (!HTTextUtils.isEmpty(findingDistanceString)) {
                return ((!HTTextUtils.isEmpty(findingDurationString)) ? (findingDurationString + " \u2022 ") : "")
                        + findingDistanceString;
            } else if (!HTTextUtils.isEmpty(findingDurationString)) {
                return (findingDurationString);
            }
        } catch (Exception e) {
            // Any exception while building the string is logged and the method then returns null.
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while getActionMeteringString: " + e);
        }
        return null;
    }

    public static boolean isWarning(Action action) {
        // True only when the user and the user's display both exist and the display flags a
        // warning; any missing link gives false.
        return !(action == null || action.getUser() == null || action.getUser().getDisplay() == null)
                && action.getUser().getDisplay().isWarning();
    }

    public static String getETAString(Action action) {
        if (action == null)
            return null;
        if (action.getEta() != null) {
            // Seconds from now until the ETA, with integer division dropping leftover
            // milliseconds, so an ETA 999 ms away gives 0 and the method returns null.
            long eta = (action.getEta().getTime() - System.currentTimeMillis()) / 1000;
            // A past ETA gives a negative value, which getFormattedTimeString shows as "1 min".
            if (eta != 0L)
                return getFormattedTimeString(eta);
        }
        return null;
    }

    public static String getSpeed(Action action) {
        if (action == null || action.getUser() != null && action.getUser().getDisplay() == null)
            return null;

        // Speed is not provided yet
        return null;
    }

    public static String getFormattedTimeString(long time) {
        // Zero or negative input is shown as "1 min" rather than as an empty or negative time.
        if (time <= 0) {
            return "1 min";
        }

        // The seconds are split into days, hours and minutes by removing each larger unit in turn;
        // for example, 93900 seconds gives 1 day with 7500 left, then 2 hr with 300 left, then 5
        // min, so the result is "1 day 2 hr 5 min".
        int days = (int) (time / (60 * 60 * 24));
        int daysInSeconds = days * 60 * 60 * 24;
        int hours = (int) (time - daysInSeconds) / (60 * 60);
        int hoursInSeconds = hours * 60 * 60;
        int minutes = (int) (time - daysInSeconds - hoursInSeconds) / 60;

        StringBuilder timeEstimate = new StringBuilder();
        if (days > 0) {
            // Only days change between singular and plural; hours and minutes use the same word
            // for any count.
            String daysString = days == 1 ? "day" : "days";
            timeEstimate.append(days).append(" ").append(daysString).append(" ");
        }
        if (hours > 0) {
            String hoursString = hours == 1 ? "hr" : "hr";
            timeEstimate.append(hours).append(" ").append(hoursString).append(" ");
        }
        // A minute part of 0 or 1 still adds "1 min", so the text always ends with minutes; for
        // example, 7200 seconds gives "2 hr 1 min".
        if (minutes > 1) {
            String minutesString = minutes == 1 ? "min" : "min";
            timeEstimate.append(minutes).append(" ").append(minutesString);
        } else {
            String minutesString = "min";
            timeEstimate.append("1 ").append(minutesString);
        }

        return timeEstimate.toString();
    }
}
