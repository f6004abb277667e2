/*
 * Shared SQLite helpers for the table classes: static create, drop and upgrade routines that take
 * a table name and DDL, plus instance methods that count rows and read the newest recorded
 * timestamp. Each helper returns early on a null database. SQLite errors are logged rather than
 * thrown, and the counting and lookup methods then return 0 or null, so callers see an empty
 * result instead of a failure. Each table object holds its own Gson instance for the JSON stored
 * in its rows.
 */
package com.dranetec.lib.databases;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;

class BaseSDKTable {

    /**
     * Created once per table object and used by subclasses to write and read their JSON columns.
     */
    protected final Gson gson;

    BaseSDKTable() {
        gson = new Gson();
    }

    static void onClearTable(String tableName, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null)
            return;

        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".clearTable: " + e.getMessage());
        }
    }

    static void onCreate(String tableName, SQLiteDatabase sqLiteDatabase, String tableCreateQuery) {
        if (sqLiteDatabase == null)
            return;

        try {
            sqLiteDatabase.execSQL(tableCreateQuery);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".onCreate: " + e);
        }
    }

    /**
     * An upgrade is a drop followed by a create, whatever oldVersion and newVersion are, so all
     * rows are lost; both inner calls already catch their own errors.
     */
    static void onUpgrade(String tableName, SQLiteDatabase sqLiteDatabase, String tableCreateQuery, int oldVersion, int newVersion) {
        if (sqLiteDatabase == null)
            return;

        try {
            HyperLog.i(tableName, tableName + ".onUpgrade called.");
            onClearTable(tableName, sqLiteDatabase);
            onCreate(tableName, sqLiteDatabase, tableCreateQuery);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".onUpgrade: " + e);
        }
    }

    /**
     * Falls back to the whole-table count when the clause is empty, the args are null or empty, or
     * any single arg is empty. For example, ("recorded_at<=?", {""}) returns getTotalCount, not 0.
     * Errors yield 0.
     */
    long getCount(String table, SQLiteDatabase sqLiteDatabase, String selectionClause, String[] selectionArgs) {
        if (sqLiteDatabase == null)
            return 0;

        try {
            if (HTTextUtils.isEmpty(selectionClause) || selectionArgs == null || selectionArgs.length == 0) {
                return getTotalCount(table, sqLiteDatabase);
            } else {
                for (String selectionArgument : selectionArgs) {
                    if (HTTextUtils.isEmpty(selectionArgument)) {
                        return getTotalCount(table, sqLiteDatabase);
                    }
                }

                return DatabaseUtils.queryNumEntries(sqLiteDatabase, table, selectionClause, selectionArgs);
            }
        } catch (Exception e) {
            HyperLog.e(table, table + ".getCount: " + e);
            return 0;
        }
    }

    /**
     * Returns the first column of the first row under the given filter and order. It returns null
     * when the table is empty, the column name is empty or reading fails. With a DESC order this
     * is the largest stored value.
     */
    String getLatestRecordedAt(String table, SQLiteDatabase sqLiteDatabase, String recordedAtColumnName, String selectionColumns, String[] selectionArgs, String orderBy) {
        if (sqLiteDatabase == null || HTTextUtils.isEmpty(recordedAtColumnName))
            return null;

        Cursor cursor = sqLiteDatabase.query(table,
                new String[]{recordedAtColumnName},
                selectionColumns,
                selectionArgs,
                null,
                null,
                orderBy,
                String.valueOf(1));

        if (cursor == null || cursor.isClosed())
            return null;

        String latestRecordedAt = null;

        try {
            if (cursor.moveToFirst() && !cursor.isClosed()) {
                latestRecordedAt = cursor.getString(0);
            }
        } catch (Exception e) {
            HyperLog.e(table, table + "getLastEventRecordedAt: " + e);
        } finally {
            cursor.close();
        }

        return latestRecordedAt;
    }

    long getTotalCount(String table, SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null)
            return 0;

        try {
            return DatabaseUtils.queryNumEntries(sqLiteDatabase, table, null, null);
        } catch (Exception e) {
            HyperLog.exception(table, table + ".getTotalCount: " + e);
            return 0;
        }
    }
}
