package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.dranetec.lib.location.MockLocationService;
import com.dranetec.lib.models.Action;

import java.util.List;

import org.junit.Test;

/**
 * Mock tracking as a caller app runs it: an action whose locations are a route the server
 * simulated, replayed by the tracking service.
 */
public class MockTrackingTest extends TrackingTestBase {

    @Test
    public void mockActionReplaysSimulatedRouteUntilCompleted() {
        grantLocation();
        newUser();
        assertEquals(121, call("no origin", cb -> DraneTec.createMockAction(pickup("job-1"), cb)).error.getErrorCode());

        Action action = call("mock action", cb -> DraneTec.createMockAction(pickup("job-1"),
                new LatLng(25.1963, 55.2744), cb)).value();
        assertTrue(DraneTec.isMockTracking());
        DraneTecService service = runStarted(DraneTecService.class);
        assertTrue(service.locationService instanceof MockLocationService);

        // The replay times its points (2 s apart) by the wall clock, so real time passes too.
        waitUntil("route replayed and uploaded", () -> {
            later(1);
            List<JsonArray> route = uploadedLocations();
            return !route.isEmpty() && Math.abs(route.get(route.size() - 1).get(1).getAsDouble() - 25.1972) < 1e-9;
        });
        assertEquals(25.1963, uploadedLocations().get(0).get(1).getAsDouble(), 1e-9);
        assertEquals(7, uploadedLocations().size());
        assertTrue(TRACKING.events().get(0).getAsJsonObject("data").get("is_mock").getAsBoolean());
        DraneTec.completeMockAction(action.getId());
        assertFalse(DraneTec.isMockTracking());
        waitUntil("completed", () -> TRACKING.action(action.getId()).get("status").getAsString().equals("completed"));
    }
}
