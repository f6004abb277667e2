/*
 * Shows step one of the trip sheet form: the claimed service's date, trip number, vehicle, plate,
 * customer, pickup and drop-off details, plus an ID type picker and an ID number input for the
 * driver. onCreateView copies the trip id from TripSheetDialog.serviceId, binds the views, and
 * then loadRecord asks Odoo for the claimed.service row and its customer partner and fills the
 * labels when the result arrives. Entered values go into the shared TripSheetDialog.formState map,
 * the ID text as it is typed and the rest in saveFormData, and the validate methods let the caller
 * check the step before moving on. TripSheetDialog.isCheckIn decides which inputs are shown. One
 * instance is kept in a static field until clearInstance drops it.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.Objects;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.DateUtils;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;
import live.com.droiddxb.imcdriver.util.PhoneCaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance keeps returning the same fragment, with the views and selectedIdType it last held,
 * until clearInstance sets the static field back to null.
 */
@SuppressLint("StaticFieldLeak")
public class DriverInfoFragment extends Fragment {
    /**
     * Odoo id of the claimed.service record to show; copied from TripSheetDialog.serviceId in
     * onCreateView just before loadRecord builds its domain from it, so it is 0 before that.
     */
    private int tripId;
    private static DriverInfoFragment instance;
    private TextView dateView, tripNoView, chassisNoView, vehicleMakeView, regNoView,
            modelView, emirateCodeView, customerNameView, telephoneView, emailView,
            pickupLocationView, dropoffLocationView, serviceTypeView;
    private EditText drivingLicenseInput,remarksInput;
    /**
     * Key from the DriverIdKeys array for the chosen ID type, or null while the spinner is on
     * position 0; saveFormData writes id_type only when this is set, and validateDriverId fails
     * while it is null.
     */
    private String selectedIdType = null;

    public DriverInfoFragment() {
    }

    /**
     * Creates the fragment on first use and returns that same object on every later call until
     * clearInstance resets the field.
     */
    public static DriverInfoFragment getInstance() {
        if (instance == null) {
            instance = new DriverInfoFragment();
        }
        return instance;
    }

