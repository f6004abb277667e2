/*
 * Shows the claim details step of a trip sheet and saves the customer name and the step-one remark
 * into TripSheetDialog.formState. onCreateView binds the views, then loadClaimData reads the
 * claimed.service record for TripSheetDialog.serviceId and the linked res.partner. Its onResult
 * fills the date, trip number, customer, contact, location and vehicle fields and stores the
 * partner record in AppPreferences. getInstance hands out one shared instance until clearInstance
 * is called, and validateCustomerName checks the name that the view shows.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class ClaimDetailsFragment extends Fragment {
    /**
     * The single instance that getInstance returns. clearInstance resets it to null so that the
     * next call builds a new fragment.
     */
    private static ClaimDetailsFragment instance;
    private TextView dateView;
    private TextView tripNoView;
    private TextView vehicleMakeView;
    private TextView modelView;
    private TextView regNoView;
    private TextView emirateView;
    private TextView customerNameView;
    private TextView telephoneView;
    private TextView emailView;
    private TextView pickupView;
    private TextView chassisView;
    private EditText remarksInput;
    private ProgressBar progressBar;

    public static ClaimDetailsFragment getInstance() {
        if (instance == null) {
            instance = new ClaimDetailsFragment();
        }
        return instance;
    }

    /**
     * Must run before loadClaimData, which shows progressBar at once and whose onResult writes
     * into these views. At check-out it also reveals the driver remark panel.
     */
    private void bindViews(@NonNull View view) {
        dateView = view.findViewById(R.id.date);
        tripNoView = view.findViewById(R.id.tripNo);
        vehicleMakeView = view.findViewById(R.id.Vehicle_Make);
        modelView = view.findViewById(R.id.model);
        regNoView = view.findViewById(R.id.reg_no);
        emirateView = view.findViewById(R.id.emirate_code);
        customerNameView = view.findViewById(R.id.Customer_Name);
        telephoneView = view.findViewById(R.id.Telephone);
        emailView = view.findViewById(R.id.eMail);
        pickupView = view.findViewById(R.id.Pick_up_Location);
        chassisView = view.findViewById(R.id.Chassis_no);
        remarksInput = view.findViewById(R.id.driver_Remarks);
        progressBar = view.findViewById(R.id.progress_bar);

        if (!TripSheetDialog.isCheckIn){
            LinearLayout llDriverRemark = view.findViewById(R.id.llDriverRemark);
            llDriverRemark.setVisibility(View.VISIBLE);
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * request() chains two searchRead calls: first the claim fields below, then res.partner for
     * the claim's customer id. It nests the partner result into the claim result under the key
     * customer, so onResult receives both in one OdooResult.
     */
    private void loadClaimData() {
        progressBar.setVisibility(View.VISIBLE);
        new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {

                String[] fields = {
                        "customer",
                        "request_type",
                        "scheduled_date",
                        "service_takenby",
                        "location_from",
                        "membership_id",
                        "state",
                        "service",
                        "trip_sheet_number",
                        "scheduled_date",
                        "insurance_number",
                        "location_to",
                        "location_from",
                        "name",
                        "vehicle_make",
                        "year",
                        "chassis_no",
                        "car_plate",
                        "contact",
                        "insurance_company",
                        "email",
                        "model",
                        "checkin_customer",
                        "vehicle_handed_by",
                        "car_plate_state",
                        "car_plate_code",
                        "customer_location",
                        "customer_state_id",
                        "customer_location_add"        };

                Odoo odoo = MyAppController.getInstance().getOdoo();


                ODomain oDomain = new ODomain();
                // Filters on the record id, so at most one claim comes back and index 0 is used
                // throughout.
                oDomain.add("id", "=", TripSheetDialog.serviceId);

                OdooFields oForm = new OdooFields();
                oForm.addAll(fields);
                OdooResult response = odoo.searchRead("claimed.service", oForm, oDomain, 0, 0, null);

                JSONArray array = new JSONArray(response.getArray("records"));

                String[] customerDetailFields = {"name","mobile","email"};
                ODomain customerDetailDomain = new ODomain();
                // customer is an Odoo many2one pair of [id, name], and index 0 selects the
                // partner. When the claim has no customer, Odoo sends false instead of an array,
                // and id 0 finds no partner.
                JSONArray customer = array.optJSONObject(0).optJSONArray("customer");
                customerDetailDomain.add("id", "=", customer != null ? customer.getInt(0) : 0);
                OdooFields customerDetailForm = new OdooFields();
                customerDetailForm.addAll(customerDetailFields);
                OdooResult customerDetailResponse = odoo.searchRead("res.partner", customerDetailForm, customerDetailDomain, 0, 0, null);
                // The partner result sits beside the claim's records list on the same response
                // object.
                response.put("customer", customerDetailResponse);

                return response;
            }

            @Override
            public void onResult(OdooResult result) throws JSONException {
                // The spinner is hidden before any parsing, so it goes away even if a lookup below
                // throws.
                progressBar.setVisibility(View.GONE);

                JSONArray array = new JSONArray(result.getArray("records"));


                JSONObject jsonObject = array.optJSONObject(0);

                // Reads back the partner result nested in request(). Index 0 is the only partner
                // for a single id, or null when none was found.
                JSONArray customerArray = new JSONArray(((OdooResult) result.get("customer")).getArray("records"));
                JSONObject customerDetailJObj = customerArray.optJSONObject(0);
                AppPreferences preferences = new AppPreferences(getContext());
                // The first partner record is stored in preferences as a JSON string for later
                // steps; without a partner, none is stored.
                preferences.setCustomerDetail(customerDetailJObj != null ? customerDetailJObj.toString() : null);

                // scheduled_date and trip_sheet_number are read with getString, so both must be
                // present. The other fields are guarded by JsonUtils.hasValue or setTextOrDefault.
                dateView.setText(DateUtils.formatDate(jsonObject.getString("scheduled_date")));
                tripNoView.setText(jsonObject.getString("trip_sheet_number"));

                JsonUtils.setTextOrDefault(jsonObject, "car_plate", regNoView, getContext());

                // Index 1 of the many2one pair is the display name. Without a customer the driver
                // types the name.
                if (JsonUtils.hasValue(jsonObject, "customer"))
                    customerNameView.setText(jsonObject.getJSONArray("customer").get(1).toString());
                JsonUtils.setTextOrDefault(jsonObject, "contact", telephoneView, getContext());
                // The phone number becomes tappable only when contact has a value, and a tap
                // passes it to PhoneCaller.call.
                if (JsonUtils.hasValue(jsonObject, "contact"))
                    telephoneView.setOnClickListener(v -> PhoneCaller.call(Objects.requireNonNull(getContext()), jsonObject.optString("contact")));

                JsonUtils.setTextOrDefault(jsonObject, "email", emailView, getContext());

                //set location
                String location = "-1";
                // "-1" marks that nothing has been added yet. The pieces are joined with newlines
                // in this order: location name (index 1 of its pair), state name, then the
                // free-text address. Example: customer_location [3,"Marina"], customer_state_id
                // [5,"Dubai"] and no address give "Marina\nDubai". With none of the three, the
                // view shows R.string.na.
                if (JsonUtils.hasValue(jsonObject,"customer_location"))
                    location = jsonObject.getJSONArray("customer_location").get(1).toString();
                if (JsonUtils.hasValue(jsonObject,"customer_state_id")) {
                    if (location.equals("-1"))
                        location = jsonObject.getJSONArray("customer_state_id").get(1).toString();
                    else location = location + "\n" + jsonObject.getJSONArray("customer_state_id").get(1).toString();
                }
                if (JsonUtils.hasValue(jsonObject, "customer_location_add")) {
                    if (location.equals("-1"))
                        location = jsonObject.optString("customer_location_add");
                    else location = location + "\n" + jsonObject.optString("customer_location_add");
                }
                if (location.equals("-1"))
                    pickupView.setText(getString(R.string.na));
                else pickupView.setText(location);
                //end location panel

                //set vehicle panel

                if (JsonUtils.hasValue(jsonObject,"vehicle_make"))
                    vehicleMakeView.setText(jsonObject.optJSONArray("vehicle_make").optString(1));

                // Make and model are many2one pairs as well, and optString(1) takes the display
                // name.
                if (JsonUtils.hasValue(jsonObject,"model"))
                    modelView.setText(jsonObject.optJSONArray("model").optString(1));

                JsonUtils.setTextOrDefault(jsonObject, "chassis_no", chassisView, getContext());
                // Follows the same "-1" rule, but joins plate state and plate code with a space:
                // state "Dubai" and code "A" give "Dubai A". A code alone gives just the code, and
                // neither gives R.string.na.
                String emirate = "-1";
                if (JsonUtils.hasValue(jsonObject, "car_plate_state"))
                    emirate = jsonObject.optString("car_plate_state");

                if (JsonUtils.hasValue(jsonObject, "car_plate_code")) {
                    if (emirate.equals("-1"))
                        emirate = jsonObject.optString("car_plate_code");
                    else emirate = emirate + " " + jsonObject.optString("car_plate_code");
                }
                if (emirate.equals("-1"))
                    emirateView.setText(getString(R.string.na));
                else
                    emirateView.setText(emirate);
                //end vehicle panel

            }
        }, getContext()).startRequest();
    }

    /**
     * Stores whatever the customer name view shows, either the loaded partner name or what the
     * driver typed, as checkin_customer, and the remark as step1_remarks. Exceptions, including
     * those from views not yet bound, are caught and printed.
     */
    public void saveFormData() {
        try {
            TripSheetDialog.formState.put("checkin_customer", customerNameView.getText().toString());
            TripSheetDialog.formState.put("step1_remarks", remarksInput.getText().toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The text is trimmed before the blank check, so a name of only spaces fails; a toast is shown
     * and false is returned.
     */
    public boolean validateCustomerName() {
        if (JsonUtils.isBlank(customerNameView.getText().toString().trim())) {
            Toast.makeText(getContext(), getString(R.string.pls_enter_customer_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.registraion_form1, container, false);

        bindViews(view);
        // The claim is fetched again on every view creation, even when the shared instance has
        // already shown it.
        loadClaimData();
        return view;
    }
}
