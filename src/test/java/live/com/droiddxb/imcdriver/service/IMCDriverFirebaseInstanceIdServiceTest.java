/*
 * Checks that a refreshed push token is saved in the app's preferences and then written to the
 * gcm_dev_id field of the signed-in driver's server record. The server write is checked by
 * polling, because it finishes later.
 */
package live.com.droiddxb.imcdriver.service;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest;
import live.com.droiddxb.imcdriver.preference.AppPreferences;

/** A refreshed push token is kept, and written on the signed-in driver's record. */
public class IMCDriverFirebaseInstanceIdServiceTest extends TestHost {

    /**
     * Reads gcm_dev_id from the first drivers.menu record, found with no filter. A JSON error
     * becomes an AssertionError, so the check fails the test.
     */
    private static Object gcmDevId() {
        try {
            return ODOO.find("drivers.menu", null).getJSONObject(0).get("gcm_dev_id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void refreshedTokenIsKeptAndWrittenOnTheDriversRecord() throws Exception {
        // Opens the dashboard first, so that a driver is signed in to own the record.
        FleetServicesListActivityTest.openDashboard();

        // Runs the service once, through create and then a start command.
        Robolectric.buildService(IMCDriverFirebaseInstanceIdService.class).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, new AppPreferences(RuntimeEnvironment.getApplication()).getGcmRegistrationId());
        // The stored preference is already equal to the token, but the server record is polled
        // until the write arrives.
        waitUntil("gcm_dev_id written", () -> token.equals(gcmDevId()));
    }
}
