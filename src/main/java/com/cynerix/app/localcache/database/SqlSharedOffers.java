/*
 * Stores OfferData lists in SQLite tables that share one 17-column schema, with the caller naming
 * the table on every call. The two public table-name fields supply names for those tables.
 * createTable, getAllOffers, addOffer, deleteAllOffers and dropTable all take the name as a
 * parameter, so a caller must pass the same string to each to work on one table. Offers are
 * inserted one at a time, read back as a full list in query order and cleared all at once. The two
 * boolean fields are written through ContentValues and decoded from integers on read.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.OfferData;

import java.util.ArrayList;

public class SqlSharedOffers
{
    /**
     * Not final, so these names can be reassigned at run time. A table created under one string is
     * reached again only by passing that same string.
     */
    public static String TABLE_NAME_ADDITIONAL = "table_offers2";
    public static String TABLE_NAME_FYBER = "table_offers3";
    /**
     * Column keys are private to this class; each serves as a schema name, a ContentValues key and
     * a cursor lookup key.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "offer_title";
    private static final String KEY_DESC = "offer_desc";
    private static final String KEY_BASE_POINTS_INT = "offer_base_points_int";
    private static final String KEY_PLUS_POINTS_STR = "offer_pluspoints";
    private static final String KEY_STRIKETHROUGH_POINTS_STR = "offer_strikethrough_points";
    private static final String KEY_LINK = "offer_link";
    private static final String KEY_ID_OFFER_ID = "offer_Id";
    private static final String KEY_THUMB = "offer_thumb";
    private static final String KEY_SOURCE = "offer_source";
    private static final String KEY_PRICE = "offer_price";
    private static final String KEY_PACKAGE_NAME = "offer_packageName";
    private static final String KEY_DISPLAY_PROMOTED = "offer_displaypromoted";
    private static final String KEY_GENERIC_ID = "offer_genericid";
    private static final String KEY_RANK_STR = "offer_rankvalue_str";
    private static final String KEY_DEBUG_STR = "offer_debugstr";
    private static final String KEY_IS_DUPLICATE = "offer_debugisduplicate";
    /**
     * Projection for getAllOffers; it includes the row id even though the read loop never uses it.
     */
    private static final String[] columnNames = new String[]
            {
                    KEY_ID,
                    KEY_TITLE,
                    KEY_DESC,
                    KEY_BASE_POINTS_INT,
                    KEY_PLUS_POINTS_STR,
                    KEY_STRIKETHROUGH_POINTS_STR,
                    KEY_LINK,
                    KEY_ID_OFFER_ID,
                    KEY_THUMB,
                    KEY_SOURCE,
                    KEY_PRICE,
                    KEY_PACKAGE_NAME,
                    KEY_DISPLAY_PROMOTED,
                    KEY_GENERIC_ID,
                    KEY_RANK_STR,
                    KEY_DEBUG_STR,
                    KEY_IS_DUPLICATE
            };

    public static void createTable( String tableName, SQLiteDatabase db )
    {
        try
        {
            // tableName is concatenated into the statement text, so it must be a valid SQLite
            // identifier. IF NOT EXISTS lets the same name be created twice without error. The two
            // BOOLEAN columns hold the integers 1 and 0 that ContentValues writes for booleans.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName+"("+
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_TITLE + " TEXT, " +
                    KEY_DESC + " TEXT, " +
                    KEY_BASE_POINTS_INT + " INTEGER, " +
                    KEY_PLUS_POINTS_STR + " TEXT, " +
                    KEY_STRIKETHROUGH_POINTS_STR + " TEXT, " +
                    KEY_LINK + " TEXT, " +
                    KEY_ID_OFFER_ID + " TEXT, " +
                    KEY_THUMB + " TEXT, " +
                    KEY_SOURCE + " TEXT, " +
                    KEY_PRICE + " TEXT, " +
                    KEY_PACKAGE_NAME + " TEXT, " +
                    KEY_DISPLAY_PROMOTED + " BOOLEAN, " +
                    KEY_GENERIC_ID + " TEXT, " +
                    KEY_RANK_STR + " TEXT, " +
                    KEY_DEBUG_STR + " TEXT, " +
                    KEY_IS_DUPLICATE + " BOOLEAN" +
                    ")");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike createTable, this call catches nothing, so an SQL error reaches the caller.
     */
    public static void dropTable( String tableName, SQLiteDatabase db )
    {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Returns null rather than an empty list when the named table has no rows. It also returns
     * null on any exception, including a query against a table that was never created.
     */
    public static ArrayList<OfferData> getAllOffers( String tableName, SQLiteDatabase db )
    {
        try
        {
            Cursor cursor = db.query(tableName, columnNames, null, null, null, null, null, null);
            if(cursor.moveToFirst())
            {
                ArrayList<OfferData> arrOfferData = new ArrayList<>();
                do {
                    String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
                    String desc = cursor.getString(cursor.getColumnIndex(KEY_DESC));
                    int basePointsInt = cursor.getInt(cursor.getColumnIndex(KEY_BASE_POINTS_INT));
                    String plusPointsStr = cursor.getString(cursor.getColumnIndex(KEY_PLUS_POINTS_STR));
                    String strikeThroughPointsStr = cursor.getString(cursor.getColumnIndex(KEY_STRIKETHROUGH_POINTS_STR));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_LINK));
                    String id = cursor.getString(cursor.getColumnIndex(KEY_ID_OFFER_ID));
                    String thumb = cursor.getString(cursor.getColumnIndex(KEY_THUMB));
                    String source = cursor.getString(cursor.getColumnIndex(KEY_SOURCE));
                    String price = cursor.getString(cursor.getColumnIndex(KEY_PRICE));
                    String pkg = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_NAME));
                    // The integer is turned back into a boolean with a greater-than-zero test, so
                    // a stored 1 yields true and 0 yields false.
                    boolean bDisplayPromoted = cursor.getInt(cursor.getColumnIndex(KEY_DISPLAY_PROMOTED)) > 0;
                    String genericId = cursor.getString(cursor.getColumnIndex(KEY_GENERIC_ID));
                    String rankValueStr = cursor.getString(cursor.getColumnIndex(KEY_RANK_STR));
                    String debugStr = cursor.getString(cursor.getColumnIndex(KEY_DEBUG_STR));
                    boolean bDebugIsDuplicate = cursor.getInt(cursor.getColumnIndex(KEY_IS_DUPLICATE)) > 0;
                    OfferData offerData = new OfferData(
                            title,
                            desc,
                            basePointsInt,
                            plusPointsStr,
                            strikeThroughPointsStr,
                            link,
                            id,
                            thumb,
                            source,
                            price,
                            pkg,
                            bDisplayPromoted,
                            genericId,
                            rankValueStr,
                            debugStr,
                            bDebugIsDuplicate);
                    arrOfferData.add(offerData);
                } while(cursor.moveToNext());

                cursor.close();
                return arrOfferData;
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
     * Returns 1 when insert returns without throwing and -1 when an exception was caught. Nothing
     * checks whether the offer id is already in the table, so repeated calls add repeated rows.
     */
    public static int addOffer( String tableName, OfferData offerData, SQLiteDatabase db )
    {
        int nResult = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put(KEY_TITLE, offerData.getTitle());
            values.put(KEY_DESC, offerData.getDesc());
            // basePointsInt goes into an INTEGER column, while the plus, strikethrough and rank
            // values are kept as the strings the model holds.
            values.put(KEY_BASE_POINTS_INT, offerData.basePointsInt);
            values.put(KEY_PLUS_POINTS_STR, offerData.plusPointsStr);
            values.put(KEY_STRIKETHROUGH_POINTS_STR, offerData.strikeThroughPointsStr);
            values.put(KEY_LINK, offerData.getLink());
            values.put(KEY_ID_OFFER_ID, offerData.getId());
            values.put(KEY_THUMB, offerData.getThumb());
            values.put(KEY_SOURCE, offerData.getSource());
            values.put(KEY_PRICE, offerData.getPrice());
            values.put(KEY_PACKAGE_NAME, offerData.getPackageName());
            // Booleans put here are stored as 1 or 0, which getAllOffers turns back into booleans.
            values.put(KEY_DISPLAY_PROMOTED, offerData.getDisplayPromoted());
            values.put(KEY_GENERIC_ID, offerData.genericId);
            values.put(KEY_RANK_STR, offerData.rankValueStr);
            values.put(KEY_DEBUG_STR, offerData.debugStr);
            values.put(KEY_IS_DUPLICATE, offerData.bDebugIsDuplicate);

            db.insert(tableName, null, values);
            nResult = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }

    public static int deleteAllOffers( String tableName, SQLiteDatabase db )
    {
        int nResult = -1;
        try
        {
            // Removes every row of the named table and returns the count. An already-empty table
            // gives 0, and -1 means an exception was caught, for example on a missing table.
            nResult = db.delete(tableName, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }
}
