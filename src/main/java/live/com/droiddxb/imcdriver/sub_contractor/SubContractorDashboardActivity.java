/*
 * Shows a sub-contractor's dashboard with counts of assigned jobs, free drivers and engaged
 * drivers fetched from an Odoo server, plus break and check-out controls. At startup it either
 * authenticates with stored credentials or loads data directly. The service-provider load saves
 * the provider record in AppPreferences, then leads through the location permission check to
 * creating a DraneTec user and starting or resuming visit tracking. Breaks are created and closed
 * as driver.break records. The open break (description, flag, record id) and its start time live
 * in AppPreferences, where the break button and the one-second timer read them back. Check-out
 * either signs out at once or asks for an end km, updates the check-in record and then signs out,
 * clearing the session.
 */
package live.com.droiddxb.imcdriver.sub_contractor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.anipr.odooRpcLib.support.OUser;
import com.crashlytics.android.Crashlytics;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.driver.activity.BreakListActivity;
import live.com.droiddxb.imcdriver.driver.activity.DriverProfileActivity;
import live.com.droiddxb.imcdriver.driver.activity.ListActivity;
import live.com.droiddxb.imcdriver.driver.activity.LoginActivity;
import live.com.droiddxb.imcdriver.util.DateUtils;
import live.com.droiddxb.imcdriver.util.DialogHelper;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.NetworkUtil;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;
import live.com.droiddxb.imcdriver.util.ProgressHelper;
import live.com.droiddxb.imcdriver.util.VisitTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous AsyncTask in authenticateUser keeps a reference to this activity, and the
 * annotation silences the lint warning about that.
 */
