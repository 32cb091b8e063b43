/*
 * Caches in-market location entries. It reads all of them with an empty-list fallback, deletes one
 * by id, and replaces the whole set by deleting every row and then inserting the given list. Each
 * operation opens its own handle and only logs failures.
 */
package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.InMarketLocationData;

import java.util.ArrayList;

public class DbInMarketLocation {

	private static final String TAG = "DbInMarketLocation";

	private DbInMarketLocation() {

	}

	public static ArrayList<InMarketLocationData> getAllInMarketLocations(Context c) {
		ArrayList<InMarketLocationData> returned = null;
		try {
			SQLiteDatabase db = DBUtil.getSqlReadable(c);
			returned = SqlInMarketLocation.getAllInMarketData(db);
			db.close();
		} catch (Exception e) {}
		if (returned == null) {
			returned = new ArrayList<InMarketLocationData>();
		}
		return returned;
	}

	public static void deleteEntry(String entryId, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlInMarketLocation.deleteSingleEntry(entryId, db);
			db.close();
		} catch (Exception e) {
			Log.d(TAG, "ERROR: delete single");
		}
	}

	public static void saveEntries(ArrayList<InMarketLocationData> reminderList, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlInMarketLocation.deleteAllEntries(db);
			db.close();
		} catch (Exception e) {
			Log.d(TAG, "ERROR: deleteg");
		}

		// Runs even when the delete failed; an exception on one entry stops the loop with the
		// earlier entries already inserted.
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			for (int i = 0; i < reminderList.size(); i++) {
				SqlInMarketLocation.addEntry(reminderList.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			try {
				Log.d(TAG, "ERROR: add ");
			} catch (Exception ed) {}
		}
	}
}
