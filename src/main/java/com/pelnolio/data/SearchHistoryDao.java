/*
 * Keeps a per-user list of searched airports in the helper's database, one table per user id. save
 * looks up the airport id first, then either refreshes that row's time or inserts a new row, so
 * rows written only through save stay unique per airport. loadRecent returns up to ten rows,
 * newest first, and delete removes rows by airport id. Every method builds the table name from
 * LoginManager.currentUser at call time, so a user must be logged in before any call. The query
 * and write methods catch exceptions and turn them into null, false or no effect.
 */
package com.pelnolio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelnolio.Manger.LoginManager;
import com.pelnolio.beans.DataSearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao extends DatabaseAccess
{
    /**
     * One table per user, the user id filled in with String.format: user id 42 gives table
     * tb_kotinsearch_history42.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS tb_kotinsearch_history%s(db_id INTEGER PRIMARY KEY AUTOINCREMENT,airportId VARCHAR,airportName VARCHAR,last_time VARCHAR);";

    /**
     * Opens the writable database during construction and needs LoginManager.currentUser to be
     * set; unlike the other methods, a failure here is not caught and reaches the caller.
     */
    public SearchHistoryDao(Context context)
    {
        super(context);
        // The database may have been created for another user: the current user's table is made here.
        getWritableDb().execSQL(String.format(CREATE_TABLE_SQL, LoginManager.currentUser.getUserId()));
    }

    /**
     * Returns the first row whose airportId matches, or null when none matches or the query
     * throws; a null result makes save insert rather than update.
     */
    private DataSearchHistory queryByAirportId(String airportId)
    {
        DataSearchHistory history = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDb();
            // The table name is rebuilt from the current user on every call.
            cursor = db.query("tb_kotinsearch_history" + LoginManager.currentUser.getUserId(), null, " airportId = ?", new String[] {airportId}, null, null, null);
            if(cursor != null && cursor.moveToFirst())
            {
               history = cursorToHistory(cursor);
            }
            closeCursor(cursor);
        }
        catch(Exception e) {
            closeCursor(cursor);
            closeDatabase(db);
        }
       return history;
    }
    /**
     * Maps the current row by column name, so the column order of the query does not matter; the
     * cursor must already be positioned on a row.
     */
    private DataSearchHistory cursorToHistory(Cursor cursor)
    {
        DataSearchHistory history = new DataSearchHistory();
        history.setDbId(cursor.getInt(cursor.getColumnIndex("db_id")));
        history.setAirportId(cursor.getString(cursor.getColumnIndex("airportId")));
        history.setAirportName(cursor.getString(cursor.getColumnIndex("airportName")));
        // last_time holds System.currentTimeMillis() values written by toContentValues and
        // updateLastTime, and getLong reads them back as a number.
        history.setLastTime(cursor.getLong(cursor.getColumnIndex("last_time")));
        return history;
    }
    /**
     * insert returns the new row id or -1, so only a positive id counts as success. On an
     * exception the method logs it with the current user id and returns false.
     */
    private boolean insertHistory(DataSearchHistory data)
    {
        boolean insert = false;
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDb();
            if (db.insert("tb_kotinsearch_history" + LoginManager.currentUser.getUserId(), null, toContentValues(data)) > 0L)
                insert = true;
        }
        catch(Exception e)
        {
            closeDatabase(db);
            Log.w("ww", "----------userid-----------" + LoginManager.currentUser.getUserId(), e);
        }
       return insert;
    }
    /**
     * Sets last_time of the row with this db_id to now and leaves the other columns untouched.
     * Returns false when no row was changed or the write threw.
     */
    private boolean updateLastTime(DataSearchHistory history)
    {
       boolean updated = true;
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDb();
            ContentValues contentValue = new ContentValues();
            contentValue.put("last_time", Long.valueOf(System.currentTimeMillis()));
            if (db.update("tb_kotinsearch_history" + LoginManager.currentUser.getUserId(), contentValue, " db_id =? ", new String[]{String.valueOf(history.getDbId())}) <= 0)
                updated = false;
        }
        catch(Exception e)
        {
            closeDatabase(db);
            updated = false;
        }

        return updated;
    }

    /**
     * db_id is left out so that AUTOINCREMENT assigns it, and last_time is always set to now
     * rather than taken from the entity.
     */
    private ContentValues toContentValues(DataSearchHistory history)
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put("airportId", history.getAirportId());
        contentValue.put("airportName", history.getAirportName());
        contentValue.put("last_time", Long.valueOf(System.currentTimeMillis()));
        return contentValue;
    }
   /**
    * Upsert by airport id. Saving the same airport id twice leaves one row whose last_time is the
    * second call's time, and that refresh does not write the airport name passed the second time.
    */
   public boolean save(DataSearchHistory history)
    {
       boolean ret = false;
        DataSearchHistory result = queryByAirportId(history.getAirportId());
        if(result != null){
           ret = updateLastTime(result);
        }else{
            ret = insertHistory(history);
        }
        return ret;
    }


    /**
     * Returns null, not an empty list, when the table has no rows or the query throws, so callers
     * must check for null.
     */
    public List<DataSearchHistory> loadRecent()
    {
        List<DataSearchHistory> historys = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDb();
            // The limit "0,10" means offset 0 and at most 10 rows; together with last_time desc it
            // yields the ten most recently saved or refreshed airports.
            cursor=db.query("tb_kotinsearch_history" + LoginManager.currentUser.getUserId(),null,null,null,null,null," last_time desc","0,10");
            if(cursor != null && cursor.moveToFirst()){
                 historys = new ArrayList<>();
                 do{
                     DataSearchHistory history = cursorToHistory(cursor);
                     historys.add(history);
                 }while(cursor.moveToNext());
            }
            closeCursor(cursor);
        } catch (Exception e) {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return historys;
    }
    /**
     * Removes every row with this airport id for the current user. Errors are caught and dropped,
     * so the caller gets no signal when the delete fails.
     */
    public void delete(String airportId)
    {
        SQLiteDatabase db = null;
        try {

            db = getWritableDb();

            db.delete("tb_kotinsearch_history" + LoginManager.currentUser.getUserId(),"airportId=?",new String[]{airportId});

        } catch (Exception e) {
            closeDatabase(db);
        }

    }
}
