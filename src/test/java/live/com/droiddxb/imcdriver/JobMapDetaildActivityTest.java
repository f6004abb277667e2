/*
 * Drives the job-in-progress map screen the way the app reaches it: each test puts the driver on
 * shift, opens a job from the list, taps Start or Continue on the detail screen and builds the map
 * activity from the intent that screen started. The reach button's label names the current step;
 * the reach helper taps it, answers any km dialogs and waits until the label changes or the
 * activity finishes. It then reads the job back from the Odoo record. Tests check stored states,
 * km and location fields, tracking actions and preferences, and a fresh TripSheetDialog singleton
 * is set before each test.
 */
package live.com.droiddxb.imcdriver;

import static live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2Test.answer;
import static live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2Test.driverOnShift;
import static live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2Test.job;
import static live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2Test.openFromList;
import static live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2Test.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.preference.AppPreferences;

/** The job in progress, reached from the job detail as the app does, against the Odoo and tracking stand-ins. */
public class JobMapDetaildActivityTest extends TestHost {

    /** The trip sheet is a process-wide singleton: each test gets a fresh one. */
    @Before
    public void freshTripSheet() throws Exception {
        // Setting the private static field "instance" to null drops the sheet an earlier test left
        // there, because Robolectric keeps static fields from one test to the next.
        Field instance = TripSheetDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Taps Start or Continue on the loaded detail (Start asks for km) and opens the map screen it starts. */
    private static JobMapDetaildActivity openMap(JobDetaildActivity2 detail, String... startKm) {
        // Start asks for a start km and Continue does not, so startKm is passed only for a job
        // that starts here; job 102 in the first test gets "45100".
        detail.findViewById(R.id.accept).performClick();
        if (startKm.length > 0)
            answer(startKm);
        // The detail screen finishes itself after starting the map screen, so waiting on
        // isFinishing makes sure the started intent is there to read.
        waitUntil("map opened", detail::isFinishing);
        // Building from the intent the detail screen recorded gives the map activity the same
        // extras the app would pass; setup runs it through create, start and resume.
        return Robolectric.buildActivity(JobMapDetaildActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * The reach button's text is the step to do next, such as "Reached Location", "Left Customer
     * Location" or "Service Closed".
     */
    private static String step(JobMapDetaildActivity map) {
        return ((Button) map.findViewById(R.id.reach)).getText().toString();
    }

    /** Taps the step (answering its km dialog) and waits until the screen has moved on; gives the job as stored. */
    private static JSONObject reach(JobMapDetaildActivity map, int jobId, String... km) {
        // The label is captured before the tap so the wait below can tell when the save round trip
        // has moved the screen on.
        String before = step(map);
        map.findViewById(R.id.reach).performClick();
        if (km.length > 0)
            answer(km);
        // The closing step finishes the activity instead of relabelling the button, so either
        // condition ends the wait; waitUntil gives up after 20 s.
        waitUntil("step after " + before, () -> map.isFinishing() || !before.equals(step(map)));
        // The result is the record as Odoo now holds it, not what the screen shows.
        return job(jobId);
    }

    /**
     * Job 102 is started with 45100 km, so the reach km must be above that; a lower value is
     * refused before anything is written.
     */
    @Test
    public void reachingWritesKmCompletesPickupAndOpensCheckIn() throws Exception {
        driverOnShift();
        JobMapDetaildActivity map = openMap(openFromList(1, 102), "45100");
        // Starting the job posts one pickup action to tracking, and waiting for it makes index 0
        // below refer to that action.
        waitUntil("pickup action", () -> TRACKING.actions().size() == 1);
        assertEquals("Reached Location", step(map));

        // 45050 is below the stored 45100, so a toast names the limit and reached_km stays absent
        // from the record.
        map.findViewById(R.id.reach).performClick();
        answer("45050");
        assertEquals("Entered KM must be greater than 45100.", ShadowToast.getTextOfLatestToast());
        assertFalse(job(102).has("reached_km"));
        map.findViewById(R.id.reach).performClick();
        answer("45120");

        // An accepted km opens the trip sheet as a fragment tagged "TripSheetDialog" instead of
        // moving the step label on.
        waitUntil("trip sheet", () -> map.getSupportFragmentManager().findFragmentByTag("TripSheetDialog") != null);
        JSONObject job = job(102);
        // The state stays "ongoing" at this point, while the reached km and position are already
        // written.
        assertEquals("ongoing", job.getString("state"));
        assertEquals("45120.0", job.getString("reached_km"));
        assertEquals("25.2", job.getString("reached_location_lat"));
        assertEquals("true", job.getString("is_service_completed"));
        // The accepted km becomes the stored current km, so the next check compares against 45120.
        assertEquals("45120", new AppPreferences(map).getKm());
        waitUntil("pickup completed", () -> "completed".equals(TRACKING.actions().get(0).get("status").getAsString()));
        // The flag stays true while the trip sheet is open, so a later reach tap knows the km was
        // already given.
        assertTrue(new AppPreferences(map).isKmUpdatedForReachLocation());

        // Calling the sheet's callback directly acts as a submitted sheet without filling its
        // pages; the label then moves on and the flag is cleared.
        TripSheetDialog.getInstance().callback.onCompleted();

        assertEquals("Left Customer Location", step(map));
        assertFalse(new AppPreferences(map).isKmUpdatedForReachLocation());
    }

    /**
     * Job 103 is changed to a hertz Key Delivery, whose reach step writes state and km and moves
     * straight on without a trip sheet.
     */
    @Test
    public void eachStepWritesItsStateAndKmUntilClosed() throws Exception {
        driverOnShift();
        // These values are written to claimed.service record 103 before the job is opened, so both
        // screens load the changed type and service.
        ORecordValues keyDelivery = new ORecordValues();
        keyDelivery.put("request_type", "hertz");
        keyDelivery.put("service", new JSONArray("[9, \"<HERTZ>Key Delivery\"]"));
        MyAppController.getInstance().getOdoo().updateRecord("claimed.service", keyDelivery, 103);
        JobMapDetaildActivity map = openMap(openFromList(1, 103));
        // A one-element array lets the async callback hand the map out, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        waitUntil("map", () -> googleMap[0] != null);
        // Marker 0's title joins the address parts with newlines; marker 1's longitude is compared
        // with delta 0, so it must equal 55.2346 exactly.
        assertEquals("Dubai Marina\nDubai\nMarina Walk, Tower 3", googleMap[0].markers.get(0).getTitle());
        assertEquals(55.2346, googleMap[0].markers.get(1).getPosition().longitude, 0);

        // Reaching with 45130 sets the state to "reaching" and stores the km as a float text,
        // "45130.0".
        JSONObject job = reach(map, 103, "45130");
        assertEquals("reaching", job.getString("state"));
        assertEquals("45130.0", job.getString("reached_km"));
        assertEquals("55.3", job.getString("reached_location_lng"));
        assertEquals("Left Customer Location", step(map));
        assertFalse(new AppPreferences(map).isKmUpdatedForReachLocation());
        // The leaving step asks no km, so no answer is passed and only the state and left-location
        // fields change.
        job = reach(map, 103);
        assertEquals("leaving", job.getString("state"));
        assertEquals("25.2", job.getString("left_cus_location_lat"));
        assertEquals("Service Closed", step(map));
        // At the close step the not-complete box is visible; ticking it and giving a reason makes
        // the close store is_service_completed as "false" with that reason.
        CheckBox notComplete = map.findViewById(R.id.cbServiceNotComplete);
        assertEquals(View.VISIBLE, notComplete.getVisibility());
        notComplete.setChecked(true);
        ((EditText) map.findViewById(R.id.edNotCompleteReason)).setText("Customer not present");
        // The close answers one km dialog with 45140, writes ending_km and the close location, and
        // moves the state to "feedback".
        job = reach(map, 103, "45140");

        assertEquals("feedback", job.getString("state"));
        assertEquals("45140.0", job.getString("ending_km"));
        assertEquals("25.2", job.getString("closed_location_lat"));
        assertEquals("false", job.getString("is_service_completed"));
        assertEquals("Customer not present", job.getString("incomplete_reason"));
        // driver_type and driver_vehicle_id come from the driver and vehicle set up by
        // driverOnShift.
        assertEquals("imc", job.getString("driver_type"));
        assertEquals("1", job.getString("driver_vehicle_id"));
        assertEquals("Service closed successfully!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A transportation job already in state "car-off-loaded" opens at "Service Closed", and
     * closing it asks two values in turn: the end km, then the amount collected.
     */
    @Test
    public void closingTransportationJobAsksAndStoresAmountCollected() throws Exception {
        driverOnShift();
        ORecordValues transport = new ORecordValues();
        transport.put("request_type", "transportation");
        transport.put("service", new JSONArray("[9, \"<TRANSPORTATION>Key Delivery\"]"));
        transport.put("state", "car-off-loaded");
        MyAppController.getInstance().getOdoo().updateRecord("claimed.service", transport, 103);
        JobMapDetaildActivity map = openMap(openFromList(1, 103));
        assertEquals("Service Closed", step(map));

        // "45140" answers the km dialog and "250" answers the amount dialog, which is stored as
        // transportation_charges.
        JSONObject job = reach(map, 103, "45140", "250");

        assertEquals("feedback", job.getString("state"));
        assertEquals("45140.0", job.getString("ending_km"));
        assertEquals("250", job.getString("transportation_charges"));
    }

    /**
     * Cancelling is refused without a cancel type and then without an end km; only the third
     * attempt changes the state.
     */
    @Test
    public void cancelNeedsTypeAndKmAndSendsType() throws Exception {
        driverOnShift();
        JobMapDetaildActivity map = openMap(openFromList(1, 103));

        map.findViewById(R.id.cancel_service).performClick();
        answer("45150");
        // No type was picked on the first try, so the toast asks for one and the job is left as it
        // was.
        assertEquals("Please select cancel type.", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.cancel_service).performClick();
        // The cancel dialog's first spinner holds the cancel type; position 2 is sent as
        // "cancel-ontheway", as the record check below shows.
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class).get(0).setSelection(2);
        // An empty km is refused with its own toast, and the state is still "ongoing" afterwards.
        answer("");
        assertEquals("Please enter end km.", ShadowToast.getTextOfLatestToast());
        assertEquals("ongoing", job(103).getString("state"));
        map.findViewById(R.id.cancel_service).performClick();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class).get(0).setSelection(2);
        answer("45150");

        // A successful cancel finishes the map screen, stores the cancel km as the current km and
        // shows the cancelled toast.
        waitUntil("cancelled", map::isFinishing);
        assertEquals("cancelled", job(103).getString("state"));
        assertEquals("cancel-ontheway", job(103).getString("driver_cancel_options"));
        assertEquals("45150", new AppPreferences(map).getKm());
        assertEquals("Service cancelled!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 104 is at the drop step, and tapping it opens the trip sheet directly without a km
     * dialog.
     */
    @Test
    public void checkOutStepOpensTripSheet() throws Exception {
        driverOnShift();
        JobMapDetaildActivity map = openMap(openFromList(1, 104));
        assertEquals("Dropped Car to location", step(map));

        map.findViewById(R.id.reach).performClick();

        waitUntil("trip sheet", () -> map.getSupportFragmentManager().findFragmentByTag("TripSheetDialog") != null);
        // A non-null dialog shows the sheet is displayed as a dialog, not only added as a
        // fragment.
        assertNotNull(TripSheetDialog.getInstance().getDialog());
    }
}
