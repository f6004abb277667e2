/*
 * Opens the map screen directly at a job's state, taps the step button to open the trip sheet and
 * fills its pages by typing, picking spinners, toggling check list rows, drawing signatures and
 * choosing a gallery photo. It then reads back the claimed.service record and its check and
 * document lines from Odoo. Helpers set up the driver session and build the activity (openJob),
 * wait for a page to be laid out, tap sheet tabs and check that a refused tab leaves the pager
 * where it was. Vehicle ("era") and registration jobs are covered at check-in and check-out, both
 * when saved and when stopped by missing input.
 */
package live.com.droiddxb.imcdriver;

import static live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2Test.job;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.odoo.OdooServer;

import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.driver.checkin.CheckItemsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.ClaimDetailsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.DocumentItemsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.DriverInfoFragment;
import live.com.droiddxb.imcdriver.driver.checkin.TripCheckFragment;
import live.com.droiddxb.imcdriver.model.ServiceStepBuilder;
import live.com.droiddxb.imcdriver.preference.AppPreferences;

/**
 * The trip sheets (vehicle trip sheet, registration form), opened from the job in progress at its
 * check-in and check-out steps, saving their pages on the job's claimed.service record.
 */
public class TripSheetDialogTest extends TestHost {

    /**
     * Set by openJob; refused and the validation tests use it for string resources and the back
     * press.
     */
    JobMapDetaildActivity activity;

    /** Job id on the job screen at its state, as JobDetaildActivity2 opens it for the driver. */
    Button openJob(int id, String type, String service, String state) throws Exception {
        // The login, preferences and the static jobInfo are all written before the activity is
        // built, so they are in place when it is created.
        Application app = RuntimeEnvironment.getApplication();
        MyAppController.getInstance().getOdoo().authenticate("driver", "driver123", "imc11");
        AppPreferences prefs = new AppPreferences(app);
        prefs.setDriverDetail("{\"id\":1,\"name\":\"Rashid Khan\"}");
        prefs.setVehicleDetail("{\"id\":1,\"vehicle_plate_no\":\"DXB 12345\"}");
        // The current km is 45200, so the km of 45300 typed at job 103's reach step is above it
        // and accepted.
        prefs.setKm("45200");
        prefs.setServiceType(type);
        JobDetaildActivity2.jobInfo = new ServiceStepBuilder(type, service);
        Intent intent = new Intent(app, JobMapDetaildActivity.class).putExtra("JOB_ID", id).putExtra("STATUS", state)
                .putExtra("SERVICE_TYPE", type).putExtra("SERVICE_NAME", "<" + type.toUpperCase() + ">" + service);
        activity = Robolectric.buildActivity(JobMapDetaildActivity.class, intent).setup().get();
        // The reach button is returned because its label is how the tests see the step move on
        // after a save.
        return activity.findViewById(R.id.reach);
    }

    /** The view of a page (or dialog) once it is laid out. */
    static View page(Fragment fragment) {
        // Width above 0 waits for a layout pass, not only for the view to be created, so later
        // clicks and touches land on measured views.
        waitUntil("page " + fragment, () -> fragment.getView() != null && fragment.getView().getWidth() > 0);
        return fragment.getView();
    }

