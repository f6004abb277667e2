/*
 * Provides the document-checklist step of the trip-sheet form, plus a remarks box in check-out
 * mode. loadItems fetches all "trip.sheet.doc.items". On check-out it also fetches the
 * "claimed.service.document.items" rows for TripSheetDialog.serviceId and merges their in_option
 * answers and record ids into each DocumentItem before passing the list to CheckListAdapter.
 * saveItems later turns the adapter's items into Odoo one2many command triples and writes them,
 * with the remarks, into the shared TripSheetDialog.formState. The static
 * TripSheetDialog.isCheckIn flag drives both loading and saving, so it must keep the same value
 * between the two.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.adapter.CheckListAdapter;
import live.com.droiddxb.imcdriver.model.DocumentItem;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentItemsFragment extends Fragment {
    /**
     * One instance is shared by every getInstance call until resetInstance clears it, so its
     * fields carry over between uses.
     */
    private static DocumentItemsFragment sInstance;

    private RecyclerView recyclerView;
    private CheckListAdapter adapter;
    private List<DocumentItem> items;
    /**
     * Assigned only in check-out mode, during the background request; onResult merges it only when
     * it is non-null.
     */
    private OdooResult claimedItemsResult;
    private EditText remarksInput;

    public static DocumentItemsFragment getInstance() {
        if (sInstance == null) {
            sInstance = new DocumentItemsFragment();
        }
        return sInstance;
    }
    /**
     * Builds an Odoo one2many command triple in which command 0 creates a line and command 1
     * updates the line with the given id. For example, a selected item with id 7 at check-in
     * becomes [0, 0, {"doc_id":7,"in_option":"yes"}]. A verified item at check-out whose position
     * is 42 becomes [1, 42, {"doc_id":7,"out_option":"yes"}].
     */
    @NonNull
    private JSONArray operationToJson(DocumentItem i) throws JSONException {
        JSONArray item = new JSONArray();
        item.put(TripSheetDialog.isCheckIn ? 0 : 1);
        // At check-out, position holds the claimed row id copied in loadItems, not the item's
        // index in the list.
        item.put(TripSheetDialog.isCheckIn ? 0: i.getPosition());   // existing record id, 0 when checking in
        JSONObject record = new JSONObject();
        record.put("doc_id", i.getId());
        // The check-in answer comes from isSelected and the check-out answer from isVerified.
        record.put(TripSheetDialog.isCheckIn ? "in_option" : "out_option", TripSheetDialog.isCheckIn ?
                (i.isSelected() ? "yes" : "no") :
                (i.isVerified() ? "yes" : "no"));
        item.put(record);
        return item;
    }

    public static void resetInstance() {
        sInstance = null;
    }

    private void loadItems() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                // The claimed-items query runs first, inside the same background request, so its
                // result is ready when onResult runs.
                if(!TripSheetDialog.isCheckIn) {
                    String[] queryFields = new String[]{
                            "in_option"
                            , "doc_id"
                            , "required_text"
                    };
                    OdooFields fields = new OdooFields();
                    fields.addAll(queryFields);
                    ODomain domain = new ODomain();
                    // Restricts claimed rows to the service currently open in TripSheetDialog.
                    domain.add("claim_service_id", "=", TripSheetDialog.serviceId);
                    claimedItemsResult = odoo.searchRead("claimed.service.document.items",
                            fields, domain, 0, 0, null);
                }
                String[] queryFields = new String[]{
                        "required_text", "doc_name"
                };
                OdooFields fields = new OdooFields();
                fields.addAll(queryFields);
                // With a null domain, every trip-sheet document item is returned.
                return odoo.searchRead("trip.sheet.doc.items", fields, null, 0, 0, null);
            }

            @Override
            public void onResult(OdooResult result)  throws JSONException {
                if (result != null) {
                    JSONArray jsonArray = new JSONArray(result.getArray("records"));
                    items = new ArrayList<>();
                    JSONArray ciJsonArr = null;
                    if(claimedItemsResult != null){
                        ciJsonArr = new JSONArray(claimedItemsResult.getArray("records"));
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DocumentItem item = new DocumentItem(jsonArray.optJSONObject(i), false);
                        // The nested scan compares every claimed row against each item; if several
                        // rows match, the last one wins.
                        if(ciJsonArr != null && ciJsonArr.length() > 0){
                            for(int j=0; j<ciJsonArr.length(); j++){
                                // doc_id comes back as a many2one array of [id, name], so element
                                // 0 is the id; for example, [7, "Licence"] matches the item whose
                                // id is 7.
                                if(item.getId() == ciJsonArr.optJSONObject(j).getJSONArray("doc_id").getInt(0)){
                                    // The item is selected when in_option equals "yes", ignoring
                                    // case, and position takes the claimed row id used later for
                                    // the update command.
                                    item.setSelected(ciJsonArr.optJSONObject(j).optString("in_option").equalsIgnoreCase("yes"));
                                    item.setPosition(ciJsonArr.optJSONObject(j).getInt("id"));
                                }
                            }

                        }
                        items.add(item);
                    }
                    // Each load replaces both the item list and the adapter.
                    adapter = new CheckListAdapter(getContext(), items);
                    recyclerView.setAdapter(adapter);
                }
            }
        }, getContext());
        task.startRequest();
    }

    /**
     * Stores the adapter's items and the remarks in TripSheetDialog.formState. Before the items load, an
     * empty array is saved. Any exception is only printed, so "document_items" may be stored even
     * when the remarks write fails.
     */
    public void saveItems() {
        try {
            JSONArray jsonArray = new JSONArray();
            // If the adapter is still null, an empty array is saved.
            if (adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    jsonArray.put(operationToJson(adapter.getItems().get(i)));
                }
            }

            TripSheetDialog.formState.put("document_items", jsonArray);
            TripSheetDialog.formState.put("step3_remarks", remarksInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.registration_form3, container, false);
        recyclerView = view.findViewById(R.id.rvCheckItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        remarksInput = view.findViewById(R.id.driver_Remarks);
        LinearLayout DriverRemark = view.findViewById(R.id.llDriverRemark);
        // The remarks section is shown only at check-out.
        if(TripSheetDialog.isCheckIn == false){
            DriverRemark.setVisibility(View.VISIBLE);
        }
        // Every view creation triggers a fresh load, even on the reused instance.
        loadItems();
        return view;
    }
}
