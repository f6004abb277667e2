/*
 * Lists the signed-in driver's tyre-change, fuel or repair records fetched from the Odoo server,
 * and offers a button to add a record of the same kind. Both onResume and pull-to-refresh call
 * loadFleetList, which runs an OdooRequestTask. Its request() picks the model and the driver
 * filter from the "intent_fleet_service_type" extra and stores the chosen kind in the serviceType
 * field. Its onResult hides the progress indicators, refills fleetDataList from the returned
 * "records" and attaches a new RequestedFleetAdapter. The add button reads serviceType, so it only
 * opens a screen after a load has matched one of the three titles.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import java.util.ArrayList;
import java.util.HashMap;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.ResourceIds.IdResources;
import live.com.droiddxb.imcdriver.adapter.RequestedFleetAdapter;
import live.com.droiddxb.imcdriver.model.MaintenanceRecord;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public final class FleetServicesListActivity extends AppCompatActivity {

    private final String logTag = "FleetListActivity";
    /**
     * Created once in onCreate, then cleared and refilled in place on each successful load; the
     * adapter is handed this same list instance.
     */
    private ArrayList<MaintenanceRecord> fleetDataList;
    /**
     * Stays -1 until request() matches the extra against a title: 1 for tyre change, 2 for fuel
     * record, 3 for repair record. The same number is passed to MaintenanceRecord, to the adapter
     * and to the add button's switch.
     */
    private int serviceType = -1;
    /**
     * Created lazily by findCachedViewById on its first call.
     */
    private HashMap<Integer, View> viewCache;

    @SuppressLint("WrongConstant")
    private final void loadFleetList() {
        Log.d(this.logTag, "BREAK LIST API CALLED");
        // Shown before the request starts; onResult hides it again whether or not a result
        // arrived.
        ProgressBar progressBar = (ProgressBar) findCachedViewById(IdResources.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() {
                Odoo mOdoo = MyAppController.getInstance().getOdoo();
                // If the extra matches none of the three titles, the model stays "-1", the domain
                // stays empty and the serviceType field keeps whatever value it had before.
                String apiModel = "-1";
                ODomain domain = new ODomain();
                // This local shadows the field, so the field has to be written through the outer
                // instance. The extra is the same string that onCreate puts in the toolbar title.
                String serviceType = FleetServicesListActivity.this.getIntent().getStringExtra("intent_fleet_service_type");
                if (FleetServicesListActivity.this.getString(R.string.tyre_change).equals(serviceType)) {
                    FleetServicesListActivity.this.serviceType = 1;
                    domain.add("driver", "=", Integer.valueOf(new AppPreferences(FleetServicesListActivity.this).getDriverId()));
                    apiModel = "typechange.records";
                } else if (FleetServicesListActivity.this.getString(R.string.fuel_record).equals(serviceType)) {
                    FleetServicesListActivity.this.serviceType = 2;
                    // Fuel records are filtered on "driver_id", while tyre and repair records are
                    // filtered on "driver".
                    domain.add("driver_id", "=", Integer.valueOf(new AppPreferences(FleetServicesListActivity.this).getDriverId()));
                    apiModel = "fuel.record";
                } else if (FleetServicesListActivity.this.getString(R.string.Repair_record).equals(serviceType)) {
                    FleetServicesListActivity.this.serviceType = 3;
                    domain.add("driver", "=", Integer.valueOf(new AppPreferences(FleetServicesListActivity.this).getDriverId()));
                    apiModel = "repair.logs";
                }
                // Requests every field (null field list) and sorts by "id desc", so records with
                // the highest ids come first.
                return mOdoo.searchRead(apiModel, null, domain, 0, 0, "id desc");
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onResult(OdooResult oResult) {
                boolean isLoadOk = false;
                Log.e(FleetServicesListActivity.this.logTag, "onPostExecute: " + oResult);
                ProgressBar progressBar = (ProgressBar) FleetServicesListActivity.this.findCachedViewById(IdResources.progress_bar);
                progressBar.setVisibility(View.GONE);
                // The array is built before the null check; nothing below changes the list unless
                // oResult is non-null.
                JSONArray records = new JSONArray(oResult != null ? oResult.getArray("records") : null);
                Log.e(FleetServicesListActivity.this.logTag, records.toString());
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) FleetServicesListActivity.this.findCachedViewById(IdResources.swipeERA);
                // Stops the pull-to-refresh spinner on every result, including a null one.
                swipeRefreshLayout.setRefreshing(false);
                if (oResult != null) {
                    isLoadOk = true;
                }
                // When the result is null, the list, the adapter and the empty text all keep their
                // previous state.
                if (isLoadOk) {
                    if (records.length() > 0) {
                        TextView noItem = (TextView) FleetServicesListActivity.this.findCachedViewById(IdResources.noItem);
                        noItem.setVisibility(View.GONE);
                        // The list is cleared before refilling so that repeated loads (every
                        // resume or refresh) do not pile up duplicates.
                        FleetServicesListActivity.this.getFleetDataList().clear();
                        // k is the last index. With 3 records, k = 2 and the loop adds i = 0, 1
                        // and 2, then breaks after the add for i == k.
                        int k = records.length() - 1;
                        if (0 <= k) {
                            int i = 0;
                            while (true) {
                                // optJSONObject gives null for an entry that is not an object, and
                                // that null is passed straight to MaintenanceRecord.
                                JSONObject jsonObject = records.optJSONObject(i);
                                FleetServicesListActivity.this.getFleetDataList().add(new MaintenanceRecord(jsonObject, FleetServicesListActivity.this.serviceType));
                                if (i == k) {
                                    break;
                                }
                                i++;
                            }
                        }
                        // Each successful load installs a fresh layout manager and a fresh adapter
                        // instead of notifying the old adapter.
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(FleetServicesListActivity.this, LinearLayoutManager.VERTICAL, false);
                        RecyclerView eraList = (RecyclerView) FleetServicesListActivity.this.findCachedViewById(IdResources.eraList);
                        eraList.setLayoutManager(mLayoutManager);
                        RecyclerView.Adapter requestedFleetAdapter = new RequestedFleetAdapter(FleetServicesListActivity.this,
                                FleetServicesListActivity.this.getFleetDataList(), FleetServicesListActivity.this.serviceType);
                        RecyclerView eraList2 = (RecyclerView) FleetServicesListActivity.this.findCachedViewById(IdResources.eraList);
                        eraList2.setAdapter(requestedFleetAdapter);
                        RecyclerView recyclerView = (RecyclerView) FleetServicesListActivity.this.findCachedViewById(IdResources.eraList);
                        recyclerView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // An empty record set shows the no-item text and hides the list.
                    TextView noItem2 = (TextView) FleetServicesListActivity.this.findCachedViewById(IdResources.noItem);
                    noItem2.setVisibility(View.VISIBLE);
                    RecyclerView eraList3 = (RecyclerView) FleetServicesListActivity.this.findCachedViewById(IdResources.eraList);
                    eraList3.setVisibility(View.GONE);
                }
            }
        }, this).startRequest();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requested_fleets);
        String serviceType = getIntent().getStringExtra("intent_fleet_service_type");
        Toolbar tbFleet = (Toolbar) findViewById(R.id.fleet_toolbar);
        setSupportActionBar(tbFleet);
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setTitle(serviceType);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        tbFleet.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FleetServicesListActivity.this.finish();
            }
        });
        // The list is created here, before onResume makes the first load.
        this.fleetDataList = new ArrayList();
        ((FloatingActionButton) findCachedViewById(IdResources.addServiceFab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent;
                // The target screen follows the kind set by the last load. For -1 (before any
                // load, or an unmatched title) the click returns without starting anything.
                switch (FleetServicesListActivity.this.serviceType) {
                    case 1:
                        intent = new Intent(FleetServicesListActivity.this, TyreChangeActivity.class);
                        break;
                    case 2:
                        intent = new Intent(FleetServicesListActivity.this, FuelChangeActivity.class);
                        break;
                    case 3:
                        intent = new Intent(FleetServicesListActivity.this, RepairActivity.class);
                        break;
                    default:
                        return;
                }
                FleetServicesListActivity.this.startActivity(intent);
            }
        });
        ((SwipeRefreshLayout) findCachedViewById(IdResources.swipeERA)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                FleetServicesListActivity.this.loadFleetList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so records added in the add screens appear when the user comes
        // back to this list.
        loadFleetList();
    }

    private ArrayList<MaintenanceRecord> getFleetDataList() {
        return this.fleetDataList;
    }

    // Looks up a view by id, caching it after the first lookup
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // Only a non-null hit counts. An id with no view stores null and is looked up again
        // through findViewById on every call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }
}
