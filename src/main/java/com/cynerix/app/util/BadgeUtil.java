/*
 * Keeps an in-memory, process-wide map from badge string id to a show flag, and picks which cached
 * badge should currently be shown. The enable and disable calls write that map.
 * shouldShowBadgeStrId walks every badge entry from the local database in stored order and returns
 * the first id whose flag is true. findBadgeStrIdAchieved is a linear search of a user's badge
 * list by id.
 */
package com.cynerix.app.util;

import android.content.Context;

import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.sdk.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BadgeUtil {

	public static final String BADGE_STRID_OGURY = "badgestrid_ogury";
	public static final String BADGE_STRID_DUMMY = "badgestrid_dummy";
	public static final String BADGE_STRID_REFERRAL = "badgestrid_referral";
	/**
	 * Number of badge columns per grid row; BadgeViewUI indexes its flat cell list as row *
	 * COLUMN_COUNT + column.
	 */
	public static final int COLUMN_COUNT = 4;

	// badge str id -> whether the badge should be shown
	private static HashMap<String, Boolean> visibilityMap = new HashMap<>();

	private BadgeUtil() {
	}

	public static boolean getShouldShowBadge(String strId) {
		try {
			// get returns null for an id never enabled or disabled, and unboxing that null throws,
			// so unknown ids read as false through the catch.
			return getVisibilityMap().get(strId);
		} catch (Exception e) {
			return false;
		}
	}

	public static void disableShouldShowBadge(String strId) {
		try {
			getVisibilityMap().put(strId, false);
		} catch (Exception e) {
			CrashUtil.log(e);
		}
	}

	public static void enableShouldShowBadge(String strId) {
		try {
			getVisibilityMap().put(strId, true);
		} catch (Exception e) {
			CrashUtil.log(e);
		}
	}

	private static HashMap<String, Boolean> getVisibilityMap() {
		if (visibilityMap == null) visibilityMap = new HashMap<>();
		return visibilityMap;
	}

	public static String shouldShowBadgeStrId(Context context) {
		ArrayList<BadgeGeneralInfo> all = DbBadgeGeneralInfo.getAllEntries(context);

		for (int i = 0; i < all.size(); i++) {
			BadgeGeneralInfo info = all.get(i);
			String strId = info.badgeStrId;

			boolean bShouldShow = getShouldShowBadge(strId);
			// The first enabled id in database order wins; an empty table or no enabled id yields
			// null.
			if (bShouldShow) return strId;
		}

		return null;
	}

	// for user specific
	public static UserBadge findBadgeStrIdAchieved(ArrayList<UserBadge> all, String badgeStrIdToFind, Context context) {
		for (int i = 0; i < all.size(); i++) {
			// Returns the first entry whose id matches, or null when the user has not achieved
			// that badge.
			if (all.get(i).getBadgeStrId().equals(badgeStrIdToFind)) return all.get(i);
		}

		return null;
	}

}
