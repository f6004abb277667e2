package com.dranetec.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.User;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Transport tracking (use case 1) through the example, by the ride's unique id: the driver on
 * the map, at once again when the same ride is asked for, then the ride summary once the ride is
 * completed on the server.
 */
public class MapFragmentTransportTrackingTest extends MapViewTest {

    @Test
    public void rideTrackedByUniqueIdEndsWithRideSummary() throws Exception {
        User driver = user("Sam Driver", "driver-7");
        Action ride = action(driver, place("Airport", 25.2532, 55.3657), "ride-1", null);
        long now = System.currentTimeMillis();
        upload(Arrays.asList(fix(driver.getId(), now + 1000, 25.20, 55.30), fix(driver.getId(), now + 2000, 25.21, 55.31)));

        open(new Intent().putExtra("use_case", 1).putExtra("unique_id", "ride-1"));

        waitUntil("driver on the map", () -> markers(MarkerModel.Type.HERO).size() == 1);
        assertEquals(new LatLng(25.21, 55.31), markers(MarkerModel.Type.HERO).get(0).getPosition());
        Result again = new Result();
        DraneTec.trackActionByUniqueId("ride-1", again);
        assertEquals(ride.getId(), again.<List<Action>>value().get(0).getId());

        call("complete", cb -> DraneTec.completeActionInSync(ride.getId(), cb)).value();
        later(5);

        waitUntil("ride summary", () -> screen().containsAll(Arrays.asList("Ride Completed", "Total Distance", "Trip Time", "Driver")));
    }

    @Test
    public void distanceShowsInKmUnlessTheUnitIsMiles() {
        assertEquals("5 km", Utils.getFormattedDistanceString(5000, null));
        assertEquals("3 miles", Utils.getFormattedDistanceString(5000, "MI"));
    }
}
