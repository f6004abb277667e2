/*
 * Storage contract for queued DraneTecEvent objects: add them, read all of them or those recorded
 * up to a timestamp, delete them, and count them; timestamp arguments are annotated non-null.
 */
package com.dranetec.lib.databases;

import android.support.annotation.NonNull;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;

import java.util.List;

public interface EventsDataSource {

    void addEvent(DraneTecEvent event);

    List<DraneTecEvent> getEvents();

    List<DraneTecEvent> getEventsBeforeTimestamp(@NonNull String maxServerTimestamp);

    void deleteEvents(List<DraneTecEvent> events);

    String getEventLastRecordedAt();

    void deleteAllEvents();

    long getEventsCountBeforeTimestamp(@NonNull String maxServerTimestamp);

    long getEventsTotalCount();
}
