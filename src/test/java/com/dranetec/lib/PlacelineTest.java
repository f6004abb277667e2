package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dranetec.lib.models.User;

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

    private User driver;

    /** Uploads the day; the drive's three fixes are the last segment's route. */
    private void uploadDay() throws Exception {
        driver = user("Sam Driver", "driver-7");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        long base = day.getTimeInMillis() + 60000;
        long min = 60000;
        String id = driver.getId();
        upload(Arrays.asList(activity(id, "started", base, "walk", "w", 0), activity(id, "ended", base + 10 * min, "walk", "w", 1200),
                activity(id, "started", base + 10 * min, "stop", "s", 0), fix(id, base + 11 * min, 25.10, 55.20),
                activity(id, "ended", base + 30 * min, "stop", "s", 0),
                activity(id, "started", base + 90 * min, "drive", "d", 0), fix(id, base + 91 * min, 25.10, 55.20),
                fix(id, base + 100 * min, 25.15, 55.25), fix(id, base + 109 * min, 25.20, 55.30),
                activity(id, "ended", base + 110 * min, "drive", "d", 0),
                activity(id, "started", base - 1440 * min, "drive", "y", 0), fix(id, base - 1439 * min, 25.0, 55.0),
                fix(id, base - 1430 * min, 25.1, 55.1), activity(id, "ended", base - 1429 * min, "drive", "y", 0)));
    }

    @Test
    public void placelineShowsTheDaysSegmentsAndDrawsTheLatest() throws Exception {
        uploadDay();

        open(new Intent().putExtra("use_case", 3));

        waitUntil("placeline", () -> screen().contains("1200 steps"));
        List<String> screen = screen();
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("TODAY", "DRIVE", "14 km", "WALK", "Unknown Activity")));
        assertEquals(1, map.polylines.size());
        assertEquals(3, map.polylines.get(0).getPoints().size());

        activity.findViewById(R.id.left_arrow).performClick();

        waitUntil("the day before", () -> screen().contains("0 step"));
        assertFalse(screen().contains("TODAY"));
        assertEquals(2, map.polylines.get(0).getPoints().size());
    }

    @Test
    public void daySummaryShowsTotalsAndOpensPlaceline() throws Exception {
        uploadDay();

        open(new Intent().putExtra("use_case", 4));

        waitUntil("summary", () -> screen().containsAll(Arrays.asList("Howdy Sam Driver!", "Here's your day at a glance",
                "DRIVE", "14 km", "1200 steps")));
        activity.findViewById(R.id.open_placeline).performClick();

        waitUntil("placeline", () -> screen().containsAll(Arrays.asList("TODAY", "Unknown Activity")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
    }
}
