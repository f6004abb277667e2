/*
 * Shows the fleet management menu. Each of the three cards opens FleetServicesListActivity with
 * the service type passed under intent_fleet_service_type, and the toolbar's up arrow finishes the
 * activity.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.util.LocationActivity;

public class FleetManageActivity extends LocationActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fleet_management);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.manageFleet));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Up navigation simply finishes, returning to whichever screen started this one.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    CardView cvTyreChange = (CardView) findViewById(R.id.rlTyreChange);
    cvTyreChange.setOnClickListener(v -> {
      Intent intent = new Intent(FleetManageActivity.this, FleetServicesListActivity.class);
      // The extra carries the resolved string resource text, so the receiver gets the displayed
      // label rather than a resource id.
      intent.putExtra("intent_fleet_service_type", getString(R.string.tyre_change));
      FleetManageActivity.this.startActivity(intent);
    });

    CardView cvFuelRecord = (CardView) findViewById(R.id.rlFuelChange);
    cvFuelRecord.setOnClickListener(v -> {
      Intent intent = new Intent(FleetManageActivity.this, FleetServicesListActivity.class);
      intent.putExtra("intent_fleet_service_type", getString(R.string.fuel_record));
      FleetManageActivity.this.startActivity(intent);
    });

    CardView cvRepair = (CardView) findViewById(R.id.rlRepair);
    cvRepair.setOnClickListener(v -> {
      Intent intent = new Intent(FleetManageActivity.this, FleetServicesListActivity.class);
      intent.putExtra("intent_fleet_service_type", getString(R.string.Repair_record));
      FleetManageActivity.this.startActivity(intent);
    });
  }

}
