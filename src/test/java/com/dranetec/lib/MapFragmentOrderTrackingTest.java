/*
 * Drives the example map screen for order tracking. Each test creates a driver and an order on the
 * server and uploads an activity and location fixes. It then opens the activity with an intent
 * naming the use case and action ids, and reads the map's markers, polylines and camera and the
 * screen's texts. trackOrder is the shared setup and returns only once the driver's HERO marker
 * exists. Later server changes, such as completion or a new fix, are followed by later and a wait
 * before their effect is checked.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.User;
import com.dranetec.lib.tracking.BottomCardView;
import com.dranetec.lib.tracking.MapProvider.DraneTecMapFragment;
import com.dranetec.lib.tracking.basemvp.BaseTrackingView;
import com.dranetec.lib.tracking.model.BottomCardItemModel;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Order tracking (use case 0) through the example: the tracked action's driver on the map, its
 * expected place with the ETA box and the routes, the driver's card, then the delivery summary.
 */
public class MapFragmentOrderTrackingTest extends MapViewTest {

    /**
     * Set by trackOrder and read by the tests that follow it.
     */
    private User driver;
    private Action order;
    private long now;

    /**
     * A driving driver's order, tracked in the example. The driver drives from a minute on, after
     * whatever the library on this device reports for the same user.
     */
    private void trackOrder() throws Exception {
        driver = user("Sam Driver", "driver-7");
        order = action(driver, place("Dubai Mall", 25.2048, 55.2708), null, null);
        now = System.currentTimeMillis() + 60000;
        // A drive activity starting at now, then two fixes a minute apart; the later one, at
        // 25.19, 55.25, is where the marker is expected.
        upload(Arrays.asList(activity(driver.getId(), "started", now, "drive", "a-1", 0),
                fix(driver.getId(), now + 1000, 25.1800, 55.2400), fix(driver.getId(), now + 61000, 25.1900, 55.2500)));

        open(new Intent().putExtra("use_case", 0).putExtra("action_ids", order.getId()));

        waitUntil("driver on the map", () -> markers(MarkerModel.Type.HERO).size() == 1);
    }

    @Test
    public void trackedOrderShowsDriverRouteAndEtaThenDeliverySummary() throws Exception {
        trackOrder();

        Marker driverMarker = markers(MarkerModel.Type.HERO).get(0);
        // The marker sits at the later of the two fixes, not the first.
        assertEquals(new LatLng(25.19, 55.25), driverMarker.getPosition());
        assertEquals(new LatLng(25.2048, 55.2708), markers(MarkerModel.Type.EXPECTED).get(0).getPosition());
        assertEquals(1, markers(MarkerModel.Type.EXPECTED_INFO).size());
        assertEquals(2, map.polylines.size());
        // Two polylines are drawn, and at least one passes through the expected place.
        assertTrue(map.polylines.stream().anyMatch(line -> line.getPoints().contains(new LatLng(25.2048, 55.2708))));
        // The uploaded drive activity shows as DRIVING in the driver's info window.
        assertTrue(texts(map.infoWindowAdapter.getInfoWindow(driverMarker)).contains("DRIVING"));
        assertTrue(screen().containsAll(Arrays.asList("You", "Call")));

        // Completion goes through the library directly; the screen only learns of it afterwards,
        // hence later and the wait.
        call("complete", cb -> DraneTec.completeActionInSync(order.getId(), cb)).value();
        later(5);

        waitUntil("delivery summary", () -> screen().containsAll(Arrays.asList("Order Delivered", "Delivered By", "Sam Driver")));
    }

    @Test
    public void orderOpenedAfterAnotherIsShownAlone() throws Exception {
        trackOrder();
        // The first activity is fully torn down before the second opens, and the new intent
        // carries no use_case extra.
        controller.pause().stop().destroy();
        Action next = action(driver, place("Airport", 25.2532, 55.3657), null, null);

        open(new Intent().putExtra("action_ids", next.getId()));

        waitUntil("next order", () -> markers(MarkerModel.Type.EXPECTED).stream()
                .anyMatch(m -> m.getPosition().equals(new LatLng(25.2532, 55.3657))));
        // Only the new order's expected place is shown; nothing is left over from the first order.
        assertEquals(1, markers(MarkerModel.Type.EXPECTED).size());
    }

