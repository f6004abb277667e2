/*
 * Signs in through the real login flow, opens the break history from the dashboard's menu and
 * checks what its list rows show. openBreaks reuses signIn and next from DashboardActivityTest, so
 * each test runs login, then the shift start for the driver login, then the dashboard, before the
 * list exists. rowText reads one TextView of a row by its id.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.next;
import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.DateUtils;

/** The break history, opened from the dashboard's menu. */
public class BreakListActivityTest extends TestHost {

    private static BreakListActivity openBreaks(String login, String password) {
        DashboardActivity dashboard = signIn(login, password);
        // The dashboard's own profile load stores an employee id too: it ends first, as for a user.
        waitUntil("dashboard profile", () -> new AppPreferences(dashboard).getDriverDetail() != null);
        // The menu is clicked only after the stored driver detail is set, so the list screen opens
        // once the dashboard's profile load is over.
        shadowOf(dashboard).clickMenuItem(R.id.actionBreakList);
        return next(dashboard, BreakListActivity.class);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void driverSeesItsBreaksWithTimesAndDuration() {
        BreakListActivity breaks = openBreaks("driver", "driver123");

        View row = ListActivityTest.rows(breaks, 1).getChildAt(0);
        assertEquals("Food", rowText(row, R.id.break_type));
        // Expected times go through DateUtils.formatTime instead of literals, so the check follows
        // the same format the app applies to the server's timestamps.
        assertEquals(DateUtils.formatTime("2024-04-30 09:00:00"), rowText(row, R.id.startTime));
        assertEquals(DateUtils.formatTime("2024-04-30 09:20:00"), rowText(row, R.id.stopTime));
        // Twenty minutes separate the start and stop times above, and the row shows them as hours,
        // minutes and seconds: 00:20:00.
        assertEquals("00:20:00", rowText(row, R.id.duration));
    }

    @Test
    public void subContractorsDriverWithNoBreaksSeesTheEmptyText() {
        BreakListActivity breaks = openBreaks("subdriver", "subdriver123");

        waitUntil("empty text", () -> breaks.findViewById(R.id.noItem).getVisibility() == View.VISIBLE);
        assertEquals(breaks.getString(R.string.you_have_not_taken_any_break_yet), text(breaks, R.id.noItem));
        // The stored employee id is 2, so the empty text is shown while the sub-contractor's
        // driver is the signed-in employee.
        assertEquals(2, new AppPreferences(breaks).getUserEmpId());
    }
}
