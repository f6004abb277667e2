/*
 * Stores SDK events and activity segments in one SQLite database opened through SQLiteOpenHelper,
 * and getInstance hands out one shared instance. Each public data method first calls
 * initializeDatabase, which opens the writable connection and creates the two table helpers only
 * when they are null. The method then passes that connection to the matching table helper. Event
 * deletions cascade: once the events table is empty, ended activity segments are removed too.
 * onDestroy closes the connection, and the next data call reopens it through the same lazy path.
 */
package com.dranetec.lib.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.ActivitySegment;

import java.util.List;

public class SDKDatabaseHelper extends SQLiteOpenHelper implements ActivitySegmentsDataSource, EventsDataSource {

    private static final String TAG = SDKDatabaseHelper.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "com.dranetec.lib.db";

    /**
     * Shared instance returned by getInstance; it is created on the first call and reused by every
     * later one.
     */
    private static SDKDatabaseHelper SDKDatabaseHelper = null;

    /**
     * Open writable connection shared by every data method; it is null until initializeDatabase
     * runs and null again after onDestroy.
     */
    private SQLiteDatabase database;

    private ActivitySegmentsTable activitySegmentsTable;

    private EventsTable eventsTable;

    /**
     * Opening the database inside the constructor means SQLiteOpenHelper runs onCreate or
     * onUpgrade during construction, on the thread of the first getInstance call.
     */
    SDKDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        initializeDatabase();
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument. The second null check inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static SDKDatabaseHelper getInstance(Context context) {

        if (SDKDatabaseHelper == null) {

            synchronized (SDKDatabaseHelper.class) {

                if (SDKDatabaseHelper == null) {

                    SDKDatabaseHelper = new SDKDatabaseHelper(context);

                }

            }

        }

        return SDKDatabaseHelper;

    }

    /**
     * Each check is independent, so a connection closed by onDestroy is reopened without replacing
     * the table helpers, and helpers injected through the setters are kept.
     */
    private void initializeDatabase() {
        if (database == null)
            database = this.getWritableDatabase();

        if (activitySegmentsTable == null)
            activitySegmentsTable = new ActivitySegmentsTable();

        if (eventsTable == null)
            eventsTable = new EventsTable();

    }


    @Override
    public void addEvent(DraneTecEvent draneTecEvent) {
        initializeDatabase();

        eventsTable.addEvent(database, draneTecEvent);
    }

    @Override
    public void addOrUpdateActivitySegment(ActivitySegment activitySegment) {
        try {
            initializeDatabase();

            activitySegmentsTable.addOrUpdateActivitySegment(database, activitySegment);
        } catch (Exception ex) {
            // Failures are logged and swallowed, so the caller cannot tell whether the segment was
            // written.
            HyperLog.exception(TAG, "addOrUpdateActivitySegment: " + ex.getMessage());
        }
    }