@SuppressLint("StaticFieldLeak")
public class SubContractorDashboardActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    TextView engagedDriversCount, freeDriversCount, breakTitleView, breakTimer;
    TextView assignedJobsCount;
    CardView freeDriversCard, driversOnServiceCard, assignedJobsCard;
    /**
     * Holds the service.providers record id after loadServiceProvider, and the stored user id once
     * loadDashboardStats has built its request, so its value depends on which of the two ran last.
     */
    int providerId;
    Button checkOutButton, breakButton;
    /**
     * endKm is set by the end-km dialog and read by submitCheckOut. trackUserId receives the
     * DraneTec user id.
     */
    String endKm, trackUserId;
    LinearLayout breakContainer;
    /**
     * Read once in onCreate. It stays null when nothing is stored, and check-out then takes the
     * end-km path.
     */
    private String userType;
    /**
     * One shared handler, so both the hide branch and onDestroy can cancel every pending timer
     * tick with a single call.
     */
    private final Handler breakTimerHandler = new Handler();


    /**
     * Starting a break (inBreak true) creates a driver.break record with break_type "in", and id
     * is ignored; callers pass 0. Ending it updates record id with break_type "out" and the
     * duration shown on screen. On success it stores the break JSON and a new start time in
     * preferences, then switches the UI.
     */
    private void submitBreak(final String desc, final boolean inBreak, final int id) {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {


            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ORecordValues values = new ORecordValues();

                // Exact match against the known types: "Food" lowercases to "food" and matches.
                // Anything else is sent as "others". The original text always goes in description.
                String breakType = Arrays.asList("food", "prayer", "washroom").contains(desc.toLowerCase()) ? desc.toLowerCase() : "others";
                values.put("type_of_break", breakType);
                values.put("description", desc);
                values.put("driver_type", "sub");

                AppPreferences preferences = new AppPreferences(SubContractorDashboardActivity.this);

                // The emp id is the service.providers record id saved by loadServiceProvider, so
                // the break is tied to the provider rather than the login user.
                values.put("assigned_party", preferences.getUserEmpId());

                if (inBreak) {
                    values.put("break_type", "in");
                    return odoo.createRecord("driver.break", values);
                } else {
                    values.put("break_type", "out");
                    // The duration is the text the timer last rendered through
                    // DateUtils.formatElapsedTime, so it can be up to one tick behind the real
                    // elapsed time.
                    values.put("duration", breakTimer.getText().toString());
                    return odoo.updateRecord("driver.break", values, id);
                }

            }

            @Override
            public void onResult(OdooResult result) throws JSONException {
                if (result != null) {
                    Toast.makeText(SubContractorDashboardActivity.this, inBreak ? "You are in break now." : "Break completed...", Toast.LENGTH_SHORT).show();
                    JSONObject object = new JSONObject();
                    object.put("description", desc);
                    object.put("inbreak", inBreak);

                    if (inBreak) {
                        // createRecord returns the new record's id under "result". Keeping it lets
                        // the break button later end this same record.
                        object.put("id", result.getInt("result"));
                    }

                    new AppPreferences(SubContractorDashboardActivity.this).setBreak(object.toString());
                    // The start time is reset on both start and end. The timer reads it only while
                    // a break is shown, so only the value written at start matters for display.
                    new AppPreferences(SubContractorDashboardActivity.this).setBreakTimeStart(Calendar.getInstance().getTimeInMillis());

                    updateBreakState(inBreak);
                }
            }
        }, this);
        task.setShowProgress(true);
        task.startRequest();
    }

    /**
     * Showing runs the first tick right away on the calling thread, so the elapsed time appears
     * without waiting a second. Hiding clears the handler queue.
     */
    private void setBreakTimerVisible(boolean visible) {
        final Handler handler = breakTimerHandler;


        // Refreshes the elapsed break time every second
        final Runnable r = new Runnable() {
            public void run() {
                // The start time is reread on each tick instead of being captured once, so a newly
                // stored start time takes effect on the next tick.
                long startTime = new AppPreferences(SubContractorDashboardActivity.this).getBreakTimeStart();

                Calendar currentTime = Calendar.getInstance();
                String time = DateUtils.formatElapsedTime(currentTime.getTimeInMillis(), startTime);
                breakTimer.setText(time);

                // The runnable reschedules itself. Only removeCallbacksAndMessages in the hide
                // branch or in onDestroy stops it.
                handler.postDelayed(this, 1000);
            }
        };

        if (visible) {
            breakTimer.setVisibility(View.VISIBLE);
            breakTitleView.setVisibility(View.VISIBLE);
            r.run();
        } else {
            breakTimer.setVisibility(View.GONE);
            // A null token removes every callback and message on this handler, which ends the
            // self-rescheduling chain.
            handler.removeCallbacksAndMessages(null);
            breakTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Searches service.providers for records whose user_id equals the stored user id, asking for
     * name and contact_no. The record id comes back as well and is used as the provider id.
     */
    private void loadServiceProvider() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {


            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ODomain oDomain = new ODomain();
                oDomain.add("user_id", "=", new AppPreferences(SubContractorDashboardActivity.this).getUserId());
                String[] args = new String[]{"name", "contact_no"};
                OdooFields field = new OdooFields();
                field.addAll(args);
                return odoo.searchRead("service.providers", field, oDomain, 0, 0, null);
            }

            @Override
            public void onResult(OdooResult result) {
                JSONArray dataArray = new JSONArray(result.getArray("records"));
                Log.e("data=>", dataArray.toString());

                // Only the first matching record is used.
                JSONObject userData = dataArray.optJSONObject(0);
                providerId = userData.optInt("id");
                // This emp id is later sent as assigned_party for breaks and as driver on
                // check-out.
                new AppPreferences(SubContractorDashboardActivity.this).setUserEmpId(providerId);
                new AppPreferences(SubContractorDashboardActivity.this).setDriverDetail(userData.toString());
                // Runs after the detail is saved, because createDraneTecUser reads it back from
                // preferences.
                checkLocationPermissions();
            }
        }, this);
        task.setShowProgress(true);
        task.startRequest();
    }

    /**
     * Calls the server method SubContractorDashboard on res.users, passing one argument
     * {"driver_id": [userId]}, and fills the three counters from the integer fields of the reply.
     * No progress indicator is shown, so the call runs quietly on each resume.
     */
    private void loadDashboardStats() {
        new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();

                providerId = new AppPreferences(SubContractorDashboardActivity.this).getUserId();

                JSONObject obj = new JSONObject();
                JSONArray driverIds = new JSONArray();
                driverIds.put(providerId);
                obj.put("driver_id", driverIds);
                OArguments args = new OArguments();
                args.add(obj);
                return odoo.callMethod("res.users", "SubContractorDashboard", args, null);
            }

            @Override
            public void onResult(OdooResult result) {

                if (result != null) {
                    assignedJobsCount.setText(String.valueOf(result.getInt("total_assigned_jobs")));
                    freeDriversCount.setText(String.valueOf(result.getInt("free_drivers")));
                    engagedDriversCount.setText(String.valueOf(result.getInt("engaged_drivers")));
                    // Each successful refresh goes through the permission check again and so
                    // repeats the DraneTec user lookup and the tracking start or resume.
                    checkLocationPermissions();

                }
            }


        }, this).startRequest();
    }

    /**
     * Only reached from the end-km dialog after endKm has been checked as non-blank and not below
     * the start km. The check-in id is stored as a string and parsed to the record id here.
     */
    private void submitCheckOut() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {

            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();

                ORecordValues values = new ORecordValues();

                values.put("ending_km", Float.parseFloat(endKm));

                AppPreferences preferences = new AppPreferences(SubContractorDashboardActivity.this);
                values.put("driver", preferences.getUserEmpId());
                values.put("plate_number", preferences.getPlateNo());

                return odoo.updateRecord("driver.checkins", values, Integer.parseInt(new AppPreferences(SubContractorDashboardActivity.this).getCheckinId()));
            }

            @Override
            public void onResult(OdooResult result) {
                if (result != null) {
                    // Signing out happens only when the update returns a result. Otherwise the
                    // user stays on the dashboard.
                    signOut();
                }
            }
        }, this);
        task.setShowProgress(true);
        task.startRequest();
    }

    /**
     * When permission is missing it only requests it, and onRequestPermissionsResult calls back
     * here on a grant. When location services are off, it asks for them but still creates the user
     * at once. A later RESULT_OK in onActivityResult calls this method again.
     */
    private void checkLocationPermissions() {
        if (!DraneTec.checkLocationPermission(this))
            DraneTec.requestPermissions(this);
        else {
            if (!DraneTec.checkLocationServices(this))
                DraneTec.requestLocationServices(this);
            createDraneTecUser();
        }
    }

    /**
     * Builds the DraneTec user from the driver detail JSON saved by loadServiceProvider. The
     * unique id joins the model name and record id, so record id 42 gives "service.providers42".
     * Errors from getOrCreateUser are ignored, and any exception, such as unparsable detail, is
     * only printed.
     */
    private void createDraneTecUser() {
        try {
            JSONObject object = new JSONObject(new AppPreferences(this).getDriverDetail());
            UserParams userParams = new UserParams()
                    .setName(object.optString("name"))
                    .setPhone(object.optString("contact_no"))
                    .setUniqueId("service.providers" + object.optString("id"));
            DraneTec.getOrCreateUser(userParams, new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    User user = (User) successResponse.getResponseObject();
                    trackUserId = user.getId();
                    // Tracking starts only after DraneTec returns a user.
                    startTracking();
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty visit action id means a visit is already open, so tracking resumes instead of
     * starting a second visit.
     */
    private void startTracking() {
        VisitTracker tracker = new VisitTracker(this);

        if (!HTTextUtils.isEmpty(tracker.getVisitActionId())) {
            tracker.resumeTracking();
        } else {
            tracker.startVisit();
        }
    }

    /**
     * Logs in again with the stored user name and password against database "imc11" before loading
     * anything. When offline it shows a message and loads nothing.
     */
    private void authenticateUser() {

        final DialogHelper dialogHelper = new DialogHelper(this);

        if (NetworkUtil.isNetworkAvailable(this)) {

            final String login = new AppPreferences(this).getUserName();
            final String password = new AppPreferences(this).getPassword();

            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressHelper.showProgress(SubContractorDashboardActivity.this);
                }

                @Override
                protected Integer doInBackground(Void... voids) {
                    Integer uid = null;
                    try {
                        Odoo odoo = MyAppController.getInstance().getOdoo();
                        // The login runs on the background thread. Any exception there leaves uid
                        // null, which onPostExecute treats as failure.
                        OUser User = odoo.authenticate(login, password, "imc11");
                        Log.e("TAG", "doInBackground: " + User.getUserId());
                        // A user id of 0 or below counts as a failed login.
                        if (User.getUserId() > 0) {
                            uid = User.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return uid;
                }

                @Override
                protected void onPostExecute(Integer uid) {
                    super.onPostExecute(uid);
                    ProgressHelper.hideProgress(SubContractorDashboardActivity.this);
                    try {
                        // A failed login leaves uid null. Then neither load runs and an error
                        // is shown.
                        if (uid != null && uid > 0) {
                            // Each load runs in its own request task, so their results can arrive
                            // in either order.
                            loadDashboardStats();
                            loadServiceProvider();
                        } else {
                            Toast.makeText(SubContractorDashboardActivity.this, R.string.tryLater, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } else {
            dialogHelper.showMessage(getResources().getString(R.string.pleaseCheckInternet), this);
        }
    }

    /**
     * Completes the open visit action, if any, and pauses tracking before clearing the session.
     */
    private void signOut() {
        Toast.makeText(this, "Signed Out.", Toast.LENGTH_SHORT).show();
        VisitTracker tracker = new VisitTracker(this);
        if (!HTTextUtils.isEmpty(tracker.getVisitActionId())) {
            DraneTec.completeAction(tracker.getVisitActionId());
        }

        tracker.pauseTracking();
        new AppPreferences(this).clearSession();

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back from the login screen
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for the ending odometer value with a numeric keyboard. The entry is compared with the
     * start km stored in preferences: with a start of 1200, an entry of 1150 is refused and 1200
     * or more is accepted, since only a strictly smaller value fails. The dialog closes after OK
     * whether or not the check passed, so a refused entry means tapping Check Out again.
     */
    void showEndKmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.enter_end_km));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
            endKm = input.getText().toString();

            String startKm = new AppPreferences(this).getKm();

            if (JsonUtils.isBlank(endKm)) {
                Toast.makeText(this, "Please enter End KM", Toast.LENGTH_SHORT).show();
            } else if (Float.parseFloat(endKm) < Float.parseFloat(startKm)) {
                Toast.makeText(this, "Entered KM must be greater than " + startKm + ".", Toast.LENGTH_SHORT).show();
            } else {
                submitCheckOut();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> dialog.cancel());

        alert.show();
    }

    /**
     * Location grants are handled in onRequestPermissionsResult instead, so nothing is needed
     * here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * In a break, the button offers to end it, the break container becomes visible with a click
     * handler that only shows a reminder, and the timer starts. Otherwise the container and timer
     * are hidden.
     */
    void updateBreakState(boolean inBreak) {
        if (inBreak) {
            breakButton.setText(getString(R.string.end_break_text));
            breakContainer.setVisibility(View.VISIBLE);
            // The listener is set again on each entry into a break. Hiding the container leaves
            // the listener in place but unreachable.
            breakContainer.setOnClickListener(view -> Toast.makeText(this, "Please end Break first.", Toast.LENGTH_SHORT).show());
            setBreakTimerVisible(true);
        } else {
            breakButton.setText(getString(R.string.take_break_text));
            breakContainer.setVisibility(View.GONE);
            setBreakTimerVisible(false);
        }
    }

    /**
     * Builds a dialog with a break-type spinner and a hidden text field whose text becomes the
     * break description. Index 0 is a placeholder and the last entry is "Others".
     */
    void showBreakDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter Break Detail");

        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        Spinner spinner = new Spinner(this);
        final List<String> breakTypes = new ArrayList<>();
        breakTypes.add("Select break type");
        breakTypes.add("Food");
        breakTypes.add("Prayer");
        breakTypes.add("Washroom");
        breakTypes.add("Others");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, breakTypes);
        spinner.setAdapter(spinnerAdapter);

        final EditText breakDetail = new EditText(this);
        breakDetail.setVisibility(View.GONE);

        parentLayout.addView(spinner);
        parentLayout.addView(breakDetail);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                breakDetail.setVisibility(View.GONE);

                // Predefined types fill the detail; "Others" asks for free text
                if (position > 0 && position < breakTypes.size() - 1) {
                    breakDetail.setText(breakTypes.get(position));
                } else {
                    if (position != 0) {
                        breakDetail.setVisibility(View.VISIBLE);
                    }

                    breakDetail.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        alert.setView(parentLayout);
        breakDetail.setHint("Enter About your break..");

        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            try {
                // A blank detail means the placeholder is still selected or "Others" was left
                // empty, so no break is submitted.
                if (JsonUtils.isBlank(breakDetail.getText().toString())) {
                    Toast.makeText(this, "Please let us know about your break", Toast.LENGTH_SHORT).show();
                } else {
                    // Id 0 because no break record exists yet. submitBreak ignores the id when
                    // starting.
                    submitBreak(breakDetail.getText().toString(), true, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> dialog.cancel());

        alert.show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen only shows a notice. A RESULT_OK from the
        // location-services request goes back through the permission check, which then creates the
        // DraneTec user.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Toast.makeText(this, "From settings", Toast.LENGTH_SHORT).show();
        } else if (requestCode == DraneTec.REQUEST_CODE_LOCATION_SERVICES) {
            if (resultCode == RESULT_OK) {
                checkLocationPermissions();
            } else {
                Toast.makeText(this, R.string.location_permission_rationale_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The toolbar, cards and check-out button are bound inside a try block. The counters, timer
     * and break views are bound outside it, so a failure there is not caught.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_contractor_dashboard_main);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            setTitle("DASHBOARD");

            if (new AppPreferences(this).getUserType() != null) {
                userType = new AppPreferences(this).getUserType();
            }

            freeDriversCard = findViewById(R.id.cvFreeDrivers);
            // Each card opens ListActivity with its own title and numeric TYPE extra.
            freeDriversCard.setOnClickListener((View view) -> {
                Intent intent = new Intent(SubContractorDashboardActivity.this, ListActivity.class);

                intent.putExtra("TITLE", "Free Drivers");
                intent.putExtra("TYPE", 12);
                startActivity(intent);
            });
            driversOnServiceCard = findViewById(R.id.cvDriversOnService);
            driversOnServiceCard.setOnClickListener((View view) -> {
                Intent intent = new Intent(SubContractorDashboardActivity.this, ListActivity.class);
                intent.putExtra("TITLE", "Engaged Drivers");
                intent.putExtra("TYPE", 13);
                startActivity(intent);
            });
            assignedJobsCard = findViewById(R.id.cvAssignedJobs);
            assignedJobsCard.setOnClickListener((View view) -> {
                Intent intent = new Intent(SubContractorDashboardActivity.this, ListActivity.class);
                intent.putExtra("TITLE", "Assigned Jobs");
                intent.putExtra("TYPE", 11);
                startActivity(intent);
            });

            checkOutButton = findViewById(R.id.cvCheckOut);
            checkOutButton.setOnClickListener(event -> {
                // Users of type "is_sub_contractor" sign out without entering an end km. Any other
                // or null type goes through the end-km dialog and check-out update.
                if ("is_sub_contractor".equals(userType)) {
                    signOut();
                } else {
                    showEndKmDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        engagedDriversCount = findViewById(R.id.tvOnServices);
        freeDriversCount = findViewById(R.id.tvnoOfFreeDrivers);
        assignedJobsCount = findViewById(R.id.tvAssignedJobs);
        breakTimer = findViewById(R.id.BreakTimer);
        breakTitleView = findViewById(R.id.breakTitle);

        breakContainer = findViewById(R.id.container2);
        breakButton = findViewById(R.id.btnBreak);

        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_free_breakfast_black_24dp);
        breakButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        // The break button toggles. If the stored break says inbreak, it ends that break with the
        // stored description and record id. Otherwise, with no stored break or an ended one, it
        // opens the break dialog.
        breakButton.setOnClickListener(view -> {
            try {
                String breakStr = new AppPreferences(this).getBreak();
                if (breakStr != null) {
                    JSONObject breakDetail = new JSONObject(breakStr);

                    if (breakDetail.optBoolean("inbreak")) {
                        JSONObject object = new JSONObject(breakStr);
                        submitBreak(object.optString("description"), false, object.optInt("id"));
                        return;
                    }
                }

                showBreakDialog();

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } });


        // There are three startup paths. With the USER_DETAIL extra, only the provider is loaded,
        // and the stats come from onResume. With a stored user name, it authenticates first and
        // loads after. Otherwise it loads both without logging in.
        if (getIntent().getBooleanExtra("USER_DETAIL", false)) {
            loadServiceProvider();
        } else if (new AppPreferences(this).getUserName() != null) {
            authenticateUser();
        } else {
            loadServiceProvider();
            loadDashboardStats();
        }

        // Restores the break UI after the activity is recreated, so an open break keeps its button
        // text, container and running timer.
        try {
            String breakStr = new AppPreferences(this).getBreak();
            if (breakStr != null) {
                JSONObject breakDetail = new JSONObject(breakStr);

                if (breakDetail.optBoolean("inbreak")) {
                    Toast.makeText(this, "You are still in Break.", Toast.LENGTH_SHORT).show();
                    updateBreakState(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean val = super.onCreateOptionsMenu(menu);
        // Adds the items from the signout menu resource, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.signout, menu);
        return val;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer chain so no ticks run against a destroyed activity.
        breakTimerHandler.removeCallbacksAndMessages(null);
        Log.d("Timer", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = super.onOptionsItemSelected(item);
        // The profile and break-list items each open their own screen. Other items fall through to
        // the result from super.
        if (item.getItemId() == R.id.actionProfile) {
            Intent intent = new Intent(this, DriverProfileActivity.class);
            startActivity(intent);
        }

        if (item.getItemId() == R.id.actionBreakList) {
            Intent intent = new Intent(this, BreakListActivity.class);
            startActivity(intent);
        }
        return val;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == DraneTec.REQUEST_CODE_LOCATION_PERMISSION) {
            // Only the first grant result is checked, and an empty array counts as denied. A grant
            // leads back through checkLocationPermissions to the location-services check and user
            // creation.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermissions();
            } else {
                Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
            }
        }
        // Every permission result, not only the location permission's, is also passed on to EasyPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onCreate. Each successful
        // stats load also re-runs the location check and the DraneTec user lookup.
        loadDashboardStats();
    }


}
