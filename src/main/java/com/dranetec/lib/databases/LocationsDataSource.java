package com.dranetec.lib.databases;

import android.support.annotation.NonNull;

import com.dranetec.lib.models.DraneTecLocation;

import java.util.List;

/**
 * Storage contract for DraneTecLocation records; the count method's timestamp argument is
 * annotated non-null.
 */
public interface LocationsDataSource {

    void addLocation(DraneTecLocation location);

    List<DraneTecLocation> getLocations(String activityLookupId);

    void deleteLocations(List<DraneTecLocation> locations);

    String getLastLocationRecordedAt();

    void deleteAllLocations();

    long getLocationsCountBeforeTimestamp(@NonNull String maxServerTimestamp);

    long getLocationsTotalCount();
}
