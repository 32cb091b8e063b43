/*
 * Keeps a local SQLite copy of badge general info, one row per BadgeGeneralInfo with each field in
 * a TEXT column. createTable must have run before the read, insert and delete methods work, and
 * dropTable removes the table. Reads rebuild the whole list from every row, and writes add one row
 * per call. Nothing is keyed or updated by badgestrid, so replacing the cache means deleting all
 * rows before adding the new ones. Failures come back as null or -1 rather than as exceptions.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.BadgeGeneralInfo;

import java.util.ArrayList;

public class SqlBadgeGeneralInfo {

    /**
     * IF NOT EXISTS makes repeated calls harmless, but it also leaves an existing table with an
     * older column set untouched, so a schema change needs dropTable first. Errors are printed and
     * swallowed, so a failed create only shows up later when the query returns null or an insert
     * returns -1.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS generalbadgeinfo_table"
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT, badgestrid TEXT, title TEXT, desc TEXT, "
                    + "pluspointsdisplay TEXT, iconurl TEXT, shortcutClient_linktype TEXT, shortcutClient_linktext TEXT, "
                    + "linkurl TEXT, linkappurl TEXT, reward_levelstr TEXT, reward_percentstr TEXT"
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, this has no try, so an SQL error reaches the caller.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS generalbadgeinfo_table");
    }

    /**
     * Projection for the read query; id is selected but never read, and columns are looked up by
     * name, so their order here does not matter.
     */
    private static final String[] generalBadgeInfoColumns = {"id", "badgestrid",  "title",
            "desc", "pluspointsdisplay", "iconurl", "shortcutClient_linktype", "shortcutClient_linktext",
            "linkurl", "linkappurl", "reward_levelstr", "reward_percentstr"};

    /**
     * Returns null, not an empty list, both when the table has no rows and when the query throws
     * (for example if the table is missing), so callers must null-check; with no ORDER BY the row
     * order is whatever SQLite yields.
     */
    public static ArrayList<BadgeGeneralInfo> getAllGeneralBadgeInfo(SQLiteDatabase db) {
        try {
            Cursor cursor = db.query("generalbadgeinfo_table", generalBadgeInfoColumns, null, null, null, null, null, null);
            // moveToFirst is false only when the result has zero rows, which leads to the null
            // return below.
            if (cursor.moveToFirst()) {
                ArrayList<BadgeGeneralInfo> allGeneralBadgeInfoList = new ArrayList<BadgeGeneralInfo>();
                do {
                    // Each value is fetched by column name; a NULL column comes back as a null
                    // String.
                    String badgeStrId = cursor.getString(cursor.getColumnIndex("badgestrid"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    String plusPtsDisplay = cursor.getString(cursor.getColumnIndex("pluspointsdisplay"));
                    String iconURL = cursor.getString(cursor.getColumnIndex("iconurl"));
                    String shortcutLinkType = cursor.getString(cursor.getColumnIndex("shortcutClient_linktype"));
                    String shortcutLinkText = cursor.getString(cursor.getColumnIndex("shortcutClient_linktext"));
                    String linkURL = cursor.getString(cursor.getColumnIndex("linkurl"));
                    String linkAppUrl = cursor.getString(cursor.getColumnIndex("linkappurl"));
                    String rewardLevel = cursor.getString(cursor.getColumnIndex("reward_levelstr"));
                    String rewardPercent = cursor.getString(cursor.getColumnIndex("reward_percentstr"));

                    // Arguments must follow the BadgeGeneralInfo constructor's order; the row id
                    // is not passed on.
                    allGeneralBadgeInfoList.add(new BadgeGeneralInfo(badgeStrId, title, desc, plusPtsDisplay,
                            iconURL, shortcutLinkType, shortcutLinkText, linkURL, linkAppUrl, rewardLevel, rewardPercent));
                } while (cursor.moveToNext());
                cursor.close();
                return allGeneralBadgeInfoList;
            }
            cursor.close();
            return null;
        } catch (Exception ex) {
            return null;
        }
    }


    // Return -1 is error
    public static int addGeneralBadgeInfo(BadgeGeneralInfo badgeInfo, SQLiteDatabase db) {
        try {
            // Use a new map for this table
            ContentValues values = new ContentValues();
            // Null fields are stored as SQL NULL and read back as null by the query method.
            values.put("badgestrid", badgeInfo.badgeStrId);
            values.put("title", badgeInfo.titleStr);
            values.put("desc", badgeInfo.descStr);
            values.put("pluspointsdisplay", badgeInfo.plusPointsDisplay);
            values.put("iconurl", badgeInfo.iconURL);
            values.put("shortcutClient_linktype", badgeInfo.clientShortcutLinkType);
            values.put("shortcutClient_linktext", badgeInfo.clientShortcutLinkText);
            values.put("linkurl", badgeInfo.linkUrl);
            values.put("linkappurl", badgeInfo.linkAppUrl);
            values.put("reward_levelstr", badgeInfo.rewardLevelTextStr);
            values.put("reward_percentstr", badgeInfo.rewardPercentStr);

            // Insert the row
            if (db.insert("generalbadgeinfo_table", null, values) == -1) {
                // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and
                // that value is passed through as the error code.
                return -1;
            }

            // Success is always 1, not the new row id, so callers cannot learn which id was
            // assigned.
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    // Return number of rows deleted is success, -1 if not
    public static int deleteAllGeneralBadgeInfo(SQLiteDatabase db) {
        // Starts at -1 so a thrown delete reports failure; otherwise it holds the deleted count,
        // which is 0 on an empty table.
        int noOfInsert = -1;
        try {
            noOfInsert = db.delete("generalbadgeinfo_table", null, null); // null where clause delete all the rows
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noOfInsert;
    }
}
