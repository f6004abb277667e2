/*
 * Parses one maintenance entry from JSON, where the type argument chooses which group of fields is
 * filled: tyre change (1), fuel (2) or repair (3). Id, place and odometer are read for every type.
 * Fields of the other groups keep their sentinels, so callers should read only the getters that
 * match the type they passed.
 */
package live.com.droiddxb.imcdriver.model;

import org.json.JSONObject;

/**
 * Maintenance record; type 1 is a tyre change, 2 fuel, 3 a repair.
 */

public final class MaintenanceRecord {

    private Integer id;
    private String place;
    private Double odometer;
    /**
     * String fields use "-1" and tyreCount uses -1 to mark a group that was not loaded; the double
     * fields have no sentinel and stay 0.0.
     */
    private String tyrePosition = "-1";
    private int tyreCount = -1;
    private String tyreChangeReason = "-1";

    private String fuelType = "-1";
    private double fuelQuantity;
    private double fuelCost;

    private String performance = "-1";
    private double totalPrice;
    private String highlightRepair = "-1";

    public MaintenanceRecord(JSONObject jsonObject, int type) {

        this.id = jsonObject.optInt("id");
        this.place = jsonObject.optString("place");


        // optDouble yields NaN when odometer_value is absent, and the result is boxed into the
        // Double field.
        odometer = jsonObject.optDouble("odometer_value");
        String reason;
        // Any type other than 1, 2 or 3 matches no case, so only id, place and odometer are set.
        switch (type) {
            case 1:
                tyrePosition = jsonObject.optString("position_of_tyre");
                tyreCount = jsonObject.optInt("number_of_tyre");;
                reason = jsonObject.optString("reason_for_change");;
                tyreChangeReason = reason;
                break;
            case 2:
                fuelType = jsonObject.optString("fuel_type");
                fuelQuantity = jsonObject.optDouble("quantity");;
                fuelCost = jsonObject.optDouble("cost");;
                break;
            case 3:
                performance = jsonObject.optString("performance");
                totalPrice = jsonObject.optDouble("total_price");
                highlightRepair = jsonObject.optString("highlight_repair");
                break;
        }
    }

    public final String getPlace() {
        return place;
    }

    public final Double getOdometer() {
        return odometer;
    }

    public final String getTyrePosition() {
        return tyrePosition;
    }

    public final int getTyreCount() {
        return tyreCount;
    }

    public final String getTyreChangeReason() {
        return tyreChangeReason;
    }

    public final String getFuelType() {
        return fuelType;
    }

    public final double getFuelQuantity() {
        return fuelQuantity;
    }

    public final double getFuelCost() {
        return fuelCost;
    }

    public final String getPerformance() {
        return performance;
    }

    public final double getTotalPrice() {
        return totalPrice;
    }

    public final String getHighlightRepair() {
        return highlightRepair;
    }
}
