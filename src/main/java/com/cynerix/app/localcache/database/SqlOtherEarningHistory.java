/*
 * Caches earning-history entries in the SQLite table "otherUserInfo", one row per
 * EarningHistoryEntryData. Entries are inserted one at a time, read back as a whole list and
 * cleared all at once; there is no per-entry update or delete. createTable must run on the given
 * database before the other helpers, and each helper works only on the database passed in.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.EarningHistoryEntryData;

import java.util.ArrayList;

public class SqlOtherEarningHistory
{
    public static final String KEY_ID = "id";
    /**
     * These constants serve as schema column names and as ContentValues and cursor keys, so
     * changing one affects table creation, writes and reads together.
     */
    public static final String KEY_VALUE_TEXT = "valuetext";
    public static final String KEY_VALUE_COLOR = "valuecolor";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_ICONURL = "iconurl";
    public static final String KEY_DATETEXT = "datetext";
    /**
     * Projection for getAllEarningHistory; the id column is fetched but not copied into the model.
     */
    private static final String[] columnNames = new String[]
            {
                    KEY_ID,
                    KEY_VALUE_TEXT,
                    KEY_VALUE_COLOR,
                    KEY_TITLE,
                    KEY_SUBTITLE,
                    KEY_ICONURL,
                    KEY_DATETEXT
            };

    public static void createTable(SQLiteDatabase db)
    {
        try
        {
            // The color is the only INTEGER column, so the int valueTextColor round-trips as a
            // number while every other field is text. Errors are printed and swallowed, so the
            // caller is not told of a failed create.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "otherUserInfo" + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_VALUE_TEXT + " TEXT, " +
                    KEY_VALUE_COLOR + " INTEGER, " +
                    KEY_TITLE + " TEXT, " +
                    KEY_SUBTITLE + " TEXT, " +
                    KEY_ICONURL + " TEXT, " +
                    KEY_DATETEXT + " TEXT" +
                    ")");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void dropTable(SQLiteDatabase db)
    {
        // Not wrapped in try, so an SQL error here propagates to the caller.
        db.execSQL("DROP TABLE IF EXISTS " + "otherUserInfo");
    }

    /**
     * Builds one EarningHistoryEntryData per row, in the order the query returns them, since no
     * ordering clause is given. It returns null both for an empty table and for any exception,
     * never an empty list.
     */
    public static ArrayList<EarningHistoryEntryData> getAllEarningHistory(SQLiteDatabase db)
    {
        try
        {
            Cursor cursor = db.query("otherUserInfo", columnNames, null, null, null, null, null, null);
            if(cursor.moveToFirst())
            {
                ArrayList<EarningHistoryEntryData> arrEarningHistoryEntryData = new ArrayList<>();
                do {
                    // Column indexes are looked up by name for each row, so the order of
                    // columnNames does not affect this loop.
                    String valueTxt = cursor.getString(cursor.getColumnIndex(KEY_VALUE_TEXT));
                    int valueTextColor = cursor.getInt(cursor.getColumnIndex(KEY_VALUE_COLOR));
                    String titleTxt = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
                    String subtitleTxt = cursor.getString(cursor.getColumnIndex(KEY_SUBTITLE));
                    String feedIconURL = cursor.getString(cursor.getColumnIndex(KEY_ICONURL));
                    String dateTxt = cursor.getString(cursor.getColumnIndex(KEY_DATETEXT));

                    EarningHistoryEntryData earningHistoryEntryData = new EarningHistoryEntryData(valueTxt, valueTextColor, titleTxt, subtitleTxt, feedIconURL, dateTxt);
                    arrEarningHistoryEntryData.add(earningHistoryEntryData);
                } while(cursor.moveToNext());

                cursor.close();
                return arrEarningHistoryEntryData;
            }
            else
            {
                cursor.close();
                return null;
            }
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Returns 1 once insert returns without throwing and -1 if an exception was caught; the
     * generated row id is not returned.
     */
    public static int addEarningHistory(EarningHistoryEntryData earningHistoryEntryData, SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put(KEY_VALUE_TEXT, earningHistoryEntryData.valueTxt);
            values.put(KEY_VALUE_COLOR, earningHistoryEntryData.valueTextColor);
            values.put(KEY_TITLE, earningHistoryEntryData.titleTxt);
            values.put(KEY_SUBTITLE, earningHistoryEntryData.subtitleTxt);
            values.put(KEY_ICONURL, earningHistoryEntryData.feedIconURL);
            values.put(KEY_DATETEXT, earningHistoryEntryData.dateTxt);

            db.insert("otherUserInfo", null, values);
            nResult = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }

    public static int deleteAllEarningHistory(SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            // A null where clause deletes every row and returns the count deleted. A result of 0
            // means the table was already empty, and -1 means an exception was caught.
            nResult = db.delete("otherUserInfo", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }
}
