/*
 * Covers the sub-contractor dashboard: its stats, the visit tracked for the provider, signing out,
 * logging in again from saved preferences, taking and ending a break, the menu, and the three
 * lists opened from the dashboard cards. The shown helper joins the texts of visible TextViews, so
 * whole screens can be compared as strings. dashboard waits for the stats to arrive, and open
 * clicks a view and then builds the activity it started. Each test logs in first, because the
 * dashboard reads the session.
 */
package live.com.droiddxb.imcdriver.sub_contractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranetec.lib.DraneTec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.driver.activity.BreakListActivity;
import live.com.droiddxb.imcdriver.driver.activity.DriverProfileActivity;
import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.driver.activity.ListActivity;
import live.com.droiddxb.imcdriver.driver.activity.LoginActivity;
import live.com.droiddxb.imcdriver.driver.activity.LoginActivityTest;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.VisitTracker;

/** The sub-contractor's dashboard, its breaks and its job lists (TYPE 11-13). */
public class SubContractorDashboardActivityTest extends TestHost {

    /**
     * Location permission is granted before each test so that code needing it runs as it would on
     * a device that has it.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The texts of the visible TextViews under view, joined by "|". */
    static String shown(View view) {
        // A view that is not visible adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView, including any subclass such as a button, adds its text followed by "|".
        // Children are then added depth first, so a row with a name and a phone gives
        // "name|phone|".
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    static String shown(Activity screen, int id) {
        return shown(screen.findViewById(id));
    }

    private static SubContractorDashboardActivity dashboard(Intent intent) {
        SubContractorDashboardActivity screen = Robolectric.buildActivity(SubContractorDashboardActivity.class, intent)
                .setup().get();
        // Stats load after setup. An assigned job count of "2|" shows that they have arrived.
        waitUntil("stats", () -> shown(screen, R.id.tvAssignedJobs).equals("2|"));
        return screen;
    }

    private static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        // Builds and sets up the activity from the intent that the click started.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void dashboardShowsStatsTracksTheProviderAndSignsOut() throws Exception {
        // logIn returns the intent that opens the dashboard.
        SubContractorDashboardActivity screen = dashboard(LoginActivityTest.logIn("subcontractor", "subcon123"));
        assertEquals("1|", shown(screen, R.id.tvnoOfFreeDrivers));
        assertEquals("1|", shown(screen, R.id.tvOnServices));

        // The visit is read through VisitTracker and polled until it has an action id.
        VisitTracker visit = new VisitTracker(screen);
        waitUntil("visit", () -> visit.getVisitActionId() != null);
        assertEquals("service.providers1", TRACKING.user(DraneTec.getUserId()).get("unique_id").getAsString());
        assertEquals("visit", TRACKING.action(visit.getVisitActionId()).get("type").getAsString());

        // Kept before signing out, because the id is checked again once the visit is completed.
        String visitId = visit.getVisitActionId();
        // Checking out opens the login screen, clears the user type, and then completes the visit
        // on the tracking server.
        screen.findViewById(R.id.cvCheckOut).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(new AppPreferences(screen).getUserType());
        waitUntil("visit completed", () -> "completed".equals(TRACKING.action(visitId).get("status").getAsString()));
    }

    @Test
    public void laterStartLogsInAgainAndShowsTheStats() {
        // Stores a full session as a login would leave it, so that LoginActivity goes straight on
        // to the dashboard.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setGcmRegistrationId("push-token");
        prefs.setUserId(7);
        prefs.setUserName("subcontractor");
        prefs.setPassword("subcon123");
        prefs.setUserType("is_sub_contractor");
        prefs.setContractor(1);
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        dashboard(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void breakIsTakenAndEnded() throws Exception {
        SubContractorDashboardActivity screen = dashboard(LoginActivityTest.logIn("subcontractor", "subcon123"));
        screen.findViewById(R.id.btnBreak).performClick();
        // Pressing OK without choosing a break type only shows a toast.
        tapOk(ShadowDialog.getLatestDialog());
        assertEquals("Please let us know about your break", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnBreak).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) findSpinner(dialog.getWindow().getDecorView())).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        tapOk(dialog);
        // container2 is visible while a break is running.
        waitUntil("break", () -> screen.findViewById(R.id.container2).getVisibility() == View.VISIBLE);

        // Pressing the break button during a break ends it.
        screen.findViewById(R.id.btnBreak).performClick();
        waitUntil("break ended", () -> screen.findViewById(R.id.container2).getVisibility() == View.GONE);
        // Takes the second driver.break record whose description is Prayer.
        JSONObject stored = LoginActivityTest.find("driver.break", "description", "Prayer").getJSONObject(1);
        assertEquals("prayer sub out 1", stored.getString("type_of_break") + " " + stored.getString("driver_type")
                + " " + stored.getString("break_type") + " " + stored.getJSONArray("assigned_party").getInt(0));
        // The test only requires the duration to contain a digit.
        assertTrue(stored.getString("duration").matches(".*\\d.*"));
    }

    private static void tapOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and returns the first Spinner it finds, or null if there is none.
     */
    private static View findSpinner(View view) {
        if (view instanceof Spinner) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findSpinner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void menuOpensProfileAndBreaks() {
        SubContractorDashboardActivity screen = dashboard(LoginActivityTest.logIn("subcontractor", "subcon123"));
        // Each menu item starts one screen: profile first, then the break list.
        shadowOf(screen).clickMenuItem(R.id.actionProfile);
        assertEquals(DriverProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.actionBreakList);
        assertEquals(BreakListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsShowAssignedJobsAndFreeAndEngagedDrivers() {
        SubContractorDashboardActivity screen = dashboard(LoginActivityTest.logIn("subcontractor", "subcon123"));

        ListActivity jobs = open(screen, R.id.cvAssignedJobs, ListActivity.class);
        // The assigned jobs list loads after setup. It must show both customers.
        waitUntil("jobs", () -> shown(jobs, R.id.buddies_list).contains("Ahmed Al Mansoori"));
        assertTrue(shown(jobs, R.id.buddies_list).contains("Sara Thomas"));
        ((ViewGroup) jobs.findViewById(R.id.buddies_list)).getChildAt(0).performClick();
        Intent detail = shadowOf(jobs).getNextStartedActivity();
        assertEquals(JobDetaildActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(201, detail.getIntExtra("JOB_ID", -1));

        ListActivity free = open(screen, R.id.cvFreeDrivers, ListActivity.class);
        // The free drivers list shows exactly one driver, with name and phone.
        waitUntil("free drivers", () -> shown(free, R.id.buddies_list).equals("Imran Ali|+971501110002|"));
        // The contact view starts an intent with a tel: URI for the driver's number.
        free.findViewById(R.id.driverContact).performClick();
        assertEquals("tel:+971501110002", shadowOf(free).getNextStartedActivity().getDataString());

        ListActivity engaged = open(screen, R.id.cvDriversOnService, ListActivity.class);
        // The drivers on service list likewise shows exactly one driver.
        waitUntil("engaged drivers", () -> shown(engaged, R.id.buddies_list).equals("Sajid Mehmood|+971501110003|"));
    }
}
