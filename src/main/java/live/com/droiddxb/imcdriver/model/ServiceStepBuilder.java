/*
 * Builds, once at construction, the ordered list of workflow steps for a job from a contract id
 * and a service name. Both strings are mapped to small indexes by exact matching. Each index group
 * then adds a fixed sequence of ActionEntry objects, each with a display label, an ActionType such
 * as NO_ACTION or ENTER_END_KM, and a short key such as "reaching" or "feedback". An unknown
 * contract id or service name leaves the list empty. getSteps hands out that list, and
 * findNextIndex locates a step by its detail text and returns the position after it.
 */
package live.com.droiddxb.imcdriver.model;

import java.util.ArrayList;
import java.util.List;

public class ServiceStepBuilder {

    /**
     * Filled only by the constructor through buildSteps and never replaced; getSteps returns this
     * same list object.
     */
    private List<ActionEntry> steps;

    public ServiceStepBuilder(String contractId, String serviceName) {
        this.buildSteps(contractId, serviceName);
    }

    private void buildSteps(String contractId, String serviceName) {
        // A fresh list is always assigned, so an unmatched contract or service ends with an empty
        // list, not null.
        steps = new ArrayList<>();

        // -1 means no match; no switch below has a case for it, so it adds no steps.
        int contractIndex = -1;
        int serviceIndex = -1;
        // A switch on a String compares with equals, so matching is exact and case-sensitive, and
        // a null contractId throws NullPointerException. The two rent a car spellings get distinct
        // indexes 2 and 3, but both share one branch below.
        switch (contractId) {

            case "era":
                contractIndex = 0;
                break;
            case "registration":
                contractIndex = 4;
                break;
            case "concierge":
                contractIndex = 1;
                break;
            case "hertz":
                contractIndex = 5;
                break;
            case "rent-a-car":
                contractIndex = 3;
                break;
            case "rent a car":
                contractIndex = 2;
                break;
              case "transportation":
                contractIndex = 6;
                break;
        }

        // Each contract case first maps serviceName to a local index, then adds the step sequence
        // for that index. The indexes are only group keys and differ between contracts: "Flat
        // Tyre" is 8 for era but 3 for hertz. Every non-empty sequence ends with "Service Closed".
        switch (contractIndex) {
            case 0:
                switch (serviceName) {
                    case "Onsite Battery Replacement":
                        serviceIndex = 7;
                        break;
                    case "Citylimit Towing":
                        serviceIndex = 1;
                        break;
                    case "Intercity Towing":
                        serviceIndex = 2;
                        break;
                    case "Flat Tyre":
                        serviceIndex = 8;
                        break;
                    case "Fuel Supply":
                        serviceIndex = 5;
                        break;
                    case "Jump Start":
                        serviceIndex = 3;
                        break;
                    case "Battery Boosting":
                        serviceIndex = 6;
                        break;
                    case "Pull Out":
                        serviceIndex = 9;
                        break;
                    case "Off Road Recovery":
                        serviceIndex = 10;
                        break;
                    case "Towing (Intercity/City limit)":
                        serviceIndex = 0;
                        break;
                    case "Lockout Service":
                        serviceIndex = 4;
                        break;
                }
                // Towing (0 to 2) adds a drop-off check-out before closing. Jump start, lockout,
                // fuel supply and both battery services (3 to 7) do the check-out at closing. Flat
                // tyre, pull out and off road recovery (8 to 10) close with ENTER_END_KM and have
                // no check-out step. None of these sequences starts with "On the way to customer".
                switch (serviceIndex) {
                    case 0:
                    case 1:
                    case 2:
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Dropped Car to location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_OUT, "dropped-car"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_OUT, "feedback"));
                        break;
                    case 8:
                    case 9:
                    case 10:
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                }
                break;
            case 1:
                switch (serviceName) {
                    case "Airport Pick up and Drop":
                        serviceIndex = 0;
                        break;
                    case "Emergency Home Maintenance Service":
                        serviceIndex = 2;
                        break;
                    case "Chauffeur Service":
                        serviceIndex = 1;
                        break;
                    case "Gift Delivery":
                        serviceIndex = 4;
                        break;
                    case "Meet and Greet Assistance":
                        serviceIndex = 3;
                        break;
                    case "Car Service (Automobile)":
                        serviceIndex = 5;
                        break;
                    case "Document Delivery Service":
                        serviceIndex = 6;
                        break;
                    case "Registration Renewal":
                        serviceIndex = 7;
                        break;
                }
                // The first five concierge services (0 to 4) get a single closing step, so
                // findNextIndex always returns 0 for them. Car service adds a car drop-off step
                // and document delivery does not. Registration renewal goes through the RTA
                // centre.
                switch (serviceIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                    case 5:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.ENTER_END_KM, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Dropped Car to location", ActionType.ENTER_END_KM, "dropped-car"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                    case 6:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.ENTER_END_KM, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                    case 7:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        // Registration jobs use the registration trip sheet variants, not the
                        // service ones, for check-in at the customer and check-out at drop-off.
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_REGISTRATION_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Reached RTA center", ActionType.ENTER_END_KM, "reached-rta"));
                        this.steps.add(new ActionEntry("Left RTA center", ActionType.NO_ACTION, "left-rta"));
                        this.steps.add(new ActionEntry("Dropped Car to location", ActionType.SHOW_REGISTRATION_TRIP_SHEET_CHECK_OUT, "dropped-car"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));

                        break;
                }
                break;
            case 2:
            case 3:
                // Each of the three services gets the same two steps: an off-hire request, then
                // closing.
                switch (serviceName) {
                    case "Car Replacement":
                        serviceIndex = 2;
                        break;
                    case "Own Damage":
                        serviceIndex = 0;
                        break;
                    case "Third Party":
                        serviceIndex = 1;
                        break;
                }
                switch (serviceIndex) {
                    case 0:
                    case 1:
                    case 2:
                        this.steps.add(new ActionEntry("off Hire Requested", ActionType.ENTER_END_KM, "offhire-requested"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                }
                break;
            case 4:
                // Only this one name is recognised here; any other name leaves serviceIndex at -1
                // before control falls into the hertz branch.
                switch (serviceName) {
                    case "Registration Renewal":
                        serviceIndex = 0;
                        break;
                }
                switch (serviceIndex) {
                    case 0:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_REGISTRATION_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Reached RTA center", ActionType.ENTER_END_KM, "reached-rta"));
                        this.steps.add(new ActionEntry("Left RTA center", ActionType.NO_ACTION, "left-rta"));
                        this.steps.add(new ActionEntry("Dropped Car to location", ActionType.SHOW_REGISTRATION_TRIP_SHEET_CHECK_OUT, "dropped-car"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                }
                // other registration services fall through to the hertz steps below
                serviceIndex = -1;
            // Reached from case 4 with serviceIndex reset to -1. "Registration Renewal" matches no
            // name below, so the renewal gets nothing extra, whereas a registration "Flat Tyre"
            // job gets index 3 here and the hertz flat tyre steps. Without the reset, the
            // renewal's index 0 would also add the seven towing steps.
            case 5:
                switch (serviceName) {
                    case "Towing (Intercity/City limit)":
                        serviceIndex = 0;
                        break;
                    case "Citylimit Towing":
                        serviceIndex = 1;
                        break;
                    case "Intercity Towing":
                        serviceIndex = 2;
                        break;
                    case "Flat Tyre":
                        serviceIndex = 3;
                        break;
                    case "Fuel Supply":
                        serviceIndex = 4;
                        break;
                    case "Lockout Service":
                        serviceIndex = 5;
                        break;
                    case "Jump Start":
                        serviceIndex = 6;
                        break;
                    case "Off Road Recovery":
                        serviceIndex = 7;
                        break;
                    case "Pull Out":
                        serviceIndex = 8;
                        break;
                    case "Key Collection":
                        serviceIndex = 9;
                        break;
                    case "Key Delivery":
                        serviceIndex = 10;
                        break;
                }
                // Towing (0 to 2) adds loading, drop-off and off-loading steps around the check-in
                // and check-out. Flat tyre, fuel and lockout (3 to 5) check out at closing. The
                // rest (6 to 10) ask for ENTER_END_KM on arrival and at closing, with no trip
                // sheet.
                switch (serviceIndex) {
                    case 0:
                    case 1:
                    case 2:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Car Loaded", ActionType.NO_ACTION, "car-loaded"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Reached Drop off Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_OUT, "reached-dropoff"));
                        this.steps.add(new ActionEntry("Car Off Loaded", ActionType.NO_ACTION, "car-off-loaded"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                    case 3:
                    case 4:
                    case 5:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_OUT, "feedback"));
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.ENTER_END_KM, "reaching"));
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.NO_ACTION, "leaving"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                }
                break;
            case 6:
                // Both "Citylimit Towing" and "City Limit Towing" are accepted here, unlike in the
                // other contracts; all six services share one sequence.
                switch (serviceName) {
                    case "Towing (Intercity/City limit)":
                        serviceIndex = 0;
                        break;
                    case "Citylimit Towing":
                        serviceIndex = 1;
                        break;
                    case "City Limit Towing":
                        serviceIndex = 2;
                        break;
                    case "Intercity Towing":
                        serviceIndex = 3;
                        break;
                    case "Key Collection":
                        serviceIndex = 4;
                        break;
                    case "Key Delivery":
                        serviceIndex = 5;
                        break;
                }
                switch (serviceIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.steps.add(new ActionEntry("On the way to customer", ActionType.NO_ACTION, "ongoing"));
                        this.steps.add(new ActionEntry("Reached Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN, "reaching"));
                        this.steps.add(new ActionEntry("Car Loaded", ActionType.NO_ACTION, "car-loaded"));
                        // Unlike the hertz towing sequence, leaving the customer here uses
                        // ENTER_END_KM instead of NO_ACTION.
                        this.steps.add(new ActionEntry("Left Customer Location", ActionType.ENTER_END_KM, "leaving"));
                        this.steps.add(new ActionEntry("Reached Drop off Location", ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_OUT, "reached-dropoff"));
                        this.steps.add(new ActionEntry("Car Off Loaded", ActionType.NO_ACTION, "car-off-loaded"));
                        this.steps.add(new ActionEntry("Service Closed", ActionType.ENTER_END_KM, "feedback"));
                        break;
                }
                break;
        }
    }

    /**
     * Returns the position after the step whose detail equals the given name, ignoring case. It
     * stays on the last step when that is the match and falls back to 0 when nothing matches. The
     * loop does not stop at a match, so with duplicate details the last one wins. For four steps
     * with details reaching, leaving, dropped-car and feedback, "LEAVING" gives 2, "feedback"
     * gives 3, and an unknown or null name gives 0.
     */
    public int findNextIndex(String step) {
        int index = 0;

        if (this.getSteps() != null) {
            for (int i = 0; i < this.getSteps().size(); i++) {
                if (this.getSteps().get(i).detail.equalsIgnoreCase(step)) {
                    index = (i == this.getSteps().size() - 1) ? i : i + 1;
                }
            }
        }

        return index;
    }

    /**
     * Returns the live list, so any change a caller makes to it also affects later findNextIndex
     * results.
     */
    public List<ActionEntry> getSteps() {
        return this.steps;
    }
}