    @Test
    public void driverMarkerGlidesToANewFixAndKeepsFacingIt() throws Exception {
        trackOrder();
        Marker driverMarker = markers(MarkerModel.Type.HERO).get(0);

        // A third fix one minute after the last, further north-east.
        upload(Arrays.asList(fix(driver.getId(), now + 121000, 25.2000, 55.2600)));
        later(5);
        // Waits until the consumer client's copy of the action carries the new fix before checking
        // the marker.
        waitUntil("new fix fetched", () -> DraneTec.getConsumerClient().getAction(order.getId()).getLocation()
                .getLatLng().equals(new LatLng(25.20, 55.26)));
        // Keeping this instance lets the next fetch be detected by reference inequality below.
        Action fetched = DraneTec.getConsumerClient().getAction(order.getId());
        later(6);
        assertEquals(new LatLng(25.20, 55.26), driverMarker.getPosition());
        // The marker faces along its move from the previous fix, about 42 degrees, within 1.
        assertEquals(42, driverMarker.getRotation(), 1);

        waitUntil("next poll", () -> DraneTec.getConsumerClient().getAction(order.getId()) != fetched);
        later(1);
        // A fetch with no new fix must leave the rotation where it was.
        assertEquals(42, driverMarker.getRotation(), 1);
    }

    @Test
    public void touchingTheMapOffersResetBoundsWhichFitsTheOrderAgain() throws Exception {
        trackOrder();
        View boundButton = activity.findViewById(R.id.bound_button);
        later(1);
        assertEquals(View.GONE, boundButton.getVisibility());

        // A touch marks the next camera move as the user's own, and that move reveals the reset
        // button.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        assertEquals(View.VISIBLE, boundButton.getVisibility());
        boundButton.performClick();

        // Clicking fits the order again, centering the camera within 0.02 degrees of the driver's
        // fix.
        assertEquals(25.19, map.cameraPosition.target.latitude, 0.02);
        assertEquals(55.25, map.cameraPosition.target.longitude, 0.02);
    }

    @Test
    public void errorSheetShowsTheTextsAndClosesOnItsButton() {
        open(new Intent());
        DraneTecMapFragment fragment = (DraneTecMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map_example_fragment);

        // The sheet shows exactly the title and button text passed in, and its action_button
        // closes it.
        fragment.showErrorBottomSheet("Tracking failed", "Retry");
        waitUntil("error sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Tracking failed", "Retry"), texts(sheet));
        sheet.findViewById(R.id.action_button).performClick();

        waitUntil("sheet closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Items a caller gives the card with the use case it sets show once the use case is up. */
    @Test
    public void bottomCardShowsItemsGivenWithTheUseCase() {
        open(new Intent().putExtra("use_case", 0));
        // setUseCaseType returns the tracking view that the items are added to.
        DraneTecMapFragment fragment = (DraneTecMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_example_fragment);
        ((BaseTrackingView<?>) fragment.setUseCaseType(1)).addBottomModelItems(Arrays.asList(new BottomCardItemModel("Leave at the door", "Call", null, null)));

        waitUntil("card item", () -> screen().contains("Leave at the door"));
    }

    /** The card's rows follow the profiles given, more after fewer: a header and a row for each other. */
    @Test
    public void cardRowsFollowTheProfilesGiven() {
        // The card is built outside any activity; only the adapter is set before refreshing.
        BottomCardView card = new BottomCardView(app());
        card.setDraneTecMapAdapter(new DraneTecMapAdapter(app()));
        // Refreshes with 3, then 1, then 4 profiles, so rows must be added again after being cut
        // back; all four names of the last set must show.
        for (int count : new int[]{3, 1, 4}) {
            List<UserProfileModel> profiles = new ArrayList<>();
            for (int i = 0; i < count; i++)
                profiles.add(new UserProfileModel("Driver " + i, null, "", "action-" + i));
            card.refreshProfileData(profiles);
        }

        assertTrue(texts(card).containsAll(Arrays.asList("Driver 0", "Driver 1", "Driver 2", "Driver 3")));
    }
}