    @Override
    public void deleteAllActivitySegments() {
        try {
            initializeDatabase();

            activitySegmentsTable.deleteAllActivitySegments(database);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "deleteAllActivitySegments: " + ex.getMessage());
        }
    }

    @Override
    public void deleteAllEndedActivitySegments() {
        try {
            initializeDatabase();

            activitySegmentsTable.deleteAllEndedActivitySegments(database);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "deleteAllEndedActivitySegments: " + ex.getMessage());
        }
    }

    @Override
    public void deleteAllEvents() {
        initializeDatabase();

        eventsTable.deleteAllEvents(database);

        // Also delete all ended activity segments once no events are left.
        if (getEventsTotalCount() == 0) {
            // deleteAllEndedActivitySegments logs its own failures, so a problem there does not
            // make the event deletion fail.
            deleteAllEndedActivitySegments();
        }
    }

    @Override
    public void deleteEvents(List<DraneTecEvent> draneTecEvents) {
        initializeDatabase();

        eventsTable.deleteEvents(database, draneTecEvents);

        // Also delete all ended activity segments once no events are left.
        if (getEventsTotalCount() == 0) {
            deleteAllEndedActivitySegments();
        }

    }

    @Override
    public long getActivitySegmentsCountBeforeTimestamp(@NonNull String timestamp) {
        initializeDatabase();

        return activitySegmentsTable.getCountBeforeTimestamp(database, timestamp);
    }


    @Override
    public long getActivitySegmentsTotalCount() {
        initializeDatabase();

        return activitySegmentsTable.getTotalCount(database);
    }

    @Override
    public String getEventLastRecordedAt() {

        try {
            initializeDatabase();

            return eventsTable.getLastRecordedAt(database);

        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
            // printed rather than logged and the method falls through to return null.
            e.printStackTrace();
        } catch (Exception ex) {
            HyperLog.exception(TAG, "getEventLastRecordedAt: " + ex.getMessage());
        }

        return null;
    }

    @Override
    public List<DraneTecEvent> getEvents() {

        try {
            initializeDatabase();

            // The count check lets an empty table return null without querying, so callers must
            // handle null both for an empty table and for a caught error.
            if (getEventsTotalCount() > 0) {

                return eventsTable.getEvents(database);

            }

        } catch (OutOfMemoryError e) {

            e.printStackTrace();

        } catch (Exception ex) {
            HyperLog.e(TAG, "getEvents: " + ex.getMessage());
        }
        return null;
    }

    @Override
    public List<DraneTecEvent> getEventsBeforeTimestamp(@NonNull String timestamp) {

        try {
            initializeDatabase();

            if (getEventsTotalCount() > 0) {

                return eventsTable.getEventsBeforeTimestamp(database, timestamp);

            }

        } catch (OutOfMemoryError e) {

            e.printStackTrace();

        } catch (Exception ex) {
            HyperLog.exception(TAG, "getEventsBeforeTimestamp: " + ex.getMessage());
        }
        return null;
    }

    @Override
    public long getEventsCountBeforeTimestamp(@NonNull String timestamp) {
        initializeDatabase();

        return eventsTable.getCountBeforeTimestamp(database, timestamp);
    }


    @Override
    public long getEventsTotalCount() {
        initializeDatabase();

        return eventsTable.getTotalCount(database);
    }

    /**
     * Clears both tables through their static onClearTable helpers, then runs onCreate on the same
     * connection, the same schema step SQLiteOpenHelper runs for a new database file. Any failure
     * is logged and swallowed.
     */
    void onClearAndRecreateDatabase() {
        try {
            initializeDatabase();

            ActivitySegmentsTable.onClearTable(database);

            EventsTable.onClearTable(database);

            HyperLog.i(TAG, "SDKDatabaseHelper onClearAndRecreateDatabase called.");

            onCreate(database);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "onClearAndRecreateDatabase: " + ex.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        ActivitySegmentsTable.onCreate(db);

        EventsTable.onCreate(db);

        HyperLog.i(TAG, "SDKDatabaseHelper onCreate called.");
    }

    void onDestroy() {
        try {
            if (database != null) {

                database.close();

                // Nulling the field after close is what makes initializeDatabase open a fresh
                // connection on the next data call.
                database = null;

            }
        } catch (Exception ex) {
            HyperLog.exception(TAG, "onDestroy: " + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        ActivitySegmentsTable.onUpgrade(db, oldVersion, newVersion);

        EventsTable.onUpgrade(db, oldVersion, newVersion);

        HyperLog.i(TAG, "SDKDatabaseHelper onUpgrade called.");

    }

    /**
     * Replaces the helper used by all later calls; initializeDatabase will not overwrite it
     * because it only creates helpers that are null.
     */
    void setActivitySegmentsTable(ActivitySegmentsTable activitySegmentsTable) {
        this.activitySegmentsTable = activitySegmentsTable;
    }

    void setEventsTable(EventsTable eventsTable) {
        this.eventsTable = eventsTable;
    }

}
