/*
 * Reads and replaces the cached layout of badge rows, each row naming up to four badge string ids.
 * It also maps a position in a flat grid to the badge id at that cell. Saving clears the table,
 * then inserts the new rows through a separate handle.
 */
package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.util.BadgeUtil;
import com.cynerix.app.util.MyUtil;

import java.util.ArrayList;

public class DbBadgeRowDisplayInfo {

	private DbBadgeRowDisplayInfo() {

	}

	public static ArrayList<BadgeRowDisplayInfo> getAllRows(Context c) {
		ArrayList<BadgeRowDisplayInfo> returned = null;
		try {
			SQLiteDatabase db = DBUtil.getSqlReadable(c);
			returned = SqlBadgeRowDisplayInfo.getAllBadgeRowDisplayInfo(db);
			db.close();
		} catch (Exception e) {
		}
		if (returned == null) {
			returned = new ArrayList<BadgeRowDisplayInfo>();
		}
		return returned;
	}

	// returns the badge strid or an empty string if not found
	public static String determineBadgeStrIdFromFlatIndex(int position, Context c) {
		// Row and column come from integer division and remainder; with a COLUMN_COUNT of 4,
		// position 9 gives row 2 and column 1, so badgeStrId2 of the third row is returned.
		int rowIndex = position / BadgeUtil.COLUMN_COUNT;
		int flatIndex = position % BadgeUtil.COLUMN_COUNT;

		// The table is read again on every call; a rowIndex past the last row makes rows.get throw
		// IndexOutOfBoundsException.
		ArrayList<BadgeRowDisplayInfo> rows = DbBadgeRowDisplayInfo.getAllRows(c);
		String retval = "";
		if (flatIndex == 0) {
			retval = rows.get(rowIndex).badgeStrId1;
		} else if (flatIndex == 1) {
			retval = rows.get(rowIndex).badgeStrId2;
		} else if (flatIndex == 2) {
			retval = rows.get(rowIndex).badgeStrId3;
		} else if (flatIndex == 3) {
			retval = rows.get(rowIndex).badgeStrId4;
		} else {
			MyUtil.debugAssert(false);
		}
		return retval;
	}

	public static void saveEntries(ArrayList<BadgeRowDisplayInfo> entries, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlBadgeRowDisplayInfo.deleteAllGeneralBadgeInfo(db);
			db.close();
		} catch (Exception e) {
			Log.d(DbBadgeRowDisplayInfo.class.getSimpleName(), "ERROR: deleteg");
		}

		// This block runs even when the delete above failed.
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			for (int i = 0; i < entries.size(); i++) {
				SqlBadgeRowDisplayInfo.addBadgeRowDisplayInfo(entries.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			try {
				Log.d(DbBadgeRowDisplayInfo.class.getSimpleName(), "ERROR: add ");
			} catch (Exception ed) {

			}
		}
	}
}
