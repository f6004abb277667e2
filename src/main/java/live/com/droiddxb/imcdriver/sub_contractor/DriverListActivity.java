/*
 * Lets a subcontractor pick one of their drivers and delegate a job to them. onCreate reads JOB_ID
 * and TYPE from the launching intent and wires the search field and assign button. It then calls
 * loadDrivers, which fetches drivers through the Odoo SubContractorDrivers method and fills a
 * DriverSelectAdapter. The public setters record the chosen driver and position. The assign button
 * appears once a driver id is set; it calls DelegateTask and, on success, restarts the dashboard
 * in a new task. Text in the search field filters the adapter and switches between the list and
 * the empty view.
 */
package live.com.droiddxb.imcdriver.sub_contractor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.ArrayList;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.adapter.DriverSelectAdapter;
import live.com.droiddxb.imcdriver.model.Contact;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.KeyboardHider;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverListActivity extends AppCompatActivity {
    ListView driverList;
    ProgressBar progressBar;
    private TextView emptyView;
    private Button assignButton;
    private EditText searchField;
    private DriverSelectAdapter adapter;
    /**
     * -1 means no driver is chosen; the assign button stays hidden and assignDriver is not called
     * while it holds this value.
     */
    private int selectedDriverId = -1;
    /**
     * Handed to the adapter when loadDrivers builds it.
     */
    private int selectedPosition = -1;
    /**
     * Stays -1 when the intent carries no JOB_ID, which blocks assignment.
     */
    private int jobId = -1;
    int type;

    /**
     * loadDrivers appends to this list without clearing it; onCreate calls loadDrivers once.
     */
    private ArrayList<Contact> drivers = new ArrayList<>();


    private void loadDrivers() {
        Log.d("ListActivity", "JOB LIST API CALLED");

        progressBar.setVisibility(View.VISIBLE);

        // request builds the remote call, and onResult turns the reply into list rows.
        OdooRequestTask odooRequestTask = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                JSONObject jsonObject = new JSONObject();
                // The key is driver_id, but the value is the signed-in account's stored user id.
                jsonObject.put("driver_id", new AppPreferences(DriverListActivity.this).getUserId());
                OArguments args1 = new OArguments();
                args1.add(jsonObject);
                Log.e("args=>", jsonObject.toString());
                return odoo.callMethod("res.users", "SubContractorDrivers", args1, null);

            }

            @Override
            public void onResult(OdooResult evntDashBoardOdooResult) {

                progressBar.setVisibility(View.GONE);
                // Each element of the result array becomes a Contact, and the adapter is rebuilt
                // over the whole list.
                JSONArray listResult = new JSONArray(evntDashBoardOdooResult.getArray("result"));
                Log.e("listResult=>", listResult.toString());

                for (int i = 0; i < listResult.length(); i++) {
                    JSONObject jsonObject = listResult.optJSONObject(i);
                    Contact contact = new Contact(jsonObject);
                    drivers.add(contact);
                }
                adapter = new DriverSelectAdapter(drivers, DriverListActivity.this, selectedPosition);
                driverList.setAdapter(adapter);
                // An empty reply shows the no-item view in place of the list.
                if (listResult.length() > 0) {
                    emptyView.setVisibility(View.GONE);
                    driverList.setVisibility(View.VISIBLE);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    driverList.setVisibility(View.GONE);

                }

            }
        }, DriverListActivity.this);

        odooRequestTask.startRequest();

    }


    private void assignDriver() {
        Log.d("ListActivity", "JOB LIST API CALLED");

        OdooRequestTask odooRequestTask = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                JSONObject jsonObject = new JSONObject();
                // selectedDriverId comes from the setter and jobId from the launching intent. The
                // click handler only gets here when neither is -1.
                jsonObject.put("assigning_to", selectedDriverId);
                jsonObject.put("job_id", jobId);
                OArguments args1 = new OArguments();
                args1.add(jsonObject);
                Log.e("args=>", jsonObject.toString());
                return odoo.callMethod("res.users", "DelegateTask", args1, null);

            }

            @Override
            public void onResult(OdooResult evntDashBoardOdooResult) {

                // Only a reply with a Success key counts as success, and its text is shown to the
                // user. The dashboard is then started in a cleared task with USER_DETAIL set,
                // which removes this screen from the back stack.
                if (evntDashBoardOdooResult.has("Success")) {
                    String success = evntDashBoardOdooResult.getString("Success");
                    Toast.makeText(DriverListActivity.this, success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(DriverListActivity.this, SubContractorDashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("USER_DETAIL", true);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(DriverListActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
                Log.e("listResult=>", evntDashBoardOdooResult.toString());


            }
        }, DriverListActivity.this);

        // loadDrivers toggles its own progress bar instead; this call relies on the task's
        // progress display.
        odooRequestTask.setShowProgress(true);
        odooRequestTask.startRequest();

    }

    private void clearSearch() {
        // Setting empty text fires the TextWatcher, which re-filters with an empty query and hides
        // the clear icon.
        SpannableStringBuilder textBuilder = new SpannableStringBuilder("");
        searchField.setText(textBuilder);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setSelectedDriverId(int selectedDriverId) {
        this.selectedDriverId = selectedDriverId;
        Log.e("driverId=>", Integer.toString(this.selectedDriverId));
        // Any id other than -1 reveals the assign button, and passing -1 hides it again.
        if (this.selectedDriverId!=-1)
            assignButton.setVisibility(View.VISIBLE);
        else
            assignButton.setVisibility(View.GONE);



    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        Log.e("driverPosition=>", Integer.toString(this.selectedPosition));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24px);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Touches on the root layout hide the soft keyboard.
        new KeyboardHider(this).hideKeyboardOnTouch(findViewById(R.id.driverListLt));
        setTitle("Driver List");
        type = getIntent().getIntExtra("TYPE", 0);
        driverList = findViewById(R.id.driver_list);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.noItem);
        assignButton=findViewById(R.id.btnAssign);
        jobId=getIntent().getIntExtra("JOB_ID",-1);

        assignButton.setOnClickListener(v -> {
                if (jobId!=-1&&selectedDriverId!=-1){
                    assignDriver();
                }

        });

        AppCompatImageView clearButton = findViewById(R.id.imgvCross);

        searchField = findViewById(R.id.edSearch);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the drivers arrive there is no adapter, so typing at that point filters
                // nothing.
                if (adapter == null) {
                    return;
                }
                // Filtering runs asynchronously, and this listener runs once results are
                // published. It checks the filtered count, so a query that matches no one shows
                // the empty view.
                adapter.getFilter().filter(s.toString(), count1 -> {
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        driverList.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        driverList.setVisibility(View.VISIBLE);
                    }


                });

            }

            @Override
            public void afterTextChanged(Editable s) {


                // The clear icon is visible only while the field holds text.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE); // empty
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        };
        searchField.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(view -> clearSearch());

        // Drivers are fetched once each time this screen is created.
        loadDrivers();
    }
}
