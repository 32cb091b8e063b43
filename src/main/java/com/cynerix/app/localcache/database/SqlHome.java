/*
 * Stores a mixed list of home-screen entries (reminders, offers, general SDK items, video SDK
 * items and category headers) in one SQLite table and rebuilds them on read. Each HomeEntry
 * becomes one row whose home_netyr_type column holds one of the five type tags. Only the columns
 * with that type's prefix are filled; the rest stay NULL. addHomeEntry and getAllHomeEntries must
 * agree on the tags and column names, and createTable must run on the database before either is
 * used. Errors are printed and turned into return codes or null rather than thrown.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.CategoryEntry;
import com.cynerix.app.model.GeneralSdkData;
import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.ReminderData;
import com.cynerix.app.model.VideoSdkEntry;

import java.util.ArrayList;

public class SqlHome {
    /**
     * Tags written to home_netyr_type by addHomeEntry and compared with equals by
     * getAllHomeEntries. Changing one makes rows already saved under the old text unreadable,
     * because rows with an unknown tag are skipped.
     */
    private static String reminderType = "home_type_reminder";
    private static String offerType = "home_type_offer";
    private static String generalSdkType = "home_type_generalsdk";
    private static String videoSdkType = "home_type_videosdk";
    private static String categoryType = "home_type_category";


    /**
     * Projection used by getAllHomeEntries. Every column name that method looks up with
     * getColumnIndex must appear here, or the lookup fails for that row type. The order does not
     * matter, because values are read by name rather than by position.
     */
    private static final String[] allColumns = {
            "id",
            "home_netyr_type",
            "rem_reminderId",
            "rem_title",
            "rem_desc",
            "rem_subtitle",
            "rem_thumb",
            "rem_link",
            "rem_bgColor",
            "rem_strokeColor",
            "rem_dailybonusstate",
            "rem_dailybonuspopupmsg",
            "rem_dailybonuspopupicontype",

            "offer_title",
            "offer_desc",
            "offer_base_points_int",
            "offer_pluspoints",
            "offer_strikethrough_points",
            "offer_link",
            "offer_Id",
            "offer_thumb",
            "offer_source",
            "offer_price",
            "offer_packageName",
            "offer_displaypromoted",
            "offer_genericid",
            "offer_rankvalue_str",
            "offer_debugstr",
            "offer_debugisduplicate",

            "gensdk_generalsdkid",
            "gensdk_title",
            "gensdk_desc",
            "gensdk_srclabel",
            "gensdk_thumb",
            "gensdk_bgColor",
            "gensdk_strokeColor",
            "gensdk_showprofile_incomplete",
            "gensdk_alt_title",
            "gensdk_alt_desc",
            "gensdk_alt_thumb",
            "gensdk_alt_pluspoints",

            "videosdk_id",
            "videosdk_state",
            "videosdk_failpopupmsg",
            "videosdk_failpopupicontype",
            "videosdk_title",
            "videosdk_desc",
            "videosdk_thumb",
            "videosdk_bgColor",
            "videosdk_strokeColor",


            "category_title"
    };

    /**
     * Builds one wide table holding the columns of every entry type side by side, with an
     * autoincrement id. The BOOLEAN columns get SQLite numeric affinity, so true and false are
     * stored as 1 and 0. IF NOT EXISTS makes repeat calls harmless, and the schema is not altered
     * when the table already exists.
     */
    public static void createTable(SQLiteDatabase sqlDB) {
        try {
            sqlDB.execSQL("CREATE TABLE IF NOT EXISTS homeentry_table"
                            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "home_netyr_type TEXT, "

                            + "rem_reminderId TEXT, "
                            + "rem_title TEXT, "
                            + "rem_desc TEXT, "
                            + "rem_subtitle TEXT, "
                            + "rem_thumb TEXT, "
                            + "rem_link TEXT, "
                            + "rem_bgColor INTEGER, "
                            + "rem_strokeColor INTEGER, "
                            + "rem_dailybonusstate TEXT,"
                            + "rem_dailybonuspopupmsg TEXT,"
                            + "rem_dailybonuspopupicontype TEXT,"

                            + "offer_title TEXT, "
                            + "offer_desc TEXT, "
                            + "offer_base_points_int INTEGER, "
                            + "offer_pluspoints TEXT, "
                            + "offer_strikethrough_points TEXT, "
                            + "offer_link TEXT, "
                            + "offer_Id TEXT, "
                            + "offer_thumb TEXT, "
                            + "offer_source TEXT, "
                            + "offer_price TEXT, "
                            + "offer_packageName TEXT, "
                            + "offer_displaypromoted BOOLEAN, "
                            + "offer_genericid TEXT, "
                            + "offer_rankvalue_str TEXT, "
                            + "offer_debugstr TEXT, "
                            + "offer_debugisduplicate BOOLEAN, "

                            + "gensdk_generalsdkid TEXT, "
                            + "gensdk_title TEXT, "
                            + "gensdk_desc TEXT, "
                            + "gensdk_srclabel TEXT, "
                            + "gensdk_thumb TEXT, "
                            + "gensdk_bgColor INTEGER, "
                            + "gensdk_strokeColor INTEGER, "
                            + "gensdk_showprofile_incomplete BOOLEAN, "
                            + "gensdk_alt_title TEXT, "
                            + "gensdk_alt_desc TEXT, "
                            + "gensdk_alt_thumb TEXT, "
                            + "gensdk_alt_pluspoints TEXT, "

                            + "videosdk_id TEXT, "
                            + "videosdk_state TEXT, "
                            + "videosdk_failpopupmsg TEXT, "
                            + "videosdk_failpopupicontype TEXT, "
                            + "videosdk_title TEXT, "
                            + "videosdk_desc TEXT, "
                            + "videosdk_thumb TEXT, "
                            + "videosdk_bgColor INTEGER, "
                            + "videosdk_strokeColor INTEGER, "

                            + "category_title TEXT"
                            + ")"
            );
        } catch (Exception ex) {
            // A failure here is only logged, so a later insert or query reports the missing table
            // through its own catch block.
            ex.printStackTrace();
        }
    }

    /**
     * Unlike createTable, this does not catch exceptions, so an SQL error reaches the caller.
     */
    public static void dropTable(SQLiteDatabase sqlDB) {
        sqlDB.execSQL("DROP TABLE IF EXISTS homeentry_table");
    }

    // Fetch data from database
    public static ArrayList<HomeEntry> getAllHomeEntries(SQLiteDatabase sqlDB) {
        try {
            // No selection, grouping or ordering is given, so every row of every type is returned.
            Cursor cursor = sqlDB.query("homeentry_table", allColumns, null, null, null, null, null, null);
            // An empty table skips the loop, closes the cursor and ends in the return null at the
            // bottom, the same result as a failure.
            if (cursor.moveToFirst()) {
                ArrayList<HomeEntry> tListCurrentHomeEntries = new ArrayList<HomeEntry>();
                do {
                    // The tag picks which column group to read. A row whose tag matches none of
                    // the five adds nothing. A NULL tag makes equals throw, which sends control to
                    // the catch block, so the whole read returns null.
                    String home_tyoe = cursor.getString(cursor.getColumnIndex("home_netyr_type"));
                    if (home_tyoe.equals(reminderType)) {
                        String rem_reminderId = cursor.getString(cursor.getColumnIndex("rem_reminderId"));
                        String rem_title = cursor.getString(cursor.getColumnIndex("rem_title"));
                        String rem_desc = cursor.getString(cursor.getColumnIndex("rem_desc"));
                        String rem_subtitle = cursor.getString(cursor.getColumnIndex("rem_subtitle"));
                        String rem_thumb = cursor.getString(cursor.getColumnIndex("rem_thumb"));
                        String rem_link = cursor.getString(cursor.getColumnIndex("rem_link"));

                        // getInt on a NULL column yields 0, so a reminder saved without colors
                        // reads back as color 0.
                        int rem_bgColor = cursor.getInt(cursor.getColumnIndex("rem_bgColor"));
                        int rem_strokeColor = cursor.getInt(cursor.getColumnIndex("rem_strokeColor"));

                        String rem_dailybonusstate = cursor.getString(cursor.getColumnIndex("rem_dailybonusstate"));
                        String rem_dailybonuspopupmsg = cursor.getString(cursor.getColumnIndex("rem_dailybonuspopupmsg"));
                        String rem_dailybonuspopupicontype = cursor.getString(cursor.getColumnIndex("rem_dailybonuspopupicontype"));

                        // The arguments are positional, so their order must match the ReminderData
                        // constructor. Columns that belong to other types are never read for this
                        // row.
                        ReminderData reminderData = new ReminderData(
                                rem_reminderId, rem_title, rem_desc, rem_subtitle, rem_thumb,
                                rem_link, rem_bgColor, rem_strokeColor, rem_dailybonusstate,
                                rem_dailybonuspopupmsg, rem_dailybonuspopupicontype);

                        tListCurrentHomeEntries.add(new HomeEntry(reminderData));
                    } else if (home_tyoe.equals(offerType)) {
                        String offer_title = cursor.getString(cursor.getColumnIndex("offer_title"));
                        String offer_desc = cursor.getString(cursor.getColumnIndex("offer_desc"));
                        int offer_base_points_int = cursor.getInt(cursor.getColumnIndex("offer_base_points_int"));
                        String offer_pluspoints = cursor.getString(cursor.getColumnIndex("offer_pluspoints"));
                        String offer_strikethrough_points = cursor.getString(cursor.getColumnIndex("offer_strikethrough_points"));
                        String offer_link = cursor.getString(cursor.getColumnIndex("offer_link"));
                        String offer_Id = cursor.getString(cursor.getColumnIndex("offer_Id"));
                        String offer_thumb = cursor.getString(cursor.getColumnIndex("offer_thumb"));
                        String offer_source = cursor.getString(cursor.getColumnIndex("offer_source"));
                        String offer_price = cursor.getString(cursor.getColumnIndex("offer_price"));
                        String offer_packageName = cursor.getString(cursor.getColumnIndex("offer_packageName"));
                        // Booleans were stored as 1 or 0 by addHomeEntry, so "> 0" turns 1 into
                        // true, and 0 or NULL into false.
                        boolean offer_displaypromoted = cursor.getInt(cursor.getColumnIndex("offer_displaypromoted")) > 0;
                        String offer_genericid = cursor.getString(cursor.getColumnIndex("offer_genericid"));
                        String offer_rankvalue_str = cursor.getString(cursor.getColumnIndex("offer_rankvalue_str"));
                        String offer_debugstr = cursor.getString(cursor.getColumnIndex("offer_debugstr"));
                        boolean offer_debugisduplicate = cursor.getInt(cursor.getColumnIndex("offer_debugisduplicate")) > 0;


                        // As with the reminder case, the order must match the OfferData
                        // constructor. For example, offer_base_points_int comes third, between
                        // offer_desc and offer_pluspoints.
                        OfferData offerData = new OfferData(
                                offer_title, offer_desc, offer_base_points_int, offer_pluspoints, offer_strikethrough_points,
                                offer_link, offer_Id, offer_thumb, offer_source, offer_price, offer_packageName,
                                offer_displaypromoted, offer_genericid, offer_rankvalue_str, offer_debugstr, offer_debugisduplicate);
                        tListCurrentHomeEntries.add(new HomeEntry(offerData));
                    } else if (home_tyoe.equals(generalSdkType)) {
                        String gensdk_generalsdkid = cursor.getString(cursor.getColumnIndex("gensdk_generalsdkid"));
                        String gensdk_title = cursor.getString(cursor.getColumnIndex("gensdk_title"));
                        String gensdk_desc = cursor.getString(cursor.getColumnIndex("gensdk_desc"));
                        String gensdk_srclabel = cursor.getString(cursor.getColumnIndex("gensdk_srclabel"));
                        String gensdk_thumb = cursor.getString(cursor.getColumnIndex("gensdk_thumb"));

                        int gensdk_bgColor = cursor.getInt(cursor.getColumnIndex("gensdk_bgColor"));
                        int gensdk_strokeColor = cursor.getInt(cursor.getColumnIndex("gensdk_strokeColor"));

                        // Same 1/0 decoding as the offer flags. A NULL value reads as 0, which
                        // gives false.
                        boolean gensdk_showprofile_incomplete = cursor.getInt(cursor.getColumnIndex("gensdk_showprofile_incomplete")) > 0;
                        String gensdk_alt_title = cursor.getString(cursor.getColumnIndex("gensdk_alt_title"));
                        String gensdk_alt_desc = cursor.getString(cursor.getColumnIndex("gensdk_alt_desc"));
                        String gensdk_alt_thumb = cursor.getString(cursor.getColumnIndex("gensdk_alt_thumb"));
                        String gensdk_alt_pluspoints = cursor.getString(cursor.getColumnIndex("gensdk_alt_pluspoints"));

                        GeneralSdkData generalSdkData = new GeneralSdkData(gensdk_generalsdkid, gensdk_title, gensdk_desc,
                                gensdk_srclabel, gensdk_thumb, gensdk_bgColor, gensdk_strokeColor, gensdk_showprofile_incomplete,
                                gensdk_alt_title, gensdk_alt_desc, gensdk_alt_thumb, gensdk_alt_pluspoints);

                        tListCurrentHomeEntries.add(new HomeEntry(generalSdkData));
                    } else if (home_tyoe.equals(videoSdkType)) {
                        String videosdk_id = cursor.getString(cursor.getColumnIndex("videosdk_id"));
                        String videosdk_state = cursor.getString(cursor.getColumnIndex("videosdk_state"));
                        String videosdk_failpopupmsg = cursor.getString(cursor.getColumnIndex("videosdk_failpopupmsg"));
                        String videosdk_failpopupicontype = cursor.getString(cursor.getColumnIndex("videosdk_failpopupicontype"));
                        String videosdk_title = cursor.getString(cursor.getColumnIndex("videosdk_title"));
                        String videosdk_desc = cursor.getString(cursor.getColumnIndex("videosdk_desc"));
                        String videosdk_thumb = cursor.getString(cursor.getColumnIndex("videosdk_thumb"));
                        // Colors are read as ints, matching the int values that addHomeEntry
                        // stores in these INTEGER columns.
                        int videosdk_bgColor = cursor.getInt(cursor.getColumnIndex("videosdk_bgColor"));
                        int videosdk_strokeColor = cursor.getInt(cursor.getColumnIndex("videosdk_strokeColor"));

                        VideoSdkEntry videosdkdata = new VideoSdkEntry(videosdk_id, videosdk_state, videosdk_failpopupmsg, videosdk_failpopupicontype,
                                videosdk_title, videosdk_desc, videosdk_thumb, videosdk_bgColor, videosdk_strokeColor);
                        tListCurrentHomeEntries.add(new HomeEntry(videosdkdata));
                    } else if (home_tyoe.equals(categoryType)) {
                        // Category rows carry only a title. Every other column in the row stays
                        // NULL.
                        String category_title = cursor.getString(cursor.getColumnIndex("category_title"));
                        CategoryEntry categoryEntry = new CategoryEntry(category_title);
                        tListCurrentHomeEntries.add(new HomeEntry(categoryEntry));
                    }
                } while (cursor.moveToNext());
                // The cursor is closed before returning the list. The list keeps the cursor's row
                // order minus any skipped rows.
                cursor.close();
                return tListCurrentHomeEntries;
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached both when the table is empty and after any exception. Callers therefore get
        // null, never an empty list, and cannot tell the two cases apart.
        return null;
    }

    /**
     * Writes one HomeEntry as one row. It returns 1 when the method runs to its end and -1 only
     * when an exception is thrown. The result of insert itself is not checked, and an entry with
     * no part set inserts nothing yet still returns 1.
     */
    public static int addHomeEntry(HomeEntry tHomeEntry, SQLiteDatabase sqlDB) {
        try {

            ContentValues values = new ContentValues();

            // The getters are checked in a fixed order: reminder, offer, general SDK, video SDK,
            // category. If an entry has, say, both a reminder and an offer set, only the reminder
            // is saved, and the row reads back as a reminder alone.
            String tEntryType = null;
            if (tHomeEntry.getReminderEntry() != null) {
                tEntryType = reminderType;
            } else if (tHomeEntry.getOfferEntry() != null) {
                tEntryType = offerType;
            } else if (tHomeEntry.getGeneralSdkEntry() != null) {
                tEntryType = generalSdkType;
            } else if (tHomeEntry.getVideoSdkEntry() != null) {
                tEntryType = videoSdkType;
            } else if (tHomeEntry.getCategoryEntry() != null) {
                tEntryType = categoryType;
            }

            if (tEntryType != null) {
                // The tag is what getAllHomeEntries dispatches on, so it must be put for every
                // row; without it the row would be skipped on read.
                values.put("home_netyr_type", tEntryType);

                // Reminder Entry
                if (tEntryType.equals(reminderType)) {
                    ReminderData tReminder = tHomeEntry.getReminderEntry();

                    values.put("rem_reminderId", tReminder.getReminderId());
                    values.put("rem_title", tReminder.getTitle());
                    values.put("rem_desc", tReminder.getDesc());
                    values.put("rem_subtitle", tReminder.getSubtitle());
                    values.put("rem_thumb", tReminder.getThumb());
                    values.put("rem_link", tReminder.getLink());
                    // bgColor and strokeColor are stored as plain ints, and getAllHomeEntries
                    // reads them back with getInt.
                    values.put("rem_bgColor", tReminder.bgColor);
                    values.put("rem_strokeColor", tReminder.strokeColor);
                    values.put("rem_dailybonusstate", tReminder.getDailyBonusState());
                    values.put("rem_dailybonuspopupmsg", tReminder.getDailyBonusFailPopupMsg());
                    values.put("rem_dailybonuspopupicontype", tReminder.getDailyBonusFailPopupIconType());
                }
                // Offer Entry
                else if (tEntryType.equals(offerType)) {
                    OfferData tOfferData = tHomeEntry.getOfferEntry();

                    // Column names here must match those in createTable exactly. An unknown name
                    // makes insert fail for the whole row.
                    values.put("offer_Id", tOfferData.getId());
                    values.put("offer_title", tOfferData.getTitle());
                    values.put("offer_desc", tOfferData.getDesc());
                    values.put("offer_base_points_int", tOfferData.basePointsInt);
                    values.put("offer_pluspoints", tOfferData.plusPointsStr);
                    values.put("offer_strikethrough_points", tOfferData.strikeThroughPointsStr);
                    values.put("offer_link", tOfferData.getLink());
                    values.put("offer_thumb", tOfferData.getThumb());
                    values.put("offer_source", tOfferData.getSource());
                    values.put("offer_price", tOfferData.getPrice());
                    values.put("offer_packageName", tOfferData.getPackageName());
                    // Boolean values put into ContentValues are stored by SQLite as 1 or 0, which
                    // the read side decodes with "> 0".
                    values.put("offer_displaypromoted", tOfferData.getDisplayPromoted());
                    values.put("offer_genericid", tOfferData.genericId);
                    values.put("offer_rankvalue_str", tOfferData.rankValueStr);
                    values.put("offer_debugstr", tOfferData.debugStr);
                    values.put("offer_debugisduplicate", tOfferData.bDebugIsDuplicate);
                }
                // General Sdk Entry
                else if (tEntryType.equals(generalSdkType)) {
                    GeneralSdkData generalSdkData = tHomeEntry.getGeneralSdkEntry();
                    values.put("gensdk_generalsdkid", generalSdkData.getGeneralSdkId());
                    values.put("gensdk_title", generalSdkData.getTitle());
                    values.put("gensdk_desc", generalSdkData.getDesc());
                    values.put("gensdk_srclabel", generalSdkData.getSourceLabel());
                    values.put("gensdk_thumb", generalSdkData.getThumb());
                    values.put("gensdk_bgColor", generalSdkData.bgColor);
                    values.put("gensdk_strokeColor", generalSdkData.strokeColor);
                    // Stored as 1 or 0 like the offer flags, and decoded the same way on read.
                    values.put("gensdk_showprofile_incomplete", generalSdkData.bShowProfileIncomplete);
                    values.put("gensdk_alt_title", generalSdkData.altTitle);
                    values.put("gensdk_alt_desc", generalSdkData.altDesc);
                    values.put("gensdk_alt_thumb", generalSdkData.altThumb);
                    values.put("gensdk_alt_pluspoints", generalSdkData.altPlusPoints);
                }
                // Video sdk Entry
                else if (tEntryType.equals(videoSdkType)) {
                    VideoSdkEntry videoSdkEntry = tHomeEntry.getVideoSdkEntry();
                    values.put("videosdk_id", videoSdkEntry.videoSdkId);
                    values.put("videosdk_state", videoSdkEntry.sdkState);
                    values.put("videosdk_failpopupmsg", videoSdkEntry.failPopupMsg);
                    values.put("videosdk_failpopupicontype", videoSdkEntry.failPopupIconType);
                    values.put("videosdk_title", videoSdkEntry.title);
                    values.put("videosdk_desc", videoSdkEntry.desc);
                    values.put("videosdk_thumb", videoSdkEntry.thumb);
                    values.put("videosdk_bgColor", videoSdkEntry.bgColor);
                    values.put("videosdk_strokeColor", videoSdkEntry.strokeColor);
                }
                // Category Entry
                else if (tEntryType.equals(categoryType)) {
                    CategoryEntry tCategoryEntry = tHomeEntry.getCategoryEntry();
                    // Only the title is kept for a category. Other CategoryEntry fields, if any,
                    // are not saved.
                    values.put("category_title", tCategoryEntry.categoryTitle);
                }

                // The id column is left out, so SQLite assigns the next autoincrement value. A
                // null nullColumnHack is fine here because values always contains at least the
                // type tag.
                sqlDB.insert("homeentry_table", null, values);
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * The null where clause removes every row of the table, of all five types, not only reminders.
     * It returns whatever delete reports, or -1 if an exception is thrown.
     */
    public static int deleteAllReminders(SQLiteDatabase sqlDB) {
        int nDeleted = -1;
        try {
            nDeleted = sqlDB.delete("homeentry_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return nDeleted;
        }
        return nDeleted;
    }

    // Delete a particular reminder
    public static boolean deleteSingleReminder(String reminderId, SQLiteDatabase sqlDB) {
        try {
            // Only rows whose rem_reminderId equals the argument match. Non-reminder rows hold
            // NULL in that column, and NULL never equals a bound value, so they are untouched. It
            // returns true if at least one row was removed.
            if (sqlDB.delete("homeentry_table", "rem_reminderId=?", new String[]{reminderId}) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


}
