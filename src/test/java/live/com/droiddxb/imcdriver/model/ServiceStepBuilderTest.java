package live.com.droiddxb.imcdriver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The step the map screen shows for a job's kind and state (JobDetaildActivity2 builds, JobMapDetaildActivity reads). */
public class ServiceStepBuilderTest {

    private static String next(String contract, String service, String state) {
        ServiceStepBuilder steps = new ServiceStepBuilder(contract, service);
        return steps.getSteps().get(steps.findNextIndex(state)).getLabel();
    }

    @Test
    public void stepAfterStateByServiceKind() {
        // a state with no step of its own (accepted, or ongoing in a list without it) starts at the first step
        assertEquals("Reached Location", next("era", "Citylimit Towing", "accepted"));
        assertEquals("Reached Location", next("era", "Flat Tyre", "ongoing"));
        assertEquals("On the way to customer", next("hertz", "Key Delivery", "accepted"));
        assertEquals("Reached Location", next("hertz", "Key Delivery", "ongoing"));
        assertEquals("Dropped Car to location", next("era", "Citylimit Towing", "leaving"));
        assertEquals("Car Off Loaded", next("transportation", "City Limit Towing", "reached-dropoff"));
        assertEquals("Left RTA center", next("registration", "Registration Renewal", "reached-rta"));
        assertEquals("Service Closed", next("rent a car", "Own Damage", "offhire-requested"));
        // the last step stays the step to do
        assertEquals("Service Closed", next("concierge", "Gift Delivery", "feedback"));
    }

    @Test
    public void registrationRenewalKeepsItsOwnStepsAndUnknownKindsHaveNone() {
        assertEquals(7, new ServiceStepBuilder("registration", "Registration Renewal").getSteps().size());
        assertEquals(ActionType.SHOW_SERVICE_TRIP_SHEET_CHECK_IN,
                new ServiceStepBuilder("registration", "Flat Tyre").getSteps().get(1).getType());
        assertTrue(new ServiceStepBuilder("era", "Car Wash").getSteps().isEmpty());
    }
}