    /** Taps a step tab of the sheet. */
    static void step(int tab) {
        // Tabs belong to the sheet's own view, so this only works while the sheet is shown; with
        // no view, getView returns null and the call throws.
        TripSheetDialog.getInstance().getView().findViewById(tab).performClick();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Draws a stroke on a signature pad. */
    static void sign(View page, int id) {
        View pad = page.findViewById(id);
        // All events share down time t; moves follow every 30 ms from (30,20) to (110,60) and the
        // stroke lifts at (120,60) after 200 ms, which leaves a drawn line on the pad.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 10 + i * 20, 10 + i * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 120, 60, 0));
    }

    /** Taps switch of row of a check list once its rows are laid out. */
    static void toggle(View page, int list, int row, int toggle) {
        RecyclerView rows = page.findViewById(list);
        // Rows are bound only once the child count equals the adapter's item count, so
        // getChildAt(row) is not null when tapped.
        waitUntil("check list", () -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        rows.getChildAt(row).findViewById(toggle).performClick();
    }

    /** Draws on the drawing dialog a page opened with tag, types km when asked, and taps Done. */
    static void drawIn(Fragment page, String tag, int pad, String km) {
        // The drawing dialog is a child fragment of the page, added after the tap, so it is looked
        // up by tag only after it appears.
        waitUntil(tag, () -> page.getChildFragmentManager().findFragmentByTag(tag) != null);
        View view = page(page.getChildFragmentManager().findFragmentByTag(tag));
        sign(view, pad);
        // A null km is for check drawings that ask no km; the registration odometer drawing needs
        // one, and leaving it out is tested to be refused.
        if (km != null) {
            type(view, R.id.inKm, km);
        }
        view.findViewById(R.id.btnDone).performClick();
    }

    /** The fields hold JPEG images (Base64). */
    static void images(JSONObject saved, String... fields) {
        // optString gives an empty text for a missing field, so a missing image fails too, with
        // the field's name as the message.
        for (String field : fields) {
            assertTrue(field, saved.optString(field).startsWith("/9j/"));
        }
    }

    static JSONArray lines(String model, int id) throws JSONException {
        // The domain [["claim_service_id", "=", id]] selects the line records that belong to that
        // job.
        return ODOO.find(model, new JSONArray("[[\"claim_service_id\", \"=\", " + id + "]]"));
    }

    /** Job 103 reaches the customer: km asked, then driver info, checks with drawing, handover with photo. */
    @Test
    public void vehicleCheckInSavesEveryPage() throws Exception {
        // Location and camera or storage permissions are granted and a GPS fix at 25.08, 55.14 is
        // simulated before the screen opens.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.08);
        here.setLongitude(55.14);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        // Job 103 in state "ongoing" opens at "Reached Location", and this tap asks the km because
        // the flag is not set.
        Button reach = openJob(103, "era", "Citylimit Towing", "ongoing");
        assertEquals("Reached Location", reach.getText().toString());
        reach.performClick();
        // The km dialog's custom view wraps the field in a container; its first child is the
        // EditText, and the positive button submits 45300.
        AlertDialog km = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup kmFields = (ViewGroup) ((ViewGroup) km.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) kmFields.getChildAt(0)).setText("45300");
        km.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The vehicle sheet opens at driver info; the wait on the customer name makes sure the
        // claim has loaded before its fields are set.
        View info = page(DriverInfoFragment.getInstance());
        waitUntil("claim", () -> text(info, R.id.Customer_Name).length() > 0);
        // The km given in the dialog is already stored on the job before any sheet page is saved.
        assertEquals(45300.0, job(103).getDouble("reached_km"), 0);
        ((Spinner) info.findViewById(R.id.driverIds)).setSelection(3);
        type(info, R.id.driving_license, "DL-778899");
        step(R.id.step_two_tv);
        View checks = page(TripCheckFragment.getInstance());
        type(checks, R.id.vehicle_km, "45300");
        type(checks, R.id.Fuel_Level, "6");
        // Only row 0 is toggled, so it saves "yes" and the untouched rows save "no"; three lines
        // are written in all.
        toggle(checks, R.id.rvCheckItems, 0, R.id.checkIN);
        checks.findViewById(R.id.checkINimage).performClick();
        drawIn(TripCheckFragment.getInstance(), "Inspecation_dialog", R.id.vehicleInsepacton, null);
        step(R.id.step_three_tv);

        View handover = page(HandoverFormFragment.getInstance());
        type(handover, R.id.handed_to_customer_Name, "Ahmed Al Mansoori");
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by an 8-byte stream, so the app can open the picked photo.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(new byte[8]));
        handover.findViewById(R.id.pickUpImage1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // receiveResult hands RESULT_OK with the photo URI back to the activity as the gallery's
        // answer.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        sign(handover, R.id.signature_pad_receive);
        handover.findViewById(R.id.receiveSubmit).performClick();

        // Submitting saves every page and moves the label to "Left Customer Location"; state
        // "reaching" and the dismissed sheet are checked after.
        waitUntil("saved", () -> "Left Customer Location".equals(reach.getText().toString()));
        assertEquals("Form saved.", ShadowToast.getTextOfLatestToast());
        JSONObject saved = job(103);
        assertEquals("reaching", saved.getString("state"));
        assertEquals("Ahmed Al Mansoori", saved.getString("checkin_customer"));
        assertEquals("driving_licence", saved.getString("id_type"));
        assertEquals("DL-778899", saved.getString("id_value"));
        assertEquals("6", saved.getString("fuel_level"));
        assertEquals("Ahmed Al Mansoori", saved.getString("car_handover_to_checkin"));
        images(saved, "checkin_img", "c_signature", "checkin_veh_img1");
        JSONArray items = lines("claimed.service.check.items", 103);
        assertEquals(3, items.length());
        assertEquals("yes", items.getJSONObject(0).getString("in_option"));
        assertEquals("no", items.getJSONObject(1).getString("in_option"));
        assertFalse(TripSheetDialog.getInstance().isAdded());
    }

    /** Job 104 drops the car: the saved check-in is shown, out answers and handover are written. */
    @Test
    public void vehicleCheckOutSavesOutAnswersAndHandover() throws Exception {
        // Job 104 in "leaving" opens at "Dropped Car to location"; the checks page shows the
        // stored check-in km 45210.
        Button reach = openJob(104, "era", "Citylimit Towing", "leaving");
        assertEquals("Dropped Car to location", reach.getText().toString());
        reach.performClick();
        View checks = page(TripCheckFragment.getInstance());
        assertEquals("45210", text(checks, R.id.vehicle_km));
        // The CheckOut toggle on row 0 saves out_option "yes" while row 1 stays "no"; the job has
        // two check lines.
        toggle(checks, R.id.rvCheckItems, 0, R.id.CheckOut);
        checks.findViewById(R.id.checkOUTimage).performClick();
        drawIn(TripCheckFragment.getInstance(), "Inspecation_dialogCheckOut", R.id.vehicleInsepacton, null);
        step(R.id.step_two_tv);

        View handover = page(HandoverFormFragment.getInstance());
        type(handover, R.id.Customer_Name, "Ahmed");
        sign(handover, R.id.signature_pad_checkout);
        sign(handover, R.id.signature_pad_driver);
        handover.findViewById(R.id.checkOutSubmit).performClick();

        // The save moves the label to "Service Closed" and the state to "dropped-car".
        waitUntil("saved", () -> "Service Closed".equals(reach.getText().toString()));
        JSONObject saved = job(104);
        assertEquals("dropped-car", saved.getString("state"));
        assertEquals("Ahmed", saved.getString("car_handover_to"));
        images(saved, "checkout_img", "h_signature", "d_signature");
        JSONArray items = lines("claimed.service.check.items", 104);
        assertEquals("yes", items.getJSONObject(0).getString("out_option"));
        assertEquals("no", items.getJSONObject(1).getString("out_option"));
        assertEquals(2, items.length());
    }

    /** Job 106 reaches the customer (km already given): the claim page, then step two; gives the step button. */
    private Button openRegistrationCheckIn() throws Exception {
        // Setting the km flag makes the reach tap skip the km dialog and go straight to the claim
        // page.
        Button reach = openJob(106, "registration", "Registration Renewal", "ongoing");
        new AppPreferences(activity).setKmUpdatedForReachLocation(true);
        reach.performClick();
        View claim = page(ClaimDetailsFragment.getInstance());
        waitUntil("claim", () -> text(claim, R.id.Customer_Name).length() > 0);
        step(R.id.step_two_tv);
        return reach;
    }

    /** A claim without a customer (false from Odoo) still shows its details; the driver types the name. */
    @Test
    public void claimWithoutCustomerShowsItsDetails() throws Exception {
        // A copy of the seed with job 106's customer set to false is loaded; the finally block
        // reloads the bundled seed even when an assertion fails.
        JSONObject seed = new JSONObject(OdooServer.bundledSeed());
        JSONArray claims = seed.getJSONObject("records").getJSONArray("claimed.service");
        for (int i = 0; i < claims.length(); i++) {
            if (claims.getJSONObject(i).getInt("id") == 106)
                claims.getJSONObject(i).put("customer", false);
        }
        ODOO.load(seed.toString());
        try {
            openJob(106, "registration", "Registration Renewal", "ongoing");
            new AppPreferences(activity).setKmUpdatedForReachLocation(true);
            activity.findViewById(R.id.reach).performClick();
            View claim = page(ClaimDetailsFragment.getInstance());
            // The customer name stays empty here, so the loaded trip number is what shows the
            // claim arrived.
            waitUntil("claim", () -> "TS-0106".equals(text(claim, R.id.tripNo)));
            assertEquals("", text(claim, R.id.Customer_Name));
        } finally {
            ODOO.load(OdooServer.bundledSeed());
        }
    }

    /** Job 106 reaches the customer: claim, checks with odometer drawing, documents, costs. */
    @Test
    public void registrationCheckInSavesEveryPage() throws Exception {
        Button reach = openRegistrationCheckIn();

        View checks = page(CheckItemsFragment.getInstance());
        type(checks, R.id.handed_by_customer_Name, "Ahmed Al Mansoori");
        type(checks, R.id.handed_to_customer_Name, "Rashid Khan");
        sign(checks, R.id.signature_pad_checkin_customer);
        // Only row 1 is toggled, so row 0 saves "no" and row 1 saves "yes".
        toggle(checks, R.id.rvCheckItems1, 1, R.id.checkIN);
        checks.findViewById(R.id.checkINimage).performClick();
        // The km typed in the odometer drawing, 80250, is stored as starting_km "80250.0".
        drawIn(CheckItemsFragment.getInstance(), "registrationInspectionForm", R.id.vehicleRegistration, "80250");
        step(R.id.step_three_tv);
        View documents = page(DocumentItemsFragment.getInstance());
        toggle(documents, R.id.rvCheckItems, 0, R.id.checkIN);
        step(R.id.step_four_tv);

        View costs = page(CheckOutFormFragment.getInstance());
        type(costs, R.id.cash_advance, "500");
        // The customer's start km is stored as text in customer_veh_start_km, while cash_advance
        // is stored as "500.0".
        type(costs, R.id.customer_car_start_km, "80250");
        type(costs, R.id.Customer_Name, "Omar Saeed");
        costs.findViewById(R.id.checkOutSubmit).performClick();

        waitUntil("saved", () -> "Left Customer Location".equals(reach.getText().toString()));
        JSONObject saved = job(106);
        assertEquals("reaching", saved.getString("state"));
        assertEquals("Ahmed Al Mansoori", saved.getString("checkin_customer"));
        assertEquals("Ahmed Al Mansoori", saved.getString("vehicle_handed_by"));
        assertEquals("Rashid Khan", saved.getString("car_handover_to_checkin"));
        assertEquals("80250.0", saved.getString("starting_km"));
        assertEquals("80250", saved.getString("customer_veh_start_km"));
        assertEquals("500.0", saved.getString("cash_advance"));
        assertEquals("Omar Saeed", saved.getString("car_handover_to"));
        images(saved, "h_signature", "checkin_img");
        JSONArray items = lines("claimed.service.check.items", 106);
        assertEquals("no", items.getJSONObject(0).getString("in_option"));
        assertEquals("yes", items.getJSONObject(1).getString("in_option"));
        JSONArray documentLines = lines("claimed.service.document.items", 106);
        assertEquals(3, documentLines.length());
        assertEquals("yes", documentLines.getJSONObject(0).getString("in_option"));
        assertEquals("no", documentLines.getJSONObject(2).getString("in_option"));
    }

    /** Job 107 drops the car: the check-in is shown, odometer, costs (others left blank) with total and balance written. */
    @Test
    public void registrationCheckOutSavesCostsAndTotals() throws Exception {
        // Job 107 in "left-rta" opens at the check-out pages, with the check-in values from the
        // seed shown.
        Button reach = openJob(107, "registration", "Registration Renewal", "left-rta");
        reach.performClick();
        View checks = page(CheckItemsFragment.getInstance());
        assertEquals("Ahmed Al Mansoori", text(checks, R.id.handed_by_customer_Name));
        toggle(checks, R.id.rvCheckItems1, 0, R.id.CheckOut);
        sign(checks, R.id.signature_pad_checkout);
        checks.findViewById(R.id.checkOUTimage).performClick();
        drawIn(CheckItemsFragment.getInstance(), "registrationInspectionForm", R.id.vehicleRegistration, "80320");
        // The document page is toggled without a tab tap; page only waits until its view is laid
        // out, and step three then opens the costs page.
        toggle(page(DocumentItemsFragment.getInstance()), R.id.rvCheckItems, 0, R.id.CheckOut);
        step(R.id.step_three_tv);

        View costs = page(CheckOutFormFragment.getInstance());
        // The advance of 500 saved at check-in is shown, and the balance below is worked out from
        // it.
        assertEquals("500", text(costs, R.id.cash_advance));
        type(costs, R.id.dept_charges, "100");
        type(costs, R.id.fines, "50");
        type(costs, R.id.inspection_fees, "20");
        type(costs, R.id.imc_charge, "30");
        type(costs, R.id.customer_car_end_km, "80320");
        sign(costs, R.id.signature_pad_checkout_customer);
        sign(costs, R.id.signature_pad_checkout12);
        costs.findViewById(R.id.checkOutSubmit).performClick();

        waitUntil("saved", () -> "Service Closed".equals(reach.getText().toString()));
        JSONObject saved = job(107);
        assertEquals("dropped-car", saved.getString("state"));
        // The total is 100 + 50 + 20 + 30 = 200 and the balance is the advance minus the total,
        // 500 − 200 = 300.
        assertEquals("200.0", saved.getString("total"));
        assertEquals("300.0", saved.getString("balance"));
        assertEquals("30", saved.getString("imc_charge"));
        assertEquals("80320.0", saved.getString("ending_km"));
        assertEquals("80320", saved.getString("customer_veh_end_km"));
        images(saved, "t_signature", "checkout_img", "c_signature", "d_signature");
        assertEquals("yes", lines("claimed.service.check.items", 107).getJSONObject(0).getString("out_option"));
        assertEquals("yes", lines("claimed.service.document.items", 107).getJSONObject(0).getString("out_option"));
    }

    /** The vehicle check-in pages stop at each missing field with its message; back is refused; nothing is saved. */
    @Test
    public void vehicleCheckInStopsAtMissingInput() throws Exception {
        // With the km flag set, the reach tap opens the sheet without a km dialog, so only the
        // pages' own checks are exercised.
        Button reach = openJob(103, "era", "Citylimit Towing", "ongoing");
        new AppPreferences(activity).setKmUpdatedForReachLocation(true);
        reach.performClick();
        View info = page(DriverInfoFragment.getInstance());
        waitUntil("claim", () -> text(info, R.id.Customer_Name).length() > 0);
        refused(R.id.step_two_tv, R.string.pls_select_driver_id);
        ((Spinner) info.findViewById(R.id.driverIds)).setSelection(1);
        waitUntil("id type", () -> info.findViewById(R.id.driving_license).isShown());
        refused(R.id.step_two_tv, R.string.pls_enter_selected_id);
        type(info, R.id.driving_license, "784-1990-1234567-1");
        step(R.id.step_two_tv);

        View checks = page(TripCheckFragment.getInstance());
        refused(R.id.step_three_tv, R.string.enterKM);
        type(checks, R.id.vehicle_km, "45300");
        refused(R.id.step_three_tv, R.string.pls_enter_fuel_level);
        type(checks, R.id.Fuel_Level, "9");
        // A fuel level of 9 is outside 1 to 8, so it is refused and the field is cleared; 8 is
        // then accepted.
        refused(R.id.step_three_tv, R.string.fuel_level_between_one_to_eight);
        assertEquals("", text(checks, R.id.Fuel_Level));
        type(checks, R.id.Fuel_Level, "8");
        step(R.id.step_three_tv);
        View handover = page(HandoverFormFragment.getInstance());
        handover.findViewById(R.id.receiveSubmit).performClick();
        assertEquals(activity.getString(R.string.pls_add_signature), ShadowToast.getTextOfLatestToast());
        // Back is refused with a toast while the sheet is unfinished, and the activity keeps
        // running.
        activity.onBackPressed();
        assertEquals("Please fill the form and submit in the last step to move to next step.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("ongoing", job(103).getString("state"));
        // Nothing was submitted, so the state is unchanged and no check lines exist for job 103.
        assertEquals(0, lines("claimed.service.check.items", 103).length());
    }

    /** The vehicle check-out handover needs the customer's name and signature. */
    @Test
    public void vehicleCheckOutNeedsNameAndSignature() throws Exception {
        openJob(104, "era", "Citylimit Towing", "leaving").performClick();
        page(TripCheckFragment.getInstance());
        step(R.id.step_two_tv);
        View handover = page(HandoverFormFragment.getInstance());
        // A single space counts as no name, so the name toast comes before the signature one.
        type(handover, R.id.Customer_Name, " ");
        handover.findViewById(R.id.checkOutSubmit).performClick();
        assertEquals(activity.getString(R.string.pls_enter_name), ShadowToast.getTextOfLatestToast());
        type(handover, R.id.Customer_Name, "Ahmed");
        handover.findViewById(R.id.checkOutSubmit).performClick();
        assertEquals(activity.getString(R.string.pls_add_customer_signature), ShadowToast.getTextOfLatestToast());
        assertEquals("leaving", job(104).getString("state"));
    }

    /**
     * Registration check-in: an odometer drawing without km is refused, handed by and to before
     * step three, the customer's start km before saving.
     */
    @Test
    public void registrationCheckInStopsAtMissingInput() throws Exception {
        openRegistrationCheckIn();
        View checks = page(CheckItemsFragment.getInstance());
        checks.findViewById(R.id.checkINimage).performClick();
        // Passing null types no km, and the odometer drawing is refused with the try-later toast.
        drawIn(CheckItemsFragment.getInstance(), "registrationInspectionForm", R.id.vehicleRegistration, null);
        assertEquals(activity.getString(R.string.tryLater), ShadowToast.getTextOfLatestToast());
        refusedText(R.id.step_three_tv, "Please enter handed by name");
        type(checks, R.id.handed_by_customer_Name, "Ahmed Al Mansoori");
        refusedText(R.id.step_three_tv, "Please enter handed to name");
        type(checks, R.id.handed_to_customer_Name, "Rashid Khan");
        step(R.id.step_three_tv);
        // After step three, step four opens the costs page, where saving still needs the
        // customer's start km.
        step(R.id.step_four_tv);
        View costs = page(CheckOutFormFragment.getInstance());
        costs.findViewById(R.id.checkOutSubmit).performClick();
        assertEquals("Enter customer car start KMs", ShadowToast.getTextOfLatestToast());
        assertEquals("ongoing", job(106).getString("state"));
    }

    /** Registration check-out: total sums the charges (blank is 0), balance is advance minus total; end km is needed. */
    @Test
    public void registrationCheckOutTotalsAndEndKm() throws Exception {
        openJob(107, "registration", "Registration Renewal", "left-rta").performClick();
        page(CheckItemsFragment.getInstance());
        step(R.id.step_three_tv);
        View costs = page(CheckOutFormFragment.getInstance());
        type(costs, R.id.fines, "450");
        type(costs, R.id.imc_charge, "75.5");
        // Blank charges count as 0, so the total is 450 + 75.5 = 525.5 and the balance is 500 −
        // 525.5 = −25.5.
        assertEquals("525.5", text(costs, R.id.total));
        assertEquals("-25.5", text(costs, R.id.balance));
        costs.findViewById(R.id.checkOutSubmit).performClick();
        assertEquals("Enter customer car end KMs", ShadowToast.getTextOfLatestToast());
        assertEquals("left-rta", job(107).getString("state"));
    }

    /** Taps a tab whose check fails: its message shows and the page stays. */
    void refused(int tab, int message) {
        // Resolves the message resource and checks it through refusedText.
        refusedText(tab, activity.getString(message));
    }

    void refusedText(int tab, String message) {
        // The pager's current page is read before the tap, so the check can prove the refused tab
        // left it there.
        android.support.v4.view.ViewPager pager = TripSheetDialog.getInstance().getView().findViewById(R.id.pager);
        int at = pager.getCurrentItem();
        step(tab);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(at, pager.getCurrentItem());
    }
}
