/*
 * Shows the vehicle checklist step of a trip sheet for check-in or check-out, as chosen by the
 * static TripSheetDialog.isCheckIn flag, and writes what the driver enters into the shared
 * TripSheetDialog.formState map. onCreateView binds the views and picks which image, signature pad
 * and panels are active for the mode. It then starts loadCheckItems and, when a saved record
 * exists in TripSheetDialog.resultJson, fills the hand-over fields from it. loadCheckItems fetches
 * the checklist from Odoo and, at check-out, merges the saved check-in answers into it before
 * building the adapter. saveFormData later turns the adapter items into Odoo one2many commands
 * through buildCheckItemJson, and the two validate methods check the hand-over names.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.adapter.CheckListAdapter;
import live.com.droiddxb.imcdriver.model.DocumentItem;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.ImageDecoder;
import live.com.droiddxb.imcdriver.util.ImageEncoder;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckItemsFragment extends Fragment {
    /**
     * Holds the one fragment that getInstance hands out. It stays the same object, with its views,
     * loaded items and inspectionRecord, until clearInstance sets it back to null.
     */
    private static CheckItemsFragment instance;
    private CheckListAdapter adapter;
    /**
     * Built in onResult from the checklist records and passed to the adapter; saveFormData reads
     * the items back through adapter.getItems().
     */
    private List<DocumentItem> checkItems;
    private RecyclerView checkItemsView;
    private ImageView checkInImage;
    private ImageView checkOutImage;
    private SignaturePad checkInSignaturePad;
    private SignaturePad checkOutSignaturePad;
    private EditText remarksInput;
    private EditText otherRemarksInput;
    private EditText handedByInput;
    private EditText handedToInput;

    public static CheckItemsFragment getInstance() {
        if (instance == null) {
            instance = new CheckItemsFragment();
        }
        return instance;
    }
    @NonNull
    private JSONArray buildCheckItemJson(DocumentItem item) throws JSONException {
        JSONArray grpArray = new JSONArray();
        if (TripSheetDialog.isCheckIn){
            grpArray.put(0);
            grpArray.put(0);
        }else {
            grpArray.put(1);
            grpArray.put(item.getPosition());
        }
        JSONObject document = new JSONObject();
        document.put("item_id", item.getId());
        if (TripSheetDialog.isCheckIn) {
            document.put("in_option", item.isSelected() ? "yes" : "no");
        }else {
            document.put("out_option", item.isVerified() ? "yes" : "no");
        }
        grpArray.put(document);
        return grpArray;
    }
    /**
     * Makes the next getInstance call create a fresh fragment, so no views, items or
     * inspectionRecord carry over to the next use.
     */
    public static void clearInstance() {
        instance = null;
    }
    /**
     * request() runs up to two Odoo searchRead calls and returns only the checklist result;
     * onResult builds the items and the adapter from it. The saved check-in answers are not
     * returned; they pass through the inspectionRecord field, so onResult relies on request()
     * having set that field first.
     */
    private void loadCheckItems() {
        new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                
                Odoo odoo = MyAppController.getInstance().getOdoo();
                // Only at check-out are the saved check-in lines for this claim read, with
                // in_option and the item_id pair, so the earlier answers can be shown again.
                if (!TripSheetDialog.isCheckIn) {
                    String[] fields = {
                            "in_option",
                            "item_id"};

                    ODomain oDomain = new ODomain();
                    oDomain.add("claim_service_id", "=", TripSheetDialog.serviceId);

                    OdooFields oForm = new OdooFields();
                    oForm.addAll(fields);
                    inspectionRecord = odoo.searchRead("claimed.service.check.items", oForm, oDomain, 0, 0, null);
                }

                String[] fields = {"item_name"};
                OdooFields oForm = new OdooFields();
                oForm.addAll(fields);

                ODomain oDomain = new ODomain();
                // The checklist template is filtered by the service type stored in AppPreferences,
                // so the items shown depend on that stored value.
                oDomain.add("request_type", "=", new AppPreferences(getContext()).getServiceType());
                OdooResult response = odoo.searchRead("trip.sheet.check.items", oForm, oDomain, 0, 0, null);

                return response;
            }

            @Override
            public void onResult(OdooResult result) throws JSONException {
                if (result != null) {
                    JSONArray array = new JSONArray(result.getArray("records"));
                    checkItems = new ArrayList<>();

                    JSONArray jsonArray = null;
                    // inspectionRecord is only assigned at check-out. On a fresh instance at
                    // check-in no merge happens, and the items keep what the DocumentItem
                    // constructor gives them.
                    if (inspectionRecord!=null)
                        jsonArray = new JSONArray(inspectionRecord.getArray("records"));

                    for (int i = 0; i < array.length(); i++) {
                        DocumentItem item = new DocumentItem(array.optJSONObject(i));
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Each checklist item is compared with every saved line, using index 0
                            // of the item_id many2one pair as the item id. A match copies the
                            // yes/no answer into selected and the line's own id into position,
                            // which buildCheckItemJson uses as the update target. Example: item 7
                            // and the saved line {id:42, item_id:[7,...], in_option:"yes"} give an
                            // item that is selected, with position 42.
                            for (int j=0; j<jsonArray.length(); j++) {
                                if (item.getId() == jsonArray.getJSONObject(j).getJSONArray("item_id").getInt(0)) {
                                    item.setSelected(jsonArray.getJSONObject(j).optString("in_option").equalsIgnoreCase("yes"));
                                    item.setPosition(jsonArray.getJSONObject(j).getInt("id"));
                                }
                            }
                        }
                        checkItems.add(item);
                    }

                    // The adapter exists only once data has arrived. Until then saveFormData finds
                    // adapter null and stores an empty check_items array.
                    adapter = new CheckListAdapter(getContext(), checkItems);
                    checkItemsView.setAdapter(adapter);
                }
            }
        }, getContext()).startRequest();
    }
    /**
     * Check-out read of the saved check-in lines. It is written in request() and read in onResult.
     */
    private OdooResult inspectionRecord;
    /**
     * Copies this step's inputs into TripSheetDialog.formState and needs onCreateView to have
     * bound the views. Any exception, including one from a null view, is caught and printed, and
     * keys already put before the failure stay in the map.
     */
    public void saveFormData() {
        try {
            JSONArray check_items_json = new JSONArray();
            if (adapter != null) {
                for (int i =0; i < adapter.getItems().size(); i++)
                    check_items_json.put(buildCheckItemJson(adapter.getItems().get(i)));

            }
           // The free-text remark goes to a different key in each mode, so the check-out remark
           // never overwrites the check-in one.
           if (TripSheetDialog.isCheckIn) {
                TripSheetDialog.formState.put("checkitem_remarks1", otherRemarksInput.getText().toString());
            }else {
                TripSheetDialog.formState.put("checkitem_remarks2", otherRemarksInput.getText().toString());
            }
            TripSheetDialog.formState.put("check_items", check_items_json);

            TripSheetDialog.formState.put("vehicle_handed_by", handedByInput.getText().toString());

            // The handed-to name is stored, trimmed, only at check-in; validateHandedTo likewise
            // checks it only then.
            if (TripSheetDialog.isCheckIn)
                TripSheetDialog.formState.put("car_handover_to_checkin", handedToInput.getText().toString().trim());
            // Each signature is encoded and stored only when that pad is not empty.
            // Otherwise its key keeps any earlier value.
            if (!checkInSignaturePad.isEmpty()) {
                String signature = ImageEncoder.encodeToBase64(checkInSignaturePad.getSignatureBitmap());
                TripSheetDialog.formState.put("h_signature", signature);
            }if (!checkOutSignaturePad.isEmpty()) {
                String signature = ImageEncoder.encodeToBase64(checkOutSignaturePad.getSignatureBitmap());
                TripSheetDialog.formState.put("t_signature", signature);
            }

            TripSheetDialog.formState.put("step2_remarks", remarksInput.getText().toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checked in both modes. A blank name shows a toast and returns false.
     */
    public boolean validateHandedBy() {
        if (JsonUtils.isBlank(handedByInput.getText().toString())) {
            Toast.makeText(getContext(), "Please enter handed by name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean validateHandedTo() {

        // At check-out the handed-to name is not required, so the method returns true at once.
        if (!TripSheetDialog.isCheckIn) {
            return true;
        }else {
            if (JsonUtils.isBlank(handedToInput.getText().toString())) {
                Toast.makeText(getContext(), "Please enter handed to name", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.registration_form2, container, false);

        checkInImage = view.findViewById(R.id.checkINimage);
        checkOutImage = view.findViewById(R.id.checkOUTimage);

        // The confirm callback shows the returned base64 image, stores it as checkin_img and
        // parses the meter string as the float starting_km.
        checkInImage.setOnClickListener(view1 -> {
            VehicleRegistrationDialog vehicleRegistrationDialog = VehicleRegistrationDialog.newInstance(new VehicleRegistrationDialog.SignatureConfirmListener() {
                @Override
                public void onConfirm(String imageData, String finalTimeStamp, String meter) {
                    try {
                        checkInImage.setImageBitmap(ImageDecoder.decodeBase64(getContext(), imageData));
                        TripSheetDialog.formState.put("checkin_img", imageData);
                        TripSheetDialog.formState.put("starting_km", Float.parseFloat(meter));

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            vehicleRegistrationDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            vehicleRegistrationDialog.show(getChildFragmentManager(), "registrationInspectionForm");
        });

        // Mirrors the check-in path, but ignores a null image and parses meterImageData as the
        // float ending_km.
        checkOutImage.setOnClickListener(view12 -> {
            VehicleRegistrationDialog vehicleRegistrationDialog = VehicleRegistrationDialog.newInstance(new VehicleRegistrationDialog.SignatureConfirmListener() {
                @Override
                public void onConfirm(String imageData, String finalTimeStamp, String meterImageData) {
                    if (imageData != null) {
                        try {
                            checkOutImage.setImageBitmap(ImageDecoder.decodeBase64(getContext(), imageData));
                            TripSheetDialog.formState.put("checkout_img", imageData);
                            TripSheetDialog.formState.put("ending_km", Float.parseFloat(meterImageData));

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            vehicleRegistrationDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            vehicleRegistrationDialog.show(getChildFragmentManager(), "registrationInspectionForm");
        });


        // Only the image for the current mode is enabled, so tapping the other one does not open
        // the dialog.
        if (TripSheetDialog.isCheckIn) {
            checkOutImage.setEnabled(false);
            checkInImage.setEnabled(true);
        }else {
            checkOutImage.setEnabled(true);
            checkInImage.setEnabled(false);
        }


        checkItemsView = view.findViewById(R.id.rvCheckItems1);
        checkInSignaturePad = view.findViewById(R.id.signature_pad_checkin_customer);
        checkOutSignaturePad = view.findViewById(R.id.signature_pad_checkout);

        checkItemsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        final ImageView checkinHandOverImage = view.findViewById(R.id.signature_pad_checkin_imgae);
        final LinearLayout llHandOverContainer = view.findViewById(R.id.llHandOverSignontainer);
        final LinearLayout llDriverRemark = view.findViewById(R.id.llDriverRemark);
        final TextView clearCheckinImageBtn = view.findViewById(R.id.signature_pad_checkin_customer_clear);
        // At check-in the customer signs on the live pad. At check-out that pad and its clear
        // button are hidden, and the hand-over panel, the stored signature image and the driver
        // remark are shown instead.
        if (TripSheetDialog.isCheckIn){
            llHandOverContainer.setVisibility(View.GONE);
            checkinHandOverImage.setVisibility(View.GONE);
            checkInSignaturePad.setVisibility(View.VISIBLE);
        } else {
            llHandOverContainer.setVisibility(View.VISIBLE);
            checkinHandOverImage.setVisibility(View.VISIBLE);
            checkInSignaturePad.setVisibility(View.GONE);
            llDriverRemark.setVisibility(View.VISIBLE);
            clearCheckinImageBtn.setVisibility(View.GONE);
        }
        final TextView clearCheckOutImageBtn = view.findViewById(R.id.signature_pad_checkout_clear);
        clearCheckOutImageBtn.setOnClickListener(view14 -> checkOutSignaturePad.clear());
        clearCheckinImageBtn.setOnClickListener(view14 -> checkInSignaturePad.clear());

        // loadCheckItems starts before the remark and name inputs below are bound. Only
        // saveFormData and the validators read those inputs; onResult does not.
        loadCheckItems();

        remarksInput = view.findViewById(R.id.driver_Remarks);
        otherRemarksInput = view.findViewById(R.id.other);
        handedByInput = view.findViewById(R.id.handed_by_customer_Name);
        handedToInput = view.findViewById(R.id.handed_to_customer_Name);
        // A first record in resultJson means check-in data already exists: its image and hand-over
        // signature are shown, the names are filled in, and both name inputs are locked.
        if (TripSheetDialog.resultJson != null && TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0) != null) {

            JSONObject jsonObjec = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);

            if (JsonUtils.hasValue(jsonObjec, "checkin_img")) {
                String check_img = jsonObjec.optString("checkin_img");
                checkInImage.setImageBitmap(ImageDecoder.decodeBase64(getContext(), check_img));
            }if (JsonUtils.hasValue(jsonObjec, "h_signature")) {
                String signature = jsonObjec.optString("h_signature");
                // The signature is drawn into the static image, which is visible only at
                // check-out.
                checkinHandOverImage.setImageBitmap(ImageDecoder.decodeBase64(getContext(), signature));
            }
            Log.e("checkInData", jsonObjec.toString());
            JsonUtils.setTextOrValue(jsonObjec, "vehicle_handed_by", handedByInput, "");
            JsonUtils.setTextOrValue(jsonObjec, "car_handover_to_checkin", handedToInput, "");

            handedByInput.setEnabled(false);
            handedToInput.setEnabled(false);
        }
        return view;
    }
}
