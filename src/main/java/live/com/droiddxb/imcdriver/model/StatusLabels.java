/*
 * Maps service state codes to display text in a HashMap filled once by the constructor; getLabel
 * returns null for any code not in the map.
 */
package live.com.droiddxb.imcdriver.model;

import java.util.HashMap;

/**
 * Display labels for service states.
 *
 */
public class StatusLabels {
    HashMap<String, String> labels = new HashMap<>();

    public StatusLabels() {
        populateLabels();
    }

    private void populateLabels() {
        if (labels != null) {
            // A later put replaces an earlier one for the same key, so the last entry wins:
            // getLabel("completed") returns "Pending Feedback" and getLabel("accepted") returns
            // "accepted", not the earlier texts.
            labels.put("requested", "Service Taken");
            labels.put("requested", "Service Taken");
            labels.put("documents-received", "Documents Received");
            labels.put("dispatched", "Dispatched");
            labels.put("accepted", "Driver Accepted");
            labels.put("rejected", "Driver Rejected");
            labels.put("ongoing", "On the way to customer");
            labels.put("reaching", "Reached Location");
            labels.put("reaching", "Reached Location");
            labels.put("leaving", "Left Customer Location");
            labels.put("feedback", "Service Closed");
            labels.put("completed", "Service Provided");
            labels.put("verified-rac-eligibility", "Verifed RAC eligibility");
            labels.put("offhire-requested", "off Hire Requested");
            labels.put("reached-rta", "Reached RTA center");
            labels.put("car-loaded", "Car Loaded");
            // This key is written as display text rather than a hyphenated code, so only a state
            // string matching it exactly finds the entry.
            labels.put("Reached Drop off Location", "Reached Drop off Location");
            labels.put("car-off-loaded", "Car Off Loaded");
            labels.put("left-rta", "Left RTA center");
            labels.put("dropped-car", "Dropped Car to location");
            labels.put("completed", "Pending Feedback");
            labels.put("accepted", "accepted");
        }
    }

    public String getLabel(String key) {
        return labels.get(key);
    }
}
