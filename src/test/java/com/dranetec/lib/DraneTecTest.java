/*
 * Exercises the DraneTec static API end to end. Most tests create a user first, then drive actions
 * through creation, update, lookup and completion. They check both what the library hands back
 * through its callbacks and what the TRACKING server recorded. call wraps a callback-taking API
 * call in a Result whose value() or error the test reads. waitUntil is used for effects that
 * arrive later, such as tracking starting or events reaching the server. Order matters: action
 * calls made before newUser come back with a library error instead of reaching the server.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.gson.JsonObject;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.DraneTecS3UploadPostRequest;
import com.dranetec.lib.internal.common.network.NetworkManagerImpl;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;

/**
 * The library's public API as the app calls it, with MyAppController (created from the manifest)
 * having initialized it, against the tracking server stand-in.
 */
public class DraneTecTest extends TrackingTestBase {

    /**
     * Creates an action through the callback API and returns it, so tests can use its
     * server-assigned id directly.
     */
    private static Action newAction(ActionParams params) {
        return call("action", cb -> DraneTec.createAction(params, cb)).value();
    }

    /**
     * Reads the library's own pending list through its callback, not the server's records.
     */
    private static List<Action> pendingActions() {
        return call("pending actions", DraneTec::getPendingActions).value();
    }

    @Test
    public void appInitializesWithItsKeyAndRequestsCarryKeyAndPlatform() {
        // The manifest's application class has already initialized the library, so the key is read
        // back without the test setting it.
        assertTrue(app() instanceof MyAppController);
        assertEquals(app().getString(R.string.hyper_track_key), DraneTec.getPublishableKey(app()));

        // The platform is set before the first request, so the request made by newUser carries it
        // in its User-Agent.
        DraneTec.setSDKPlatform("Cordova");
        newUser();

        // The Authorization header is the "Token " prefix followed by the same publishable key the
        // app was initialized with.
        assertEquals("Token " + app().getString(R.string.hyper_track_key), TRACKING.lastHeader("Authorization"));
        assertTrue(TRACKING.lastHeader("User-Agent").startsWith(
                "DraneTec Cordova SDK/" + DraneTec.getSDKVersion() + " (Android "));
    }

    @Test
    public void userIsCreatedThenFetched() {
        User created = newUser();

        // Creating the user also makes it the library's current user, which the later action calls
        // rely on.
        assertEquals(created.getId(), DraneTec.getUserId());
        assertEquals("driver-7", TRACKING.user(created.getId()).get("unique_id").getAsString());
        User fetched = call("get user", DraneTec::getUser).value();
        assertEquals(created.getId(), fetched.getId());
        assertEquals("Sam Driver", fetched.getName());
    }

    @Test
    public void updateUserReachesServer() {
        User user = newUser();

        // Only the name is set in the params; both the returned user and the server's stored
        // record must show it.
        User updated = call("update", cb -> DraneTec.updateUser(new UserParams().setName("Sam D."), cb)).value();

        assertEquals("Sam D.", updated.getName());
        assertEquals("Sam D.", TRACKING.user(user.getId()).get("name").getAsString());
    }

    @Test
    public void callBeforeUserExistsGetsLibraryError() {
        // No newUser call here, so the library has no current user.
        Result result = call("action", cb -> DraneTec.createAction(pickup("job-1"), cb));

        assertEquals(102, result.error.getErrorCode());
        // Neither push tokens nor events reached the server, so the refusal happened before any
        // request.
        assertEquals(0, TRACKING.pushTokens().size() + TRACKING.events().size());
    }

    @Test
    public void emptyKeyIsRefusedBeforeAnyRequest() {
        // Re-initializing with an empty key replaces the key set at app start for this test.
        DraneTec.initialize(app(), "");

        Result result = call("user", cb -> DraneTec.getOrCreateUser(new UserParams().setUniqueId("driver-7"), cb));

        assertEquals(100, result.error.getErrorCode());
        // No recorded request carries an Authorization header, so the empty key was refused before
        // anything was sent.
        assertNull(TRACKING.lastHeader("Authorization"));
    }

    @Test
    public void createdActionHasServerIdIsPendingAndStartsTracking() {
        User user = newUser();

        Action action = newAction(pickup("job-1"));

        JsonObject stored = TRACKING.action(action.getId());
        // The stored action points at the current user's id even though the test never passed the
        // user to createAction.
        assertEquals(user.getId(), stored.get("user_id").getAsString());
        assertEquals("job-1", action.getUniqueId());
        assertEquals(action.getId(), pendingActions().get(0).getId());
        // Tracking starts as a side effect of creating the action and is not in place at once,
        // hence waits rather than plain asserts; the server also receives a tracking.started
        // event.
        waitUntil("tracking", DraneTec::isTracking);
        waitUntil("tracking.started on server", () -> hasEvent("tracking.started"));
    }

