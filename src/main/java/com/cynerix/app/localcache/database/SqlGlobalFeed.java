/*
 * Keeps a local SQLite copy of global feed entries: a user id column of type INTEGER plus
 * display-ready text fields such as name, icon URL, points, country and date. Callers create the
 * table, then fill it with one insert per GlobalFeedObject and read all rows back as a list.
 * Clearing all rows is the only way to replace old entries, since no column is unique apart from
 * the generated id. Failures are reported as null or -1, not thrown, except by dropTable.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.GlobalFeedObject;

import java.util.ArrayList;

public class SqlGlobalFeed {

    /**
     * Swallowing exceptions here means a missing table is noticed only when a later read returns
     * null or an insert returns -1; IF NOT EXISTS also leaves an older schema in place.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS global_feeds"
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, curUserId INTEGER, curUsername TEXT, userIconUrl TEXT, userPtsTxt TEXT, "
                    + "country TEXT, titleTxt TEXT, valueTxt TEXT, subtitleTxt TEXT, dateTxt TEXT"
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try here, so an error goes to the caller.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS global_feeds");
    }

    /**
     * The columns are read back by name, so this order does not matter; id is fetched but never
     * used.
     */
    private static final String[] globalFeedColumns = {"id", "curUserId",  "curUsername",
            "userIconUrl", "userPtsTxt", "country", "titleTxt", "valueTxt",
            "subtitleTxt", "dateTxt"};

    /**
     * Returns null for an empty table or on any exception, so a null result does not tell those
     * two apart; with no ORDER BY, rows are not sorted by dateTxt or id.
     */
    public static ArrayList<GlobalFeedObject> getAllGlobalFeeds(SQLiteDatabase db) {
        try {
            Cursor cursor = db.query("global_feeds", globalFeedColumns, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                ArrayList<GlobalFeedObject> allGlobalFeedsList = new ArrayList<GlobalFeedObject>();
                do {
                    // curUserId is the only column read as a number; every other field is read
                    // back as text exactly as it was stored.
                    int curUserId = cursor.getInt(cursor.getColumnIndex("curUserId"));
                    String curUsername = cursor.getString(cursor.getColumnIndex("curUsername"));
                    String userIconUrl = cursor.getString(cursor.getColumnIndex("userIconUrl"));
                    String userPtsTxt = cursor.getString(cursor.getColumnIndex("userPtsTxt"));
                    String country = cursor.getString(cursor.getColumnIndex("country"));
                    String titleTxt = cursor.getString(cursor.getColumnIndex("titleTxt"));
                    String valueTxt = cursor.getString(cursor.getColumnIndex("valueTxt"));
                    String subtitleTxt = cursor.getString(cursor.getColumnIndex("subtitleTxt"));
                    String dateTxt = cursor.getString(cursor.getColumnIndex("dateTxt"));

                    // The argument order must match the GlobalFeedObject constructor, and the row
                    // id is dropped.
                    allGlobalFeedsList.add(new GlobalFeedObject(curUserId, curUsername, userIconUrl, userPtsTxt,
                            country, titleTxt, valueTxt, subtitleTxt, dateTxt));
                } while (cursor.moveToNext());
                cursor.close();
                return allGlobalFeedsList;
            }
            cursor.close();
            return null;
        } catch (Exception ex) {
            return null;
        }
    }


    // Return -1 is error
    public static int addGlobalFeed(GlobalFeedObject feedObject, SQLiteDatabase db) {
        try {
            // Use a new map for this table
            ContentValues values = new ContentValues();
            values.put("curUserId", feedObject.curUserId);
            values.put("curUsername", feedObject.curUsername);
            values.put("userIconUrl", feedObject.userIconUrl);
            values.put("userPtsTxt", feedObject.userPtsTxt);
            values.put("country", feedObject.country);
            values.put("titleTxt", feedObject.titleTxt);
            values.put("valueTxt", feedObject.valueTxt);
            values.put("subtitleTxt", feedObject.subtitleTxt);
            values.put("dateTxt", feedObject.dateTxt);

            // Insert the row
            if (db.insert("global_feeds", null, values) == -1) {
                // insert returns -1 on failure instead of throwing, and that value becomes the
                // error code.
                return -1;
            }

            // Success always returns 1, not the new row id.
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    // Return number of rows deleted is success, -1 if not
    public static int deleteAllGlobalFeeds(SQLiteDatabase db) {
        // Starts at -1 so a thrown delete is reported as failure; otherwise it holds the deleted
        // row count, 0 when nothing was cached.
        int noOfInsert = -1;
        try {
            noOfInsert = db.delete("global_feeds", null, null); // null where clause delete all the rows
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noOfInsert;
    }
}
