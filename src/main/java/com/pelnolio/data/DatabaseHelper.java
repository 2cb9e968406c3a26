/*
 * Single SQLite open helper for the app's database file, handed out through a synchronized lazy
 * singleton. When the file is first created, onCreate builds the search-history table for
 * whichever user is logged in at that moment. onUpgrade does nothing, so raising VERSION leaves
 * existing tables unchanged.
 */
package com.pelnolio.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnolio.Manger.LoginManager;

@SuppressLint("ValidFragment")
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static final String DB_NAME = "kotin_myRecord.db";

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context.getApplicationContext();
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Needs LoginManager.currentUser to be set before the first database open, because its
        // user id becomes the table-name suffix.
        db.execSQL(String.format(SearchHistoryDao.CREATE_TABLE_SQL, LoginManager.currentUser.getUserId()));

    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {

    }

    private static DatabaseHelper instance = null;
    private Context mContext = null;

    /**
     * The first caller's application context, with the fixed name and version, builds the helper;
     * later calls ignore their argument and return that same instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext(),
                    DB_NAME, null, VERSION);
        }
        return instance;
    }
}
