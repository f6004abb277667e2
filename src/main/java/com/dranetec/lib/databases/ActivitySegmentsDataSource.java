/*
 * Storage contract for activity segments: insert or update one, delete all of them or only the
 * ended ones, and count them in total or up to a non-null timestamp.
 */
package com.dranetec.lib.databases;

import android.support.annotation.NonNull;

import com.dranetec.lib.models.ActivitySegment;

public interface ActivitySegmentsDataSource {

    void addOrUpdateActivitySegment(ActivitySegment activitySegment);

    void deleteAllActivitySegments();

    void deleteAllEndedActivitySegments();

    long getActivitySegmentsCountBeforeTimestamp(@NonNull String maxServerTimestamp);

    long getActivitySegmentsTotalCount();
}
