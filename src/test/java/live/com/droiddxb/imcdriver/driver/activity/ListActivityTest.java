/*
 * Opens ListActivity from each dashboard card and checks its title, its row count, its first row
 * and where a tapped row leads. It then reloads the ODOO seed with no garages to check the text
 * shown for empty lists. rows polls until the adapter reports the expected count and at least one
 * child is laid out, so the first child can be read and clicked.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.next;
import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.signIn;
import static live.com.droiddxb.imcdriver.driver.activity.DashboardActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;
import server.odoo.OdooServer;

/** The driver's job and garage lists, opened from the dashboard's cards. */
public class ListActivityTest extends TestHost {

    /** The list's rows, once count of them are shown. */
    static RecyclerView rows(Activity list, int count) {
        RecyclerView rows = list.findViewById(R.id.buddies_list);
        // Requiring getChildCount() > 0 as well as the item count keeps getChildAt(0) from being
        // null when the caller reads it.
        waitUntil(count + " rows", () -> rows.getAdapter() != null
                && rows.getAdapter().getItemCount() == count && rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void eachCardListsItsRecordsAndARowOpensTheJob() {
        DashboardActivity dashboard = signIn("driver", "driver123");
        int[] cards = {R.id.cvActiveJobs, R.id.cvHistory, R.id.cvLaterJobs, R.id.cvGarages};
        int[] titles = {R.string.Active_jobs, R.string.History, R.string.later_jobs, R.string.Garages};
        // Parallel arrays by card index (active jobs, history, later jobs, garages); counts and
        // first rows come from the bundled seed.
        int[] counts = {5, 1, 1, 2};
        String[] firstRows = {"Sara Thomas", "Ahmed Al Mansoori", "Ahmed Al Mansoori", "Al Quoz Auto Garage"};
        // 0 marks the garages card, whose rows open no screen, so started(list) is expected to
        // return null.
        int[] jobs = {102, 105, 101, 0};

        for (int i = 0; i < cards.length; i++) {
            dashboard.findViewById(cards[i]).performClick();
            ListActivity list = next(dashboard, ListActivity.class);
            View first = rows(list, counts[i]).getChildAt(0);
            assertEquals(dashboard.getString(titles[i]), list.getTitle().toString());
            assertEquals(firstRows[i], ((TextView) first.findViewById(R.id.customer)).getText().toString());
            first.performClick();
            Intent opened = started(list);
            if (jobs[i] == 0) {
                assertNull(opened);
            } else {
                assertEquals(JobDetaildActivity2.class.getName(), opened.getComponent().getClassName());
                assertEquals(jobs[i], opened.getIntExtra("JOB_ID", 0));
            }
        }
    }

    @Test
    public void emptyListsShowTheirText() throws Exception {
        // The seed is edited in memory to empty garages.menu before sign-in; the finally block
        // reloads the bundled seed, so later tests get the normal data even if an assertion fails.
        JSONObject seed = new JSONObject(OdooServer.bundledSeed());
        seed.getJSONObject("records").put("garages.menu", new JSONArray());
        ODOO.load(seed.toString());
        try {
            // subdriver has no history in the seed, and garages are empty from the edit above, so
            // both cards show their empty text.
            DashboardActivity dashboard = signIn("subdriver", "subdriver123");
            int[] cards = {R.id.cvHistory, R.id.cvGarages};
            String[] empty = {"No jobs found", dashboard.getString(R.string.no_garage_found)};
            for (int i = 0; i < cards.length; i++) {
                dashboard.findViewById(cards[i]).performClick();
                ListActivity list = next(dashboard, ListActivity.class);
                waitUntil("empty text", () -> list.findViewById(R.id.noItem).getVisibility() == View.VISIBLE);
                // The jobs text is compared as a literal, while the garages text comes from a
                // string resource.
                assertEquals(empty[i], text(list, R.id.noItem));
                assertEquals(View.GONE, list.findViewById(R.id.buddies_list).getVisibility());
            }
        } finally {
            ODOO.load(OdooServer.bundledSeed());
        }
    }
}
