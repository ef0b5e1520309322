package com.fenrovan.fitnesstimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fenrovan.fitnesstimer.model.IntervalTimer;

import java.util.ArrayList;

/**
 * Holds one table of saved interval timers with label, work, rest and lap count.
 */
public class TimerDbHelper extends SQLiteOpenHelper {

    /**
     * Inner class that defines the table contents
     */
    public static final class TimerContract {

        /* Inner class that defines the table contents */
        public static abstract class IntervalEntry implements BaseColumns {
            public static final String TABLE_NAME = "entry";
            public static final String COLUMN_LABEL = "label";
            public static final String COLUMN_WORK  = "work";
            public static final String COLUMN_REST  = "rest";
            public static final String COLUMN_LAPS  = "laps";
        }
    }

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Timer.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String INT_TYPE = " INTEGER";
    /**
     * Column order here does not matter for reads, since readInterval looks each column up by
     * name.
     */
    private static final String SQL_CREATE_INTERVAL_ENTRIES =
            "CREATE TABLE " + TimerDbHelper.TimerContract.IntervalEntry.TABLE_NAME + " (" +
                    TimerDbHelper.TimerContract.IntervalEntry._ID + " INTEGER PRIMARY KEY," +
                    TimerDbHelper.TimerContract.IntervalEntry.COLUMN_LABEL + TEXT_TYPE + COMMA_SEP +
                    TimerDbHelper.TimerContract.IntervalEntry.COLUMN_WORK + INT_TYPE + COMMA_SEP +
                    TimerDbHelper.TimerContract.IntervalEntry.COLUMN_REST + INT_TYPE + COMMA_SEP +
                    TimerDbHelper.TimerContract.IntervalEntry.COLUMN_LAPS + INT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TimerDbHelper.TimerContract.IntervalEntry.TABLE_NAME;


    public TimerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_INTERVAL_ENTRIES);
    }

    /**
     * Any version change drops the table, so all saved timers are lost on upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }


    /**
     * Downgrade reuses the upgrade path, which also drops and recreates the table.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    public long insert(IntervalTimer intervalTimer, String label) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TimerContract.IntervalEntry.COLUMN_LABEL, label);
        values.put(TimerContract.IntervalEntry.COLUMN_WORK, intervalTimer.getWork());
        values.put(TimerContract.IntervalEntry.COLUMN_REST, intervalTimer.getRest());
        values.put(TimerContract.IntervalEntry.COLUMN_LAPS, intervalTimer.getLaps());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TimerContract.IntervalEntry.TABLE_NAME, null, values);
        return newRowId;
    }

    public int delete(long id) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
        // Define 'where' part of query.
        String selection = TimerDbHelper.TimerContract.IntervalEntry._ID + " LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(id) };
        // Issue SQL statement.
        int numDeleted = db.delete(TimerDbHelper.TimerContract.IntervalEntry.TABLE_NAME, selection, selectionArgs);
        // Zero means no row had that id.
        return numDeleted;
    }

    /**
     * Returns a list with at most one element, since _ID is the primary key.
     */
    public ArrayList<DbIntervalTimer> readInterval(long id) {
        String selection = TimerDbHelper.TimerContract.IntervalEntry._ID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(id) };
        return readInterval(selection, selectionArgs);
    }

    public ArrayList<DbIntervalTimer> readInterval() {
        // Null selection reads every row.
        return readInterval(null, null);
    }

    private ArrayList<DbIntervalTimer> readInterval(String selection, String[] selectionArgs) {
        // Gets the data repository in read mode
        SQLiteDatabase db = getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                TimerDbHelper.TimerContract.IntervalEntry._ID,
                TimerDbHelper.TimerContract.IntervalEntry.COLUMN_LABEL,
                TimerDbHelper.TimerContract.IntervalEntry.COLUMN_WORK,
                TimerDbHelper.TimerContract.IntervalEntry.COLUMN_REST,
                TimerDbHelper.TimerContract.IntervalEntry.COLUMN_LAPS
        };

        // Newest rows, which have the highest ids, come first.
        String sortOrder = TimerDbHelper.TimerContract.IntervalEntry._ID + " DESC";

        Cursor cursor = db.query(
                TimerDbHelper.TimerContract.IntervalEntry.TABLE_NAME,  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );
        ArrayList<DbIntervalTimer> result = new ArrayList<>();
        // An empty result gives isAfterLast true right away, so an empty list is returned.
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            DbIntervalTimer dbTimer = new DbIntervalTimer();
            dbTimer.id = cursor.getLong(
                    cursor.getColumnIndexOrThrow(TimerContract.IntervalEntry._ID));
            dbTimer.label = cursor.getString(
                    cursor.getColumnIndexOrThrow(TimerContract.IntervalEntry.COLUMN_LABEL));
            // getLong and getInt return 0 for a NULL column, so missing values come back as zero
            // rather than null.
            dbTimer.work = cursor.getLong(
                    cursor.getColumnIndexOrThrow(TimerContract.IntervalEntry.COLUMN_WORK));
            dbTimer.rest = cursor.getLong(
                    cursor.getColumnIndexOrThrow(TimerContract.IntervalEntry.COLUMN_REST));
            dbTimer.laps = cursor.getInt(
                    cursor.getColumnIndexOrThrow(TimerContract.IntervalEntry.COLUMN_LAPS));
            result.add(dbTimer);
        }
        cursor.close();
        return result;
    }
}
