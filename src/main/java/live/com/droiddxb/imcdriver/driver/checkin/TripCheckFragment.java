/*
 * Shows step two of the trip sheet: vehicle kilometres, fuel level, remarks, inspection photos and
 * a checklist of items to tick. bindViews enables the check-in or check-out photo according to
 * TripSheetDialog.isCheckIn, prefills the check-out form from TripSheetDialog.resultJson, and then
 * loadCheckItems fetches the checklist through Odoo, merging in the answers saved at check-in when
 * checking out. saveFormData turns the checklist into Odoo one2many commands and writes them, with
 * the other inputs, into TripSheetDialog.formState, while validateKm and validateFuelLevel gate
 * the step. One instance is shared through a static field until clearInstance resets it.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.adapter.CheckListAdapter;
import live.com.droiddxb.imcdriver.model.DocumentItem;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.ImageDecoder;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because getInstance hands back the same object until clearInstance runs, fields such as
 * checkItemsResult carry over between uses of the fragment.
 */
public class TripCheckFragment extends Fragment {
    static TripCheckFragment instance;

    public TripCheckFragment() {
    }

    public static TripCheckFragment getInstance() {
        if (instance == null) {
            instance = new TripCheckFragment();
        }

        return instance;
    }

    private EditText vehicleKmView, fuelLevelView, otherRemarksView, remarksInput;

   private ImageView checkInImageView, checkOutImageView;
    private RecyclerView checkItemsView;
    private List<DocumentItem> checkItems;
    private CheckListAdapter checkItemAdapter;
    /**
     * Saved check-in lines, set in request only at check-out and read in onResult to restore
     * selections and line ids; it is never reset here, so on check-in it keeps any value an
     * earlier check-out load on this instance left.
     */
    private OdooResult checkItemsResult;

    /**
     * Builds one Odoo one2many command for a checklist line. Check-in gives [0, 0, {item_id,
     * in_option}], which creates a line; check-out gives [1, position, {item_id, out_option}],
     * which updates the saved line whose id loadCheckItems stored as position. Example: item 12 at
     * check-out with position 40 and verified true gives [1, 40, {item_id: 12, out_option: yes}].
     */
    @NonNull
    private JSONArray toCheckItemJson(DocumentItem item) throws JSONException {
        JSONArray array = new JSONArray();
        if (TripSheetDialog.isCheckIn) {
            array.put(0);
            array.put(0);
        } else {
            array.put(1);
            array.put(item.getPosition());
        }
        JSONObject object = new JSONObject();
        object.put("item_id", item.getId());
        if (TripSheetDialog.isCheckIn) {
            object.put("in_option", item.isSelected() ? "yes" : "no");
        } else {
            object.put("out_option", item.isVerified() ? "yes" : "no");
        }
        array.put(object);
        return array;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void bindViews(View view) {


        try {
            vehicleKmView = view.findViewById(R.id.vehicle_km);
            fuelLevelView = view.findViewById(R.id.Fuel_Level);
            otherRemarksView = view.findViewById(R.id.other);

            checkInImageView = view.findViewById(R.id.checkINimage);
            checkOutImageView = view.findViewById(R.id.checkOUTimage);

            checkItemsView = view.findViewById(R.id.rvCheckItems);
            checkItemsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            LinearLayout llDriverRemarks = view.findViewById(R.id.llDriverRemark);

            // Only the photo for the current phase can be tapped. At check-out the remarks block
            // is shown and fuel level, kilometres and the check-in photo are prefilled from the
            // first resultJson record, where optString turns missing keys into empty text.
            if (TripSheetDialog.isCheckIn) {
                checkInImageView.setEnabled(true);
                checkOutImageView.setEnabled(false);
            } else {
                checkInImageView.setEnabled(false);
                checkOutImageView.setEnabled(true);
                llDriverRemarks.setVisibility(View.VISIBLE);

                if(TripSheetDialog.resultJson!=null && TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0) != null){
                    JSONObject object = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);
                    fuelLevelView.setText(object.optString("fuel_level"));
                    vehicleKmView.setText(object.optString("vehicle_km"));

                    if(JsonUtils.hasValue(object, "checkin_img")){
                        checkInImageView.setImageBitmap(ImageDecoder.decodeBase64(getContext(), object.optString("checkin_img")));
                    }

                }
            }

            // Each tap creates a new InspectionDialog whose callback ignores its argument and
            // redraws the image from formState checkin_img when that key exists.
            checkInImageView.setOnClickListener(view1 -> {
             InspectionDialog dialog=   InspectionDialog.getInstance(result -> {
                    if(TripSheetDialog.formState.has("checkin_img")){
                        checkInImageView.setImageBitmap(ImageDecoder.decodeBase64(getContext(), TripSheetDialog.formState.optString("checkin_img")));
                    }
                });

                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getChildFragmentManager(), "Inspecation_dialog");


            });

            checkOutImageView.setOnClickListener(view1 -> {

               // Same flow for the check-out photo, reading formState checkout_img.
               InspectionDialog dialogCheckOut=InspectionDialog.getInstance(result -> {
                    if(TripSheetDialog.formState.has("checkout_img")){
                        checkOutImageView.setImageBitmap(ImageDecoder.decodeBase64(getContext(), TripSheetDialog.formState.optString("checkout_img")));
                    }
                });

                dialogCheckOut.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialogCheckOut.show(getChildFragmentManager(), "Inspecation_dialogCheckOut");

            });

