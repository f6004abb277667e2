/*
 * Stores activity segments in an SQLite table as Gson JSON, with timestamps, user id and lookup id
 * copied into their own columns for querying. A row whose ended_at is null is the open segment for
 * its lookup id. addOrUpdateActivitySegment finds that row through getCurrentActivitySegment and
 * rewrites it, or inserts a new row when none is open. Creating, clearing and upgrading the schema
 * are handed to the static helpers of BaseSDKTable, and counting goes through its getCount and
 * getTotalCount. EventsTable joins on this table's lookup_id and activity_segment columns, which
 * is why those two names are package-visible.
 */
package com.dranetec.lib.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.ActivitySegment;

import java.lang.reflect.Type;

class ActivitySegmentsTable extends BaseSDKTable {

    static final String TABLE_NAME = "ActivitySegments";

    static final String COLUMN_LOOKUP_ID = "lookup_id";
    static final String COLUMN_ACTIVITY_SEGMENT = "activity_segment";

    private static final String COLUMN_ID = "_id";

    private static final String COLUMN_RECORDED_AT = "recorded_at";
    private static final String COLUMN_STARTED_AT = "started_at";
    private static final String COLUMN_ENDED_AT = "ended_at";
    private static final String COLUMN_USER_ID = "user_id";

    /**
     * Every column except _id is TEXT, so recorded_at<=? filters and ORDER BY recorded_at compare
     * strings character by character. activity_segment is NOT NULL, so an insert without JSON
     * fails.
     */
    private static final String TABLE_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
            "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_STARTED_AT + " TEXT," +
            COLUMN_RECORDED_AT + " TEXT," +
            COLUMN_ENDED_AT + " TEXT," +
            COLUMN_USER_ID + " TEXT, " +
            COLUMN_LOOKUP_ID + " TEXT, " +
            COLUMN_ACTIVITY_SEGMENT + " TEXT NOT NULL);";

    private static final String TAG = "ActivitySegmentsTable";

    /**
     * Captures the generic type ActivitySegment for the Gson.fromJson call in
     * getCurrentActivitySegment.
     */
    protected final Type type = new TypeToken<ActivitySegment>() {
    }.getType();

    static void onClearTable(SQLiteDatabase database) {
        onClearTable(TABLE_NAME, database);
    }

    static void onCreate(SQLiteDatabase database) {
        onCreate(TABLE_NAME, database, TABLE_CREATE_QUERY);
    }

    /**
     * Drops and recreates the table through BaseSDKTable.onUpgrade, so every stored segment is
     * discarded; the two version numbers are passed on but do not change what happens.
     */
    static void onUpgrade(SQLiteDatabase database, int previousVersion, int updatedVersion) {
        onUpgrade(TABLE_NAME, database, TABLE_CREATE_QUERY, previousVersion, updatedVersion);
    }

    /**
     * A null database or segment makes this a silent no-op. The JSON is built from the segment as
     * given, while started_at and recorded_at fall back to the current time when null, so those
     * columns can be filled while the same fields inside the JSON stay null.
     */
    void addOrUpdateActivitySegment(SQLiteDatabase sqLiteDatabase, ActivitySegment activitySegment) {
        if (sqLiteDatabase == null || activitySegment == null)
            return;

        try {
            ContentValues activitySegmentContentValues = new ContentValues();
            String activitySegmentJsonString = gson.toJson(activitySegment);

            activitySegmentContentValues.put(COLUMN_STARTED_AT,
                    activitySegment.getStartedAt() != null ? activitySegment.getStartedAt() : DateTimeUtility.getCurrentTime());
            activitySegmentContentValues.put(COLUMN_RECORDED_AT,
                    activitySegment.getRecordedAt() != null ? activitySegment.getRecordedAt() : DateTimeUtility.getCurrentTime());
            // ended_at is copied as-is; a null value marks the row as the open segment that later
            // calls with the same lookup id will update.
            activitySegmentContentValues.put(COLUMN_ENDED_AT,
                    activitySegment.getEndedAt());
            activitySegmentContentValues.put(COLUMN_USER_ID, activitySegment.getUserId());
            activitySegmentContentValues.put(COLUMN_LOOKUP_ID, activitySegment.getLookupId());
            activitySegmentContentValues.put(COLUMN_ACTIVITY_SEGMENT, activitySegmentJsonString);

            addOrUpdateActivitySegment(sqLiteDatabase, activitySegment, activitySegmentContentValues);
        } catch (Exception e) {
            HyperLog.exception(TAG, "ActivitySegments.addOrUpdateActivitySegment: " + e.getMessage());
        }
    }

