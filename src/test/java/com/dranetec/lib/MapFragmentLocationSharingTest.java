/*
 * Creates two users with actions on the same place in the "meetup-1" collection and uploads one
 * fix for each. It then opens the example with use case 2 for that collection. One HERO marker
 * must appear for each user, at that user's fix, and the card must name both users together.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.models.User;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Location sharing (use case 2) through the example: the two actions of a collection, each
 * user's marker where the user was last seen, and the card naming both.
 */
public class MapFragmentLocationSharingTest extends MapViewTest {

    @Test
    public void sharedCollectionShowsBothUsers() throws Exception {
        User friend = user("Rita", "friend-1");
        action(friend, place("Cafe", 25.10, 55.20), null, "meetup-1");
        User me = user("Sam Driver", "driver-7");
        action(me, place("Cafe", 25.10, 55.20), null, "meetup-1");
        long now = System.currentTimeMillis();
        // Each user gets a single fix, stamped a second after now.
        upload(Arrays.asList(fix(friend.getId(), now + 1000, 25.05, 55.15), fix(me.getId(), now + 1000, 25.12, 55.22)));

        open(new Intent().putExtra("use_case", 2).putExtra("collection_id", "meetup-1"));

        waitUntil("both users on the map", () -> markers(MarkerModel.Type.HERO).size() == 2);
        // Positions are compared as a set because marker order is not fixed.
        HashSet<LatLng> positions = new HashSet<>();
        for (Marker marker : markers(MarkerModel.Type.HERO))
            positions.add(marker.getPosition());
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(25.05, 55.15), new LatLng(25.12, 55.22))), positions);
        // screen() is also passed as the failure message, so a miss shows what the screen held.
        assertTrue(screen().toString(), screen().contains("You and Rita"));
    }
}
