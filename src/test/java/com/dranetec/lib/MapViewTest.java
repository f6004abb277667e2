package com.dranetec.lib;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.example.MapExampleActivity;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests of the library's map view share: the library calls that make a driver and its
 * events, the example activity as a caller app opens it, and what its map and screen show.
 */
public abstract class MapViewTest extends TrackingTestBase {

    /** The example opened (and its controller), the map its fragment shows and the map's view. */
    protected ActivityController<MapExampleActivity> controller;
    protected MapExampleActivity activity;
    protected GoogleMap map;
    protected View mapView;

    /** A user made the device's user, as the app does at login. */
    protected static User user(String name, String uniqueId) {
        return call("user", cb -> DraneTec.getOrCreateUser(new UserParams().setName(name).setUniqueId(uniqueId), cb)).value();
    }

    /** An action of the user to the place, of the collection (may be null). */
    protected static Action action(User user, Place place, String uniqueId, String collectionId) {
        return call("action", cb -> DraneTec.createAction(new ActionParamsBuilder().setExpectedPlace(place).setType("delivery")
                .setUniqueId(uniqueId).setCollectionId(collectionId).setUserId(user.getId()).build(), cb)).value();
    }

    protected static Place place(String name, double lat, double lng) {
        return new Place().setLocation(new GeoJSONLocation(lat, lng)).setName(name);
    }

    protected static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A location.changed event of the user, as the driver's device uploads it. */
    protected static String fix(String userId, long millis, double lat, double lng) {
        return "{\"type\": \"location.changed\", \"user_id\": \"" + userId + "\", \"recorded_at\": \"" + time(millis)
                + "\", \"location\": {\"geojson\": {\"type\": \"Point\", \"coordinates\": [" + lng + ", " + lat + "]}}}";
    }

    /** An activity.started or activity.ended event of the user, with the steps counted. */
    protected static String activity(String userId, String event, long millis, String type, String lookupId, int steps) {
        return "{\"type\": \"activity." + event + "\", \"user_id\": \"" + userId + "\", \"recorded_at\": \"" + time(millis)
                + "\", \"activity\": {\"type\": \"" + type + "\", \"lookup_id\": \"" + lookupId + "\", \"step_count\": " + steps + "}}";
    }

    /** Posts the events to the tracking server as the driver's device does. */
    protected static void upload(List<String> events) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TRACKING.url() + "/api/v1/sdk_data/bulk/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Token driver-device");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("[" + String.join(",", events) + "]").getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 201)
            throw new AssertionError("upload: " + connection.getResponseCode());
    }

    /** Opens the example with the extras, as a caller app starts its screen, and waits for its map. */
    protected void open(Intent extras) {
        Intent intent = new Intent(app(), MapExampleActivity.class).putExtras(extras);
        controller = Robolectric.buildActivity(MapExampleActivity.class, intent).setup();
        activity = controller.get();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map_example_fragment).getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        mapView = mapFragment.getView();
        waitUntil("map", () -> map != null);
    }

    protected List<Marker> markers(MarkerModel.Type type) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.markers) {
            if (marker.getTag() instanceof KeyPair && ((KeyPair) marker.getTag()).getType() == type)
                found.add(marker);
        }
        return found;
    }

    /** The texts shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    protected List<String> screen() {
        return texts(activity.getWindow().getDecorView());
    }
}
