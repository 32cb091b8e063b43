/*
 * Records removed offers in the SQLite table "removedOffer", one row per RemovedOffer, and looks
 * one up by its offer id. createTable must run before addRemovedOffer or queryOfferIdRemoved, and
 * neither createTable nor dropTable catches SQL errors. The boolean reported flag is written
 * through ContentValues and read back by comparing the stored text with "1".
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.RemovedOffer;

public class SqlOfferRemove
{
    public static final String TABLE_NAME_REMOVED_OFFER = "removedOffer";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_REPORTED = "reported";
    public static final String KEY_DATE = "date";
    public static final String KEY_OFFERID = "offerId";
    /**
     * This order fixes the cursor indexes used in queryOfferIdRemoved: 0 is id, 1 title, 2 pkg, 3
     * source, 4 reported, 5 date and 6 offerId. Inserting a column in the middle shifts every
     * later index.
     */
    private static final String[] columnNames = new String[]
            {
                    KEY_ID,
                    KEY_TITLE,
                    KEY_PKG,
                    KEY_SOURCE,
                    KEY_REPORTED,
                    KEY_DATE,
                    KEY_OFFERID
            };

    public static void createTable(SQLiteDatabase db)
    {
        // No try block here, so a failed CREATE propagates to the caller instead of being printed.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_REMOVED_OFFER + " ( "+
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_TITLE + " TEXT, " +
                KEY_PKG + " TEXT, " +
                KEY_SOURCE + " TEXT, " +
                KEY_REPORTED + " BOOLEAN, " +
                KEY_DATE + " DATETIME, " +
                KEY_OFFERID + " TEXT)");
    }

    public static void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_REMOVED_OFFER);
    }

    /**
     * Returns 1 if insert returned without throwing and -1 if an exception was caught. Nothing
     * prevents a second row for the same offer id.
     */
    public static int addRemovedOffer(RemovedOffer removedOffer, SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put(KEY_OFFERID, removedOffer.getOfferId());
            values.put(KEY_TITLE, removedOffer.getTitle());
            values.put(KEY_PKG, removedOffer.getPkg());
            values.put(KEY_SOURCE, removedOffer.getSource());
            // SQLite stores a boolean put into ContentValues as 1 or 0, which is the form the read
            // side tests for.
            values.put(KEY_REPORTED, removedOffer.isReported());
            values.put(KEY_DATE, removedOffer.getDate());

            db.insert(TABLE_NAME_REMOVED_OFFER, null, values);
            nResult = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }

    public static RemovedOffer queryOfferIdRemoved(String _offer_id, SQLiteDatabase db)
    {
        try
        {
            // When several rows share the offer id, only the first returned is used; the query has
            // no ordering clause, so which row that is depends on SQLite's return order.
            Cursor c = db.query(TABLE_NAME_REMOVED_OFFER, columnNames, " offerId = ?", new String[]{_offer_id}, null, null, null, null);
            if (c != null)
            {
                if (c.moveToFirst())
                {
                    RemovedOffer removedOffer = new RemovedOffer();
                    removedOffer.setTitle(c.getString(1));
                    removedOffer.setPkg(c.getString(2));
                    removedOffer.setSource(c.getString(3));

                    String reported_str = c.getString(4);
                    // Reported is true only when the stored text is exactly "1"; any other stored
                    // value maps to false.
                    if (reported_str.equals("1"))
                    {
                        removedOffer.setReported(true);
                    }
                    else
                    {
                        removedOffer.setReported(false);
                    }

                    removedOffer.setDate(c.getString(5));
                    removedOffer.setOfferId(c.getString(6));

                    c.close();
                    return removedOffer;
                }
                else
                {
                    c.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached both when there is no match and when an exception was caught, so null means
        // either not removed or lookup failed.
        return null;
    }
}