    @Test
    public void completingByUniqueIdReachesServerAsEventAndStopsTracking() {
        newUser();
        Action action = newAction(pickup("job-1"));
        waitUntil("tracking", DraneTec::isTracking);

        // No callback here, so each effect is checked by waiting on the tracking state and the
        // server's records.
        DraneTec.completeActionWithUniqueId("job-1");

        waitUntil("tracking stopped", () -> !DraneTec.isTracking());
        // Completion arrives at the server as an action.completed event whose data carries the
        // unique id, and the stored action's status becomes completed.
        JsonObject event = TRACKING.events().stream()
                .filter(e -> e.get("type").getAsString().equals("action.completed")).findFirst().get();
        assertEquals("job-1", event.getAsJsonObject("data").get("unique_id").getAsString());
        assertEquals("completed", TRACKING.action(action.getId()).get("status").getAsString());
        assertTrue(pendingActions().isEmpty());
    }

    @Test
    public void completingOneActionKeepsTrackingForAnotherWithoutUniqueId() {
        newUser();
        // The visit has no unique id, so completing by "job-1" must leave it pending.
        Action visit = newAction(new ActionParamsBuilder().setType("visit").build());
        Action pickup = newAction(pickup("job-1"));
        // Pending actions are kept in UserPreferencesImpl; waiting until both are stored keeps the
        // completion from racing the second creation.
        waitUntil("both pending", () -> UserPreferencesImpl.getInstance(app()).getPendingActions().size() == 2);

        DraneTec.completeActionWithUniqueId("job-1");

        waitUntil("pickup completed", () -> TRACKING.action(pickup.getId()).get("status").getAsString().equals("completed"));
        waitUntil("one pending", () -> UserPreferencesImpl.getInstance(app()).getPendingActions().size() == 1);
        // Tracking goes on because the visit is still pending, unlike the single-action test where
        // completing stops it.
        assertTrue(DraneTec.isTracking());
        assertEquals(visit.getId(), pendingActions().get(0).getId());
    }

    @Test
    public void completeActionByIdSendsEvent() {
        newUser();
        Action action = newAction(pickup("job-1"));
        waitUntil("tracking", DraneTec::isTracking);

        // Completes by server id rather than unique id, and the same end state is expected:
        // completed on the server and tracking stopped.
        DraneTec.completeAction(action.getId());

        waitUntil("completed", () -> TRACKING.action(action.getId()).get("status").getAsString().equals("completed"));
        waitUntil("tracking stopped", () -> !DraneTec.isTracking());
    }

    @Test
    public void completeInSyncUsesCompleteEndpoints() {
        newUser();
        Action first = newAction(pickup("job-1"));
        Action second = newAction(pickup("job-2"));

        // The InSync variants answer through callbacks: by id with the single completed action, by
        // unique id with a list of the matching actions.
        Action done = call("complete", cb -> DraneTec.completeActionInSync(first.getId(), cb)).value();
        List<Action> doneByUniqueId = call("complete", cb -> DraneTec.completeActionWithUniqueIdInSync("job-2", cb)).value();

        assertEquals("completed", done.getStatus());
        assertEquals(second.getId(), doneByUniqueId.get(0).getId());
        assertEquals("completed", TRACKING.action(second.getId()).get("status").getAsString());
        // An empty id comes back as error code 143 through the callback.
        assertEquals(143, call("empty id", cb -> DraneTec.completeActionInSync("", cb)).error.getErrorCode());
    }

    @Test
    public void updateActionReachesServer() {
        newUser();
        Action action = newAction(pickup("job-1"));

        // Changes only the type; both the returned action and the stored one must show "delivery".
        Action updated = call("update", cb -> DraneTec.updateAction(action.getId(),
                new ActionParamsBuilder().setType("delivery").build(), cb)).value();

        assertEquals("delivery", updated.getType());
        assertEquals("delivery", TRACKING.action(action.getId()).get("type").getAsString());
    }

    @Test
    public void actionIsFoundByIdUniqueIdCollectionIdAndShortCode() {
        newUser();
        Action action = newAction(new ActionParamsBuilder().setType("pickup").setUniqueId("job-1")
                .setCollectionId("trip-1").build());
        // The short code is assigned by the server, so it is read from the stored record instead
        // of being set in the params.
        String shortCode = TRACKING.action(action.getId()).get("short_code").getAsString();

        Action byId = call("by id", cb -> DraneTec.getAction(action.getId(), cb)).value();
        // The unique-id and collection-id lookups are called with null as their second argument.
        List<Action> byUniqueId = call("by unique id", cb -> DraneTec.getActionForUniqueId("job-1", null, cb)).value();
        List<Action> byCollection = call("by collection", cb -> DraneTec.getActionsForCollectionId("trip-1", null, cb)).value();
        Action byShortCode = call("by short code", cb -> DraneTec.getActionForShortCode(shortCode, cb)).value();

        // All four lookups must resolve to the same action.
        for (Action found : new Action[]{byId, byUniqueId.get(0), byCollection.get(0), byShortCode})
            assertEquals(action.getId(), found.getId());
        // An unknown unique id yields error code 152 rather than an empty list.
        assertEquals(152, call("unknown", cb -> DraneTec.getActionForUniqueId("job-9", null, cb)).error.getErrorCode());
    }

