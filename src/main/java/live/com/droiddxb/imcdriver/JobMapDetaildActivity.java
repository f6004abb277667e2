/*
 * Runs one claimed job as the driver works through it: shows the pickup and drop-off points on a
 * map and offers one button whose label and action follow the job's ordered steps from
 * JobDetaildActivity2.jobInfo. stepIndex points at the next step, and each click sends that step's
 * status in one of three ways: straight to submitStatus, through a km dialog first, or through a
 * TripSheetDialog check-in or check-out form. submitStatus writes the payload to the
 * claimed.service record through Odoo, and its result callback advances stepIndex, relabels the
 * button, and closes the screen after a cancel or final feedback. For check-in steps, directUpdate
 * and the stored "km updated for reach location" preference split the update into a km-only write
 * followed by the trip sheet.
 */
package live.com.droiddxb.imcdriver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.driver.activity.JobDetaildActivity2;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.DialogHelper;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.LocationTracker;
import live.com.droiddxb.imcdriver.util.NetworkUtil;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;
import live.com.droiddxb.imcdriver.util.VisitTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class JobMapDetaildActivity extends AppCompatActivity implements View.OnClickListener,OnMapReadyCallback {

    /**
     * Read from the intent extras in onCreate, each -1 when absent; jobId is the id of the record
     * that is updated.
     */
    private int jobId,serviceId,memberId;
    /**
     * Detail code of the last status applied; set after a successful direct update or after a trip
     * sheet completes.
     */
    private String currentStatus;
    private Button reachButton;
    private Location currentLocation;
    private LocationTracker locationTracker;
    /**
     * Position in jobInfo's step list of the step the button will perform next.
     */
    private int stepIndex;
    private String serviceName;
    // false while only the KM is sent before the check-in trip sheet is shown
    private boolean directUpdate = true;
    /**
     * Last km the driver typed; sent in the payload and, once a request returns, saved in
     * preferences as the baseline that the next km entry must not fall below.
     */
    private String endKm;
    /**
     * Text of the amount field; only sent for transportation services at the feedback status.
     */
    private String amountCollected;
    private String serviceType;
    private CheckBox notCompleteCheckBox;
    private EditText incompleteReasonEdit;
    private VisitTracker jobSessionStore;
    private final String cancelStatus = "cancelled";
    /**
     * Value chosen in the cancel dialog, one of the three cancel codes, or null while the prompt
     * entry is selected.
     */
    private String cancelReason;

    /**
     * Sends one status change for jobId; does nothing but show a message when there is no network.
     */
    private void submitStatus(final String status) {
        Log.e("job status=>",status);
        DialogHelper dHelper = new DialogHelper(this);
        if(NetworkUtil.isNetworkAvailable(this)){
            final JSONObject payLoad = new JSONObject();
            try {
                // Falls back to a fresh reading when no fix was available in onCreate.
                if (currentLocation == null){
                    currentLocation = locationTracker.getLocation();
                }

                // A cancel carries only the reason; every other status carries the completion
                // flag, which is true unless the not-complete box is ticked.
                if (status.equalsIgnoreCase(cancelStatus)){
                    payLoad.put("driver_cancel_options", cancelReason);
                }
                else {
                    if(notCompleteCheckBox.isChecked()) {
                        payLoad.put("is_service_completed", false);
                        payLoad.put("incomplete_reason", incompleteReasonEdit.getText().toString());
                    }
                    else {
                        payLoad.put("is_service_completed", true);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // request() adds the km, state and location fields and performs the update; onResult
            // then applies the outcome on this screen.
            OdooRequestTask.RequestCallback requestCallback = new OdooRequestTask.RequestCallback() {
                @Override
                public OdooResult request() throws JSONException {
                    Odoo odoo = MyAppController.getInstance().getOdoo();
                    // Both step labels and detail codes are accepted. Example: status
                    // "reached-rta" with endKm "1250" puts reached_rta_km 1250.0; "reaching" with
                    // the same km puts reached_km instead.
                    if(status.equals("Reached Location") || status.equals("Reached RTA center") || status.equals("Reached Drop off Location") ||
                            status.equals("reaching") || status.equals("reached-rta") || status.equals("reached-dropoff")) {
                        if (endKm != null) {
                            if (status.equals("reached-rta"))
                                payLoad.put("reached_rta_km", Float.valueOf(endKm));
                            else
                                payLoad.put("reached_km", Float.valueOf(endKm));
                        }
                    }
                    else if(status.equals("feedback")){
                        if (endKm != null){
                            payLoad.put("ending_km", Float.valueOf(endKm));
                        }
                        // The amount is sent as the typed string, not as a number.
                        if (serviceType != null && serviceType.equals("transportation")) {
                            payLoad.put("transportation_charges", amountCollected);
                        }
                    }
                    // In km-only mode the state is left unchanged, so the record only moves
                    // forward when the trip sheet completes.
                    if(directUpdate)
                        payLoad.put("state", status);
                    // Stamps the device position under a key named for the status; other statuses
                    // send no position.
                    switch (status) {
                        case "reaching":
                            payLoad.put("reached_location_lat", currentLocation.getLatitude());
                            payLoad.put("reached_location_lng", currentLocation.getLongitude());
                            break;
                        case "dropped-car":
                            payLoad.put("dropped_location_lat", currentLocation.getLatitude());
                            payLoad.put("dropped_location_lng", currentLocation.getLongitude());
                            break;
                        case "leaving":
                            payLoad.put("left_cus_location_lat", currentLocation.getLatitude());
                            payLoad.put("left_cus_location_lng", currentLocation.getLongitude());
                            break;
                        case "feedback":
                            payLoad.put("closed_location_lat", currentLocation.getLatitude());
                            payLoad.put("closed_location_lng", currentLocation.getLongitude());
                            // "is_driver" users send type imc plus the stored vehicle's id (optInt
                            // gives 0 if the id is missing); any other user type sends 3rd Party,
                            // and a null type sends no driver_type.
                            if(new AppPreferences(JobMapDetaildActivity.this).getUserType() != null){
                                if (new AppPreferences(JobMapDetaildActivity.this).getUserType().equals("is_driver")){
                                    payLoad.put("driver_type","imc");
                                    JSONObject vehicleObj = new JSONObject(new AppPreferences(JobMapDetaildActivity.this).getVehicleDetail());
                                    payLoad.put("driver_vehicle_id",vehicleObj.optInt("id"));
                                }else {
                                    payLoad.put("driver_type","3rd Party");
                                }
                            }
                            break;
                    }
                    // The JSON payload is flattened to a map because updateRecord takes
                    // ORecordValues.
                    ORecordValues values = new ORecordValues();
                    values.addAll(JsonUtils.toHashMap(payLoad));
                    Log.e("payLoad=>",String.valueOf(payLoad));
                    OdooResult obj = odoo.updateRecord("claimed.service", values, jobId);
                    return obj;
                }

                @Override
                public void onResult(OdooResult result) {
                    // These steps run before the null check, so they take effect even when result
                    // is null. After a km-only "reaching" update the preference becomes true,
                    // which lets the next click open the trip sheet without asking for km again.
                    if(status.equalsIgnoreCase("reaching")) {
                        jobSessionStore.completeAction(jobId+"");
                        new AppPreferences(JobMapDetaildActivity.this).setKmUpdatedForReachLocation(!directUpdate);
                    }
                    if (directUpdate)
                        currentStatus = status;
                    // Keeps the entered km as the baseline that showKmDialog compares against.
                    if(!JsonUtils.isBlank(endKm)){
                        new AppPreferences(JobMapDetaildActivity.this).setKm(endKm);
                    }
                    // A null result leaves stepIndex and the button unchanged, so the same step
                    // can be tried again.
                    if(result != null) {
                        if (directUpdate) {
                            stepIndex++;
                        }
                        if (directUpdate)
                        {
                            // Order matters: cancel finishes first; otherwise the button moves to
                            // the next step if one exists; only past the last step does feedback
                            // close the job. Example: 5 steps, feedback at index 4 gives stepIndex
                            // 5, which is not below 5, so the screen closes.
                            if(status.equalsIgnoreCase(cancelStatus)){
                                jobSessionStore.completeAction(jobId+"");
                                Toast.makeText(JobMapDetaildActivity.this, "Service cancelled!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            else if(stepIndex < JobDetaildActivity2.jobInfo.getSteps().size()) {
                                reachButton.setText(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                setCheckBoxVisibility(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                Toast.makeText(JobMapDetaildActivity.this, "Status Updated", Toast.LENGTH_SHORT).show();
                            }
                            else if(status.equalsIgnoreCase("feedback")){
                                jobSessionStore.completeAction(jobId+"");
                                Toast.makeText(JobMapDetaildActivity.this, "Service closed successfully!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(JobMapDetaildActivity.this, "KM Updated.", Toast.LENGTH_SHORT).show();
                            TripSheetDialog.show(jobId, memberId, serviceId, true, getSupportFragmentManager(), serviceName, JobMapDetaildActivity.this, status, ()->{
                                directUpdate = true;
                                new AppPreferences(JobMapDetaildActivity.this).setKmUpdatedForReachLocation(false);
                                currentStatus = status;
                                // Advances only when a next step exists; on the last step the
                                // index stays put.
                                if (stepIndex +1 < JobDetaildActivity2.jobInfo.getSteps().size()) {
                                    stepIndex++;
                                    reachButton.setText(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                    setCheckBoxVisibility(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                }
                            });
                            // Reset as soon as the sheet is shown, not only when it completes, so
                            // later submissions write the state again.
                            directUpdate = true;
                        }
                    }
                }
            };
            OdooRequestTask task = new OdooRequestTask(requestCallback,JobMapDetaildActivity.this);
            task.setShowProgress(true);
            task.startRequest();
        }
        else{
            // Nothing is sent; endKm keeps the value just typed.
            dHelper.showMessage(getResources().getString(R.string.pleaseCheckInternet), this);
        }
    }

    private void setCheckBoxVisibility(String text) {
        // The box is shown only when the step label is "Service Closed" (any case); hiding it does
        // not clear its checked state.
        notCompleteCheckBox.setVisibility(text.equalsIgnoreCase("Service Closed") ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for a cancel type and an end km; OK closes the dialog even when input is missing, so
     * the driver must reopen it after the warning toast.
     */
    void showCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel Service");
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        Spinner cancelTypes = new Spinner(this);
        final List<String> options = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        options.add("Select cancel type");
        options.add("Cancel - direct");
        options.add("Cancel - on the way");
        options.add("Cancel - Reached");
        // values[i] matches options[i + 1]. Example: "Cancel - on the way" at position 2 gives
        // values[1], "cancel-ontheway".
        values.add("cancel-direct");
        values.add("cancel-ontheway");
        values.add("cancel-reached");
        cancelTypes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options));
        final EditText endKmEdit = new EditText(this);
        endKmEdit.setHint("End km");
        endKmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        parentLayout.addView(endKmEdit);
        parentLayout.addView(cancelTypes);
        cancelTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first entry is only a prompt, so the values are shifted by one
                if (position > 0 && position < options.size())
                    cancelReason = values.get(position - 1);
                else
                    cancelReason = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        builder.setView(parentLayout);
        builder.setPositiveButton("OK", (dialog, which) -> {
            // endKm is overwritten before validation. For a cancel it is not added to the payload,
            // only saved to preferences once the request returns.
            endKm = endKmEdit.getText().toString();
            if (cancelReason == null)
                Toast.makeText(JobMapDetaildActivity.this, "Please select cancel type.", Toast.LENGTH_SHORT).show();
            else if (JsonUtils.isBlank(endKm))
                Toast.makeText(JobMapDetaildActivity.this, "Please enter end km.", Toast.LENGTH_SHORT).show();
            else {
                // Forced on so the cancelled state is written even if a check-in step had switched
                // to km-only mode.
                directUpdate = true;
                submitStatus("cancelled");
            }
        });
        builder.setNegativeButton(
                "Cancel",
                (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * status may be a step label or a detail code; it picks the hint and decides whether an amount
     * field is added.
     */
    void showKmDialog(String status){
        Log.e("km status=>", status);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Details");
        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setGravity(Gravity.CENTER);
        final EditText endKmEdit = new EditText(this);
        final EditText amountCollectedEdit = new EditText(this);
        endKmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        parentLayout.addView(endKmEdit);
        if (status.equals("Reached Location") || status.equals("Reached RTA center") || status.equals("Reached Drop off Location") ||
                status.equals("reaching") || status.equals("reached-rta") || status.equals("reached-dropoff")) {
            endKmEdit.setHint("Reached km");
        }
        else if (status.equals("Service Closed") || status.equals("feedback")){
            endKmEdit.setHint("End km");
            if (serviceType != null && serviceType.equals("transportation")) {
                amountCollectedEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                amountCollectedEdit.setHint("Enter Amount Collected");
                parentLayout.addView(amountCollectedEdit);
            }
        }
        builder.setView(parentLayout);
        builder.setPositiveButton("OK", (dialog, which) -> {
            endKm = endKmEdit.getText().toString();
            // For non-transportation steps the amount field is never shown, so this reads as an
            // empty string.
            amountCollected = amountCollectedEdit.getText().toString();
            // The stored km from the previous update is the lower bound. Example: stored 1200,
            // entering 1150 is rejected and 1200 is accepted.
            String km = new AppPreferences(JobMapDetaildActivity.this).getKm();
            if (JsonUtils.isBlank(endKm)){
                Toast.makeText(JobMapDetaildActivity.this, "please enter end km.", Toast.LENGTH_SHORT).show();
            }else {
                if(Float.parseFloat(endKm) < Float.parseFloat(km)){
                    Toast.makeText(JobMapDetaildActivity.this, "Entered KM must be greater than "+km+".", Toast.LENGTH_SHORT).show();
                }else{
                    submitStatus(status);
                }
            }
        });
        builder.setNegativeButton(
                "Cancel",
                (dialog, which) -> dialog.cancel());
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the trip sheet form is showing, so a step cannot be left half
        // done.
        if (!TripSheetDialog.getInstance().isVisible()){
            super.onBackPressed();
            finish();
        }
        else{
            Toast.makeText(this, "Please fill the form and submit in the last step to move to next step.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reach:
                try {
                    // For a feedback step with the box ticked, the completion flags are also put
                    // into the shared TripSheetDialog.formState, creating it if null; any
                    // exception here is only logged so the step still runs.
                    if (JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getDetail().equalsIgnoreCase("feedback") && notCompleteCheckBox.isChecked()) {
                        if(TripSheetDialog.formState == null) TripSheetDialog.formState = new JSONObject();
                        TripSheetDialog.formState.put("is_service_completed", false);
                        TripSheetDialog.formState.put("incomplete_reason", incompleteReasonEdit.getText().toString());
                    }
                }catch (Exception e){e.printStackTrace();}
                // Past the last step the reach button does nothing.
                if (stepIndex < JobDetaildActivity2.jobInfo.getSteps().size()) {
                    switch (JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getType()) {
                        case NO_ACTION:
                            submitStatus(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getDetail());
                            break;
                        case ENTER_END_KM:
                            showKmDialog(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getDetail());
                            break;
                        // Check-in steps switch to km-only mode. If no km has been recorded for
                        // this step yet, the km dialog comes first and onResult opens the sheet.
                        // Otherwise the sheet opens at once with check-in true.
                        case SHOW_SERVICE_TRIP_SHEET_CHECK_IN:
                        case SHOW_REGISTRATION_TRIP_SHEET_CHECK_IN:
                            final String status = JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getDetail();
                            directUpdate = false;
                            if (!new AppPreferences(this).isKmUpdatedForReachLocation()) {
                                showKmDialog(status);
                            } else {
                                currentStatus = status;
                                TripSheetDialog.show(jobId, memberId, serviceId, true, getSupportFragmentManager(), serviceName, this, currentStatus, () -> {
                                    directUpdate = true;
                                    if (stepIndex + 1 < JobDetaildActivity2.jobInfo.getSteps().size()) {
                                        stepIndex++;
                                        reachButton.setText(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                        setCheckBoxVisibility(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                    }
                                    // Cleared so the next check-in step asks for km again.
                                    new AppPreferences(this).setKmUpdatedForReachLocation(false);
                                });
                            }
                            break;
                        case SHOW_REGISTRATION_TRIP_SHEET_CHECK_OUT:
                        case SHOW_SERVICE_TRIP_SHEET_CHECK_OUT:

                            // This local name shadows the field; the callback assigns the field
                            // through this.currentStatus.
                            final String currentStatus = JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getDetail();
                            // Check-out sends no km and leaves directUpdate unchanged; the sheet's
                            // callback records the status and advances the step.
                            TripSheetDialog.show(jobId, memberId, serviceId, false, getSupportFragmentManager(), serviceName, this, currentStatus, () -> {
                                this.currentStatus = currentStatus;
                                if (stepIndex + 1 < JobDetaildActivity2.jobInfo.getSteps().size()) {
                                    stepIndex++;
                                    reachButton.setText(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                    setCheckBoxVisibility(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
                                }
                                // A feedback check-out closes the job whether or not further steps
                                // exist.
                                if (this.currentStatus.equalsIgnoreCase("feedback")) {
                                    jobSessionStore.completeAction(jobId + "");
                                    Toast.makeText(JobMapDetaildActivity.this, "Service closed successfully!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                            break;
                    }
                }
                break;
            case R.id.cancel_service:
                showCancelDialog();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail_map_activity);
        // Any failure during setup is only logged, and the activity stays open.
        try {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24px);
            mToolbar.setNavigationOnClickListener(v -> finish());
            setTitle("Job in Progress");
            jobId = getIntent().getIntExtra("JOB_ID", -1);
            memberId = getIntent().getIntExtra("MEMBER_ID", -1);
            serviceId = getIntent().getIntExtra("SERVICE_ID", -1);
            // The job's current status; findNextIndex uses it to resume at the following step.
            currentStatus = getIntent().getStringExtra("STATUS");
            serviceName = getIntent().getStringExtra("SERVICE_NAME");
            if(getIntent().hasExtra("SERVICE_TYPE"))
                serviceType = getIntent().getStringExtra("SERVICE_TYPE");
            Log.e("SERVICE_NAME", serviceName);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            reachButton = (Button) findViewById(R.id.reach);
            final Button cancelServiceButton = findViewById(R.id.cancel_service);
            stepIndex = JobDetaildActivity2.jobInfo.findNextIndex(currentStatus);
            reachButton.setText(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());
            reachButton.setOnClickListener(this);
            // A first fix is taken only if available; submitStatus tries again when a position is
            // needed.
            locationTracker = new LocationTracker(this);
            if (locationTracker.canGetLocation())
                currentLocation = locationTracker.getLocation();
            ((LinearLayout)findViewById(R.id.mainView)).setOnTouchListener((v, event) -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so child views still receive it
                // after the keyboard is hidden.
                return false;
            });

            notCompleteCheckBox = findViewById(R.id.cbServiceNotComplete);
            incompleteReasonEdit = findViewById(R.id.edNotCompleteReason);
            // The reason field is visible only while the not-complete box is ticked.
            notCompleteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> incompleteReasonEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE));

            setCheckBoxVisibility(JobDetaildActivity2.jobInfo.getSteps().get(stepIndex).getLabel());

            cancelServiceButton.setOnClickListener(this);
            // Created last; onResult relies on it to mark the job's session finished.
            jobSessionStore = new VisitTracker(this);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GPS updates and the tracker so location requests do not outlive the screen.
        if (locationTracker != null) {
            locationTracker.stopUsingGPS();
            locationTracker.stopSelf();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Intent intent = getIntent();
        if (intent.hasExtra("LAT")) {
            LatLng latLng = new LatLng(intent.getDoubleExtra("LAT", 0), intent.getDoubleExtra("LNG", 0));
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            if (intent.hasExtra("PICK_UP_LOCATION"))
                options.title(intent.getStringExtra("PICK_UP_LOCATION"));
            googleMap.addMarker(options);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
        }
        if (intent.hasExtra("DROPOFF_LAT")) {
            LatLng latLng = new LatLng(intent.getDoubleExtra("DROPOFF_LAT", 0), intent.getDoubleExtra("DROPOFF_LNG", 0));
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            if (intent.hasExtra("DROP_OFF_LOCATION"))
                options.title(intent.getStringExtra("DROP_OFF_LOCATION"));
            googleMap.addMarker(options);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
        }
    }
}
