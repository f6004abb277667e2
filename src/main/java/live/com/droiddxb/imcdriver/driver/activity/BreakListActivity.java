/*
 * Shows the driver's breaks from the Odoo "driver.break" model in a vertical list, or an
 * empty-state message when no records come back. onCreate reads the stored user type. For
 * "is_sub_contractor_driver" it first looks up the "drivers.menu" record linked to the logged-in
 * user, saves that record's id as the employee id in AppPreferences, and then calls loadBreakList.
 * Every other type goes straight to loadBreakList with the employee id already stored. Both
 * requests go through OdooRequestTask, which builds the query in request() and updates the views
 * in onResult().
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.adapter.BreakListAdapter;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreakListActivity extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView breakList;
    /**
     * Number of break records from the last load, as text; for example, three records give "3".
     */
    String breakCount;
    private TextView emptyText;
    /**
     * Set only on the sub-contractor-driver path, from the first matching drivers.menu record.
     */
    private int driverId;
    /**
     * Stays null when preferences hold no user type, so every equality check against it fails and
     * the plain break load runs.
     */
    private String userType;

    private void loadDriverId() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ODomain domain = new ODomain();
                // Matches driver records whose related_user is the logged-in user's id.
                domain.add("related_user", "=", new AppPreferences(BreakListActivity.this).getUserId());
                return odoo.searchRead("drivers.menu", null, domain, 0, 0, null);
            }

            @Override
            public void onResult(OdooResult result) {
                JSONArray driver = new JSONArray(result.getArray("records"));
                // Only the first matching record is used, and its id becomes the employee id.
                JSONObject driverObj = driver.optJSONObject(0);
                driverId = driverObj.optInt("id");
                // The id must be persisted before loadBreakList runs, because that method reads it
                // back from AppPreferences rather than from driverId.
                new AppPreferences(BreakListActivity.this).setUserEmpId(driverId);

                // Chaining the call here makes the break query wait until the employee id has been
                // stored.
                loadBreakList();
            }
        }, this);
        task.startRequest();
    }

    private void loadBreakList() {
        Log.d("BreakListActivity", "BREAK LIST API CALLED");
        // The progress bar stays visible for the whole request and is hidden again in onResult.
        progressBar.setVisibility(View.VISIBLE);
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ODomain domain = new ODomain();

                // Sub-contractors filter breaks by "assigned_party" and everyone else by
                // "driver_id"; both compare against the stored employee id.
                domain.add("is_sub_contractor".equals(userType) ? "assigned_party" : "driver_id", "=", "is_sub_contractor".equals(userType) ? new AppPreferences(BreakListActivity.this).getUserEmpId() : new AppPreferences(BreakListActivity.this).getUserEmpId());
                Log.e("data=>", Integer.toString(new AppPreferences(BreakListActivity.this).getUserEmpId()));
                return odoo.searchRead("driver.break", null, domain, 0, 0, null);
            }

            @Override
            public void onResult(OdooResult result) {
                Log.e("BreakListActivity", "onPostExecute: " + result);
                progressBar.setVisibility(View.GONE);
                JSONArray jsonArray = new JSONArray(result.getArray("records"));
                breakCount = String.valueOf(jsonArray.length());
                // An empty result hides the list and shows the message; a non-empty result does
                // the reverse.
                if (jsonArray.length() > 0) {
                    breakList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    // Each load installs a fresh adapter built over the returned records.
                    breakList.setAdapter(new BreakListAdapter(BreakListActivity.this, jsonArray));
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    breakList.setVisibility(View.GONE);
                }
            }
        }, this);
        task.startRequest();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24px);
        // The toolbar's navigation arrow closes the activity.
        toolbar.setNavigationOnClickListener(v -> finish());
        setTitle("Break List");

        breakList = findViewById(R.id.buddies_list);
        progressBar = findViewById(R.id.progress_bar);
        LinearLayoutManager lm = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        breakList.setLayoutManager(lm);
        emptyText = findViewById(R.id.noItem);
        // The empty-state text is set in advance so it is ready whenever the query returns no
        // records.
        emptyText.setText(getString(R.string.you_have_not_taken_any_break_yet));
        if (new AppPreferences(this).getUserType() != null)
            userType = new AppPreferences(this).getUserType();

        // Only this exact user type needs the extra driver lookup before breaks can be queried.
        if ("is_sub_contractor_driver".equals(userType)) {
            loadDriverId();
        } else {
            loadBreakList();
        }
    }

}
