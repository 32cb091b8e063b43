/*
 * Stores and loads two offer lists that share one table layout and differ only by table name.
 * Saving clears the named table and inserts the new list on one handle. Loading reads the table,
 * drops offers listed in the removed-offer table and passes the rest through
 * OfferWallUtil.filterOutInstalledOffers2. Any failure during loading returns an empty list.
 */
package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.RemovedOffer;
import com.cynerix.app.util.OfferWallUtil;

import java.util.ArrayList;

public class DbOffers {

	private static final String TAG = "DbOffers";

	private DbOffers() {

	}

	public static void saveOfferListAdditional(ArrayList<OfferData> offerList, Context c) {
		saveOfferList(SqlSharedOffers.TABLE_NAME_ADDITIONAL, offerList, c);
	}

	public static void saveOfferListFyber(ArrayList<OfferData> offerList, Context c) {
		saveOfferList(SqlSharedOffers.TABLE_NAME_FYBER, offerList, c);
	}

	private static void saveOfferList(String tableName, ArrayList<OfferData> offerList, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);

			// first delete the entire contents of the table
			SqlSharedOffers.deleteAllOffers(tableName, db);

			// now add the list back in
			for (int i = 0; i < offerList.size(); i++) {
				SqlSharedOffers.addOffer(tableName, offerList.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			Log.d(TAG, "ERROR: add ");
		}
	}

	public static ArrayList<OfferData> getOfferListAdditional(Context c) {
		return getOfferList(SqlSharedOffers.TABLE_NAME_ADDITIONAL, c);
	}

	public static ArrayList<OfferData> getOfferListFyber(Context c) {
		return getOfferList(SqlSharedOffers.TABLE_NAME_FYBER, c);
	}

	private static ArrayList<OfferData> getOfferList(String tableName, Context c) {
		ArrayList<OfferData> retval = null;
		try {
			SQLiteDatabase sqldb = DBUtil.getSqlReadable(c);
			ArrayList<OfferData> returnedOfferList = SqlSharedOffers.getAllOffers(tableName, sqldb);

			// Filter out removed offers
			ArrayList<OfferData> offerList = new ArrayList<OfferData>();
			for (int i = 0; i < returnedOfferList.size(); i++) {
				OfferData offer = returnedOfferList.get(i);

				String removeId = offer.getId();
				// The removed-offer lookup runs on the same handle as the read, so that handle
				// must stay open until this loop ends.
				RemovedOffer removeObject = SqlOfferRemove.queryOfferIdRemoved(removeId, sqldb);
				if (removeObject == null) {
					offerList.add(offer);
				} else {
					String msg = "Remove offer. Not adding -- " + removeId;
					Log.d(TAG, msg);
				}
			}

			offerList = OfferWallUtil.filterOutInstalledOffers2(offerList, c);

			// An exception anywhere in this block leaves retval null, so the empty list below is
			// returned.
			sqldb.close();
			retval = offerList;
		} catch (Exception e) {
		}
		if (retval == null) {
			retval = new ArrayList<OfferData>();
		}
		return retval;
	}

}
