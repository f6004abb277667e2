/*
 * Checks the placeline and day summary screens against events uploaded straight to the tracking
 * server, and once against events the library collected itself. uploadDay sets the driver field
 * and builds each segment through segment and event, so it must run before either helper. The
 * tests then open the example with a use case extra and read back the visible texts and the map's
 * polylines. Checks wait on the screen because it fills in only after the server calls return.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.dranetec.lib.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The placeline (use case 3) and the day summary card (use case 4) through the example, over a
 * day of events the driver's device uploaded: a walk, a stop, an hour with no data and a drive
 * (and a drive the day before).
 */
@Config(qualifiers = "h2000dp")
public class PlacelineTest extends MapViewTest {

    /**
     * Set by uploadDay and read by event for every event's user_id, so segment and event need
     * uploadDay to have made the user first.
     */
    private User driver;

    /** Uploads the day; the drive's three fixes are the last segment's route. */
    private void uploadDay() throws Exception {
        driver = user("Sam Driver", "driver-7");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        // Today with hour and minute zeroed (the current seconds and millis are kept), plus one
        // minute, so all segments but the last fall on today.
        long base = day.getTimeInMillis() + 60000;
        long min = 60000;
        List<String> events = new ArrayList<>();
        // The walk runs from base to base+10 min with 1200 steps and no fixes, and the stop runs
        // to +30 min with one fix. Then there is an hour with no events before a 20-minute drive
        // at +90 min.
        events.addAll(segment("walk", "w", base, base + 10 * min, 1200));
        events.addAll(segment("stop", "s", base + 10 * min, base + 30 * min, 0, 25.10, 55.20));
        events.addAll(segment("drive", "d", base + 90 * min, base + 110 * min, 0, 25.10, 55.20, 25.15, 55.25, 25.20, 55.30));
        // Exactly one day earlier: an 11-minute drive with two fixes, which the left arrow brings
        // up.
        events.addAll(segment("drive", "y", base - 1440 * min, base - 1429 * min, 0, 25.0, 55.0, 25.1, 55.1));
        upload(events);
    }

    /**
     * One activity segment as the driver's device uploads it: activity.started, the fixes recorded
     * in it (each carrying the segment), spread evenly over it, and activity.ended.
     */
    private List<String> segment(String type, String lookupId, long start, long end, int steps, double... latLngs) {
        String activity = "{\"type\": \"" + type + "\", \"lookup_id\": \"" + lookupId + "\", \"started_at\": \"" + time(start) + "\"";
        List<String> events = new ArrayList<>();
        events.add(event("activity.started", start, activity + ", \"step_count\": 0}", ""));
        for (int i = 0; i < latLngs.length / 2; i++) {
            // The fixes split the segment into n+1 equal parts: the drive's three fixes land 5, 10
            // and 15 minutes in, and the stop's one fix lands at 10 minutes.
            long at = start + (i + 1) * (end - start) / (latLngs.length / 2 + 1);
            // GeoJSON order is longitude then latitude, so the odd index is written first.
            events.add(event("location.changed", at, activity + "}", ", \"location\": {\"recorded_at\": \"" + time(at)
                    + "\", \"geojson\": {\"type\": \"Point\", \"coordinates\": [" + latLngs[2 * i + 1] + ", " + latLngs[2 * i] + "]}}"));
        }
        // step_count is 0 on activity.started and holds the segment's total only on
        // activity.ended, which alone carries ended_at.
        events.add(event("activity.ended", end, activity + ", \"ended_at\": \"" + time(end) + "\", \"step_count\": " + steps + "}", ""));
        return events;
    }

    private String event(String type, long at, String activity, String rest) {
        return "{\"type\": \"" + type + "\", \"user_id\": \"" + driver.getId() + "\", \"recorded_at\": \"" + time(at)
                + "\", \"activity\": " + activity + rest + "}";
    }

    @Test
    public void placelineShowsTheDaysSegmentsAndDrawsTheLatest() throws Exception {
        uploadDay();

        open(new Intent().putExtra("use_case", 3));

        // 1200 steps is the walk's count; waiting on it means the list has been filled from the
        // server.
        waitUntil("placeline", () -> screen().contains("1200 steps"));
        List<String> screen = screen();
        // The class's 2000dp-tall screen gives the list room for its rows, since texts() reads
        // only laid-out visible views; the message carries the screen so a failure shows what was
        // there.
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("TODAY", "DRIVE", "14 km", "WALK", "Unknown Activity")));
        // Only the latest segment's route is drawn: one polyline holding the drive's three fixes.
        assertEquals(1, map.polylines.size());
        assertEquals(3, map.polylines.get(0).getPoints().size());

        activity.findViewById(R.id.left_arrow).performClick();

        // The day before holds only the two-fix drive with 0 steps, drawn as a two-point line.
        waitUntil("the day before", () -> screen().contains("0 step"));
        assertFalse(screen().contains("TODAY"));
        assertEquals(2, map.polylines.get(0).getPoints().size());
    }

    @Test
    public void placelineOfADayTheLibraryRecordedListsItsSegments() {
        grantLocation();
        trackingUser();
        runStarted(DraneTecService.class);
        // An in-vehicle enter transition; running the transition service the library started for
        // it delivers it before the fixes arrive.
        ActivityRecognition.detect(app(), DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        runStarted(ActivityTransitionService.class);
        fix(25.2048, 55.2708);
        fix(25.2150, 55.2800);
        // Five minutes of clock let the library post its queued events.
        later(300);
        waitUntil("locations uploaded", () -> uploadedLocations().size() == 2);

        open(new Intent().putExtra("use_case", 3));

        waitUntil("placeline", () -> screen().containsAll(Arrays.asList("TODAY", "DRIVE", "Unknown Activity")));
    }

    @Test
    public void daySummaryShowsTotalsAndOpensPlaceline() throws Exception {
        uploadDay();

        open(new Intent().putExtra("use_case", 4));

        waitUntil("summary", () -> screen().containsAll(Arrays.asList("Howdy Sam Driver!", "Here's your day at a glance",
                "DRIVE", "14 km", "1200 steps")));
        // The card's button switches to the placeline, which then shows a back button.
        activity.findViewById(R.id.open_placeline).performClick();

        waitUntil("placeline", () -> screen().containsAll(Arrays.asList("TODAY", "Unknown Activity")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
    }
}
