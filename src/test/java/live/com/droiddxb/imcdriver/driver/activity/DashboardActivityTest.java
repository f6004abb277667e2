/*
 * Drives the dashboard end to end through LoginActivity and, for the driver login, the shift start
 * on MainActivity, then checks counts, breaks, check-out, location permission and tracking against
 * what ODOO and TRACKING hold. The static helpers are shared with the other activity tests:
 * started skips intents without a component, next waits for and builds the started activity,
 * signIn chains login and shift start, and answer fills and confirms the latest AlertDialog. Each
 * test follows the same order: sign in, act through clicks and dialogs, then wait on a visible
 * state before querying the server side.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranetec.lib.DraneTec;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.VisitTracker;

/** The driver dashboard and the tracking of the signed-in user, reached by signing in as the app does. */
public class DashboardActivityTest extends TestHost {

    /** The next activity started, past the system's permission requests; null if none. */
    static Intent started(Activity from) {
        // Each getNextStartedActivity call consumes one intent; those without a component, like
        // the implicit ones a permission request starts, are dropped until a component intent or
        // null is reached.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The next activity started, of type cls, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        waitUntil(cls.getSimpleName(), () -> (intent[0] = started(from)) != null);
        // Fails here when the started activity is of another class than expected, before anything
        // is built from it.
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        // A fresh activity is built from the same intent and run through create, start and resume,
        // so the extras the caller put in reach it.
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /** Logs in on the login screen; a driver then starts the shift on vehicle DXB 12345 at 45000 km. */
    static DashboardActivity signIn(String login, String password) {
        LoginActivity loginScreen = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) loginScreen.findViewById(R.id.username)).setText(login);
        ((TextView) loginScreen.findViewById(R.id.password)).setText(password);
        loginScreen.findViewById(R.id.button_login).performClick();
        // Only the driver login passes through MainActivity for a vehicle and a starting km; any
        // other login is expected to land on the dashboard directly.
        if (!login.equals("driver")) {
            return next(loginScreen, DashboardActivity.class);
        }
        MainActivity main = next(loginScreen, MainActivity.class);
        ((TextView) main.findViewById(R.id.numberPlates2)).setText("DXB 12345");
        main.findViewById(R.id.tvOk).performClick();
        // The start button must become visible after the plate is confirmed; the km is typed only
        // after that.
        waitUntil("vehicle", () -> main.findViewById(R.id.button_start).getVisibility() == View.VISIBLE);
        ((TextView) main.findViewById(R.id.km)).setText("45000");
        // The 45000 entered here is the starting km that the check-out tests compare the end km
        // against.
        main.findViewById(R.id.button_start).performClick();
        return next(main, DashboardActivity.class);
    }

    /** The user lets the app use the location, and GPS is on. */
    static void allowLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // The tests that call this need both the permission grant and an enabled GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static void waitForCounts(DashboardActivity dashboard) {
        // The active jobs count turning non-empty is taken as the sign that the counts have
        // arrived.
        waitUntil("counts", () -> !text(dashboard, R.id.ajobs_count).isEmpty());
    }

    /**
     * Fills the dialog shown last (an end km, or a break type by its position and then the text
     * about it) and presses OK.
     */
    private static void answer(Object... values) {
        // Reads the last dialog shown, so it must be called right after the click that opens that
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom frame holds one view: either the km field itself, or a group whose child 0 is
        // the break type spinner and child 1 the description field.
        View custom = ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        for (Object value : values) {
            if (value instanceof Integer) {
                ((Spinner) ((ViewGroup) custom).getChildAt(0)).setSelection((Integer) value);
                // Idling the main looper lets the spinner's selection listener run before any
                // description is typed or OK is pressed.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                ((TextView) (custom instanceof TextView ? custom : ((ViewGroup) custom).getChildAt(1))).setText((String) value);
            }
        }
        // The positive button runs the dialog's own checks; on refused input the tests read the
        // toast it leaves.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the work posted by the click, such as a toast, run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray find(String model, String domain) throws Exception {
        // The domain text is parsed by org.json, which also accepts the single-quoted strings the
        // tests write.
        return ODOO.find(model, new JSONArray(domain));
    }

    @Test
    public void driverSeesTheCountsTheServerComputed() {
        DashboardActivity dashboard = signIn("driver", "driver123");

        waitForCounts(dashboard);
        assertEquals("5", text(dashboard, R.id.ajobs_count));
        assertEquals("1", text(dashboard, R.id.history_count));
        assertEquals("1", text(dashboard, R.id.lJobs_count));
        assertEquals("2", text(dashboard, R.id.garages_count));
    }

    @Test
    public void breakIsCreatedThenClosedWithItsDurationAfterTheAppIsReopened() throws Exception {
        DashboardActivity first = signIn("driver", "driver123");
        first.findViewById(R.id.btnBreak).performClick();
        // Position 3 of the break type spinner needs no description and is stored as washroom for
        // driver 1.
        answer(3);
        waitUntil("on break", () -> first.findViewById(R.id.container2).getVisibility() == View.VISIBLE);
        // The open break is found by break_type in; the test expects exactly that one to match.
        JSONObject taken = find("driver.break", "[['break_type', '=', 'in']]").getJSONObject(0);
        assertEquals("washroom", taken.get("type_of_break"));
        assertEquals(1, taken.getJSONArray("driver_id").getInt(0));

        // A new login screen, started while the break is still open, goes straight to the
        // dashboard, which shows the still-on-break toast and the end-break label.
        DashboardActivity dashboard = next(Robolectric.setupActivity(LoginActivity.class), DashboardActivity.class);
        assertEquals("You are still in Break.", ShadowToast.getTextOfLatestToast());
        assertEquals(dashboard.getString(R.string.end_break_text), text(dashboard, R.id.btnBreak));
        // Backdating the stored start by 65 seconds and idling one second makes the timer show
        // about 00:01:05 or 00:01:06, so only the prefix 00:01:0 is checked.
        new AppPreferences(dashboard).setBreakTimeStart(System.currentTimeMillis() - 65_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = text(dashboard, R.id.BreakTimer);
        assertTrue(shown, shown.startsWith("00:01:0"));
        dashboard.findViewById(R.id.btnBreak).performClick();
        waitUntil("break over", () -> dashboard.findViewById(R.id.container2).getVisibility() == View.GONE);

        // The same record, found again by its id, must now be out, hold the exact duration text
        // the timer showed, and have an outbreak timestamp.
        JSONObject closed = find("driver.break", "[['id', '=', " + taken.getInt("id") + "]]").getJSONObject(0);
        assertEquals("out", closed.get("break_type"));
        assertEquals(shown, closed.get("duration"));
        assertTrue(closed.has("outbreak_timestamp"));
        assertEquals(dashboard.getString(R.string.take_break_text), text(dashboard, R.id.btnBreak));

        dashboard.findViewById(R.id.btnBreak).performClick();
        // Position 5 requires a description: with pray it is stored with type others.
        answer(5, "pray");
        waitUntil("on break again", () -> dashboard.findViewById(R.id.container2).getVisibility() == View.VISIBLE);
        assertEquals("others", find("driver.break", "[['description', '=', 'pray']]").getJSONObject(0).get("type_of_break"));
    }

    @Test
    public void checkOutWritesEndKmCompletesTheVisitAndReturnsToLogin() throws Exception {
        allowLocation();
        DashboardActivity dashboard = signIn("driver", "driver123");
        VisitTracker visits = new VisitTracker(dashboard);
        // The visit id is read only once tracking is on, so it names the visit that check-out is
        // expected to complete.
        waitUntil("visit", () -> visits.getVisitActionId() != null && DraneTec.isTracking());
        String visit = visits.getVisitActionId();

        dashboard.findViewById(R.id.cvCheckOut).performClick();
        // 45120 is above the 45000 typed at the shift start, so the end km is accepted and the app
        // returns to login.
        answer("45120");
        next(dashboard, LoginActivity.class);

        JSONObject checkin = find("driver.checkins", "[]").getJSONObject(0);
        assertEquals(45120, checkin.getDouble("ending_km"), 0);
        assertEquals(45000, checkin.getDouble("starting_km"), 0);
        assertTrue(dashboard.isFinishing());
        // Check-out also clears the stored user name.
        assertNull(new AppPreferences(dashboard).getUserName());
        // Completion is awaited on the TRACKING side, since it need not be done when the login
        // screen appears.
        waitUntil("visit completed", () -> TRACKING.action(visit).get("status").getAsString().equals("completed"));
        assertFalse(DraneTec.isTracking());
    }

    @Test
    public void blankOrLowerEndKmAndBreakWithoutDescriptionAreRefused() throws Exception {
        DashboardActivity dashboard = signIn("driver", "driver123");

        dashboard.findViewById(R.id.cvCheckOut).performClick();
        // A value of only spaces counts as blank.
        answer(" ");
        assertEquals("Please enter End KM", ShadowToast.getTextOfLatestToast());
        dashboard.findViewById(R.id.cvCheckOut).performClick();
        // 44999 is below the starting 45000, so it is refused, with that bound in the message.
        answer("44999");
        assertEquals("Entered KM must be greater than 45000.", ShadowToast.getTextOfLatestToast());
        dashboard.findViewById(R.id.btnBreak).performClick();
        // Break types 0 and 5 both require a text; confirming without one is refused.
        answer(0);
        assertEquals("Please let us know about your break", ShadowToast.getTextOfLatestToast());
        dashboard.findViewById(R.id.btnBreak).performClick();
        answer(5);
        assertEquals("Please let us know about your break", ShadowToast.getTextOfLatestToast());

        // No ending_km on the check-in and still two breaks show that none of the four refusals
        // wrote anything.
        assertFalse(find("driver.checkins", "[]").getJSONObject(0).has("ending_km"));
        assertEquals(2, find("driver.break", "[]").length());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void signedInDriverIsTrackedWithOneVisitThatResumes() {
        allowLocation();
        DashboardActivity dashboard = signIn("driver", "driver123");
        VisitTracker visits = new VisitTracker(dashboard);
        waitUntil("visit", () -> visits.getVisitActionId() != null && DraneTec.isTracking());
        String visit = visits.getVisitActionId();
        // The tracked user's unique_id is the driver id 1, as text.
        assertEquals("1", TRACKING.user(DraneTec.getUserId()).get("unique_id").getAsString());
        assertEquals("visit", TRACKING.action(visit).get("type").getAsString());

        // After a pause, a fresh login screen reaching the dashboard must resume tracking on the
        // same stored visit and add no second action.
        DraneTec.pauseTracking();
        next(Robolectric.setupActivity(LoginActivity.class), DashboardActivity.class);

        waitUntil("tracking resumed", DraneTec::isTracking);
        assertEquals(visit, visits.getVisitActionId());
        assertEquals(1, TRACKING.actions().size());
    }

    @Test
    public void permissionIsAskedAndLocationSettingsOpenedBeforeTheDriverIsTracked() {
        DashboardActivity dashboard = signIn("driver", "driver123");
        waitForCounts(dashboard);
        // The dashboard asks for fine location by itself; until that is answered, no tracking
        // action exists.
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertTrue(TRACKING.actions().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so granting the permission makes the dashboard open the location
        // source settings for a result.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The grant is delivered by calling the callback directly, with the request code the
        // dashboard used.
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
        // A visit is still created after the settings screen was opened.
        waitUntil("visit", () -> new VisitTracker(dashboard).getVisitActionId() != null);
    }

    @Test
    public void subContractorsDriverHasItsOwnCountsNoFleetAndSignsOutWithoutKm() throws Exception {
        allowLocation();
        DashboardActivity dashboard = signIn("subdriver", "subdriver123");

        waitForCounts(dashboard);
        assertEquals("1", text(dashboard, R.id.ajobs_count));
        assertEquals("0", text(dashboard, R.id.history_count));
        assertEquals("0", text(dashboard, R.id.lJobs_count));
        // The fleet card is hidden for this user.
        assertEquals(View.GONE, dashboard.findViewById(R.id.cvManageFleet).getVisibility());
        // Waits until a tracked user exists and carries the name of the sub-contractor's driver
        // record.
        waitUntil("tracked as its driver record", () -> DraneTec.getUserId() != null
                && TRACKING.user(DraneTec.getUserId()).get("name").getAsString().equals("Imran Ali"));
        dashboard.findViewById(R.id.btnBreak).performClick();
        answer(1);
        waitUntil("on break", () -> dashboard.findViewById(R.id.container2).getVisibility() == View.VISIBLE);
        // The break is stored against driver id 2, not the driver login's id 1.
        assertEquals(2, find("driver.break", "[['break_type', '=', 'in']]").getJSONObject(0).getJSONArray("driver_id").getInt(0));

        dashboard.findViewById(R.id.cvCheckOut).performClick();
        next(dashboard, LoginActivity.class);
        // Check-out goes to login without the end-km dialog, since the latest dialog is not an
        // AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
