/*
 * Reaches the job detail screen the way a user does, by tapping a row in ListActivity, and then
 * checks what accepting, denying, starting, calling and delegating leave on the ODOO server, the
 * tracking service, the preferences and the started intents. The driver tests call driverOnShift
 * before openFromList, because it sets the session, the preferences, a location fix and a tracking
 * user. The sub-contractor test builds its own session instead. answer and views reach into the
 * latest dialog, and job reads a claimed.service record back by id so that each test can assert on
 * its stored fields.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UserParams;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.JobMapDetaildActivity;
import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.sub_contractor.DriverListActivity;

/**
 * Job detail, opened from a job list as the app does (dispatched jobs: TYPE 3, active: TYPE 1),
 * against the Odoo and tracking stand-ins.
 */
public class JobDetaildActivity2Test extends TestHost {

    /**
     * The session and prefs a driver's login and start of shift leave (odometer at 45000), the
     * tracking user the dashboard makes, and a device location at (25.2, 55.3).
     */
    public static void driverOnShift() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyAppController.getInstance().getOdoo().authenticate("driver", "driver123", "imc11");
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUserType("is_driver");
        prefs.setUserName("driver");
        prefs.setPassword("driver123");
        prefs.setUserId(6);
        prefs.setUserEmpId(1);
        prefs.setDriverDetail("{\"id\": 1, \"name\": \"Rashid Khan\", \"contact_no\": \"+971501110001\"}");
        prefs.setVehicleDetail("{\"id\": 1, \"name\": \"Recovery Truck 1\"}");
        // 45000 is the last odometer value; startKmBlankOrBelowLastIsRejected expects a message
        // naming it and refuses 44999, one below it.
        prefs.setKm("45000");
        // The permission is granted before the fix is simulated, so the screen can read the point
        // at (25.2, 55.3) that accept, deny and start store as lat and lng.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.2);
        location.setLongitude(55.3);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // A one-element array lets the anonymous callback set a flag that the waitUntil lambda can
        // read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        // The tracking user gets the driver's name and the employee id 1 as its unique id; the
        // pickup action test later expects this name on expected_place.
        DraneTec.getOrCreateUser(new UserParams().setName("Rashid Khan").setUniqueId("1"), new DraneTecCallback() {
            @Override
            public void onSuccess(SuccessResponse response) {
                done[0] = true;
            }

            @Override
            public void onError(ErrorResponse error) {
                throw new AssertionError(error.getErrorMessage());
            }
        });
        // Blocks until onSuccess has run, so tests begin only after the tracking user exists; an
        // error fails the test with the service's message.
        waitUntil("tracking user", () -> done[0]);
    }

    /** Opens the list of the given TYPE, taps the job's row and opens the detail it starts, loaded. */
    public static JobDetaildActivity2 openFromList(int type, int jobId) {
        // setup() runs create, start and resume, so the list for the TYPE extra begins loading at
        // once.
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("TYPE", type)).setup().get();
        RecyclerView rows = list.findViewById(R.id.buddies_list);
        // A non-null adapter is taken as the sign that the rows have loaded.
        waitUntil("job list", () -> rows.getAdapter() != null);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows are created and bound by hand rather than through layout, so any item can be
            // clicked whether or not it is on screen; the first row whose intent carries the
            // wanted JOB_ID is opened.
            RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(row, i);
            row.itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own click.
            Intent next = shadowOf(list).getNextStartedActivity();
            if (next.getIntExtra("JOB_ID", -1) == jobId) {
                JobDetaildActivity2 detail = Robolectric.buildActivity(JobDetaildActivity2.class, next).setup().get();
                // Waits until mainView is visible, which the tests take to mean the job has
                // loaded.
                waitUntil("job detail", () -> detail.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
                return detail;
            }
        }
        throw new AssertionError("job " + jobId + " not listed");
    }

    /** Types the texts into the latest dialog's fields, in order, and taps OK. */
    public static void answer(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Texts fill EditTexts in layout order, so answer("45100") fills the first field; fields
        // beyond the texts stay as they are, and more texts than fields throws
        // IndexOutOfBoundsException.
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < texts.length; i++)
            fields.get(i).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK tap posted, such as toasts, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Preorder walk: a matching root comes before its descendants, and children are visited in
        // index order, which is the layout order the callers rely on.
        if (type.isInstance(root))
            found.add(type.cast(root));
        // The instanceof test in the loop condition ends the walk at leaf views; a ViewGroup with
        // no children adds nothing.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The job as the Odoo stand-in holds it. */
    public static JSONObject job(int id) {
        try {
            // Filters by a single [id, =, id] domain and takes the first hit; an unknown id makes
            // getJSONObject(0) throw JSONException, which is rethrown as AssertionError.
            return ODOO.find("claimed.service", new JSONArray().put(new JSONArray().put("id").put("=").put(id))).getJSONObject(0);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void acceptingDispatchedJobStoresStateAndLocation() throws Exception {
        driverOnShift();
        JobDetaildActivity2 detail = openFromList(3, 101);
        // For a dispatched job (TYPE 3) the shared accept button reads Accept, and a driver does
        // not see the delegate section.
        Button accept = detail.findViewById(R.id.accept);
        assertEquals("Accept", accept.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.delegateLayout).getVisibility());

        accept.performClick();

        // The screen finishing marks the end of the accept round trip before the record is read.
        waitUntil("accepted", detail::isFinishing);
        JSONObject job = job(101);
        assertEquals("accepted", job.getString("state"));
        assertEquals("25.2", job.getString("lat"));
        assertEquals("55.3", job.getString("lng"));
        assertEquals("Thank you! Job accepted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void denyingSendsReasonOnlyFromOk() throws Exception {
        driverOnShift();
        JobDetaildActivity2 detail = openFromList(3, 101);
        detail.findViewById(R.id.deny).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter reason to deny.", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.deny).performClick();
        // OK with a reason rejects the job, stores the notes and the location, and opens the
        // dashboard.
        answer("Vehicle broke down");

        waitUntil("rejected", detail::isFinishing);
        JSONObject job = job(101);
        assertEquals("rejected", job.getString("state"));
        assertEquals("Vehicle broke down", job.getString("rejected_notes"));
        assertEquals("25.2", job.getString("lat"));
        assertEquals(DashboardActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startingWithKmSetsOngoingAndCreatesPickupAction() throws Exception {
        driverOnShift();
        // TYPE 1 lists active jobs; job 102 is in state accepted, so the same button reads Start.
        JobDetaildActivity2 detail = openFromList(1, 102);
        Button start = detail.findViewById(R.id.accept);
        assertEquals("Start", start.getText().toString());

        start.performClick();
        // 45100 is above the stored 45000, so it passes; the server keeps it as a number
        // (45100.0), while the preferences keep the typed text.
        answer("45100");

        waitUntil("started", detail::isFinishing);
        JSONObject job = job(102);
        assertEquals("ongoing", job.getString("state"));
        assertEquals("45100.0", job.getString("starting_km"));
        assertEquals("55.3", job.getString("lng"));
        assertEquals("45100", new AppPreferences(detail).getKm());
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(JobMapDetaildActivity.class.getName(), map.getComponent().getClassName());
        // The pickup action is polled for because it may arrive after the screen finishes;
        // unique_id is the job id as text.
        waitUntil("pickup action", () -> TRACKING.actions().size() == 1);
        JsonObject action = TRACKING.actions().get(0);
        assertEquals("102", action.get("unique_id").getAsString());
        assertEquals("pickup", action.get("type").getAsString());
        assertEquals("Rashid Khan", action.getAsJsonObject("expected_place").get("name").getAsString());
    }

    @Test
    public void startKmBlankOrBelowLastIsRejected() throws Exception {
        driverOnShift();
        JobDetaildActivity2 detail = openFromList(1, 102);

        detail.findViewById(R.id.accept).performClick();
        // An empty answer and 44999 are each refused with their own toast; neither changes the
        // job, which stays accepted with no starting_km.
        answer("");
        assertEquals("Please enter KM.", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.accept).performClick();
        answer("44999");
        assertEquals("Entered KM must be greater than 45000.", ShadowToast.getTextOfLatestToast());

        assertEquals("accepted", job(102).getString("state"));
        assertFalse(job(102).has("starting_km"));
    }

    @Test
    public void callOpensDialerWithCustomerNumber() throws Exception {
        driverOnShift();
        JobDetaildActivity2 detail = openFromList(1, 102);
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionCall).isVisible());

        // The call item starts the dialer with the job's customer number as a tel: URI, not a
        // direct call.
        shadowOf(detail).clickMenuItem(R.id.actionCall);

        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971503330012", dial.getDataString());
    }

    @Test
    public void subContractorCanDelegateJob() throws Exception {
        // The test sets up a sub-contractor session by hand instead of calling driverOnShift, with
        // contractor 1 stored before list TYPE 11 is opened.
        Application app = RuntimeEnvironment.getApplication();
        MyAppController.getInstance().getOdoo().authenticate("subcontractor", "subcon123", "imc11");
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUserType("is_sub_contractor");
        prefs.setUserName("subcontractor");
        prefs.setPassword("subcon123");
        prefs.setContractor(1);
        JobDetaildActivity2 detail = openFromList(11, 201);

        // Unlike a driver's view of job 101, the sub-contractor sees the delegate section; its
        // button opens DriverListActivity with the same JOB_ID.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delegateLayout).getVisibility());
        detail.findViewById(R.id.btnDelegate).performClick();

        Intent delegate = shadowOf(detail).getNextStartedActivity();
        assertEquals(DriverListActivity.class.getName(), delegate.getComponent().getClassName());
        assertEquals(201, delegate.getIntExtra("JOB_ID", -1));
    }
}