    @Test
    public void updateActionPlaceByCollectionIdMovesExpectedPlace() {
        newUser();
        Action action = newAction(new ActionParamsBuilder().setType("pickup").setCollectionId("trip-1").build());
        Place place = new Place().setLocation(new GeoJSONLocation(25.0, 55.1)).setName("Marina");

        // The place is matched to the action by collection id alone; its name must land in the
        // stored action's expected_place.
        call("edit", cb -> DraneTec.updateActionPlaceByCollectionId("trip-1", place, cb)).value();

        assertEquals("Marina", TRACKING.action(action.getId()).getAsJsonObject("expected_place").get("name").getAsString());
    }

    @Test
    public void removeActionsDropsThemFromPendingActionsKept() {
        newUser();
        Action action = newAction(pickup("job-1"));
        waitUntil("pending kept", () -> UserPreferencesImpl.getInstance(app()).getPendingActions().size() == 1);

        // The assertion follows with no wait, so the action must already be gone from the kept
        // pending list when removeActions returns.
        DraneTec.removeActions(Collections.singletonList(action.getId()));

        assertTrue(UserPreferencesImpl.getInstance(app()).getPendingActions().isEmpty());
    }

    @Test
    public void pauseAndResumeTracking() {
        newUser();
        newAction(pickup("job-1"));
        waitUntil("tracking", DraneTec::isTracking);

        DraneTec.pauseTracking();
        // isTracking turns false at once, while the tracking.ended event reaches the server only
        // later.
        assertFalse(DraneTec.isTracking());
        waitUntil("tracking.ended on server", () -> hasEvent("tracking.ended"));

        // resumeTracking answers with the current user, checked against getUserId below.
        User user = call("resume", DraneTec::resumeTracking).value();
        waitUntil("tracking again", DraneTec::isTracking);
        assertEquals(DraneTec.getUserId(), user.getId());
    }

    @Test
    public void serverAutoStartTracksWithoutActions() {
        // With auto tracking switched on at the server, creating the user alone starts tracking,
        // with no pending action involved.
        TRACKING.setAutoTracking(true);

        newUser();

        waitUntil("tracking", DraneTec::isTracking);
        assertTrue(pendingActions().isEmpty());
    }

    @Test
    public void debugLoggingPrintsAndPushedLogsReachServer() {
        newUser();
        DraneTec.enableDebugLogging(Log.INFO);
        // Debug logging is switched on after newUser and the log is cleared, so only the action
        // creation's output is checked.
        ShadowLog.clear();
        newAction(pickup("job-1"));
        assertTrue(ShadowLog.getLogsForTag("ActionAPIService").stream().anyMatch(l -> l.msg.contains("Action is Created")));

        DraneTec.pushDeviceLogs();

        waitUntil("logs", () -> !TRACKING.logLines().isEmpty());
        // Each pushed line is prefixed with the SDK version, the publishable key and SDKLog ahead
        // of the logged message.
        assertTrue(TRACKING.logLines().stream().anyMatch(l -> l.contains("SDK/0.7.16 "
                + app().getString(R.string.hyper_track_key) + " SDKLog") && l.contains("Action is Created")));
    }

    /** An S3 upload carries its text with the caller's headers to the server, and hears the answer. */
    @Test
    public void s3UploadReachesServerAndItsListener() {
        // The request is built and executed directly, without the DraneTec API or a user; the
        // headers are the caller's own.
        Map<String, String> headers = Collections.singletonMap("Authorization", "Token driver-device");
        // A one-element array lets either lambda store whatever arrives, response or error; the
        // check below then requires the response.
        Object[] answer = new Object[1];
        new NetworkManagerImpl().execute(app(), new DraneTecS3UploadPostRequest<>("upload", app(), TRACKING.logsUrl(), headers,
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, "first line\nsecond line", "device.log", null, null,
                JsonObject.class, response -> answer[0] = response, error -> answer[0] = error));

        waitUntil("answer", () -> answer[0] != null);
        assertTrue(answer[0] instanceof JsonObject);
        // The server received the uploaded text as its two separate lines.
        assertEquals(Arrays.asList("first line", "second line"), TRACKING.logLines());
    }
}
