/*
 * Checks the fleet service lists reached through the dashboard's fleet card, and provides helpers
 * other tests use to add records and probe form checks. Instead of the login flow,
 * signInSeedDriver writes the preferences a driver sign-in would leave; openDashboard, listOf and
 * add then start from a fresh dashboard and build each next activity from the intent the previous
 * one started. Records are read back from ODOO, pickedTimeUtc and newest give the values a saved
 * form should produce, and row joins the four texts of a list row.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.preference.AppPreferences;

/** The fleet menu and the driver's record lists, reached from the dashboard as the seed driver. */
public class FleetServicesListActivityTest extends TestHost {

    /** The prefs the seed driver's login and start of shift leave (LoginActivity, MainActivity). */
    public static void signInSeedDriver() throws Exception {
        // Writes into the application's preferences, so every activity built later in the same
        // test sees this user.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUserType("is_driver");
        prefs.setUserId(6);
        prefs.setUserName("driver");
        prefs.setPassword("driver123");
        prefs.setDriverId(1);
        prefs.setUserEmpId(1);
        // The vehicle detail is the first imc.clients record found without a domain, stored as its
        // JSON text.
        prefs.setVehicleDetail(ODOO.find("imc.clients", null).getJSONObject(0).toString());
    }

    /** Dashboard → fleet menu → the list behind card, once loaded. */
    static FleetServicesListActivity openList(int card) throws Exception {
        return listOf(card).get();
    }

    /** The dashboard of the seed driver, once it has signed in again and shows its counts. */
    public static DashboardActivity openDashboard() throws Exception {
        signInSeedDriver();
        // Built directly, the dashboard skips login; the garages count turning non-empty marks its
        // data as loaded.
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        TextView garages = dashboard.findViewById(R.id.garages_count);
        waitUntil("dashboard signed in", () -> garages.getText().length() > 0);
        return dashboard;
    }

    static ActivityController<FleetServicesListActivity> listOf(int card) throws Exception {
        DashboardActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.cvManageFleet).performClick();
        // This is the local next, not DashboardActivityTest.next: it takes the very next started
        // intent without waiting or checking its class.
        Activity menu = Robolectric.buildActivity(FleetManageActivity.class, next(dashboard)).setup().get();
        menu.findViewById(card).performClick();
        ActivityController<FleetServicesListActivity> list =
                Robolectric.buildActivity(FleetServicesListActivity.class, next(menu)).setup();
        // The progress bar going away is taken as the end of the list load.
        waitUntil("records", () -> list.get().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Returns null when nothing was started.
     */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * From the list behind card, adds a record with the form its button opens (fields ids get
     * texts, the date and time set with the pickers), and returns to the list once the form closed.
     */
    static FleetServicesListActivity add(int card, int[] ids, String... texts) throws Exception {
        ActivityController<FleetServicesListActivity> list = listOf(card);
        list.get().findViewById(R.id.addServiceFab).performClick();
        Intent intent = next(list.get());
        @SuppressWarnings("unchecked")
        Activity form = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // ids and texts pair by position; texts must have at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(texts[i]);
        }
        form.findViewById(R.id.dateIcon).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 2 is March: 5 March of next year, shown as 05/03.
        date.updateDate(NEXT_YEAR, 2, 5);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.timeIcon).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 5 appear padded as 09:05.
        time.updateTime(9, 5);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("05/03/" + NEXT_YEAR + " 09:05", text(form, R.id.dd) + "/" + text(form, R.id.month) + "/"
                + text(form, R.id.year) + " " + text(form, R.id.hh) + ":" + text(form, R.id.mm));
        form.findViewById(R.id.submit).performClick();
        // The form finishing marks a saved record, after which the success toast is read.
        waitUntil("record saved", form::isFinishing);
        assertEquals("Request submitted.", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list, then waiting for its progress bar again, lets it show the
        // record just saved.
        list.pause().resume();
        waitUntil("records", () -> list.get().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return list.get();
    }

    /**
     * Next year keeps the picked date after today whatever day the tests run.
     */
    static final int NEXT_YEAR = LocalDate.now().getYear() + 1;

    /** The UTC time the server gets for the date and time add picks. */
    static String pickedTimeUtc() {
        // The picked 09:05 on 5 March is local to the JVM's default zone and converted to UTC; in
        // a zone at UTC+4 it becomes 05:05:00 that day.
        return LocalDateTime.of(NEXT_YEAR, 3, 5, 9, 5).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The newest record of model that driver_field names the seed driver (drivers.menu 1) in. */
    static JSONObject newest(String model, String driverField) throws Exception {
        JSONArray found = ODOO.find(model, new JSONArray("[[\"" + driverField + "\", \"=\", 1]]"));
        // The last record found for driver 1 is taken as the newest, so this depends on the order
        // ODOO returns them in.
        return found.getJSONObject(found.length() - 1);
    }

    /**
     * The form, filled in order up to each of ids, names the first blank field (messages) and
     * saves nothing to model.
     */
    static void blanksInOrder(Class<? extends Activity> form, String model, int[] ids, int... messages) throws Exception {
        // With two messages: the first submit must toast messages[0], then ids[0] gets " 1 "; the
        // second submit toasts messages[1], then ids[1] is filled; no submit follows the last
        // fill.
        signInSeedDriver();
        Activity activity = Robolectric.setupActivity(form);
        // The model's record count before the submits must equal the count after them.
        int before = ODOO.find(model, null).length();
        for (int i = 0; i < messages.length; i++) {
            activity.findViewById(R.id.submit).performClick();
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) activity.findViewById(ids[i])).setText(" 1 ");
        }
        // The progress dialog is what a started request shows, so none may exist.
        assertNull("no request started (its progress dialog)", ShadowDialog.getLatestDialog());
        assertEquals(before, ODOO.find(model, null).length());
    }

    /** The texts of row i of the list. */
    static String row(FleetServicesListActivity list, int i) {
        RecyclerView rows = list.findViewById(R.id.eraList);
        // Measuring and laying out the RecyclerView at 480 by 1600 makes it create its rows, so
        // getChildAt can return them.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        View row = rows.getChildAt(i);
        return ((TextView) row.findViewById(R.id.place_detail_tv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.position_tyre_tv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.num_tyres_tv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.reason_tv)).getText();
    }

    @Test
    public void eachCardListsTheDriversRecordsAndAddsItsKind() throws Exception {
        FleetServicesListActivity tyres = openList(R.id.rlTyreChange);
        // The title comes from the card that was clicked.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tyre_change), tyres.getSupportActionBar().getTitle());
        assertEquals("Al Quoz|Front left|1|Puncture", row(tyres, 0));
        tyres.findViewById(R.id.addServiceFab).performClick();
        // The button on each list starts the form for that record kind.
        assertEquals(TyreChangeActivity.class.getName(), next(tyres).getComponent().getClassName());

        FleetServicesListActivity fuel = openList(R.id.rlFuelChange);
        // Fuel rows show the station, fuel type and two amounts as decimals, here 60.0 and 180.0.
        assertEquals("ENOC Al Barsha|Diesel|60.0|180.0", row(fuel, 0));
        fuel.findViewById(R.id.addServiceFab).performClick();
        assertEquals(FuelChangeActivity.class.getName(), next(fuel).getComponent().getClassName());

        FleetServicesListActivity repairs = openList(R.id.rlRepair);
        assertEquals("Al Quoz Auto Garage|Brake pads replaced|450.0|Front brakes", row(repairs, 0));
        repairs.findViewById(R.id.addServiceFab).performClick();
        assertEquals(RepairActivity.class.getName(), next(repairs).getComponent().getClassName());
    }
}
