package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.models.Place;

import java.util.Date;

/**
 * A place the user picked recently, with when it was picked.
 */
public class RecentPlaceWithExpiryTime {

    private Place place;

    private Date creationDate;

    public RecentPlaceWithExpiryTime(Place place, Date creationDate) {
        this.place = place;
        this.creationDate = creationDate;
    }

    public Place getPlace() {
        return place;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
