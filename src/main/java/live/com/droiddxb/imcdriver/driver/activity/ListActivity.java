/*
 * Shows one of several lists for the signed-in user: jobs in a given state, garages, or a
 * subcontractor's free or engaged drivers. Which list is shown depends on the "TYPE" intent extra
 * together with the user type stored in AppPreferences. onCreate reads the extras, sets up the
 * views and picks the empty-state text. onResume calls loadJobList each time; its request() builds
 * a domain from userRole and listType and either runs searchRead or calls a server method on
 * "res.users". onResult then chooses the adapter. A role and type pair that matches no branch
 * returns null, which shows the empty view. Back navigation from the toolbar or the device key
 * reopens DashboardActivity as a new task when the screen was opened with "FROM_PUSH".
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.content.Intent;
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
import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.adapter.CompactJobListAdapter;
import live.com.droiddxb.imcdriver.adapter.DriverListAdapter;
import live.com.droiddxb.imcdriver.adapter.JobListAdapter;
import live.com.droiddxb.imcdriver.model.Contact;
import live.com.droiddxb.imcdriver.model.ServiceRequest;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {
    private static final String TAG = "ListActivity";
    private RecyclerView recyclerView;
    /**
     * For drivers and subcontractor drivers: 1 = active jobs, 2 = feedback, 3 = dispatched, 4 =
     * garages. For subcontractors: 11 = active or dispatched jobs, 12 = free drivers, 13 = engaged
     * drivers. It is 0 when the extra is missing, and 0 matches no request branch.
     */
    private int listType;
    private TextView emptyView;
    /**
     * Set by the mere presence of the "FROM_PUSH" extra; its value is never read.
     */
    private boolean fromPush = false;
    /**
     * Stays null when preferences hold no user type; request() then matches no role and returns
     * null.
     */
    private String userRole;
    private ProgressBar progressBar;


    private void loadJobList() {

        Log.d(TAG, "JOB LIST API CALLED");
        progressBar.setVisibility(View.VISIBLE);

        new OdooRequestTask(new OdooRequestTask.RequestCallback() {

            @Override
            public OdooResult request() throws JSONException {
                Odoo mOdoo = MyAppController.getInstance().getOdoo();

                // Field list used for every claimed.service search below; the garage branches pass
                // null instead.
                String[] fields = new String[]{"customer", "request_type", "membership_type", "membership_id", "service", "state", "is_new", "updated_time"};

                ODomain domain = new ODomain();
                OdooFields ODomainfields = new OdooFields();
                ODomainfields.addAll(fields);

                //DRIVER JOB LIST REQUEST
                if ("is_driver".equals(userRole)) {
                    // Driver jobs are filtered by the employee id from preferences, not by the
                    // user id.
                    domain.add("assigned_driver", "=", new AppPreferences(ListActivity.this).getUserEmpId());

                    if (listType == 1) {
                        // Active-job states start at "accepted"; "dispatched" is left out here
                        // because listType 3 shows it on its own.
                        domain.add("state", "in", new JSONArray()
                                .put("accepted")
                                .put("documents-received")
                                .put("ongoing")
                                .put("reaching")
                                .put("leaving")
                                .put("reaching")
                                .put("car-loaded")
                                .put("reached-dropoff")
                                .put("car-off-loaded")
                                .put("reached-rta")
                                .put("left-rta")
                                .put("dropped-car")
                        );
                        // Active and dispatched lists pass 0, 0 and no ordering.
                        return mOdoo.searchRead("claimed.service", ODomainfields, domain, 0, 0, null);
                    } else if (listType == 2) {
                        domain.add("state", "=", "feedback");
                        // The feedback list passes 25 and orders by "id desc", so the highest ids
                        // come first.
                        return mOdoo.searchRead("claimed.service", ODomainfields, domain, 0, 25, "id desc");
                    } else if (listType == 3) {
                        domain.add("state", "=", "dispatched");
                        return mOdoo.searchRead("claimed.service", ODomainfields, domain, 0, 0, null);
                    } else if (listType == 4) {
                        String[] fieldsGarage = new String[3];
                        fieldsGarage[0] = "name";
                        fieldsGarage[0] = "location";
                        fieldsGarage[0] = "contact_no";
                        OdooFields ODomainFieldsGarage = new OdooFields();
                        ODomainFieldsGarage.addAll(fieldsGarage);
                        ODomain domainGarage = new ODomain();
                        domain.add("id", "!=", false);
                        // Reads garages.menu with a null field list and the new, empty
                        // domainGarage, so the assigned_driver filter in domain does not apply to
                        // this query.
                        return mOdoo.searchRead("garages.menu", null, domainGarage, 0, 0, null);
                    }
                } else if ("is_sub_contractor".equals(userRole)) {
                    //SUB CONTRACTOR JOB LIST REQUEST
                    if (listType == 11) {
                        // Subcontractors get a separate domain that includes "dispatched" and
                        // filters on assigned_party rather than on a driver.
                        ODomain domainPre = new ODomain();
                        domainPre.add("state", "in", new JSONArray()
                                .put("dispatched")
                                .put("accepted")
                                .put("documents-received")
                                .put("ongoing")
                                .put("reaching")
                                .put("leaving")
                                .put("reaching")
                                .put("car-loaded")
                                .put("reached-dropoff")
                                .put("car-off-loaded")
                                .put("reached-rta")
                                .put("left-rta")
                                .put("dropped-car")

                        );
                        domainPre.add("assigned_party", "=", new AppPreferences(ListActivity.this).getContractor());
                        return mOdoo.searchRead("claimed.service", ODomainfields, domainPre, 0, 0, null);
                    } else if (listType == 12) {
                        // Driver lists call a server method instead of searching. The argument is
                        // an object {"driver_id": [userId]}, and onResult reads the reply from
                        // "result" rather than from "records".
                        int id = new AppPreferences(ListActivity.this).getUserId();

                        JSONObject jsonObject;
                        jsonObject = new JSONObject();
                        JSONArray ids = new JSONArray();
                        ids.put(id);
                        jsonObject.put("driver_id", ids);
                        OArguments arguments = new OArguments();
                        arguments.add(jsonObject);
                       return mOdoo.callMethod("res.users", "SubContractorFreeDrivers", arguments, null);
                    } else if (listType == 13) {
                        int id = new AppPreferences(ListActivity.this).getUserId();

                        JSONObject jsonObject;
                        jsonObject = new JSONObject();
                        JSONArray ids = new JSONArray();
                        ids.put(id);
                        jsonObject.put("driver_id", ids);
                        OArguments arguments = new OArguments();
                        arguments.add(jsonObject);
                        return mOdoo.callMethod("res.users", "SubContractorEngagedDrivers", arguments, null);
                    }
                } else if ("is_sub_contractor_driver".equals(userRole)) {
                    // This filter is added before the type branch, so it applies to the three job
                    // lists; listType 4 queries with its own empty domainGarage.
                    domain.add("assigned_party_driver", "=", new AppPreferences(ListActivity.this).getContractor());
                    //SUB CONTRACTOR DRIVER JOB LIST REQUEST
                    if (listType == 1) {
                        domain.add("state", "in", new JSONArray()
                                .put("accepted")
                                .put("documents-received")
                                .put("ongoing")
                                .put("reaching")
                                .put("leaving")
                                .put("reaching")
                                .put("car-loaded")
                                .put("reached-dropoff")
                                .put("car-off-loaded")
                                .put("reached-rta")
                                .put("left-rta")
                                .put("dropped-car")
                        );
                        return mOdoo.searchRead("claimed.service", ODomainfields, domain, 0, 0, null);

                    } else if (listType == 2) {
                        domain.add("state", "=", "feedback");
                        return mOdoo.searchRead("claimed.service", ODomainfields, domain, 0, 25, "id desc");
                    } else if (listType == 3) {
                        domain.add("state", "=", "dispatched");
                        return mOdoo.searchRead("claimed.service", ODomainfields, domain, 0, 0, null);
                    } else if (listType == 4) {
                        String[] fieldsGarage = new String[3];
                        fieldsGarage[0] = "name";
                        fieldsGarage[0] = "location";
                        fieldsGarage[0] = "contact_no";
                        OdooFields ODomainFieldsGarage = new OdooFields();
                        ODomainFieldsGarage.addAll(fieldsGarage);
                        ODomain domainGarage = new ODomain();
                        domain.add("id", "!=", false);
                        return mOdoo.searchRead("garages.menu", null, domainGarage, 0, 0, null);
                    }
                }

                // Reached for an unknown role, a null role, or a type that the role's branch does
                // not handle; onResult treats null as empty.
                return null;
            }

            @Override
            public void onResult(OdooResult result) {
                progressBar.setVisibility(View.GONE);

                Log.d(TAG, "onPostExecute: " + result);
                progressBar.setVisibility(View.GONE);
                // A null result skips parsing and only shows the empty view.
                if (result == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                // Both keys are read because searches are handled from "records" and the driver
                // method calls from "result". The list is shown if either is non-empty.
                JSONArray jsonArray = new JSONArray(result.getArray("records"));
                JSONArray jsonArrayResult = new JSONArray(result.getArray("result"));

                if (jsonArray.length() > 0 || jsonArrayResult.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);


                    List<ServiceRequest> inboxMessages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Garages (listType 4) are built with false, every job list with true.
                        inboxMessages.add(listType == 4 ? new ServiceRequest(jsonArray.optJSONObject(i), false) : new ServiceRequest(jsonArray.optJSONObject(i), true));
                    }
                    RecyclerView.Adapter adapter;
                    // jobAdapter is built on every result, even when a compact or driver adapter
                    // is used instead.
                    JobListAdapter jobAdapter = new JobListAdapter(ListActivity.this, inboxMessages);
                    jobAdapter.setServiceType(listType);

                    if (listType == 3) {
                        jobAdapter.setClickable(true);
                        adapter = jobAdapter;
                    } else if (listType == 1 || listType == 11) {
                        CompactJobListAdapter compactJobListAdapter = new CompactJobListAdapter(ListActivity.this, inboxMessages);
                        compactJobListAdapter.setClickable(true);
                        compactJobListAdapter.setServiceType(listType);
                        adapter = compactJobListAdapter;
                    } else if (listType == 13 || listType == 12) {
                        // Driver lists ignore jsonArray and build a Contact from each object in
                        // jsonArrayResult.
                        ArrayList<Contact> contacts = new ArrayList<>();
                        Log.e("listResult=>", jsonArray.toString());
                        for (int i = 0; i < jsonArrayResult.length(); i++) {
                            JSONObject jsonObject = jsonArrayResult.optJSONObject(i);
                            contacts.add(new Contact(jsonObject));
                        }
                        adapter = new DriverListAdapter(ListActivity.this, contacts);
                    } else {
                        Log.e("historyClicked=>", "true");
                        jobAdapter.setServiceType(listType);
                        jobAdapter.setClickable(true);
                        adapter = jobAdapter;
                    }
                    recyclerView.setAdapter(adapter);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }, ListActivity.this).startRequest();
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, the dashboard is started with NEW_TASK and CLEAR_TASK
        // so it replaces the current task instead of leaving the user with nothing behind this
        // screen.
        if (fromPush){
            Intent intent = new Intent(this,DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24px);
        // The toolbar arrow goes through onBackPressed so that the push case is handled the same
        // way as the device back key.
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());

        setTitle(getIntent().getStringExtra("TITLE"));

        listType = getIntent().getIntExtra("TYPE", 0);

        // Only presence matters; any value, even false, sets fromPush.
        if (getIntent().hasExtra("FROM_PUSH"))
            fromPush = true;

        if (new AppPreferences(this).getUserType() != null)
            userRole = new AppPreferences(this).getUserType();

        recyclerView = (RecyclerView) findViewById(R.id.buddies_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        emptyView = (TextView) findViewById(R.id.noItem);

        // Garage and driver lists get their own empty text; every other type keeps the layout's
        // default text.
        if (listType == 4) {
            emptyView.setText(getString(R.string.no_garage_found));
        } else if (listType == 12 || listType == 13) {
            emptyView.setText(getString(R.string.no_driver_found));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so a list reflects state changes made in screens opened from
        // it.
        loadJobList();
    }
}
