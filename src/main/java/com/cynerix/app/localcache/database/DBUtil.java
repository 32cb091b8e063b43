/*
 * Static gateway that hands out database handles and wraps table-level calls for removed offers,
 * icon URLs, the other earning history and the global feed. Each accessor builds a new helper
 * through createDatabase, which also overwrites the shared static field. It then opens a handle
 * and passes it to the matching Sql* class. Read methods return an empty list instead of null when
 * the database could not be opened or the read threw.
 */
package com.cynerix.app.localcache.database;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.EarningHistoryEntryData;
import com.cynerix.app.model.GlobalFeedObject;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.RemovedOffer;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.MyUtil;

import java.util.ArrayList;
import java.util.Date;

public class DBUtil {

	private DBUtil() {
	}

	/**
	 * Holds only the helper built by the latest createDatabase call; nothing in this class reads
	 * it back.
	 */
	private static AppkarmaDB database = null;

	private static AppkarmaDB createDatabase(Context context) {
		database = new AppkarmaDB(context);
		return database;
	}

	public static SQLiteDatabase getSqlWritable(Context context) {
		return createDatabase(context).getWritableDatabase();
	}

	public static SQLiteDatabase getSqlReadable(Context context) {
		return createDatabase(context).getReadableDatabase();
	}

	public static void addRemovedOffer(OfferData offer, Date date, Context context) {
		AppkarmaDB db = new AppkarmaDB(context);

		SQLiteDatabase sqldb = db.getWritableDatabase();
		if (sqldb != null) {
			String dateStr = MyUtil.returnDateStringUTC(date);
			// The flag is set to true for every removed offer recorded here.
			boolean graphql = true;

			long removeId = SqlOfferRemove.addRemovedOffer(new RemovedOffer(offer.getId(), offer.getTitle(),
					offer.getPackageName(), offer.getSource(), graphql, dateStr), sqldb);

			Log.d("hello", removeId + "x");
			sqldb.close();
		}
	}

	public static int addIconUrl(String iconUrl, String pkgName, Activity activity) {
		SQLiteDatabase db = createDatabase(activity).getWritableDatabase();
		return SqlIconUrl.addIconUrl(iconUrl, pkgName, db);
	}

	public static String queryIconUrl(String pkgName, Activity activity) {
		// getReadableKarmaDatabase returns null if the open throws, and that null is passed
		// straight to SqlIconUrl.
		SQLiteDatabase db = createDatabase(activity).getReadableKarmaDatabase();
		return SqlIconUrl.queryIconUrl(pkgName, db);
	}

	public static ArrayList<SqlIconUrl.IconInfo> fetchIconUrlsFiltered(Activity activity) {
		SQLiteDatabase db = createDatabase(activity).getReadableKarmaDatabase();
		return SqlIconUrl.fetchIconUrlsFiltered(db);
	}

	public static int deleteAllIconUrls(Activity activity) {
		SQLiteDatabase db = createDatabase(activity).getReadableKarmaDatabase();
		return SqlIconUrl.deleteAllIconUrls(db);
	}

	public static void deleteEarningHistoryOther(Activity a) {
		// A null Activity skips the delete with no error.
		if (a != null) {
			SQLiteDatabase db = DBUtil.createDatabase(a).getReadableKarmaDatabase();
			if (db != null) {
				SqlOtherEarningHistory.deleteAllEarningHistory(db);
				db.close();
			}
		}
	}

	public static ArrayList<EarningHistoryEntryData> getAllEarningHistoryOther(Activity a) {
		ArrayList<EarningHistoryEntryData> entryArray = null;
		if (a != null) {
			SQLiteDatabase db = DBUtil.createDatabase(a).getReadableKarmaDatabase();
			if (db != null) {
				entryArray = SqlOtherEarningHistory.getAllEarningHistory(db);
				db.close();
			}
		}
		// Both a null Activity and a failed open end here, so callers always get a list, possibly
		// empty.
		if (entryArray == null) {
			entryArray = new ArrayList<EarningHistoryEntryData>();
		}
		return entryArray;
	}

	public static void addEarningHistoryOther(ArrayList<EarningHistoryEntryData> entries, Activity a) {
		if (a != null) {
			SQLiteDatabase db = DBUtil.createDatabase(a).getWritableDatabase();
			if (db != null) {
				// All entries share one open handle, which is closed once after the loop finishes.
				for (int i = 0; i < entries.size(); i++) {
					SqlOtherEarningHistory.addEarningHistory(entries.get(i), db);
				}
				db.close();
			}
		}
	}

	public static void deleteAllGlobalFeeds(Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlGlobalFeed.deleteAllGlobalFeeds(db);
			db.close();
		} catch (Exception e) {
			// Any failure, including a failed open, is only logged; the caller is not told.
			Log.d("DBUTIL", "ERROR: deleteglobalfeed");
		}
	}

	public static ArrayList<GlobalFeedObject> getAllGlobalFeeds(Context c) {
		ArrayList<GlobalFeedObject> returned = null;
		try {
			SQLiteDatabase db = DBUtil.getSqlReadable(c);
			returned = SqlGlobalFeed.getAllGlobalFeeds(db);
			db.close();
		} catch (Exception e) {
			CrashUtil.logAppend("getGlobalFeed will be empty", e);
			Log.d("DBUTIL", "ERROR: getglobalfeed");
		}
		// The fallback covers a thrown exception and a null result from SqlGlobalFeed alike.
		if (returned == null) {
			returned = new ArrayList<GlobalFeedObject>();
		}
		return returned;
	}

	public static void addGlobalFeed(ArrayList<GlobalFeedObject> feeds, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			// An exception on one feed stops the loop, and the feeds before it stay written.
			for (int i = 0; i < feeds.size(); i++) {
				SqlGlobalFeed.addGlobalFeed(feeds.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			Log.d("DBUTIL", "ERROR: addglobalfeed");
		}
	}

}