            remarksInput = view.findViewById(R.id.driver_Remarks);

            // Runs last, after checkItemsView has its layout manager, because onResult sets the
            // adapter on it; an exception earlier in binding skips this load and leaves later
            // fields unset.
            loadCheckItems();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * request makes up to two searchRead calls: at check-out it first fetches the saved check-in
     * lines for TripSheetDialog.serviceId into checkItemsResult, then returns the checklist
     * template for the service type stored in AppPreferences.
     */
    private void loadCheckItems() {
        (new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();

                if (!TripSheetDialog.isCheckIn) {
                    String[] checkItemColumns = new String[]{
                            "in_option", "item_id"
                    };

                    OdooFields fields = new OdooFields();
                    fields.addAll(checkItemColumns);

                    ODomain domain = new ODomain();
                    domain.add("claim_service_id", "=", TripSheetDialog.serviceId);

                    checkItemsResult = odoo.searchRead("claimed.service.check.items",
                            fields, domain, 0, 0, null);
                }

                String[] docItemColumns = new String[]{
                        "item_name"
                };
                ODomain domain = new ODomain();
                domain.add("request_type", "=", (new AppPreferences(getContext())).getServiceType());
                OdooFields fields = new OdooFields();
                fields.addAll(docItemColumns);

                return odoo.searchRead("trip.sheet.check.items",
                        fields, domain, 0, 0, null);
            }


            @Override
            public void onResult(OdooResult result) throws JSONException {
                // Builds one DocumentItem per template row. At check-out, each saved line whose
                // item_id[0] equals the item's id sets selected from in_option (yes in any case)
                // and position to that line's own id, which toCheckItemJson later sends as the
                // line to update. Example: item 12 with saved line {id: 40, item_id: [12, Tyre],
                // in_option: YES} gives selected true and position 40; when several lines match,
                // the last one wins.
                if (result != null) {
                    JSONArray records = new JSONArray(result.getArray("records"));

                    JSONArray previousItems = null;
                    checkItems = new ArrayList<>();

                    if (checkItemsResult != null) {
                        previousItems = new JSONArray(checkItemsResult.getArray("records"));
                    }

                    for (int i = 0; i < records.length(); i++) {
                        DocumentItem item = new DocumentItem(records.getJSONObject(i));

                        if (previousItems != null && previousItems.length() > 0) {
                            for (int j = 0; j < previousItems.length(); j++) {
                                if (item.getId() == previousItems.optJSONObject(j).getJSONArray("item_id").getInt(0)) {
                                    item.setSelected(previousItems.optJSONObject(j)
                                            .getString("in_option").equalsIgnoreCase("yes") ? true : false);
                                    item.setPosition(previousItems.optJSONObject(j).getInt("id"));
                                }
                            }
                        }

                        checkItems.add(item);
                    }

                    // A new adapter replaces any earlier one, so saveFormData reads items from the
                    // latest load.
                    checkItemAdapter = new CheckListAdapter(getContext(), checkItems);
                    checkItemsView.setAdapter(checkItemAdapter);
                }
            }
        }, getContext())).startRequest();
    }

    /**
     * Writes step two into formState. check_items holds one command per adapter item, or an empty
     * array if the checklist has not loaded. Remarks go to checkitem_remarks1 at check-in and
     * checkitem_remarks2 at check-out; fuel level, kilometres and step2_remarks are stored as
     * entered, without validation.
     */
    public void saveFormData() {
        try {
            JSONArray checkItems = new JSONArray();

            if (checkItemAdapter != null) {
                for (int i = 0; i < checkItemAdapter.getItems().size(); i++) {
                    checkItems.put(toCheckItemJson((DocumentItem) checkItemAdapter.getItems().get(i)));
                }
            }
            if (TripSheetDialog.isCheckIn) {
                TripSheetDialog.formState.put("checkitem_remarks1", otherRemarksView.getText().toString());
            } else {
                TripSheetDialog.formState.put("checkitem_remarks2", otherRemarksView.getText().toString());
            }
            TripSheetDialog.formState.put("check_items", checkItems);
            TripSheetDialog.formState.put("fuel_level", fuelLevelView.getText().toString());
            TripSheetDialog.formState.put("vehicle_km", vehicleKmView.getText().toString());
            TripSheetDialog.formState.put("step2_remarks", remarksInput.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fails with a toast when the kilometre text is empty or only whitespace.
     */
    public boolean validateKm() {
        if (JsonUtils.isBlank(vehicleKmView.getText().toString().trim())) {
            Toast.makeText(getContext(), getString(R.string.enterKM), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Blank input fails. Apart from that, only the exact text 9 is rejected, and it also clears
     * the field; any other non-blank text passes.
     */
    public boolean validateFuelLevel() {
        if (JsonUtils.isBlank(fuelLevelView.getText().toString().trim())) {
            Toast.makeText(getContext(), getString(R.string.pls_enter_fuel_level), Toast.LENGTH_SHORT).show();
            return false;
        } else if(fuelLevelView.getText().toString().trim().equals("9")){
            Toast.makeText(getContext(), getString(R.string.fuel_level_between_one_to_eight), Toast.LENGTH_SHORT).show();
            fuelLevelView.setText("");
            return  false;
        }

        return true;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // bindViews also starts the checklist load, so each new view sends a fresh request.
        View view = this.getLayoutInflater().inflate(R.layout.form2, container, false);

        bindViews(view);
        return view;
    }
}
