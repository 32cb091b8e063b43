/*
 * Opens the app's local SQLite cache and manages its schema. On first open the helper creates the
 * cache tables one after another. When the stored schema version differs, it drops all of them and
 * rebuilds the set from scratch, so cached rows do not survive an upgrade. A readable-handle
 * accessor logs open failures and returns null instead of throwing.
 */
package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynerix.app.sdk.CrashUtil;

public class AppkarmaDB extends SQLiteOpenHelper {

	public AppkarmaDB(Context context) {
		// 37 is the schema number; raising it makes the platform call onUpgrade on the next open,
		// which discards every cached table.
		super(context, "appKarmaDB", null, 37);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			SqlHome.createTable(db);
			SqlOfferRemove.createTable(db);
			SqlIconUrl.createTable(db);
			SqlOtherEarningHistory.createTable(db);
			SqlGlobalFeed.createTable(db);
			SqlBadgeGeneralInfo.createTable(db);
			SqlBadgeRowDisplayInfo.createTable(db);
			SqlVideoPriorityEntry.createTable(db);
			SqlInMarketLocation.createTable(db);

			SqlSharedOffers.createTable(SqlSharedOffers.TABLE_NAME_ADDITIONAL, db);
			SqlSharedOffers.createTable(SqlSharedOffers.TABLE_NAME_FYBER, db);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			SqlHome.dropTable(db);
			SqlOfferRemove.dropTable(db);
			SqlIconUrl.dropTable(db);
			SqlOtherEarningHistory.dropTable(db);
			SqlGlobalFeed.dropTable(db);
			SqlBadgeGeneralInfo.dropTable(db);
			SqlBadgeRowDisplayInfo.dropTable(db);
			SqlVideoPriorityEntry.dropTable(db);
			SqlInMarketLocation.dropTable(db);

			SqlSharedOffers.dropTable(SqlSharedOffers.TABLE_NAME_ADDITIONAL, db);
			SqlSharedOffers.dropTable(SqlSharedOffers.TABLE_NAME_FYBER, db);

			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getReadableKarmaDatabase() {
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
		} catch (Exception e) {
			CrashUtil.log(e);
		}
		return db;
	}
}
