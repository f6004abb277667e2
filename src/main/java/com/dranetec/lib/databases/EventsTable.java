/*
 * Queues DraneTecEvent objects in an SQLite table as Gson JSON, with recorded time, user, session,
 * activity lookup id and event type in their own columns. Reads join this table to
 * ActivitySegmentsTable on the lookup id, so each returned event carries the segment JSON
 * currently stored for that id rather than the copy serialized with the event. Reads also purge
 * rows they reject, deleting them through deleteEvents while the cursor is still open, and return
 * at most REQUEST_QUERY_LIMIT events in recorded order. deleteEvents matches rows by the _id that
 * the read methods copy onto each event.
 */
package com.dranetec.lib.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.UnknownActivityReason;

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class EventsTable extends BaseSDKTable {

    private static final String TABLE_NAME = "events";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_RECORDED_AT = "recorded_at";
    private static final String COLUMN_EVENTS = "events";
    private static final String COLUMN_USER_ID = "user_id";
    private static final String COLUMN_SESSION_ID = "session_id";
    private static final String COLUMN_ACTIVITY_LOOKUP_ID = "activity_lookup_id";
    private static final String COLUMN_EVENT_TYPE = "event_type";

    private static final String TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
            "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_RECORDED_AT + " TEXT," +
            COLUMN_USER_ID + " TEXT, " +
            COLUMN_SESSION_ID + " TEXT, " +
            COLUMN_ACTIVITY_LOOKUP_ID + " TEXT, " +
            COLUMN_EVENT_TYPE + " TEXT, " +
            COLUMN_EVENTS + " TEXT NOT NULL);";

    /**
     * A LEFT OUTER JOIN keeps events that have no matching segment row, and their activity_segment
     * column comes back null. An event whose lookup id matches several segment rows, such as an
     * ended one and a newer open one, appears once per match.
     */
    private static final String TABLE_JOIN_QUERY = TABLE_NAME + " LEFT OUTER JOIN " + ActivitySegmentsTable.TABLE_NAME
            + " ON " + TABLE_NAME + "." + COLUMN_ACTIVITY_LOOKUP_ID + " = " + ActivitySegmentsTable.TABLE_NAME + "." + ActivitySegmentsTable.COLUMN_LOOKUP_ID;

    private static final String TAG = "EventsTable";

    /**
     * Captures DraneTecEvent for Gson.fromJson; activitySegmentType below does the same for the
     * joined segment JSON.
     */
    protected final Type type = new TypeToken<DraneTecEvent>() {
    }.getType();
    private final Type activitySegmentType = new TypeToken<ActivitySegment>() {
    }.getType();

    static void onClearTable(SQLiteDatabase database) {
        onClearTable(TABLE_NAME, database);
    }

    static void onCreate(SQLiteDatabase database) {
        onCreate(TABLE_NAME, database, TABLE_CREATE_QUERY);
    }

    static void onUpgrade(SQLiteDatabase database, int previousVersion, int updatedVersion) {
        onUpgrade(TABLE_NAME, database, TABLE_CREATE_QUERY, previousVersion, updatedVersion);
    }

    /**
     * Null events, a null database and events without a session id are dropped silently. Clearing
     * NO_REASON changes the caller's own event object, not only the stored copy.
     */
    void addEvent(SQLiteDatabase sqLiteDatabase, DraneTecEvent event) {
        if (sqLiteDatabase == null || event == null || HTTextUtils.isEmpty(event.getSessionId()))
            return;

        ContentValues eventContentValues = new ContentValues();

        if (event.getActivitySegment() != null && UnknownActivityReason.NO_REASON.equals(event.getActivitySegment().getUnknownReason())) {
            event.getActivitySegment().setUnknownReason(null);
        }
        // The JSON is built after the NO_REASON clearing above, so the stored JSON does not keep
        // NO_REASON.
        String eventJsonString = gson.toJson(event);

        // recorded_at defaults to the current time when absent, while user, session and lookup id
        // fall back to empty strings rather than NULL.
        eventContentValues.put(COLUMN_RECORDED_AT, event.getRecordedAt() != null ? event.getRecordedAt() : DateTimeUtility.getCurrentTime());
        eventContentValues.put(COLUMN_USER_ID, event.getUserId() != null ? event.getUserId() : "");
        eventContentValues.put(COLUMN_SESSION_ID, event.getSessionId() != null ? event.getSessionId() : "");
        eventContentValues.put(COLUMN_ACTIVITY_LOOKUP_ID, event.getActivitySegment() != null ? event.getActivitySegment().getLookupId() : "");
        eventContentValues.put(COLUMN_EVENT_TYPE, event.getEventType());
        eventContentValues.put(COLUMN_EVENTS, eventJsonString);

        try {
            sqLiteDatabase.insert(TABLE_NAME, null, eventContentValues);
        } catch (Exception e) {
            HyperLog.exception(TAG, "events.addEvent: " + e.getMessage());
        }
    }

    void deleteAllEvents(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null)
            return;

        try {
            sqLiteDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            HyperLog.exception(TAG, "events.deleteAllEvents: " + e.getMessage());
        }
    }

    /**
     * The list must be non-null; null entries and ids of 0 or less are skipped, and if no id
     * qualifies nothing is deleted.
     */
    void deleteEvents(SQLiteDatabase sqLiteDatabase, List<DraneTecEvent> draneTecEvents) {
        if (sqLiteDatabase == null)
            return;

        StringBuilder stringBuilder = new StringBuilder();

        for (DraneTecEvent event : draneTecEvents) {
            if (event == null || event.getId() <= 0)
                continue;

            stringBuilder.append(event.getId());
            stringBuilder.append(",");
        }

        if (stringBuilder.length() == 0)
            return;

        String eventIdsString = stringBuilder.toString();
        // Cuts the trailing comma: ids 3 and 7 build "3,7," and become "3,7", giving the clause
        // _id IN (3,7).
        eventIdsString = eventIdsString.substring(0, eventIdsString.length() - 1);

        try {
            sqLiteDatabase.delete(TABLE_NAME, COLUMN_ID + " IN (" + eventIdsString + ")", null);
        } catch (Exception e) {
            HyperLog.exception(TAG, "events.deleteEvents: " + e.getMessage());
        }
    }

    /**
     * As in ActivitySegmentsTable, an empty timestamp makes getCount return the total row count.
     */
    long getCountBeforeTimestamp(SQLiteDatabase sqLiteDatabase, String maxServerTimestamp) {
        return getCount(TABLE_NAME, sqLiteDatabase, COLUMN_RECORDED_AT + "<=?", new String[]{maxServerTimestamp});
    }

    /**
     * Sorting recorded_at descending with limit 1 yields the largest stored string, or null when
     * the table is empty.
     */
    String getLastRecordedAt(SQLiteDatabase sqLiteDatabase) {
        return getLatestRecordedAt(TABLE_NAME, sqLiteDatabase, COLUMN_RECORDED_AT, null, null, COLUMN_RECORDED_AT + " DESC");
    }

    /**
     * Returns up to REQUEST_QUERY_LIMIT events, oldest first by recorded_at. It returns null when
     * the table is empty, and after an exception it returns the events gathered before the
     * failure.
     */
    List<DraneTecEvent> getEvents(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null)
            return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(TABLE_JOIN_QUERY);

        Cursor cursor = queryBuilder.query(sqLiteDatabase,
                new String[]{TABLE_NAME + "." + COLUMN_ID,
                        COLUMN_EVENTS,
                        ActivitySegmentsTable.COLUMN_ACTIVITY_SEGMENT}, null,
                null,
                null,
                null,
                TABLE_NAME + "." + COLUMN_RECORDED_AT,
                String.valueOf(REQUEST_QUERY_LIMIT));

        if (cursor == null || cursor.isClosed())
            return null;

        List<DraneTecEvent> events = null;

        try {

            if (!cursor.moveToFirst())
                return null;

            events = new ArrayList<>();

            do {

                DraneTecEvent event = gson.fromJson(cursor.getString(1), type);
                Integer id = Integer.valueOf(cursor.getString(0));
                event.setId(id != null ? id : -1);

                String activitySegmentString = cursor.getString(2);

                // A non-empty joined segment replaces the one embedded in the event JSON, so the
                // event reflects the segment row's latest update.
                if (!HTTextUtils.isEmpty(activitySegmentString)) {
                    event.setActivitySegment(gson.<ActivitySegment>fromJson(activitySegmentString, activitySegmentType));
                }

                if (event.getActivitySegment() == null) {
                    // explicitly set location to null for events which don't have activity segments
                    event.setLocation(null);
                }

                // NO_REASON is checked on the joined segment because addEvent clears it only on
                // the embedded copy, while addOrUpdateActivitySegment stores segments unchanged.
                boolean hasNoReason = event.getActivitySegment() != null
                        && UnknownActivityReason.NO_REASON.equals(event.getActivitySegment().getUnknownReason());

                if (!HTTextUtils.isEmpty(event.getSessionId()) && !hasNoReason) {
                    events.add(event);
                } else {
                    // Rows without a session id or with a NO_REASON segment are deleted at once by
                    // their _id and reported to Sentry, so they are never returned and are not
                    // read again.
                    final DraneTecEvent finalEvent = event;
                    deleteEvents(sqLiteDatabase, new ArrayList<DraneTecEvent>() {
                        {
                            add(finalEvent);
                        }
                    });

                    String message = null;
                    if (hasNoReason) {
                        message = "Unknown Reason has no reason: " + event;
                    } else {
                        message = "Session Id is null for event: " + event;
                    }
                    Sentry.capture(message);
                }
            } while (cursor.moveToNext() && !cursor.isClosed());

            return events;
        } catch (Exception e) {
            HyperLog.exception(TAG, "events.getEvents: " + e.getMessage());
        } finally {
            cursor.close();
        }

        // events stays null until the first row is read; after an exception partway through, the
        // partly filled list is returned here.
        return events;
    }

    /**
     * Works like getEvents but only takes rows whose events.recorded_at string is at or before the
     * argument. Here only a missing session id causes deletion, so NO_REASON segments are
     * returned, and the purge is logged through HyperLog rather than Sentry.
     */
    List<DraneTecEvent> getEventsBeforeTimestamp(SQLiteDatabase sqLiteDatabase, String maxServerTimestamp) {
        if (sqLiteDatabase == null)
            return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(TABLE_JOIN_QUERY);

        // Columns are qualified with the events table name because both tables have _id and
        // recorded_at.
        Cursor cursor = queryBuilder.query(sqLiteDatabase,
                new String[]{TABLE_NAME + "." + COLUMN_ID,
                        TABLE_NAME + "." + COLUMN_EVENTS, ActivitySegmentsTable.COLUMN_ACTIVITY_SEGMENT},
                TABLE_NAME + "." + COLUMN_RECORDED_AT + "<=?",
                new String[]{maxServerTimestamp},
                null,
                null,
                TABLE_NAME + "." + COLUMN_RECORDED_AT,
                String.valueOf(REQUEST_QUERY_LIMIT));

        if (cursor == null || cursor.isClosed())
            return null;

        List<DraneTecEvent> events = null;

        try {

            if (!cursor.moveToFirst())
                return null;

            events = new ArrayList<>();

            do {
                DraneTecEvent event = gson.fromJson(cursor.getString(1), type);
                Integer id = Integer.valueOf(cursor.getString(0));
                event.setId(id != null ? id : -1);

                String activitySegmentString = cursor.getString(2);

                if (!HTTextUtils.isEmpty(activitySegmentString)) {
                    event.setActivitySegment(gson.<ActivitySegment>fromJson(activitySegmentString, activitySegmentType));
                }

                if (event.getActivitySegment() == null) {
                    // explicitly set location to null for events which don't have activity segments
                    event.setLocation(null);
                }

                if (!HTTextUtils.isEmpty(event.getSessionId())) {
                    events.add(event);
                } else {
                    final DraneTecEvent finalEvent = event;
                    deleteEvents(sqLiteDatabase, new ArrayList<DraneTecEvent>() {
                        {
                            add(finalEvent);
                        }
                    });

                    HyperLog.e(TAG, "Session Id is null for event: " + event);
                }
            } while (cursor.moveToNext() && !cursor.isClosed());

            return events;
        } catch (Exception e) {
            HyperLog.exception(TAG, "events.getEventsBeforeTimestamp: " + e.getMessage());
        } finally {
            cursor.close();
        }

        return events;
    }

    long getTotalCount(SQLiteDatabase sqLiteDatabase) {
        return getTotalCount(TABLE_NAME, sqLiteDatabase);
    }

    /**
     * Caps each read at 5000 rows; rows past the cap stay in the table for a later read.
     */
    private static final int REQUEST_QUERY_LIMIT = 5000;
}
