package com.dranetec.lib;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.robolectric.Robolectric;

import live.com.droiddxb.imcdriver.TestHost;

/**
 * What the library's collection tests share: calls made as a caller app makes them, a user with
 * an action, the tracking service driven from the intent the library started it with, and fixes
 * given to the host's LocationManager.
 */
abstract class TrackingTestBase extends TestHost {

    /** Records the outcome of one call. */
    static class Result implements DraneTecCallback {
        SuccessResponse success;
        ErrorResponse error;

        @Override
        public void onSuccess(SuccessResponse response) {
            success = response;
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            error = errorResponse;
        }

        @SuppressWarnings("unchecked")
        <T> T value() {
            assertNull(error != null ? error.getErrorMessage() : null, error);
            return (T) success.getResponseObject();
        }
    }

    /** The library keeps the service a test ran; a new process wouldn't have it. */
    @After
    public void dropRunningService() {
        DraneTecService.draneTecService = null;
    }

    static Result call(String what, Consumer<DraneTecCallback> call) {
        Result result = new Result();
        call.accept(result);
        waitUntil(what, () -> result.success != null || result.error != null);
        return result;
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A user, once the SDK config the server hands it is applied. */
    static User newUser() {
        User user = call("user", cb -> DraneTec.getOrCreateUser(new UserParams().setName("Sam Driver")
                .setUniqueId("driver-7"), cb)).value();
        waitUntil("SDK config", () -> UserPreferencesImpl.getInstance(app()).getSDKControlConfigId() != null);
        return user;
    }

    static ActionParams pickup(String uniqueId) {
        Place place = new Place().setLocation(new GeoJSONLocation(25.1972, 55.2744)).setName("Dubai Mall");
        return new ActionParamsBuilder().setExpectedPlace(place).setUniqueId(uniqueId).setType("pickup")
                .setUserId(DraneTec.getUserId()).build();
    }

    /** A user with a pickup action, tracking. */
    static Action trackingUser() {
        newUser();
        Action action = call("action", cb -> DraneTec.createAction(pickup("job-1"), cb)).value();
        waitUntil("tracking", DraneTec::isTracking);
        return action;
    }

    /**
     * Runs the service with the last intent it was started with since the last call (Robolectric
     * runs no started service itself); null when it wasn't started.
     */
    static <T extends Service> T runStarted(Class<T> service) {
        Intent started = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; )
            if (service.getName().equals(next.getComponent().getClassName()))
                started = next;
        if (started == null)
            return null;
        T running = Robolectric.buildService(service, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return running;
    }

    /** Lets the clock run on, so that timed work (alarms aside) and posting the events are done. */
    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void fix(double latitude, double longitude) {
        fix(latitude, longitude, false);
    }

    /** A fix given to the host's GPS provider, some time after the one before. */
    static void fix(double latitude, double longitude, boolean fromMockProvider) {
        later(15);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setMock(fromMockProvider);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What getCurrentLocation answers when the host's next fix is the point given. */
    static DraneTecLocation currentLocation(double latitude, double longitude) {
        Result result = new Result();
        DraneTec.getCurrentLocation(result);
        fix(latitude, longitude);
        waitUntil("current location", () -> result.success != null || result.error != null);
        return result.value();
    }

    static boolean hasEvent(String type) {
        return TRACKING.events().stream().anyMatch(e -> e.get("type").getAsString().equals(type));
    }

    /** Coordinates [lng, lat] of the location.changed events the server stored, in order. */
    static List<JsonArray> uploadedLocations() {
        return TRACKING.events().stream().filter(e -> e.get("type").getAsString().equals("location.changed"))
                .map(e -> e.getAsJsonObject("location").getAsJsonObject("geojson").getAsJsonArray("coordinates"))
                .collect(Collectors.toList());
    }
}
