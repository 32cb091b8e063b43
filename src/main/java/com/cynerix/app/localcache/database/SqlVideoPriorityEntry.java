/*
 * Keeps video SDK id strings in the SQLite table "videopriority_table", one VideoPriority per row.
 * createTable must run on the given database first. Entries are then added one at a time, read
 * back together and cleared together; there is no single-row delete.
 */
package com.cynerix.app.localcache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.app.model.VideoPriority;

import java.util.ArrayList;

public class SqlVideoPriorityEntry
{
    public static final String KEY_ID = "id";
    public static final String KEY_VIDEO_SDK_ID = "videosdkid";
    /**
     * Only the row id and the SDK id are stored; the row id is fetched but not placed in the
     * model.
     */
    private static final String[] columnNames = new String[]
            {
                    KEY_ID,
                    KEY_VIDEO_SDK_ID
            };

    public static void createTable(SQLiteDatabase db)
    {
        try
        {
            // IF NOT EXISTS makes repeated calls harmless, and any SQL failure is printed rather
            // than thrown.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "videopriority_table" + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_VIDEO_SDK_ID + " TEXT" +
                    ")");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void dropTable(SQLiteDatabase db)
    {
        // Not wrapped in try, so SQL errors propagate to the caller.
        db.execSQL("DROP TABLE IF EXISTS " + "videopriority_table");
    }

    /**
     * Returns the SDK ids in the order the query yields them, since no ordering clause is given.
     * An empty table or any exception gives null, so callers must check for null.
     */
    public static ArrayList<VideoPriority> getAllVideoPriorities(SQLiteDatabase db)
    {
        try
        {
            Cursor cursor = db.query("videopriority_table", columnNames, null, null, null, null, null, null);
            if(cursor.moveToFirst())
            {
                ArrayList<VideoPriority> arrVideoPriorities = new ArrayList<>();
                do
                {
                    String videoSdkId = cursor.getString(cursor.getColumnIndex(SqlVideoPriorityEntry.KEY_VIDEO_SDK_ID));
                    VideoPriority videoPriority = new VideoPriority(videoSdkId);
                    arrVideoPriorities.add(videoPriority);
                } while(cursor.moveToNext());

                cursor.close();
                return arrVideoPriorities;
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
     * Returns 1 once insert returns without throwing and -1 if an exception was caught. The same
     * SDK id can be stored more than once.
     */
    public static int addVideoPriorityEntry(VideoPriority videoPriority, SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put(KEY_VIDEO_SDK_ID, videoPriority.videoSdkId);

            db.insert("videopriority_table", null, values);
            nResult = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }

    public static int deleteAllVideoPriorities(SQLiteDatabase db)
    {
        int nResult = -1;
        try
        {
            // Deletes every row and returns the count; -1 signals a caught exception and 0 an
            // empty table.
            nResult = db.delete("videopriority_table", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = -1;
        }

        return nResult;
    }
}
