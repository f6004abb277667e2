/*
 * Checks the fuel-change form through helpers shared with the fleet services list test. The first
 * test fills the five fields and expects the newest fuel.record for the driver to carry the
 * vehicle, the picked time and the typed values, with its row listed above the earlier one. The
 * second leaves fields blank and expects each field's prompt in turn, with nothing saved.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import static live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest.add;
import static live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest.blanksInOrder;
import static live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest.newest;
import static live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest.pickedTimeUtc;
import static live.com.droiddxb.imcdriver.driver.activity.FleetServicesListActivityTest.row;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TestHost;

public class FuelChangeActivityTest extends TestHost {

    /**
     * Fields in screen order; add types the values in this order and blanksInOrder pairs each
     * field with the prompt at the same position.
     */
    private static final int[] FIELDS = {R.id.placeDetailEd, R.id.odooMeterEd, R.id.fuelTypeEd, R.id.quantityEd, R.id.costEd};

    @Test
    public void fuelRecordIsSavedForTheDriverAndListedFirst() throws Exception {
        FleetServicesListActivity list = add(R.id.rlFuelChange, FIELDS, "ADNOC Jebel Ali", "45400", "Diesel", "55.5", "170");

        JSONObject record = newest("fuel.record", "driver_id");
        // vehicle_id is read back as an [id, name] pair, so the expected text holds it in JSON
        // form ahead of the picked time and the typed values.
        assertEquals("[1,\"Recovery Truck 1\"] " + pickedTimeUtc() + " ADNOC Jebel Ali 45400 Diesel 55.5 170",
                record.get("vehicle_id") + " " + record.get("checkin_time") + " " + record.get("place") + " "
                        + record.get("odometer_value") + " " + record.get("fuel_type") + " "
                        + record.get("quantity") + " " + record.get("cost"));
        // Quantity and cost show as decimals in the list (170 typed, 170.0 shown), and the new
        // record is row 0 above the existing row at index 1.
        assertEquals("ADNOC Jebel Ali|Diesel|55.5|170.0", row(list, 0));
        assertEquals("ENOC Al Barsha|Diesel|60.0|180.0", row(list, 1));
    }

    @Test
    public void blankFieldsAreNamedInScreenOrderAndNothingIsSaved() throws Exception {
        blanksInOrder(FuelChangeActivity.class, "fuel.record", FIELDS, R.string.pls_enter_place_detail,
                R.string.pls_enter_oddo_mter_reading, R.string.pls_enter_fuel_type, R.string.pls_enter_fuel_quantity,
                R.string.pls_enter_fuel_cost);
    }
}
