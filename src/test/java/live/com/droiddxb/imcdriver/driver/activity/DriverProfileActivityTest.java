/*
 * Opens the driver profile from the dashboard's menu after a real sign-in and checks the fields it
 * shows for each kind of driver. openProfile waits until the main card is visible, so the
 * assertions read a loaded profile. The driver sees the vehicle chosen at the shift start, while
 * the vehicle block of the sub-contractor's driver is hidden.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.next;
import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;

/** The profile, opened from the dashboard's menu. */
public class DriverProfileActivityTest extends TestHost {

    private static DriverProfileActivity openProfile(String login, String password) {
        DashboardActivity dashboard = signIn(login, password);
        shadowOf(dashboard).clickMenuItem(R.id.actionProfile);
        DriverProfileActivity profile = next(dashboard, DriverProfileActivity.class);
        // The main card turning visible marks the loaded profile, so the fields are read only
        // after it.
        waitUntil("profile", () -> profile.findViewById(R.id.main_card_view).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void driverSeesTheServersProfileAndTheShiftsVehicle() {
        DriverProfileActivity profile = openProfile("driver", "driver123");

        assertEquals("Rashid Khan", text(profile, R.id.driver_name));
        assertEquals("rashid@example.com", text(profile, R.id.driver_email));
        assertEquals("+971501110001", text(profile, R.id.driver_contact));
        assertEquals("Recovery Truck 1", text(profile, R.id.vehicle_name));
        // The plate is the one signIn typed at the shift start.
        assertEquals("DXB 12345", text(profile, R.id.vehicle_plate_number));
        assertEquals("Isuzu", text(profile, R.id.vehicle_make));
        assertEquals("NPR", text(profile, R.id.vehicle_model));
    }

    @Test
    public void subContractorsDriverSeesItsProfileWithoutVehicle() {
        DriverProfileActivity profile = openProfile("subdriver", "subdriver123");

        assertEquals("Imran Ali", text(profile, R.id.driver_name));
        assertEquals("+971501110002", text(profile, R.id.driver_contact));
        // signIn skips the shift start for this login, and the whole vehicle container is gone.
        assertEquals(View.GONE, profile.findViewById(R.id.llVehicleDetailContainer).getVisibility());
    }
}
