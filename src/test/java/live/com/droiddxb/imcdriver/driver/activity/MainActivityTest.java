/*
 * Tests MainActivity, where a logged-in driver finds a vehicle by plate, enters the starting
 * odometer and is checked in. loggedIn builds the screen from the intent that
 * LoginActivityTest.logIn returns and waits for the driver's details to load. findVehicle types a
 * plate and taps OK. The tests check the stored check-in and driver status on the ODOO server, a
 * blank-km refusal that stores nothing, and the login a later start repeats with the stored
 * credentials.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static live.com.droiddxb.imcdriver.driver.activity.LoginActivityTest.find;
import static live.com.droiddxb.imcdriver.driver.activity.LoginActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;

/** A driver's start of shift. */
public class MainActivityTest extends TestHost {

    private static MainActivity loggedIn() {
        // The screen is built from the exact intent the login started, so any extras it carries
        // reach MainActivity.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                LoginActivityTest.logIn("driver", "driver123")).setup().get();
        waitUntil("driver details", () -> text(screen, R.id.name).equals("Rashid Khan"));
        return screen;
    }

    private static void findVehicle(MainActivity screen, String plate) {
        ((EditText) screen.findViewById(R.id.numberPlates2)).setText(plate);
        screen.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void plateAndStartKmCheckTheDriverInAndOpenTheDashboard() throws Exception {
        MainActivity screen = loggedIn();
        assertEquals("+971501110001", text(screen, R.id.contact));

        // The plate is typed in lower case, yet the vehicle is found and its plate is shown in
        // upper case.
        findVehicle(screen, "dxb 12345");
        // The start button turning visible is awaited as the sign that the vehicle lookup has
        // finished.
        waitUntil("vehicle", () -> screen.findViewById(R.id.button_start).getVisibility() == View.VISIBLE);
        assertEquals("Recovery Truck 1 Isuzu NPR DXB 12345", text(screen, R.id.vehicle_name) + " "
                + text(screen, R.id.vehicle_make) + " " + text(screen, R.id.vehicle_model) + " "
                + text(screen, R.id.vehicle_plate_number));
        ((EditText) screen.findViewById(R.id.km)).setText("45230");
        screen.findViewById(R.id.button_start).performClick();
        waitUntil("check-in", screen::isFinishing);

        // The check-in is found by driver 1; plate_number is an [id, name] pair holding vehicle 1,
        // and its id becomes the stored check-in id that later sends a driver to the dashboard.
        JSONObject checkin = find("driver.checkins", "driver", 1).getJSONObject(0);
        assertEquals("45230", checkin.getString("starting_km"));
        assertEquals(1, checkin.getJSONArray("plate_number").getInt(0));
        assertEquals(String.valueOf(checkin.getInt("id")), prefs().getCheckinId());
        // Starting work also sets driver record 1 to engaged.
        assertEquals("engaged", find("drivers.menu", "id", 1).getJSONObject(0).getString("status"));
        assertEquals("You have started work now.", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankStartKmStartsNothing() throws Exception {
        MainActivity screen = loggedIn();
        findVehicle(screen, "DXB 67890");
        waitUntil("vehicle", () -> screen.findViewById(R.id.button_start).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.button_start).performClick();
        // The expected message keeps its trailing space.
        assertEquals("Enter start km to start Work. ",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null domain lists every driver.checkins record, so zero means no check-in was made for
        // anyone.
        assertEquals(0, ODOO.find("driver.checkins", null).length());
    }

    @Test
    public void laterStartLogsInAgainWithTheStoredCredentials() {
        // No login screen runs here; the stored user id, name and password alone drive the
        // screen's own login, first with a wrong password that gives the tryLater toast.
        prefs().setUserId(6);
        prefs().setUserName("driver");
        prefs().setPassword("changed");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(R.string.tryLater), ShadowToast.getTextOfLatestToast());

        // With the right password stored again, the same start loads the driver's details.
        prefs().setPassword("driver123");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("driver details", () -> text(screen, R.id.name).equals("Rashid Khan"));

        // Without a network the screen shows the internet dialog at once instead of a toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app().getString(R.string.pleaseCheckInternet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
