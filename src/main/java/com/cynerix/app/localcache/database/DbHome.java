/*
 * Builds the home screen list from cached home entries, each either a reminder or an offer.
 * Entries load from SqlHome, offers recorded as removed are dropped, and installed offers are
 * filtered by OfferWallUtil. The reminder with id "reminder_launch_ak" is removed when an offer
 * with generic id "offer_ak" appears in the cached entries or in the caller's list. Saving
 * replaces the whole table by deleting first, then inserting.
 */
package com.cynerix.app.localcache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.ReminderData;
import com.cynerix.app.model.RemovedOffer;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.OfferWallUtil;

import java.util.ArrayList;

public class DbHome {

	private DbHome() {

	}

	/**
	 * Entries keep their order; only offers found in the removed-offer table are left out.
	 */
	private static ArrayList<HomeEntry> filterRemovedOffers(ArrayList<HomeEntry> homeEntryList, Context c) {
		// Filter out removed offers
		ArrayList<HomeEntry> filteredHomeEntries = new ArrayList<HomeEntry>();
		for (int i = 0; i < homeEntryList.size(); i++) {
			HomeEntry homeEntry = homeEntryList.get(i);
			OfferData offer = homeEntry.getOfferEntry();
			if (offer == null) {
				// found a reminder, does not have an offer
				filteredHomeEntries.add(homeEntry);
			} else {
				// found offer, check if removed
				String removeId = offer.getId();
				// A new readable handle is opened and closed for each offer entry, so the cost
				// grows with the number of offers.
				SQLiteDatabase db = DBUtil.getSqlReadable(c);
				if (db != null) {
					RemovedOffer removeObject = SqlOfferRemove.queryOfferIdRemoved(removeId, db);
					if (removeObject == null) {
						// offer not removed, add it
						filteredHomeEntries.add(homeEntry);
					} else {
						String msg = "Remove offer. Not adding -- " + removeId;
						Log.d("dbhome", msg);
					}
					db.close();
				} else {
					// db is null just add the entry
					filteredHomeEntries.add(homeEntry);
				}
			}
		}

		return filteredHomeEntries;
	}

	/**
	 * Returns true on the first offer whose genericId equals "offer_ak"; null ids are skipped, and
	 * an empty list gives false.
	 */
	private static boolean containsAkOffer(ArrayList<OfferData> offers) {
		OfferData akOffer = null;
		for (int i = 0; i < offers.size(); i++) {
			OfferData offer = offers.get(i);
			if (offer.genericId != null && offer.genericId.equals("offer_ak")) {
				akOffer = offer;
				break;
			}
		}

		return akOffer != null;
	}

	public static ArrayList<HomeEntry> getAllHomeEntries(ArrayList<OfferData> sqlOffers, Context c) {
		// Starts empty so that an exception anywhere below still returns an empty list after
		// CrashUtil logs it.
		ArrayList<HomeEntry> returned = new ArrayList<HomeEntry>();
		try {
			SQLiteDatabase db = DBUtil.getSqlReadable(c);
			ArrayList<HomeEntry> returnedHomeEntries = new ArrayList<HomeEntry>();
			if (db != null) {
				returnedHomeEntries = SqlHome.getAllHomeEntries(db);
				db.close();
			}

			returnedHomeEntries = filterRemovedOffers(returnedHomeEntries, c);
			returnedHomeEntries = OfferWallUtil.filterOutInstalledOffers1(returnedHomeEntries, c);

			ArrayList<OfferData> offersFromSqlExpanded = OfferWallUtil
					.convertHomeListToOffersList(returnedHomeEntries);

			// drop the ak referral reminder when an ak referral offer is present
			boolean fromSql = containsAkOffer(offersFromSqlExpanded);
			boolean listData = containsAkOffer(sqlOffers);
			// True only when neither list holds an "offer_ak" offer, in which case the filtered
			// entries are returned unchanged.
			if ((fromSql || listData) == false) {
				returned = returnedHomeEntries;
				return returned;
			}

			returnedHomeEntries = removeReminder("reminder_launch_ak", returnedHomeEntries);
			returned = returnedHomeEntries;
		} catch (Exception e) {
			CrashUtil.logAppend("getReminder will be empty", e);
		}
		return returned;
	}

	/**
	 * Removes only the first reminder with a matching id and changes the passed list in place;
	 * entries without a reminder are skipped.
	 */
	private static ArrayList<HomeEntry> removeReminder(String remId, ArrayList<HomeEntry> homeEntries) {
		// find and remove reminder
		for (int i = 0; i < homeEntries.size(); i++) {
			HomeEntry obj = homeEntries.get(i);
			ReminderData rem = obj.getReminderEntry();
			if (rem == null) {
				continue;
			} else if (rem.getReminderId().equals(remId)) {
				homeEntries.remove(i);
				break;
			}
		}
		return homeEntries;
	}

	public static void deleteSingleReminder(String remId, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlHome.deleteSingleReminder(remId, db);
			db.close();
		} catch (Exception e) {
			Log.d("dbhome", "ERROR: delete single");
		}
	}

	public static void saveHomeEntries(ArrayList<HomeEntry> reminderList, Context c) {
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			SqlHome.deleteAllReminders(db);
			db.close();
		} catch (Exception e) {
			Log.d("dbhome", "ERROR: deleteg");
		}

		// The insert step runs even when the delete above failed, since each has its own try
		// block.
		try {
			SQLiteDatabase db = DBUtil.getSqlWritable(c);
			for (int i = 0; i < reminderList.size(); i++) {
				SqlHome.addHomeEntry(reminderList.get(i), db);
			}
			db.close();
		} catch (Exception e) {
			try {
				Log.d("dbhome", "ERROR: add ");
			} catch (Exception ed) {

			}
		}
	}
}
