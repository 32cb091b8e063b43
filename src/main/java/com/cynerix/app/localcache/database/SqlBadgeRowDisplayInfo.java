/*
 * Keeps a local SQLite copy of badge row display entries, each a title plus four badge string ids
 * stored as plain text, with no link to other tables enforced by the schema. It follows the same
 * sequence as the other cache classes: create the table, read every row into a list, add one row
 * per call, or clear all rows. Errors surface as null or -1, except in dropTable, which lets SQL
 * errors propagate.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.BadgeRowDisplayInfo;

import java.util.ArrayList;

public class SqlBadgeRowDisplayInfo {

    /**
     * IF NOT EXISTS keeps an existing table as is, even one with different columns, and exceptions
     * are printed and then swallowed.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS displaybadgeinfo_table"
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, badgeStrId1 TEXT, "
                    + "badgeStrId2 TEXT, badgeStrId3 TEXT, badgeStrId4 TEXT"
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS displaybadgeinfo_table");
    }

    /**
     * id is selected but never read into the model, and name lookup makes this order irrelevant.
     */
    private static final String[] badgeRowDisplayInfoColumns = {"id", "title",  "badgeStrId1",
            "badgeStrId2", "badgeStrId3", "badgeStrId4"};

    /**
     * Returns null both for an empty table and for any exception, never an empty list; rows come
     * back in no guaranteed order.
     */
    public static ArrayList<BadgeRowDisplayInfo> getAllBadgeRowDisplayInfo(SQLiteDatabase db) {
        try {
            Cursor cursor = db.query("displaybadgeinfo_table", badgeRowDisplayInfoColumns, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                ArrayList<BadgeRowDisplayInfo> allBadgeRowDisplayInfoList = new ArrayList<BadgeRowDisplayInfo>();
                do {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String badgeStrId1 = cursor.getString(cursor.getColumnIndex("badgeStrId1"));
                    String badgeStrId2 = cursor.getString(cursor.getColumnIndex("badgeStrId2"));
                    String badgeStrId3 = cursor.getString(cursor.getColumnIndex("badgeStrId3"));
                    // Unused slots are simply NULL columns and become null ids in the model.
                    String badgeStrId4 = cursor.getString(cursor.getColumnIndex("badgeStrId4"));

                    // The argument order must match the BadgeRowDisplayInfo constructor: title
                    // first, then slots 1 to 4.
                    allBadgeRowDisplayInfoList.add(new BadgeRowDisplayInfo(title, badgeStrId1, badgeStrId2, badgeStrId3, badgeStrId4));
                } while (cursor.moveToNext());
                cursor.close();
                return allBadgeRowDisplayInfoList;
            }
            cursor.close();
            return null;
        } catch (Exception ex) {
            return null;
        }
    }


    // Return -1 is error
    public static int addBadgeRowDisplayInfo(BadgeRowDisplayInfo badgeInfo, SQLiteDatabase db) {
        try {
            // Use a new map for this table
            ContentValues values = new ContentValues();
            values.put("title", badgeInfo.titleMsg);
            values.put("badgeStrId1", badgeInfo.badgeStrId1);
            values.put("badgeStrId2", badgeInfo.badgeStrId2);
            values.put("badgeStrId3", badgeInfo.badgeStrId3);
            values.put("badgeStrId4", badgeInfo.badgeStrId4);

            // Insert the row
            if (db.insert("displaybadgeinfo_table", null, values) == -1) {
                // insert signals failure by returning -1, which is passed straight back.
                return -1;
            }

            // Success always yields 1, not the inserted row id.
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    // Return number of rows deleted is success, -1 if not
    public static int deleteAllGeneralBadgeInfo(SQLiteDatabase db) {
        // Stays -1 if delete throws; otherwise it holds the number of rows removed, which is 0
        // when the table is already empty.
        int noOfInsert = -1;
        try {
            noOfInsert = db.delete("displaybadgeinfo_table", null, null); // null where clause delete all the rows
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noOfInsert;
    }
}
