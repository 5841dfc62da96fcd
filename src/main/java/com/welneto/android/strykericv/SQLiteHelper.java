/*
 * Opens or creates the local "tracking" SQLite database with a single events table: an
 * auto-increment id, date and details as text, and an integer sent flag. The public column
 * constants let other classes query by the same names.
 */
package com.welneto.android.strykericv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "tracking";

    private static final int DB_VERSION = 1;

    public static final String TABLE_EVENTS = "events";
    public static final String EVENTS_ID = "id";
    public static final String EVENTS_DATE = "date";
    public static final String EVENTS_DETAILS = "details";
    public static final String EVENTS_SENT = "sent";

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                + EVENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EVENTS_DATE + " TEXT, "
                + EVENTS_DETAILS + " TEXT, "
                + EVENTS_SENT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all stored rows, then rebuilds it empty through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);
    }
}
