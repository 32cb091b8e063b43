/*
 * Maps InMarketLocationData objects to and from rows of the SQLite table "inmarket_table" through
 * static helpers. Each helper takes an already-open SQLiteDatabase and keeps no state of its own
 * beyond the column-name constants. createTable must have run on that database before the read,
 * insert and delete helpers are used, and dropTable removes the table with its rows. Rows are
 * written one at a time by addEntry, read back all together by getAllInMarketData, and removed
 * either all at once or by place id.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.InMarketLocationData;

import java.util.ArrayList;

public class SqlInMarketLocation
{
    /**
     * Each name is used three ways: in the CREATE statement, as a ContentValues key on insert and
     * as a cursor lookup key on read. Renaming one therefore changes all three, and a table that
     * already exists keeps its old column because createTable uses IF NOT EXISTS.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_PLACE_ID = "placeId";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_CHAIN_ICON = "chainIcon";
    public static final String KEY_CHAIN_NAME = "chainName";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_OPPORTUNITIES = "opportunities";
    private static final String[] columnNames = new String[]
            {
                    KEY_ID,
                    KEY_PLACE_ID,
                    KEY_LATITUDE,
                    KEY_LONGITUDE,
                    KEY_CHAIN_ICON,
                    KEY_CHAIN_NAME,
                    KEY_ADDRESS,
                    KEY_OPPORTUNITIES
            };

    public static void createTable(SQLiteDatabase db)
    {
        try
        {
            // IF NOT EXISTS makes repeated calls harmless. Latitude and longitude are text
            // columns, so they come back as the same strings that were stored. Any SQL failure is
            // only printed, so the caller cannot tell whether the table exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "inmarket_table" + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_PLACE_ID + " TEXT, " +
                    KEY_LATITUDE + " TEXT, " +
                    KEY_LONGITUDE + " TEXT, " +
                    KEY_CHAIN_ICON + " TEXT, " +
                    KEY_CHAIN_NAME + " TEXT, " +
                    KEY_ADDRESS + " TEXT, " +
                    KEY_OPPORTUNITIES + " INTEGER" +
                    ")");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void dropTable(SQLiteDatabase db)
    {
        // Unlike createTable, this call catches nothing, so an SQL error reaches the caller.
        db.execSQL("DROP TABLE IF EXISTS " + "inmarket_table");
    }

    /**
     * Returns one model per row, or null when the table is empty or the query throws, so callers
     * must handle null rather than an empty list.
     */
    public static ArrayList<InMarketLocationData> getAllInMarketData(SQLiteDatabase db)
    {
        try
        {
            Cursor cursor = db.query("inmarket_table", columnNames, null, null, null, null, null, null);
            // moveToFirst is false for an empty result, which routes control to the branch that
            // returns null.
            if(cursor.moveToFirst())
            {
                ArrayList<InMarketLocationData> arrInMarketLocationData = new ArrayList<>();
                do {
                    String place_id = cursor.getString(cursor.getColumnIndex(SqlInMarketLocation.KEY_PLACE_ID));
                    String latitude = cursor.getString(cursor.getColumnIndex(SqlInMarketLocation.KEY_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(SqlInMarketLocation.KEY_LONGITUDE));
                    String chain_icon = cursor.getString(cursor.getColumnIndex(SqlInMarketLocation.KEY_CHAIN_ICON));
                    String chain_name = cursor.getString(cursor.getColumnIndex(SqlInMarketLocation.KEY_CHAIN_NAME));
                    String address = cursor.getString(cursor.getColumnIndex(SqlInMarketLocation.KEY_ADDRESS));
                    int opportunities = cursor.getInt(cursor.getColumnIndex(SqlInMarketLocation.KEY_OPPORTUNITIES));

                    InMarketLocationData inMarketLocationData = new InMarketLocationData(place_id, latitude, longitude, chain_icon, chain_name, address, opportunities);
                    arrInMarketLocationData.add(inMarketLocationData);
                } while(cursor.moveToNext());

                cursor.close();
                return arrInMarketLocationData;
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
     * Returns 1 when insert returned without throwing and -1 when an exception was caught; the new
     * row id is not passed back. Every call adds a new row, since nothing here stops two rows from
     * sharing a place id.
     */
    public static int addEntry (InMarketLocationData inMarketLocationData, SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put(KEY_PLACE_ID, inMarketLocationData.place_id);
            values.put(KEY_LATITUDE, inMarketLocationData.latitude);
            values.put(KEY_LONGITUDE, inMarketLocationData.longitude);
            values.put(KEY_CHAIN_ICON, inMarketLocationData.chain_icon);
            values.put(KEY_CHAIN_NAME, inMarketLocationData.chain_name);
            values.put(KEY_ADDRESS, inMarketLocationData.address);
            values.put(KEY_OPPORTUNITIES, inMarketLocationData.opportunities);

            db.insert("inmarket_table", null, values);
            nResult = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }

    public static int deleteAllEntries(SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            // A null where clause removes all rows and returns how many went. An empty table gives
            // 0, while -1 marks a caught exception.
            nResult = db.delete("inmarket_table", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }

    public static boolean deleteSingleEntry(String place_id, SQLiteDatabase db)
    {
        boolean bResult = false;
        try
        {
            // The place id is bound as a parameter, and every row carrying it is removed. The
            // result is true only if at least one row went: for example, two rows sharing place id
            // "p" make delete return 2, so the result is true.
            int nResult = db.delete("inmarket_table", KEY_PLACE_ID + "=?", new String[]{place_id});
            if(nResult > 0) bResult = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }
}
