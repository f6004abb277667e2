package com.dranetec.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dranetec.lib.models.User;

import org.junit.Test;

/**
 * The place selector (use case 5) through the example: a search over the places the server has
 * seen, a search that finds none, the pick reaching the caller, and the pick offered again as a
 * recent place.
 */
public class PlaceSelectorTest extends MapViewTest {

    @Test
    public void searchedPlaceIsPickedThenOfferedAsRecent() {
        User driver = user("Sam Driver", "driver-7");
        action(driver, place("Dubai Mall", 25.2048, 55.2708), null, null);
        action(driver, place("Marina Walk", 25.08, 55.14), null, null);

        open(new Intent().putExtra("use_case", 5));
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("mall");
        later(1);

        RecyclerView suggestions = activity.findViewById(R.id.suggestion_recycler_view);
        waitUntil("search result", () -> screen().contains("Dubai Mall"));
        assertEquals(3, suggestions.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("nowhere");
        later(1);
        waitUntil("no result", () -> suggestions.getAdapter().getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("mall");
        later(1);
        waitUntil("search result again", () -> suggestions.getAdapter().getItemCount() == 3);
        suggestions.getChildAt(2).performClick();

        assertEquals("Dubai Mall", activity.getTitle().toString());
        open(new Intent().putExtra("use_case", 5));
        waitUntil("recent place", () -> screen().contains("Dubai Mall"));
    }
}
