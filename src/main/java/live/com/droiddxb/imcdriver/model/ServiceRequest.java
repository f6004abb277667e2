/*
 * Maps a JSON record to either a service request or a contact-style entry, chosen by the isService
 * flag and kept in serviceMode so callers can tell which getters hold data. Fields of the other
 * shape stay at Java defaults (null, 0, false). The no-argument constructor leaves every field at
 * those defaults.
 */
package live.com.droiddxb.imcdriver.model;

import live.com.droiddxb.imcdriver.util.JsonUtils;

import org.json.JSONObject;

public class ServiceRequest {

    private int id;
    private String customerName;
    private String state;
    private String requestType;
    private String serviceName;
    private int serviceId;
    private String updatedTime;
    private int membershipId;
    private String membershipType;
    private boolean newRequest;
    private String location;
    private String contactNo;
    private boolean serviceMode;

    public ServiceRequest() {

    }

    public ServiceRequest(JSONObject jsonObject, boolean isService) {
        serviceMode = isService;
        id = jsonObject.optInt("id");

        // Service shape: array-valued keys are read by position, with index 0 holding ids
        // (service, membership_id) and index 1 holding names (customer, service, membership_type).
        if (isService) {
            requestType = jsonObject.optString("request_type");

            if (JsonUtils.hasValue(jsonObject, "customer")) {
                customerName = jsonObject.optJSONArray("customer").optString(1);
            }

            serviceId = jsonObject.optJSONArray("service").optInt(0);
            serviceName = jsonObject.optJSONArray("service").optString(1);
            state = jsonObject.optString("state");
            newRequest = jsonObject.optBoolean("is_new");

            // updated_time is kept as the raw string; no parsing happens here.
            updatedTime = jsonObject.optString("updated_time");

            if (JsonUtils.hasValue(jsonObject, "membership_type")) {
                membershipType = jsonObject.optJSONArray("membership_type").optString(1);
            }

            if (JsonUtils.hasValue(jsonObject, "membership_id")) {
                membershipId = jsonObject.optJSONArray("membership_id").optInt(0);
            }
        } else {
            // Contact shape: only contact_no, name and location are read, and name fills
            // customerName so getCustomerName works for both shapes.
            contactNo = jsonObject.optString("contact_no");
            customerName = jsonObject.optString("name");
            location = jsonObject.optString("location");
        }
    }

    public int getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getLocation() {
        return location;
    }

    public boolean isService() {
        return serviceMode;
    }

    public int getMembershipId() {
        return membershipId;
    }

    public String getState() {
        return state;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public int getServiceId() {
        return serviceId;
    }
}