    /**
     * Finds every view this fragment fills or reads and wires its listeners; it has to run before
     * loadRecord, because onResult writes straight into the view fields assigned here.
     */
    private void bindViews(View view) {
        dateView = view.findViewById(R.id.date);
        tripNoView = view.findViewById(R.id.tripNo);
        drivingLicenseInput = view.findViewById(R.id.driving_license);
        EditText driverEmailView = view.findViewById(R.id.driver_email);
        // Prefills the ID number from the first record of TripSheetDialog.resultJson when one
        // exists; beyond the null check, a non-null resultJson is required to carry a records
        // array.
        if(TripSheetDialog.resultJson!=null && TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0) != null){
            JSONObject jsonObject = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);
            if(JsonUtils.hasValue(jsonObject, "driving_licence")) {
                drivingLicenseInput.setText(jsonObject.optString("driving_licence"));
            }
        }

        chassisNoView = view.findViewById(R.id.Chasis_no);
        vehicleMakeView = view.findViewById(R.id.Vehicle_Make);
        modelView = view.findViewById(R.id.model);
        regNoView = view.findViewById(R.id.reg_no);
        emirateCodeView = view.findViewById(R.id.emirate_code);
        customerNameView = view.findViewById(R.id.Customer_Name);
        telephoneView = view.findViewById(R.id.Telephone);
        emailView = view.findViewById(R.id.eMail);
        pickupLocationView = view.findViewById(R.id.Pick_up_Location);
        dropoffLocationView = view.findViewById(R.id.drop_off_Location);
        serviceTypeView = view.findViewById(R.id.Service_Type);
        LinearLayout llDirverRemark=view.findViewById(R.id.llDriverRemark);
        LinearLayout llDriverIdTypes=view.findViewById(R.id.llSpinnerContainer);

        // Check-in shows the ID type picker and the driver email field. Otherwise both are hidden
        // and the remarks block is made visible; in check-in the remarks block keeps whatever
        // visibility the layout gives it.
        if(TripSheetDialog.isCheckIn){
            llDriverIdTypes.setVisibility(View.VISIBLE);
            driverEmailView.setVisibility(View.VISIBLE);
        }else{
            llDriverIdTypes.setVisibility(View.GONE);
            llDirverRemark.setVisibility(View.VISIBLE);
            driverEmailView.setVisibility(View.GONE);
        }


        // Mirrors every change of the ID text into formState as id_value, so the shared form holds
        // the current text even before saveFormData runs; saveFormData later writes the same key
        // again.
        TextWatcher drivingLicenseTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // JSONObject.put declares JSONException, so it is caught here to keep a failed
                    // write from breaking text entry.
                    TripSheetDialog.formState.put("id_value", s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        drivingLicenseInput.addTextChangedListener(drivingLicenseTextWatcher);

        // idValues are the spinner labels and idKeys the matching codes; the listener reads
        // idKeys[position - 1], so label 0 is the no-choice entry and each later label maps to the
        // key one place before it. Example: choosing label 2 stores idKeys[1].
        final String[] idKeys = getResources().getStringArray(R.array.DriverIdKeys);
        String[] idValues = getResources().getStringArray(R.array.DriverIdValues);

        Spinner driverIdsSpinner = view.findViewById(R.id.driverIds);
        // requireNonNull turns a fragment without an activity into an immediate
        // NullPointerException instead of a failure inside the adapter.
        ArrayAdapter<String> idAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), R.layout.spinner_item, idValues);
        idAdapter.setDropDownViewResource(R.layout.spinner_drop_down);
        driverIdsSpinner.setAdapter(idAdapter);

        driverIdsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 clears the choice and hides the ID input; any other position shows
                // the input and records the matching key.
                if (position != 0) {
                    drivingLicenseInput.setVisibility(View.VISIBLE);
                    selectedIdType = idKeys[position - 1];
                } else {
                    selectedIdType = null;
                    drivingLicenseInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        remarksInput = view.findViewById(R.id.driver_Remarks);

    }
    /**
     * Lets the next getInstance build a fresh fragment; the old one is not touched.
     */
    public static void clearInstance() {
        instance = null;
    }
    /**
     * request runs two Odoo searchRead calls and returns the claimed.service result with the
     * partner result attached; onResult then fills the views from that single object.
     */
    private void loadRecord() {
        OdooRequestTask odooRequestTask = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ODomain domain = new ODomain();
                // Filtering on id = tripId targets one claimed.service row, and only records[0] is
                // used below.
                domain.add("id", "=", tripId);

                String[] claimedServiceColumns = new String[]{
                  "customer","request_type","scheduled_date","service_takenby","membership_id","state",
                        "service","trip_sheet_number","scheduled_date","insurance_number","location_to","location_from",
                        "customer_location","waiting_location","to_location","from_location","customer_state_id","state_from_id","state_to_id",
                        "from_state_id","to_state_id","vehicle_make","year","chassis_no","car_plate","model","contact","email","checkin_customer",
                        "car_plate_state","car_plate_code"
                };

                OdooFields fields =new OdooFields();
                fields.addAll(claimedServiceColumns);

                OdooResult claimedServiceResult = odoo.searchRead("claimed.service",
                        fields,
                        domain,0, 0, null);
                String[] partnerKeys = new String[]{
                        "name","mobile","email"
                };
                fields = new OdooFields();
                fields.addAll(partnerKeys);
                domain = new ODomain();

                JSONArray records = new JSONArray(claimedServiceResult.getArray("records"));
                // The first record must exist and hold a customer many2one read as [partner id,
                // display name]; index 0 gives the res.partner id. An empty result makes record
                // null and this request fails.
                JSONObject record = records.optJSONObject(0);

                domain.add("id", "=", record.getJSONArray("customer").getInt(0));
                OdooResult partnerResult = odoo.searchRead("res.partner",
                        fields,
                        domain,
                        0, 0, null);

                // The partner search travels back on the same OdooResult under the key customer,
                // so onResult gets both searches from one object; the record's own customer array
                // stays as it was.
                claimedServiceResult.put("customer", partnerResult);
                return claimedServiceResult;
            }

            @Override
            public void onResult(OdooResult result) throws JSONException {
                JSONArray records = new JSONArray(result.getArray("records"));
                JSONObject record = records.optJSONObject(0);
                JSONObject partnerRecord = new JSONArray(((OdooResult) result.get("customer")).getArray("records")).optJSONObject(0);

                // Saves the first partner record (name, mobile, email) as a JSON string in
                // AppPreferences.
                AppPreferences appPreferences = new AppPreferences(DriverInfoFragment.this.getContext());
                appPreferences.setCustomerDetail(partnerRecord.toString());

                dateView.setText(DateUtils.formatDate(record.optString("scheduled_date")));
                tripNoView.setText(record.optString("trip_sheet_number"));
                JsonUtils.setTextOrDefault(record, "chassis_no", chassisNoView, getContext());
                Log.e("record=>", String.valueOf(record));

                // vehicle_make and model come as many2one arrays [id, name], so index 1 is the
                // text shown; when absent, the views keep their layout text.
                if (JsonUtils.hasValue(record, "vehicle_make")) {
                    vehicleMakeView.setText(record.optJSONArray("vehicle_make").optString(1));
                }
                if (JsonUtils.hasValue(record, "model")) {
                    modelView.setText(record.optJSONArray("model").optString(1));
                }
                JsonUtils.setTextOrDefault(record, "car_plate", regNoView, getContext());

                // "-1" marks that no part has been found yet. Plate state and code are joined with
                // a space: state S and code 12 give "S 12", only code 12 gives "12", and neither
                // gives the na string.
                String state = "-1";
                if (JsonUtils.hasValue(record, "car_plate_state")) {
                    state = record.optString("car_plate_state");
                }
                if (JsonUtils.hasValue(record, "car_plate_code")) {
                    if (state.equals("-1")) {
                        state = record.optString("car_plate_code");
                    } else {
                        state += " " + record.optString("car_plate_code");
                    }
                }
                if(state.equals("-1")){
                    emirateCodeView.setText(getString(R.string.na));
                }else{
                    emirateCodeView.setText(state);
                }

                // customer is read with getJSONArray and get, so a record without a customer array
                // throws JSONException out of onResult; request already depends on that array
                // being there.
                customerNameView.setText(record.getJSONArray("customer").get(1).toString());
                JsonUtils.setTextOrDefault(record, "contact", telephoneView, getContext());
                // The tap-to-call listener is added only when a contact value exists, and the
                // number is read from the record again at tap time.
                if (JsonUtils.hasValue(record, "contact")) {
                    telephoneView.setOnClickListener((v) -> {
                        PhoneCaller.call(Objects.requireNonNull(DriverInfoFragment.this.getContext()), record.optString("contact"));
                    });
                }
                JsonUtils.setTextOrDefault(record, "email", emailView, getContext());

                // Pickup text is built from groups in order: location_from, then from_location,
                // then waiting_location and customer_location. Each base value replaces what came
                // before, while the state and _add values are appended on new lines, so the last
                // group present wins. Example: location_from [5, Mall] and state_from_id [2,
                // North] give "Mall\nNorth"; if from_location [7, Port] is also set, pick becomes
                // "Port" and only later lines are added to it.
                String pick = "-1";
                if (JsonUtils.hasValue(record, "location_from")) {
                    pick = record.getJSONArray("location_from").get(1).toString();
                }
                if (JsonUtils.hasValue(record, "state_from_id")) {
                    if (pick.equals("-1")) {
                        pick = record.getJSONArray("state_from_id").get(1).toString();
                    } else {
                        pick += "\n" + record.getJSONArray("state_from_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(record, "location_from_add")) {
                    if (pick.equals("-1")) {
                        pick = record.optString("location_from_add");
                    } else {
                        pick += "\n" + record.optString("location_from_add");
                    }
                }
                if (JsonUtils.hasValue(record, "from_location")) {
                    pick = record.getJSONArray("from_location").get(1).toString();
                }
                if (JsonUtils.hasValue(record, "from_state_id")) {
                    if (pick.equals("-1")) {
                        pick = record.getJSONArray("from_state_id").get(1).toString();
                    } else {
                        pick += "\n" + record.getJSONArray("from_state_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(record, "from_location_add")) {
                    if (pick.equals("-1")) {
                        pick = record.optString("from_location_add");
                    } else {
                        pick += "\n" + record.optString("from_location_add");
                    }
                }

                // waiting_location is a plain string rather than a many2one array, so it is read
                // with getString; customer_location, checked next, replaces it when both are
                // present.
                if (JsonUtils.hasValue(record, "waiting_location")) {
                    pick = record.getString("waiting_location");
                }
                if (JsonUtils.hasValue(record, "customer_location")) {
                    pick = record.getJSONArray("customer_location").get(1).toString();
                }
                if (JsonUtils.hasValue(record, "customer_state_id")) {
                    if (pick.equals("-1")) {
                        pick = record.getJSONArray("customer_state_id").get(1).toString();
                    } else {
                        pick += "\n" + record.getJSONArray("customer_state_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(record, "customer_location_add")) {
                    if (pick.equals("-1")) {
                        pick = record.optString("customer_location_add");
                    } else {
                        pick += "\n" + record.optString("customer_location_add");
                    }
                }
                // The sentinel still being "-1" means no group supplied a value, so the na string
                // is shown.
                if(pick.equals("-1")){
                    pickupLocationView.setText(getString(R.string.na));
                }else{
                    pickupLocationView.setText(pick);
                }

                // Drop-off text follows the same rules with location_to and to_location:
                // to_location replaces the location_to group, and each state and _add value is
                // appended on a new line.
                String drop = "-1";
                if (JsonUtils.hasValue(record, "location_to")) {
                    drop = record.getJSONArray("location_to").get(1).toString();
                }
                if (JsonUtils.hasValue(record, "state_to_id")) {
                    if (drop.equals("-1")) {
                        drop = record.getJSONArray("state_to_id").get(1).toString();
                    } else {
                        drop += "\n" + record.getJSONArray("state_to_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(record, "location_to_add")) {
                    if (drop.equals("-1")) {
                        drop = record.optString("location_to_add");
                    } else {
                        drop += "\n" + record.optString("location_to_add");
                    }
                }
                if (JsonUtils.hasValue(record, "to_location")) {
                    drop = record.getJSONArray("to_location").get(1).toString();
                }
                if (JsonUtils.hasValue(record, "to_state_id")) {
                    if (drop.equals("-1")) {
                        drop = record.getJSONArray("to_state_id").get(1).toString();
                    } else {
                        drop += "\n" + record.getJSONArray("to_state_id").get(1).toString();
                    }
                }
                if (JsonUtils.hasValue(record, "to_location_add")) {
                    if (drop.equals("-1")) {
                        drop = record.optString("to_location_add");
                    } else {
                        drop += "\n" + record.optString("to_location_add");
                    }
                }
                if(drop.equals("-1")){
                    dropoffLocationView.setText(getString(R.string.na));
                }else{
                    dropoffLocationView.setText(drop);
                }
                // service is a many2one [id, name]; without it the label keeps its layout text.
                JSONArray service = record.optJSONArray("service");
                if (service != null) {
                    serviceTypeView.setText(service.optString(1));
                }
            }
        },getContext());

        odooRequestTask.setShowProgress(true);
        odooRequestTask.startRequest();
    }

    /**
     * Copies this step into formState. Nothing is written while the customer label is blank, as it
     * is until loadRecord's result arrives. With a non-blank ID, id_type (when chosen), id_value
     * and step1_remarks are written; with a blank ID only checkin_customer is written and a toast
     * is shown, so the remarks are not saved then.
     */
    public void saveFormData() {
        try {
            if(JsonUtils.isBlank(customerNameView.getText().toString())){
                return;
            }
            TripSheetDialog.formState.put("checkin_customer", customerNameView.getText().toString());
            if (!JsonUtils.isBlank(drivingLicenseInput.getText().toString())) {
                if (selectedIdType != null) {

                    TripSheetDialog.formState.put("id_type", selectedIdType);

                }
                TripSheetDialog.formState.put("id_value", drivingLicenseInput.getText().toString());
                TripSheetDialog.formState.put("step1_remarks", remarksInput.getText().toString());

            }else{
                Toast.makeText(getContext(), "Enter valid Id in Step 1", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails with a toast when the ID text is empty or only whitespace; it does not check whether
     * the input is visible.
     */
    public boolean validateId() {
        if (JsonUtils.isBlank(drivingLicenseInput.getText().toString().trim())) {
            Toast.makeText(getContext(), getString(R.string.pls_enter_selected_id), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * customerNameView is filled by loadRecord's onResult, so this check fails until the record
     * has loaded.
     */
    public boolean validateCustomerName() {
        if (JsonUtils.isBlank(customerNameView.getText().toString().trim())) {
            Toast.makeText(getContext(), getString(R.string.pls_enter_customer_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fails while the spinner is on position 0, whatever ID text has been typed.
     */
    public boolean validateDriverId() {
        if (selectedIdType == null) {
            Toast.makeText(getContext(), getString(R.string.pls_select_driver_id), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Each call rebinds the views and starts a new Odoo request, so re-creating the view reloads
     * the record.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=this.getLayoutInflater().inflate(R.layout.form1, container, false);
        this.tripId= TripSheetDialog.serviceId;
        bindViews(view);
        loadRecord();
        return view;
    }
}
