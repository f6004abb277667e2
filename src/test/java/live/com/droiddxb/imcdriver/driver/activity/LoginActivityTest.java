/*
 * Tests LoginActivity in three ways: logging in as each role, refusing bad input, and redirecting
 * when a session is already stored. type builds a fresh login screen, fills both fields and taps
 * Login. logIn first runs the push-token service, then waits for the screen to finish and returns
 * the intent it started. find queries the ODOO server with a single field-equals-value filter;
 * other tests reuse logIn, find and prefs.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.service.IMCDriverFirebaseInstanceIdService;
import live.com.droiddxb.imcdriver.sub_contractor.SubContractorDashboardActivity;

/** The launcher screen, log in per role, its checks, and the route of a later start. */
public class LoginActivityTest extends TestHost {

    static AppPreferences prefs() {
        return new AppPreferences(app());
    }

    /** Types login and password on the login screen and taps Login; gives the screen. */
    static LoginActivity type(String login, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(login);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        return screen;
    }

    /** Logs in as a fresh install would (push token first) and gives the screen opened next. */
    public static Intent logIn(String login, String password) {
        // startCommand(0, 1) runs the token service once with no flags and start id 1, so a
        // registration id is in the preferences before login.
        Robolectric.buildService(IMCDriverFirebaseInstanceIdService.class).create().startCommand(0, 1);
        LoginActivity screen = type(login, password);
        waitUntil("login", screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    public static JSONArray find(String model, String field, Object value) throws Exception {
        return ODOO.find(model, new JSONArray().put(new JSONArray().put(field).put("=").put(value)));
    }

    @Test
    public void eachRoleLogsInToItsScreenAndItsRecordGetsThePushToken() throws Exception {
        // Columns: login, password, expected next screen, stored user type, and the model and
        // record id that should receive the push token.
        Object[][] roles = {
                {"driver", "driver123", MainActivity.class, "is_driver", "drivers.menu", 1},
                {"subcontractor", "subcon123", SubContractorDashboardActivity.class, "is_sub_contractor", "service.providers", 1},
                {"subdriver", "subdriver123", DashboardActivity.class, "is_sub_contractor_driver", "drivers.menu", 2}};
        for (Object[] role : roles) {
            // The session is cleared for each role, so every login goes through the form rather
            // than the stored-session redirect.
            prefs().clearSession();
            Intent next = logIn((String) role[0], (String) role[1]);

            assertEquals(((Class<?>) role[2]).getName(), next.getComponent().getClassName());
            assertEquals(role[3], prefs().getUserType());
            assertEquals(prefs().getGcmRegistrationId(),
                    find((String) role[4], "id", role[5]).getJSONObject(0).getString("gcm_dev_id"));
        }
        // After the loop, subdriver was the last to log in and left contractor 2 in the
        // preferences.
        assertEquals(2, prefs().getContractor());
    }

    @Test
    public void blankFieldsNoNetworkAndWrongPasswordAreRefused() {
        // A login of a single space is refused as blank, the same as an empty password below.
        type(" ", "driver123");
        assertEquals(app().getString(R.string.enter_valid_username), dialogMessage());
        type("driver", "");
        assertEquals(app().getString(R.string.enter_valid_password), dialogMessage());

        // A wrong password needs a server reply, so the toast is awaited; the password field is
        // then cleared and no user type is stored.
        LoginActivity screen = type("driver", "wrong");
        waitUntil("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.password)).getText().toString());
        assertNull(prefs().getUserType());

        // With no active network the dialog appears without any wait, and no next screen is
        // started.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = type("driver", "driver123");
        assertEquals(app().getString(R.string.pleaseCheckInternet), dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void laterStartRoutesBySavedUserType() {
        // A driver with no check-in id goes to start a shift, and with id 4 goes to the dashboard;
        // the sub-contractor roles are tried only without a check-in id.
        assertEquals(MainActivity.class.getName(), route("is_driver", null));
        assertEquals(DashboardActivity.class.getName(), route("is_driver", "4"));
        assertEquals(DashboardActivity.class.getName(), route("is_sub_contractor_driver", null));
        assertEquals(SubContractorDashboardActivity.class.getName(), route("is_sub_contractor", null));
    }

    private static String route(String userType, String checkinId) {
        prefs().setUserType(userType);
        prefs().setUserName("driver");
        prefs().setCheckinId(checkinId);
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A stored user type and name make the login screen finish during setup, so the route is
        // read without typing anything.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
