/*
 * Reads and replaces the cached video priority list. A read returns an empty list on failure after
 * logging to CrashUtil. A save deletes all rows, then inserts the new entries through a second
 * handle.
 */
package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.VideoPriority;
import com.cynerix.app.sdk.CrashUtil;

import java.util.ArrayList;

public class DbVideoPriorityEntry {

	private DbVideoPriorityEntry() {

	}

	public static ArrayList<VideoPriority> getAllVideoPriorities(Context c) {
		ArrayList<VideoPriority> returned = null;
		try {
			SQLiteDatabase db = DBUtil.getSqlReadable(c);
			returned = SqlVideoPriorityEntry.getAllVideoPriorities(db);
			db.close();
		} catch (Exception e) {
			CrashUtil.logAppend("getRVideoSdk will be empty", e);
		}
		if (returned == null) {
			returned = new ArrayList<VideoPriority>();
		}
		return returned;
	}

	public static void saveVideoEntries(ArrayList<VideoPriority> entries, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlVideoPriorityEntry.deleteAllVideoPriorities(db);
			db.close();
		} catch (Exception e) {
			Log.d("dbvideopriority", "ERROR: deleteg");
		}

		// The insert runs even if the delete failed; a failure partway leaves earlier entries
		// written and is only logged.
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			for (int i = 0; i < entries.size(); i++) {
				SqlVideoPriorityEntry.addVideoPriorityEntry(entries.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			try {
				Log.d("dbvideopriority", "ERROR: add ");
			} catch (Exception ed) {

			}
		}
	}
}
