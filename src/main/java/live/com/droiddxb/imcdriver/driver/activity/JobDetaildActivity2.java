/*
 * Shows one service job read from the Odoo model "claimed.service" by the id passed in the intent,
 * and lets the driver accept, reject, start or continue it. onCreate binds the views with the
 * action buttons and the main card hidden. It then loads the record, first authenticating through
 * fetchUserAndLoad unless MyAppController.isDebug is set. loadJobDetails fills jobJson, jobState,
 * jobData and the static jobInfo, and chooses the button labels from the job state. Button clicks
 * then send state changes back through updateJobState or startJob, and openJobMap hands the loaded
 * fields to the map screen. Because every action reads fields that only loadJobDetails sets, the
 * buttons stay hidden until that load has finished.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.anipr.odooRpcLib.support.OUser;

import live.com.droiddxb.imcdriver.JobMapDetaildActivity;
import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.model.ServiceRequest;
import live.com.droiddxb.imcdriver.model.ServiceStepBuilder;
import live.com.droiddxb.imcdriver.model.StatusLabels;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.service.AlarmReceiver;
import live.com.droiddxb.imcdriver.sub_contractor.DriverListActivity;
import live.com.droiddxb.imcdriver.util.DateUtils;
import live.com.droiddxb.imcdriver.util.DialogHelper;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.LocationActivity;
import live.com.droiddxb.imcdriver.util.NetworkUtil;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;
import live.com.droiddxb.imcdriver.util.PhoneCaller;
import live.com.droiddxb.imcdriver.util.ProgressHelper;
import live.com.droiddxb.imcdriver.util.VisitTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetaildActivity2 extends LocationActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity instance and holds the step builder for the most
     * recently loaded job. It is replaced on each successful loadJobDetails and is null before the
     * first one.
     */
    public static ServiceStepBuilder jobInfo;
    private TextView serviceIdView, serviceNameView, serviceTypeView,

    takenTimeView, dispatchTimeView, requiredTimeView, chassisNumberView, vehicleMakeView,
            modelView, regNoView,
            flightNoView, flightTimeView,
            customerNameView, telephoneView,
            emailView, adultCountView,
            childCountView, infantCountView,
            pickLocationTitleView, dropLocationTitleView,
            pickUpLocationView, dropOffLocationView,
            serviceDateView,
            emirateCodeView;
    /**
     * denyReason is filled by the deny dialog just before updateJobState(false), and startKm by
     * the start-KM dialog just before startJob. jobState is the loaded record's "state" and stays
     * null until loadJobDetails has a result.
     */
    private String denyReason, startKm,jobState;

    /**
     * Null until onCreateOptionsMenu runs, which is why loadJobDetails checks it before making the
     * item visible.
     */
    private MenuItem callMenuItem;
    private ProgressBar progressBar;
    private Button acceptButton, denyButton;
    private LinearLayout adultContainer, childContainer, infantContainer, flightContainer;
    /**
     * The record id taken from the "JOB_ID" extra, or -1 when the extra is absent. It is used as
     * the search domain and as the id for every write.
     */
    private int jobId;
    /**
     * The first record returned by the search. It is null until the load completes, and
     * openJobMap, startJob and the call menu all read it.
     */
    private JSONObject jobJson;
    private String userType;
    private CardView mainCard;
    private TextView requestTypeView;
    private TextView assignedByView;
    private TextView statusView;
    private TextView tripNoView;

    /**
     * A ServiceRequest built from jobJson. openJobMap reads its id, membership, service and state,
     * and loadJobDetails reads its service name.
     */
    private ServiceRequest jobData;

    @Override
    public void onClick(View v) {
        // Both buttons are hidden until loadJobDetails has set jobState, so these branches only
        // run against a loaded job.
        switch (v.getId()) {
            case R.id.accept:
                 // A dispatched job is accepted at once. For any other state, handleAcceptClick
                 // either continues an ongoing job or asks for the start KM.
                 if (jobState != null && jobState.equalsIgnoreCase("dispatched"))
                updateJobState(true);
                else
                    handleAcceptClick();
                break;
            // The deny button is only made visible for dispatched jobs, so this path rejects a job
            // that is still on offer.
            case R.id.deny:
                startTracking();
                break;
        }
    }
    /**
     * Set when the intent carries a "FROM_PUSH" extra, whatever its value. After a successful
     * accept, it decides whether to open the active-jobs list or just finish.
     */
    private boolean fromPush=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail_activity2);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24px);
            toolbar.setNavigationOnClickListener(view -> finish());
            setTitle("Job Detail");
            // userType is only assigned when a value is stored, and stays null otherwise. The
            // null-safe equals below then keeps the delegate layout hidden.
            if (new AppPreferences(JobDetaildActivity2.this).getUserType() != null) {
                userType = new AppPreferences(JobDetaildActivity2.this).getUserType();
            }

            jobId = getIntent().getIntExtra("JOB_ID", -1);
            Log.e("jobId=>",Integer.toString(jobId));
            // A "SERVICE_TYPE" extra equal to 2 hides the whole btnLayouts container. Any other
            // value, or no extra at all, leaves it as laid out.
            if (getIntent().hasExtra("SERVICE_TYPE") && getIntent().getIntExtra("SERVICE_TYPE", -1) == 2) {
                ((LinearLayout) findViewById(R.id.btnLayouts)).setVisibility(View.GONE);
            }

            progressBar = findViewById(R.id.progress_bar);

            customerNameView = findViewById(R.id.Customer_Name);
            requestTypeView = findViewById(R.id.type);
            assignedByView = findViewById(R.id.assignedBy);
            statusView = findViewById(R.id.status);
            LinearLayout delegateLayout = findViewById(R.id.delegateLayout);
            Button btnDelegate = findViewById(R.id.btnDelegate);
            tripNoView = findViewById(R.id.tripNo);
            serviceNameView = findViewById(R.id.Service_Name);
            denyButton = findViewById(R.id.deny);
            acceptButton = findViewById(R.id.accept);

            denyButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);

            // Both buttons start hidden. loadJobDetails shows Accept, Start or Continue, and Deny,
            // according to the loaded state. If the load fails, they stay hidden.
            denyButton.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);

            // Besides looking up the views, this hides the main card, so no empty fields appear
            // before the record arrives.
            bindViews();

            // The base LocationActivity supplies the coordinates that updateJobState and startJob
            // later send as "lat" and "lng".
            requestLocationPermission();

            // Only a sub-contractor sees the delegate layout. The click listener below is attached
            // in every case, but its button is only reachable when the layout is visible.
            if ("is_sub_contractor".equals(userType)) {
                delegateLayout.setVisibility(View.VISIBLE);
            }

            // Delegation opens the driver list with the same JOB_ID. This screen stays open
            // underneath.
            btnDelegate.setOnClickListener(view -> {
                Intent intent = new Intent(this, DriverListActivity.class);
                intent.putExtra("JOB_ID", jobId);
                startActivity(intent);
            });
             if (getIntent().hasExtra("FROM_PUSH"))
                 fromPush=true;
            // In debug builds the record is loaded straight away. Otherwise the stored credentials
            // are authenticated first, and the load only runs on success.
            if (MyAppController.isDebug)
            loadJobDetails();
        else
            fetchUserAndLoad();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job_detail, menu);

        // The call item starts hidden and is shown by loadJobDetails only when the record has a
        // usable contact.
        callMenuItem = menu.findItem(R.id.actionCall);
        callMenuItem.setVisible(false);

        return result;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned unchanged, including for the call item handled here.
        boolean s = super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.actionCall) {
            try {
                // Before the record has loaded, jobJson is null, the call throws, and the catch
                // shows the same "Invalid contact number." toast.
                String contact = jobJson.optString("contact");
                // optString gives "" for a missing key and the text form of other values. For
                // example, {"contact": false} yields "false" and is rejected here, just like "" or
                // the literal strings "null" and "NUll".
                if (contact.isEmpty() || contact.equals("null") || contact.equals("NUll") || contact.equals("false")) {
                    Toast.makeText(this, "Invalid contact number.", Toast.LENGTH_SHORT).show();
                } else {
                    PhoneCaller.call(this, contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Invalid contact number.", Toast.LENGTH_SHORT).show();
            }
        }

        return s;
    }

    /**
     * Shows the deny-reason dialog. OK stores whatever text was typed, including none, and sends
     * the rejection. Cancel closes the dialog and sends nothing.
     */
    void startTracking() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Reason for denying");
        final EditText input = new EditText(this);
        input.setMinLines(3);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        layout.addView(input);
        builder.setView(layout);

        // The reason must be stored in denyReason before updateJobState(false) runs, because the
        // request reads that field.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            denyReason = input.getText().toString();
            updateJobState(false);
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
            Toast.makeText(this, "Please enter reason to deny.", Toast.LENGTH_SHORT).show();
        });
        builder.show();
    }

    /**
     * Writes the accept (true) or reject (false) decision to the "claimed.service" record jobId.
     * Both cases include the current coordinates as strings. Rejection also carries denyReason as
     * "rejected_notes".
     */
    private void updateJobState(boolean state) {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                JSONObject args = new JSONObject();

                if (state) {
                    args.put("state", "accepted");
                } else {
                    args.put("state", "rejected");
                    args.put("rejected_notes", denyReason);
                }
                args.put("lat", String.valueOf(getLatitude()));
                args.put("lng", String.valueOf(getLongitude()));
                // The JSONObject is turned into a map by JsonUtils so that ORecordValues can take
                // its entries as the fields to write.
                ORecordValues values = new ORecordValues();
                values.addAll(JsonUtils.toHashMap(args));
                return odoo.updateRecord("claimed.service", values, jobId);
            }

            @Override
            public void onResult(OdooResult result) {
                // NotificationManager.cancelAll clears every notification this app has posted,
                // including the one that may have opened this screen.
                NotificationManager nMgr = (NotificationManager)
                        getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancelAll();
                }

                if (state) {
                    Toast.makeText(JobDetaildActivity2.this, "Thank you! Job accepted.", Toast.LENGTH_SHORT).show();
                    // When opened from a push, an accepted job leads to the active-jobs list (TYPE
                    // 1). This activity is not finished on that branch. Otherwise the screen
                    // simply finishes.
                    if (fromPush)
                    {
                        Intent intent = new Intent(JobDetaildActivity2.this, ListActivity.class);
                        intent.putExtra("FROM_PUSH",fromPush);
                        intent.putExtra("TITLE", getString(R.string.Active_jobs));
                        intent.putExtra("TYPE", 1);
                        startActivity(intent);

                    }
                    else
                        finish();
                } else {
                    Toast.makeText(JobDetaildActivity2.this, "You have rejected the job.", Toast.LENGTH_SHORT).show();
                    // NEW_TASK with CLEAR_TASK starts the dashboard as the only activity in a
                    // fresh task, so Back cannot return to the rejected job.
                    Intent intent = new Intent(JobDetaildActivity2.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }

                // These steps still run after finish() or startActivity, because neither call
                // stops the method. AlarmManager.cancel only matches an alarm whose PendingIntent
                // has the same request code and an equal intent.
                AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 23231, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                assert manager != null;
                manager.cancel(pendingIntent);
            }
        }, JobDetaildActivity2.this);
        // The task shows its own progress for the write, unlike the initial load.
        task.setShowProgress(true);
        task.startRequest();
    }



    /**
     * Looks up every detail view once so that loadJobDetails can fill them. The main card is
     * hidden at the end and only shown at the very end of a successful load.
     */
    private void bindViews() {
        // Service Info
        serviceIdView = findViewById(R.id.Service_id);
        serviceNameView = findViewById(R.id.Service_Name);
        serviceTypeView = findViewById(R.id.Service_Type);
        takenTimeView = findViewById(R.id.taken_time);
        serviceDateView = findViewById(R.id.service_date);
        dispatchTimeView = findViewById(R.id.dispatch_time);
        requiredTimeView = findViewById(R.id.required_time);
        chassisNumberView = findViewById(R.id.Chasis_no);
        emirateCodeView = findViewById(R.id.emirate_code);
        vehicleMakeView = findViewById(R.id.Vehicle_Make);
        modelView = findViewById(R.id.model);
        regNoView = findViewById(R.id.reg_no);
        flightNoView = findViewById(R.id.flight_no);
        flightTimeView = findViewById(R.id.flight_time);
        customerNameView = findViewById(R.id.Customer_Name);
        telephoneView = findViewById(R.id.Telephone);
        emailView = findViewById(R.id.eMail);
        adultCountView = findViewById(R.id.adult_count);
        childCountView = findViewById(R.id.child_count);
        infantCountView = findViewById(R.id.infent_count);
        pickLocationTitleView = findViewById(R.id.pick_Location_title);
        dropLocationTitleView = findViewById(R.id.drop_Location_title);
        pickUpLocationView = findViewById(R.id.pick_up_Location);
        dropOffLocationView = findViewById(R.id.drop_off_Location);
        adultContainer = findViewById(R.id.llNoOfAdult);
        childContainer = findViewById(R.id.llNoOfChild);
        infantContainer = findViewById(R.id.llNoOfInfant);
        flightContainer = findViewById(R.id.flight_container);
        mainCard = findViewById(R.id.mainView);

        mainCard.setVisibility(View.GONE);
    }

    /**
     * Runs a searchRead on "claimed.service" for the single id jobId with the listed fields, then
     * maps the record onto the views, the buttons and the shared fields.
     */
    private void loadJobDetails() {
        // The inline progress bar is used here, and the task's own progress is switched off below.
        progressBar.setVisibility(View.VISIBLE);

        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ODomain domain = new ODomain();
                domain.add("id", "=", jobId);
                OdooFields fields = new OdooFields();
                fields.addAll(new String[]{"customer", "name",
                        "request_type", "scheduled_date",
                        "service_takenby",
                        "service_name", "location_from",
                        "membership_id", "state",

                        "service", "trip_sheet_number",
                        "state_from_id", "state_to_id",
                        "location_from", "location_to",
                        "infant_no", "child_no",
                        "adult_no", "flight_time",
                        "flight_number",

                        "customer_location", "waiting_location",
                        "to_location", "from_location",
                        "customer_state_id", "state_from_id",
                        "state_to_id", "from_state_id",
                        "to_state_id", "lng","lat","chassis_no",
                        "car_plate", "vehicle_make","model",
                        "contact", "email", "location_from_add",
                        "location_to_add", "dispatched_time",
                        "call_date", "scheduled_date",
                        "from_location_add", "to_location_add",
                        "customer_location_add", "dropoff_lat",
                        "dropoff_lng", "type", "service_category",
                        "car_plate_state", "car_plate_code"
                });

                return odoo.searchRead("claimed.service", fields, domain, 0, 0, null);
            }

            @Override
            public void onResult(OdooResult result) throws JSONException {
                progressBar.setVisibility(View.GONE);

                // Only the first record is used. If the search returns none, optJSONObject(0)
                // gives null and the next lines throw.
                jobJson = new JSONArray(result.getArray("records")).optJSONObject(0);
                Log.e("job_detail=>", String.valueOf(jobJson));
                jobData = new ServiceRequest(jobJson, true);
                // jobState drives the button set below and is read again by onClick and startJob.
                jobState = jobJson.getString("state");

                // dispatched shows Accept and Deny. accepted shows only Start. Any other state,
                // for example "ongoing", shows only Continue, which handleAcceptClick recognises
                // by its label.
                if (jobState.equalsIgnoreCase("dispatched")) {
                    acceptButton.setText(getString(R.string.accept));
                    acceptButton.setVisibility(View.VISIBLE);
                    denyButton.setVisibility(View.VISIBLE);
                } else {
                    if (jobState.equalsIgnoreCase("accepted")) {
                        acceptButton.setText(getString(R.string.start));
                    } else {
                        acceptButton.setText(getString(R.string.continue_work));
                    }

                    acceptButton.setVisibility(View.VISIBLE);
                    denyButton.setVisibility(View.GONE);
                }

                requestTypeView.setText(jobJson.getString("request_type"));
                serviceIdView.setText(jobJson.getString("name"));
                // Many-to-one values arrive as [id, display name] arrays, and index 1 is the
                // display name. The same pattern applies to service_takenby, customer, the
                // location and state fields, vehicle_make and model.
                serviceNameView.setText(jobJson.getJSONArray("service").optString(1));
                serviceTypeView.setText(jobJson.optString("type").toUpperCase());
                statusView.setText(jobJson.getString("service_name"));
                // The label from StatusLabels for the state is what ends up in the status view.
                statusView.setText(new StatusLabels().getLabel(jobState));

                JsonUtils.setTextOrDefault(jobJson, "trip_sheet_number", tripNoView, JobDetaildActivity2.this);

                AppPreferences prefs = new AppPreferences(JobDetaildActivity2.this);
                // The request type is saved to preferences as the current service type.
                prefs.setServiceType(jobJson.getString("request_type"));

                assignedByView.setText(jobJson.getJSONArray("service_takenby").get(1).toString());
                takenTimeView.setText(DateUtils.formatTime(jobJson.getString("call_date")));
                dispatchTimeView.setText(DateUtils.formatTime(jobJson.getString("dispatched_time")));
                requiredTimeView.setText(DateUtils.formatTime(jobJson.getString("scheduled_date")));
                serviceDateView.setText(DateUtils.formatDate(jobJson.getString("scheduled_date")));

                // "-1" marks "nothing found yet". For example, car_plate_state "A" with
                // car_plate_code "12" gives "A 12", only the code gives "12", and neither leaves
                // "-1", which shows N/A.
                String carPlateStateCode = "-1";

                if (JsonUtils.hasValue(jobJson, "car_plate_state")) {
                    carPlateStateCode = jobJson.optString("car_plate_state");
                }

                if (JsonUtils.hasValue(jobJson, "car_plate_code")) {
                    if (carPlateStateCode.equals("-1")) {
                        carPlateStateCode = jobJson.optString("car_plate_code");
                    } else {
                        carPlateStateCode += " " + jobJson.optString("car_plate_code");
                    }
                }

                if (carPlateStateCode.equals("-1")) {
                    emirateCodeView.setText(getString(R.string.na));
                } else {
                    emirateCodeView.setText(carPlateStateCode);
                }

                if (JsonUtils.hasValue(jobJson, "customer")) {
                    customerNameView.setText(jobJson.getJSONArray("customer").get(1).toString());
                }
                // The text falls back through setTextOrDefault. The tap-to-call listener is only
                // attached when a contact value exists.
                JsonUtils.setTextOrDefault(jobJson, "contact", telephoneView, JobDetaildActivity2.this);
                if (JsonUtils.hasValue(jobJson, "contact")) {
                    telephoneView.setOnClickListener(v -> PhoneCaller.call(JobDetaildActivity2.this, jobJson.optString("contact")));
                }
                JsonUtils.setTextOrDefault(jobJson, "email", emailView, JobDetaildActivity2.this);
                // Each count greater than zero is shown. A zero count hides its whole row instead
                // of showing "0".
                if (jobJson.getInt("adult_no") > 0) {
                    adultCountView.setText(String.valueOf(jobJson.getInt("adult_no")));
                } else {
                    adultContainer.setVisibility(View.GONE);
                }
                if (jobJson.getInt("child_no") > 0) {
                    childCountView.setText(String.valueOf(jobJson.getInt("child_no")));
                } else {
                    childContainer.setVisibility(View.GONE);
                }
                if (jobJson.getInt("infant_no") > 0) {
                    infantCountView.setText(String.valueOf(jobJson.getInt("infant_no")));
                } else {
                    infantContainer.setVisibility(View.GONE);
                }

                // The flight block is only shown when a flight number exists. The flight time is
                // then filled with its default fallback.
                if (JsonUtils.hasValue(jobJson, "flight_number")) {
                    flightContainer.setVisibility(View.VISIBLE);
                    JsonUtils.setTextOrDefault(jobJson, "flight_number", flightNoView, JobDetaildActivity2.this);
                    JsonUtils.setTextOrDefault(jobJson, "flight_time", flightTimeView, JobDetaildActivity2.this);
                } else {
                    flightContainer.setVisibility(View.GONE);
                }

                // The pickup text is built in three groups, and each later group can overwrite the
                // earlier ones. Within a group, state and address lines are appended after a
                // newline. For example, location_from [5,"Airport"] and state_from_id [2,"Dubai"]
                // give "Airport\nDubai".
                pickUpLocationView.setVisibility(View.VISIBLE);
                pickLocationTitleView.setVisibility(View.VISIBLE);
                String sFrom = "-1";
                if (JsonUtils.hasValue(jobJson, "location_from")) {
                    sFrom = jobJson.getJSONArray("location_from").get(1).toString();
                }
                if (JsonUtils.hasValue(jobJson, "state_from_id")) {
                    if (sFrom.equals("-1")) {
                        sFrom = jobJson.getJSONArray("state_from_id").get(1).toString();
                    } else {
                        sFrom += "\n" + jobJson.getJSONArray("state_from_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(jobJson, "location_from_add")) {
                    if (sFrom.equals("-1")) {
                        sFrom = jobJson.optString("location_from_add");
                    } else {
                        sFrom += "\n" + jobJson.optString("location_from_add");
                    }
                }

                // A non-empty from_location replaces everything gathered so far. Without it,
                // from_state_id and from_location_add are appended to the first group's text.
                if (JsonUtils.hasValue(jobJson, "from_location")) {
                    sFrom = jobJson.getJSONArray("from_location").get(1).toString();
                }
                if (JsonUtils.hasValue(jobJson, "from_state_id")) {
                    if (sFrom.equals("-1")) {
                        sFrom = jobJson.getJSONArray("from_state_id").get(1).toString();
                    } else {
                        sFrom += "\n" + jobJson.getJSONArray("from_state_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(jobJson, "from_location_add")) {
                    if (sFrom.equals("-1")) {
                        sFrom = jobJson.optString("from_location_add");
                    } else {
                        sFrom += "\n" + jobJson.optString("from_location_add");
                    }
                }

                // waiting_location and then customer_location each replace the text outright when
                // present. customer_location therefore wins over every earlier field, with only
                // the customer state and address appended after it.
                if (JsonUtils.hasValue(jobJson, "waiting_location")) {
                    sFrom = jobJson.getString("waiting_location");
                }
                if (JsonUtils.hasValue(jobJson, "customer_location")) {
                    sFrom = jobJson.getJSONArray("customer_location").get(1).toString();
                }
                if (JsonUtils.hasValue(jobJson, "customer_state_id")) {
                    if (sFrom.equals("-1")) {
                        sFrom = jobJson.getJSONArray("customer_state_id").get(1).toString();
                    } else {
                        sFrom += "\n" + jobJson.getJSONArray("customer_state_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(jobJson, "customer_location_add")) {
                    if (sFrom.equals("-1")) {
                        sFrom = jobJson.optString("customer_location_add");
                    } else {
                        sFrom += "\n" + jobJson.optString("customer_location_add");
                    }
                }
                // When no field supplied a value, both the pickup title and its text become
                // INVISIBLE, which keeps their space. The text then stays empty, so openJobMap
                // omits the pickup extra.
                if (sFrom.equals("-1")) {
                    pickUpLocationView.setVisibility(View.INVISIBLE);
                    pickLocationTitleView.setVisibility(View.INVISIBLE);
                } else {
                    pickUpLocationView.setText(sFrom);
                }

                // The drop-off text follows the same scheme in two groups: location_to with
                // state_to_id and location_to_add, then to_location, which replaces the earlier
                // text, with to_state_id and to_location_add.
                dropOffLocationView.setVisibility(View.VISIBLE);
                dropLocationTitleView.setVisibility(View.VISIBLE);
                String sTo = "-1";
                if (JsonUtils.hasValue(jobJson, "location_to")) {
                    sTo = jobJson.getJSONArray("location_to").get(1).toString();
                }
                if (JsonUtils.hasValue(jobJson, "state_to_id")) {
                    if (sTo.equals("-1")) {
                        sTo = jobJson.getJSONArray("state_to_id").get(1).toString();
                    } else {
                        sTo += "\n" + jobJson.getJSONArray("state_to_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(jobJson, "location_to_add")) {
                    if (sTo.equals("-1")) {
                        sTo = jobJson.optString("location_to_add");
                    } else {
                        sTo += "\n" + jobJson.optString("location_to_add");
                    }
                }

                if (JsonUtils.hasValue(jobJson, "to_location")) {
                    sTo = jobJson.getJSONArray("to_location").get(1).toString();
                }
                if (JsonUtils.hasValue(jobJson, "to_state_id")) {
                    if (sTo.equals("-1")) {
                        sTo = jobJson.getJSONArray("to_state_id").get(1).toString();
                    } else {
                        sTo += "\n" + jobJson.getJSONArray("to_state_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(jobJson, "to_location_add")) {
                    if (sTo.equals("-1")) {
                        sTo = jobJson.optString("to_location_add");
                    } else {
                        sTo += "\n" + jobJson.optString("to_location_add");
                    }
                }

                // With no drop-off fields, the title and text become INVISIBLE, and openJobMap
                // later sees a blank drop-off location.
                if (sTo.equals("-1")) {
                    dropOffLocationView.setVisibility(View.INVISIBLE);
                    dropLocationTitleView.setVisibility(View.INVISIBLE);
                } else {
                    dropOffLocationView.setText(sTo);
                }

                // The request type is trimmed, and its upper-case form wrapped in angle brackets
                // is stripped from the service name. For example, type " tow " and name "<TOW>
                // Recovery" give the builder ("tow", "Recovery").
                String type = jobJson.getString("request_type").trim();
                String serviceName = jobData.getServiceName().replace("<" + type.toUpperCase() + ">", "").trim();
                jobInfo = new ServiceStepBuilder(type.toLowerCase(), serviceName);

                if (jobJson != null) {
                    JsonUtils.setTextOrDefault(jobJson, "chassis_no", chassisNumberView, JobDetaildActivity2.this);
                    JsonUtils.setTextOrDefault(jobJson, "car_plate", regNoView, JobDetaildActivity2.this);
                    // Vehicle make and model show the display name at index 1 of their arrays, or
                    // N/A when the field is empty.
                    if (JsonUtils.hasValue(jobJson, "vehicle_make"))
                        vehicleMakeView.setText(jobJson.optJSONArray("vehicle_make").optString(1));
                    else
                        vehicleMakeView.setText(getResources().getString(R.string.na));

                    if (JsonUtils.hasValue(jobJson, "model"))
                        modelView.setText(jobJson.optJSONArray("model").optString(1));
                    else
                        modelView.setText(getResources().getString(R.string.na));

                }

                //hide or show service category fields
                if (JsonUtils.hasValue(jobJson, "service_category")) {
                    (findViewById(R.id.llservice_category)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.service_category)).setText(jobJson.optString("service_category"));
                }

                // The call item uses the same rejection rules as onOptionsItemSelected, and is
                // only shown once the menu exists.
                String contact = jobJson.optString("contact");
                if ((!contact.isEmpty()) && (!contact.equals("null"))
                        && (!contact.equals("NUll"))
                        && (!contact.equals("false")) && callMenuItem != null)
                    callMenuItem.setVisible(true);
                // The card is revealed last. An exception anywhere above leaves it hidden.
                mainCard.setVisibility(View.VISIBLE);
            }
        }, this);
        task.setShowProgress(false);
        task.startRequest();
    }

    /**
     * Writes the starting KM and the current coordinates to the job. The state moves to "ongoing"
     * only when the job was "accepted". For a job in any other state, only the KM and the
     * coordinates are written.
     */
    private void startJob() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                JSONObject args = new JSONObject();
                if (jobState.equalsIgnoreCase("accepted"))
                    args.put("state", "ongoing");

                // startKm has already passed the blank and minimum checks in handleAcceptClick.
                // For example, "12345" is sent as 12345.0.
                args.put("starting_km", Float.valueOf(startKm));
                args.put("lat", String.valueOf(getLatitude()));
                args.put("lng", String.valueOf(getLongitude()));
                ORecordValues values = new ORecordValues();
                values.addAll(JsonUtils.toHashMap(args));
                return odoo.updateRecord("claimed.service", values, jobId);
            }

            @Override
            public void onResult(OdooResult result) throws JSONException {
                if (result != null) {
                    // The entered KM becomes the stored baseline that the next handleAcceptClick
                    // compares against.
                    new AppPreferences(JobDetaildActivity2.this).setKm(startKm);
                    Toast.makeText(JobDetaildActivity2.this, "Job Started", Toast.LENGTH_SHORT).show();
                    // openJobMap finishes this activity, but the tracker call below still runs
                    // because finish() does not return early.
                    openJobMap();

                    VisitTracker tracker = new VisitTracker(JobDetaildActivity2.this);
                    JSONObject jsonObject = new JSONObject(new AppPreferences(JobDetaildActivity2.this).getDriverDetail());
                    // optDouble gives NaN when the record has no "lat" or "lng". The driver name
                    // comes from the driver-detail JSON saved in preferences.
                    tracker.createAction(jobId + "", jobJson.optDouble("lat"), jobJson.optDouble("lng"), jsonObject.optString("name"));
                }
            }
        }, this);
        task.setShowProgress(true);
        task.startRequest();

    }

    /*to open job map screen*/
    private void openJobMap() {
        // Pickup and drop-off texts are passed only when non-blank. LNG and DROPOFF_LNG are sent
        // whenever their matching lat field has a value, without a check of their own.
        Intent intent = new Intent(this, JobMapDetaildActivity.class);
        if (!JsonUtils.isBlank(pickUpLocationView.getText().toString()))
            intent.putExtra("PICK_UP_LOCATION", pickUpLocationView.getText().toString());
        if (!JsonUtils.isBlank(dropOffLocationView.getText().toString()))
            intent.putExtra("DROP_OFF_LOCATION", dropOffLocationView.getText().toString());

        if (JsonUtils.hasValue(jobJson, "lat")) {
            intent.putExtra("LAT", jobJson.optDouble("lat"));
            intent.putExtra("LNG", jobJson.optDouble("lng"));
        }
        if (JsonUtils.hasValue(jobJson, "dropoff_lat")) {
            intent.putExtra("DROPOFF_LAT", jobJson.optDouble("dropoff_lat"));
            intent.putExtra("DROPOFF_LNG", jobJson.optDouble("dropoff_lng"));
        }
        // The identity and state extras come from jobData, so this method requires a completed
        // load.
        intent.putExtra("JOB_ID", jobData.getId());
        intent.putExtra("MEMBER_ID", jobData.getMembershipId());
        intent.putExtra("SERVICE_ID", jobData.getServiceId());
        intent.putExtra("STATUS", jobData.getState());
        intent.putExtra("SERVICE_TYPE", jobJson.optString("request_type"));
        intent.putExtra("SERVICE_NAME", jobData.getServiceName());
        startActivity(intent);
        // This activity finishes after starting the map, so Back from the map does not return
        // here.
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchUserAndLoad() {
        DialogHelper dialogHelper = new DialogHelper(this);
        if (NetworkUtil.isNetworkAvailable(JobDetaildActivity2.this)) {
            String userName = new AppPreferences(JobDetaildActivity2.this).getUserName();
            String password = new AppPreferences(JobDetaildActivity2.this).getPassword();

            /*authenticate the user and then load the job details*/
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressHelper.showProgress(JobDetaildActivity2.this);
                }

                @Override
                protected Integer doInBackground(Void... voids) {
                    try {
                        Odoo odoo = MyAppController.getInstance().getOdoo();
                        // The third argument is passed as the fixed string shown. Any exception,
                        // including a null user, is printed and leads to a null result.
                        OUser user = odoo.authenticate(userName, password, "imc11");
                        Log.e("TAG", "doInBackground: " + user.getUserId());
                        if (user.getUserId() > 0) {
                            return user.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    ProgressHelper.hideProgress(JobDetaildActivity2.this);
                    try {
                        // A null or non-positive id shows the try-later toast, and the screen
                        // stays without data.
                        if (integer != null && integer > 0) {
                            loadJobDetails();
                        } else {
                            Toast.makeText(JobDetaildActivity2.this, R.string.tryLater, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } else {
            dialogHelper.showMessage(getResources().getString(R.string.pleaseCheckInternet), JobDetaildActivity2.this);
        }
    }

    /**
     * The button label set by loadJobDetails tells the states apart here. The Continue label opens
     * the map directly, while Start, and any other label, asks for the start KM.
     */
    void handleAcceptClick() {
        if (acceptButton.getText().toString().equalsIgnoreCase(getString(R.string.continue_work))) {
            openJobMap();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enter start KM");
            final EditText input = new EditText(this);
            input.setMinLines(3);
            // TYPE_CLASS_NUMBER restricts the keyboard to digits. The dialog cannot be dismissed
            // by tapping outside it.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(30, 30, 30, 30);
            layout.addView(input);
            builder.setView(layout);
            builder.setCancelable(false);

            // The dialog closes after OK in every case, so a rejected entry means tapping the
            // button again. Blank input is refused. A value below the stored KM is refused too:
            // with a stored "1200", "1150" is rejected while "1200" is accepted, since equal
            // values pass.
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                startKm = input.getText().toString();
                String s = new AppPreferences(this).getKm();
                if (JsonUtils.isBlank(startKm)) {
                    Toast.makeText(this, "Please enter KM.", Toast.LENGTH_SHORT).show();
                } else if (Float.parseFloat(startKm) < Float.parseFloat(s)) {
                    Toast.makeText(this, "Entered KM must be greater than " + s + ".", Toast.LENGTH_SHORT).show();
                } else {
                    startJob();
                }
            });
            // Cancel only closes the dialog. startKm keeps its previous value, and no request is
            // sent.
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }
    }
}
