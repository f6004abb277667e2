/*
 * Covers a sub-contractor handing a job to one of its drivers. drivers logs in, opens the job
 * detail, presses delegate and builds the driver list from the intent that was started. It waits
 * until the list has loaded. pick clicks a row by its position among the list's current children.
 * The tests cover a successful assignment, searching and clearing, a pick being undone, a job the
 * server refuses, and a pick staying with its driver while the list is filtered.
 */
package live.com.droiddxb.imcdriver.sub_contractor;

import static live.com.droiddxb.imcdriver.sub_contractor.SubContractorDashboardActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.driver.activity.LoginActivityTest;

/** A sub-contractor hands a job to one of its drivers. */
public class DriverListActivityTest extends TestHost {

    /** The driver list as opened from the detail of job, after the sub-contractor logged in. */
    private static DriverListActivity drivers(int job) {
        // Delegation is only offered once logged in as the sub-contractor, and the layout must be
        // visible before the button is pressed.
        LoginActivityTest.logIn("subcontractor", "subcon123");
        JobDetaildActivity2 detail = Robolectric.buildActivity(JobDetaildActivity2.class,
                new Intent().putExtra("JOB_ID", job)).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delegateLayout).getVisibility());
        detail.findViewById(R.id.btnDelegate).performClick();
        // The driver list is built from the intent the detail screen started, so it gets the job's
        // extras.
        DriverListActivity screen = Robolectric.buildActivity(DriverListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The drivers load after setup, so the list text is polled.
        waitUntil("drivers", () -> shown(screen, R.id.driver_list).contains("Sajid Mehmood"));
        return screen;
    }

    private static void pick(DriverListActivity screen, int row) {
        ((ListView) screen.findViewById(R.id.driver_list)).getChildAt(row).performClick();
    }

    @Test
    public void chosenDriverGetsTheJobAndTheDashboardOpens() throws Exception {
        DriverListActivity screen = drivers(201);
        // The assign button stays hidden until a driver is picked.
        assertEquals(View.GONE, screen.findViewById(R.id.btnAssign).getVisibility());
        pick(screen, 0);
        // Idling runs the click's main-looper work before the checkbox is read.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first checkbox in the tree, which belongs to row 0.
        assertTrue(((CheckBox) screen.findViewById(R.id.item_checkbox)).isChecked());
        screen.findViewById(R.id.btnAssign).performClick();
        // The screen finishes once the delegation call has returned.
        waitUntil("delegation", screen::isFinishing);

        // The assigned driver is stored as a list whose first element, 2, is the id of the driver
        // picked in row 0.
        assertEquals(2, LoginActivityTest.find("claimed.service", "id", 201).getJSONObject(0)
                .getJSONArray("assigned_party_driver").getInt(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Imran Ali"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubContractorDashboardActivity.class.getName(), next.getComponent().getClassName());
        // Returns to the dashboard with USER_DETAIL set to true.
        assertTrue(next.getBooleanExtra("USER_DETAIL", false));
    }

    @Test
    public void searchNarrowsClearRestoresAndARefusedJobStays() throws Exception {
        DriverListActivity screen = drivers(101);
        EditText search = screen.findViewById(R.id.edSearch);
        // The search matches more than names: "0003" keeps one driver and filters out the other.
        search.setText("0003");
        waitUntil("search", () -> !shown(screen, R.id.driver_list).contains("Imran Ali"));
        assertTrue(shown(screen, R.id.driver_list).contains("Sajid Mehmood"));
        search.setText("nobody");
        // When nothing matches, the empty view is shown.
        waitUntil("no match", () -> screen.findViewById(R.id.noItem).getVisibility() == View.VISIBLE);
        // The cross clears the search and brings back the whole list.
        screen.findViewById(R.id.imgvCross).performClick();
        waitUntil("all again", () -> shown(screen, R.id.driver_list).contains("Imran Ali"));

        // Picking the same row twice unpicks it, so the assign button hides again.
        pick(screen, 1);
        pick(screen, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.btnAssign).getVisibility());
        // The third pick selects the driver again.
        pick(screen, 1);
        screen.findViewById(R.id.btnAssign).performClick();
        // The server refuses job 101, so the test waits for a toast.
        waitUntil("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        // After the refusal, the job record has no assigned driver.
        assertFalse(LoginActivityTest.find("claimed.service", "id", 101).getJSONObject(0).has("assigned_party_driver"));
    }

    @Test
    public void aPickStaysWithItsDriverWhileSearching() {
        DriverListActivity screen = drivers(201);
        pick(screen, 0);
        ((EditText) screen.findViewById(R.id.edSearch)).setText("0003");
        waitUntil("search", () -> !shown(screen, R.id.driver_list).contains("Imran Ali"));
        // Once the list is filtered, row 0 shows a different driver, and its checkbox is clear
        // because the pick belongs to the driver, not to the row position.
        assertFalse(((CheckBox) screen.findViewById(R.id.item_checkbox)).isChecked());
    }
}
