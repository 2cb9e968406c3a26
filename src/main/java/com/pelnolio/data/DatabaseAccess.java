/*
 * Gives its subclasses the shared database helper and close helpers that accept null. The readable
 * and writable getters open databases through that one helper.
 */
package com.pelnolio.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAccess {
    protected DatabaseHelper dbHelper = null;

    /**
     * Every instance shares the same process-wide helper, whatever context is passed in.
     */
    public DatabaseAccess(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }


    protected void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    protected void closeDatabase(SQLiteDatabase db) {
        if (db != null)
            db.close();
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }
}
