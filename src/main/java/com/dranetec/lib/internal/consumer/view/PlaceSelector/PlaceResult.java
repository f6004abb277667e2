package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import com.dranetec.lib.models.Place;

/**
 * A suggestion of the place selector: a recent place or a search result.
 */
public class PlaceResult {

    private final Place place;

    public PlaceResult(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
