package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.BadgeGeneralInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DbBadgeGeneralInfo {

	private DbBadgeGeneralInfo() {

	}

	/**
	 * Maps badge id to info. It is built on the first lookup, and null means not built yet.
	 */
	static HashMap<String, BadgeGeneralInfo> badgeInfoCache = null;

	/**
	 * Never returns null. Any failure gives an empty list and nothing is logged.
	 */
	public static ArrayList<BadgeGeneralInfo> getAllEntries(Context c) {
		ArrayList<BadgeGeneralInfo> retval = null;
		try {
			SQLiteDatabase db = DBUtil.getSqlReadable(c);
			retval = SqlBadgeGeneralInfo.getAllGeneralBadgeInfo(db);
			db.close();
		} catch (Exception e) {
		}
		if (retval == null) {
			retval = new ArrayList<BadgeGeneralInfo>();
		}
		return retval;
	}

	public static BadgeGeneralInfo getSpecificEntry(String badgeStrId, Context c) {
		// The table is read on every call, but only a read that finds the cache null and returns
		// rows fills it.
		ArrayList<BadgeGeneralInfo> entries = getAllEntries(c);
		// cache entries by badge id
		if (badgeInfoCache == null) {
			// An empty read (an empty table or a failed read) is not cached, so the next lookup
			// reads the table again.
			if (entries.isEmpty()) {
				return null;
			}
			HashMap<String, BadgeGeneralInfo> map = new HashMap<String, BadgeGeneralInfo>();
			for (int i = 0; i < entries.size(); i++) {
				BadgeGeneralInfo binfo = entries.get(i);
				// With duplicate badge ids, the last entry wins.
				map.put(binfo.badgeStrId, binfo);
			}
			badgeInfoCache = map;
		}

		// Null for an unknown id.
		return badgeInfoCache.get(badgeStrId);
	}

	public static void saveEntries(ArrayList<BadgeGeneralInfo> entries, Context c) {
		// Cleared first so the next lookup rebuilds from the newly saved rows.
		badgeInfoCache = null;
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlBadgeGeneralInfo.deleteAllGeneralBadgeInfo(db);
			db.close();
		} catch (Exception e) {
			Log.d("dbgeneralbadgeinfo", "ERROR: deleteg");
		}

		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			for (int i = 0; i < entries.size(); i++) {
				SqlBadgeGeneralInfo.addGeneralBadgeInfo(entries.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			try {
				Log.d("dbgeneralbadgeinfo", "ERROR: add ");
			} catch (Exception ed) {

			}
		}
	}
}
