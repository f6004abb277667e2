/*
 * Checks the tyre change form from the fleet services list, using the same shared helpers as the
 * repair test. Filling the fields saves one tyre change record for the driver, with the reason
 * left empty, and the list shows that record first. Blank required fields are named in screen
 * order and nothing is stored.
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

public class TyreChangeActivityTest extends TestHost {

    /**
     * Screen order, which is also the order of the values passed to add and of the messages passed
     * to blanksInOrder.
     */
    private static final int[] FIELDS = {R.id.placeDetailEd, R.id.odooMeterEd, R.id.positionTyreEd, R.id.numTyresEd, R.id.reasonEd};

    @Test
    public void tyreChangeIsSavedForTheDriverAndListedFirst() throws Exception {
        // The reason is left empty to show that it is optional.
        FleetServicesListActivity list = add(R.id.rlTyreChange, FIELDS, "Jebel Ali", "45300", "Rear right", "2", "");

        JSONObject record = newest("typechange.records", "driver");
        // opt is used for the reason because get throws when a key is missing. Either a missing
        // key or a JSON null prints as "null" in the joined text.
        assertEquals("[1,\"Recovery Truck 1\"] " + pickedTimeUtc() + " Jebel Ali 45300 Rear right 2 null",
                record.get("plate_number") + " " + record.get("checkin_time") + " " + record.get("place") + " "
                        + record.get("odometer_value") + " " + record.get("position_of_tyre") + " "
                        + record.get("number_of_tyre") + " " + record.opt("reason_for_change"));
        // The empty reason shows as an empty last column. The tyre count is shown as it was typed,
        // with no decimals.
        assertEquals("Jebel Ali|Rear right|2|", row(list, 0));
        assertEquals("Al Quoz|Front left|1|Puncture", row(list, 1));
    }

    @Test
    public void blankFieldsAreNamedInScreenOrderAndNothingIsSaved() throws Exception {
        // No message is given for the reason field, the fifth id in FIELDS.
        blanksInOrder(TyreChangeActivity.class, "typechange.records", FIELDS, R.string.pls_enter_place_detail,
                R.string.pls_enter_oddo_mter_reading, R.string.pls_enter_position_tyre, R.string.pls_enter_num_tyres);
    }
}
