/*
 * Checks the repair form from the fleet services list. Filling the five fields in screen order
 * saves one repair log for the signed-in driver, and the list then shows that log above the one
 * already there. Leaving fields blank shows one message per field, in screen order, and saves
 * nothing. The helpers add, newest, row and blanksInOrder are shared from the fleet services list
 * test.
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

public class RepairActivityTest extends TestHost {

    /**
     * The order of these ids is the screen order. The values given to add and the message ids
     * given to blanksInOrder line up with it by position.
     */
    private static final int[] FIELDS = {R.id.placeDetailEd, R.id.odooMeterEd, R.id.performanceEd, R.id.totalPriceEd, R.id.repairEd};

    @Test
    public void repairIsSavedForTheDriverAndListedFirst() throws Exception {
        FleetServicesListActivity list = add(R.id.rlRepair, FIELDS, "Sharjah Motors", "45500", "Clutch replaced", "900", "Clutch");

        JSONObject record = newest("repair.logs", "driver");
        // The plate is a many2one field, so it comes back as an [id, name] pair and the expected
        // text begins with a JSON array. checkin_time must equal the picked time written in UTC.
        assertEquals("[1,\"Recovery Truck 1\"] " + pickedTimeUtc() + " Sharjah Motors 45500 Clutch replaced 900 Clutch",
                record.get("plate_number") + " " + record.get("checkin_time") + " " + record.get("place") + " "
                        + record.get("odometer_value") + " " + record.get("performance") + " "
                        + record.get("total_price") + " " + record.get("highlight_repair"));
        // Row 0 is the new log and row 1 the older one. Prices show as decimals, so 900 is listed
        // as 900.0.
        assertEquals("Sharjah Motors|Clutch replaced|900.0|Clutch", row(list, 0));
        assertEquals("Al Quoz Auto Garage|Brake pads replaced|450.0|Front brakes", row(list, 1));
    }

    @Test
    public void blankFieldsAreNamedInScreenOrderAndNothingIsSaved() throws Exception {
        // Four message ids are passed for five fields. They match the first four ids of FIELDS, in
        // that order.
        blanksInOrder(RepairActivity.class, "repair.logs", FIELDS, R.string.pls_enter_place_detail,
                R.string.pls_enter_oddo_mter_reading, R.string.pls_enter_performance, R.string.pls_enter_total_price);
    }
}
