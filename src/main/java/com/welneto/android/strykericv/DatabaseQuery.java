/*
 * Keeps event strings in the SQLite table "events" and hands them back in one batch. storeEvent
 * adds a row with a timestamp, the details and sent set to 0. getStoredEvents collects every
 * details value and then deletes all rows in the table. The connection opened in the constructor
 * stays open until closeDbConnection is called.
 */
package com.welneto.android.strykericv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatabaseQuery {
    private final SQLiteDatabase db;

    public DatabaseQuery(Context context) {
        db = new SQLiteHelper(context).getWritableDatabase();
    }

    public void storeEvent(String details) {
        // Local time to the minute, so two events in the same minute get the same stamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        String currentTime = sdf.format(new Date());

        ContentValues values = new ContentValues();
        values.put("date", currentTime);
        values.put("details", details);
        values.put("sent", 0);

        db.insert("events", null, values);
    }

    public String[] getStoredEvents() {
        Cursor c = db.rawQuery("SELECT * FROM events", null);

        // An empty table gives an empty array, not null.
        if (c == null || c.getCount() == 0) {
            if (c != null)
                c.close();
            return new String[]{};
        }

        if (!c.moveToFirst()) {
            return new String[]{};
        }

        ArrayList<String> events = new ArrayList<String>();

        int index = c.getColumnIndex("details");
        if (index < 0) {
            return new String[] {};
        }

        do {
            events.add(c.getString(index));
        } while (c.moveToNext());

        c.close();

        // Only the details values are returned, and the date and sent columns are discarded along
        // with the rows.
        db.delete("events", null, null);

        return events.toArray(new String[] {});
    }

    public void closeDbConnection () {
        db.close();
    }
}