    // Updates the open segment with the same lookup id, or inserts a new row if there is none
    private void addOrUpdateActivitySegment(SQLiteDatabase sqLiteDatabase, ActivitySegment
            activitySegment, ContentValues activitySegmentContentValues) {
        // When there is no open row, or the lookup id is empty so the lookup returns null, the
        // update is skipped and a new row is inserted. Otherwise the update rewrites every open
        // row with this lookup id, and an insert still follows if it touches no row.
        ActivitySegment currentActivitySegment = getCurrentActivitySegment(sqLiteDatabase, activitySegment.getLookupId());
        if (currentActivitySegment == null || sqLiteDatabase.update(TABLE_NAME, activitySegmentContentValues, COLUMN_LOOKUP_ID +
                " = ? AND " + COLUMN_ENDED_AT + " IS NULL",
                new String[]{String.valueOf(activitySegment.getLookupId())}) <= 0) {
            sqLiteDatabase.insert(TABLE_NAME, null, activitySegmentContentValues);
        }
    }

    /**
     * Removes every row but keeps the table, unlike onClearTable, which drops it.
     */
    void deleteAllActivitySegments(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null)
            return;

        try {
            sqLiteDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            HyperLog.exception(TAG, "ActivitySegments.deleteAllActivitySegments: " + e.getMessage());
        }
    }

    /**
     * Keeps only the open segments (ended_at null), which addOrUpdateActivitySegment can still
     * update.
     */
    void deleteAllEndedActivitySegments(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null)
            return;

        try {
            sqLiteDatabase.delete(TABLE_NAME, COLUMN_ENDED_AT + " IS NOT NULL", null);
        } catch (Exception e) {
            HyperLog.e(TAG, "ActivitySegments.deleteActivitySegments: " + e.getMessage());
        }
    }

    /**
     * Counts rows whose recorded_at string is at or before the argument; an empty timestamp makes
     * getCount fall back to the total row count.
     */
    long getCountBeforeTimestamp(SQLiteDatabase sqLiteDatabase, String maxServerTimestamp) {
        return getCount(TABLE_NAME, sqLiteDatabase, COLUMN_RECORDED_AT + "<=?", new String[]{maxServerTimestamp});
    }

    long getTotalCount(SQLiteDatabase sqLiteDatabase) {
        return getTotalCount(TABLE_NAME, sqLiteDatabase);
    }

    private static final int REQUEST_QUERY_LIMIT = 50;

    /**
     * Returns the open segment for a lookup id, or null on a null database, an empty id, an
     * unusable cursor, no match or a parse failure. Ordering by recorded_at ascending with limit 1
     * picks the earliest-recorded open row when several exist.
     */
    private ActivitySegment getCurrentActivitySegment(SQLiteDatabase sqLiteDatabase, String activityLookupId) {

        if (sqLiteDatabase == null) {
            HyperLog.e(TAG, "ActivitySegmentsgetCurrentActivitySegment: DB instance is null. Please try again.");
            return null;
        }

        if (HTTextUtils.isEmpty(activityLookupId)) {
            HyperLog.e(TAG, "ActivitySegmentsgetCurrentActivitySegment: Please check arguments. Activity lookupId can't be null.");
            return null;
        }

        Cursor cursor = sqLiteDatabase.query(TABLE_NAME,
                new String[]{COLUMN_ID, COLUMN_ACTIVITY_SEGMENT},
                COLUMN_LOOKUP_ID + " = ? AND " + COLUMN_ENDED_AT + " IS NULL",
                new String[]{activityLookupId},
                null,
                null,
                COLUMN_RECORDED_AT,
                String.valueOf(1));

        if (cursor == null || cursor.isClosed()) {
            HyperLog.e(TAG, "ActivitySegmentsCursor is closed. Please try again.");
            return null;
        }

        try {

            if (!cursor.moveToFirst())
                return null;

            ActivitySegment activitySegment = null;
            Integer id = null;
            // The query returns at most one row, so the loop body runs once; a parse failure jumps
            // to the loop condition, finds no next row and falls through to return null.
            do {
                try {
                    activitySegment = gson.fromJson(cursor.getString(1), type);
                    id = Integer.valueOf(cursor.getString(0));
                } catch (Exception e) {
                    HyperLog.exception(TAG, "ActivitySegments.getCurrentActivitySegment: " + e.getMessage());
                    continue;
                }

                // The _id column value is copied onto the parsed segment, replacing whatever id
                // the JSON held.
                activitySegment.setId(id != null ? id : -1);
                return activitySegment;
            } while (cursor.moveToNext() && !cursor.isClosed());

            return null;
        } catch (Exception e) {
            HyperLog.exception(TAG, "ActivitySegments.getCurrentActivitySegment: " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on every path, including the early returns
            // inside the try.
            cursor.close();
        }

        return null;
    }
}
