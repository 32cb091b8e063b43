/*
 * Holds one in-progress offer parsed from a server JSON message, and lets callers rebuild a goal
 * entry afterwards. parseDataList walks the array stored under a given key and hands each element
 * to parseSingleData. parseSingleData reads the common fields, checks whether the offer's package
 * is installed locally, and queues it through GlobalVar when that status differs from the server's
 * or the server gave none. It parses the Karmatime fields only for the KARMA_TIME reward type.
 * getTitle prefers the installed app's label, and setGoalIsUnderReview swaps one goal in goalList
 * for a copy flagged as under review.
 */
package com.belrolio.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belrolio.localcache.GlobalVar;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Field references are final but the lists stay mutable, and setGoalIsUnderReview relies on
 * changing goalList in place.
 */
public class InProgressOfferData {

	//values parsed from response data
	public final double progressBarScaleVal;
	public final String title;
	public final String desc;
	public final String bonusPointsMsg;
	public final OfferModel.RewardType rewardTypeEnum;
	public final String dateStr;
	public final String pointsStr;
	public final String scratcherExpectedPointsStr;
	public final String ptsNumeratorStr;
	public final String ptsDenominatorStr;
	public final String iconUrl;
	public final String clickJsonDataStr;
	public final String trackingLink;
	public final String offerSource;
	public final String goalProgressNumeratorStr;
	public final String goalProgressDenominatorStr;
	public final String popupPointsStr;
	public final String popupDisclaimer;
	public final String pointTotalBreakdownStr;
	public final ArrayList<String> tagIdList;
	public final ArrayList<String> tagDispList;
	/**
	 * Filled from the message's app_store_id and used as the package name for the local install
	 * check.
	 */
	public final String packageName;
	/**
	 * Replaced element by element in setGoalIsUnderReview, so it must be a mutable list.
	 */
	public final ArrayList<SingleGoalData> goalList;

	// Karmatime settings
	public final ArrayList<Integer> karmatimePointsArray;
	/**
	 * The time-required and points lists are parsed separately and drop non-numeric items
	 * independently, so their lengths can differ.
	 */
	public final ArrayList<Integer> karmatimeTimeRequiredArray;
	public final String karmatimeTotalPointsStr;
	public final Integer karmatimeTotalPointsEarned;
	public final Integer karmatimeCurrentLevel;
	/**
	 * Stays 0 when the offer is not KARMA_TIME or the value is missing.
	 */
	public final double karmatimeCurrentLevelProgressFraction;
	public final String karmatimeCurrentLevelRemainingMinutesStr;
	/**
	 * Both flags come straight from the server message, not from the local install check in
	 * parseSingleData, and are only set for KARMA_TIME offers.
	 */
	public final Boolean wasOnDevice;
	public final Boolean isOnDevice;
	public final String karmatimeDeviceId;
	public final String karmatimeExpirationStr;

	//other values
	public final String clickMiscStr;


	/**
	 * Stores every argument by reference without copying or validating, so list contents stay
	 * shared with whoever built them.
	 */
	public InProgressOfferData(OfferModel.RewardType rewardTypeEnumParam, String titleParam, String descParam, String dateStrParam, String bonusPointsMsgParam, String pointsStrParam, String scratcherExpectedPointsStrParam,
							   String trackingLinkParam, String iconUrlParam, ArrayList<String> tagIdListParam, ArrayList<String> tagDispListParam, String packageNameParam, String popupPointsStrParam, String popupDisclaimerParam, String pointTotalBreakdownStrParam,
							   ArrayList<SingleGoalData> goalListParam, String ptsNumeratorStrParam, String ptsDenominatorStrParam, double progressBarScaleValParam, String goalProgressNumeratorStrParam, String goalProgressDenominatorStrParam, String clickMiscStrParam, String clickJsonDataStrParam, String offerSourceParam,
							   ArrayList<Integer> karmatimePointsArrayParam, ArrayList<Integer> karmatimeTimeRequiredArrayParam, String karmatimeTotalPointsStrParam, Integer karmatimeCurrentLevelParam, double karmatimeCurrentLevelProgressFractionParam, String karmatimeCurrentLevelRemainingMinutesStrParam, Integer karmatimeTotalPointsEarnedParam,
							   Boolean wasOnDeviceParam, Boolean isOnDeviceParam, String karmatimeDeviceIdParam, String karmatimeExpirationStrParam) {

		rewardTypeEnum = rewardTypeEnumParam;
		progressBarScaleVal = progressBarScaleValParam;
		title = titleParam;
		desc = descParam;
		dateStr = dateStrParam;
		bonusPointsMsg = bonusPointsMsgParam;
		pointsStr = pointsStrParam;
		scratcherExpectedPointsStr = scratcherExpectedPointsStrParam;
		ptsNumeratorStr = ptsNumeratorStrParam;
		ptsDenominatorStr = ptsDenominatorStrParam;
		iconUrl = iconUrlParam;
		clickJsonDataStr = clickJsonDataStrParam;
		trackingLink = trackingLinkParam;
		offerSource = offerSourceParam;

		goalProgressNumeratorStr = goalProgressNumeratorStrParam;
		goalProgressDenominatorStr = goalProgressDenominatorStrParam;
		popupPointsStr = popupPointsStrParam;
		popupDisclaimer = popupDisclaimerParam;
		pointTotalBreakdownStr = pointTotalBreakdownStrParam;
		tagIdList = tagIdListParam;
		tagDispList = tagDispListParam;
		packageName = packageNameParam;
		goalList = goalListParam;

		// Karmatime fields
		karmatimePointsArray = karmatimePointsArrayParam;
		karmatimeTimeRequiredArray = karmatimeTimeRequiredArrayParam;
		karmatimeTotalPointsStr = karmatimeTotalPointsStrParam;
		karmatimeTotalPointsEarned = karmatimeTotalPointsEarnedParam;
		karmatimeCurrentLevel = karmatimeCurrentLevelParam;
		karmatimeCurrentLevelProgressFraction = karmatimeCurrentLevelProgressFractionParam;
		karmatimeCurrentLevelRemainingMinutesStr = karmatimeCurrentLevelRemainingMinutesStrParam;
		wasOnDevice = wasOnDeviceParam;
		isOnDevice = isOnDeviceParam;
		karmatimeDeviceId = karmatimeDeviceIdParam;
		karmatimeExpirationStr = karmatimeExpirationStrParam;

		//other initializations
		clickMiscStr = clickMiscStrParam;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// parsing/initialization ONLY functions
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////



	public static ArrayList<InProgressOfferData> parseDataList(String keyParam, MyJson.MyJsonObject entireRawMsg, Context context) {
		ArrayList<InProgressOfferData> resultsList = new ArrayList<InProgressOfferData>();

		// Every element goes through parseSingleData; elements that fail to parse come back as
		// null and are skipped. The list keeps the remaining elements in array order but can be
		// shorter than the source array.
		MyJson.MyJsonArray loots = entireRawMsg.getJsonArrayByKey(keyParam);
		for (int i = 0; i < loots.getLength(); i++) {
			MyJson.MyJsonObject thisLoot = loots.getByIndex(i);
			InProgressOfferData singleData = parseSingleData(thisLoot, context);
			if (singleData != null) {
				resultsList.add(singleData);
			}
		}

		return resultsList;
	}


	/**
	 * Any exception outside the inner Karmatime block makes the whole entry null, which
	 * parseDataList then drops.
	 */
	public static InProgressOfferData parseSingleData(MyJson.MyJsonObject lootMsg, Context context) {
		try{
			JSONObject simpleJsonObject = lootMsg.simpleJsonObject;

			OfferModel.RewardType rewardTypeEnum = OfferModel.findEnumType(ParseJsonUtil.extractString("offer_reward_type_str", simpleJsonObject));
			String title = ParseJsonUtil.extractString("title", simpleJsonObject);
			String desc = ParseJsonUtil.extractString("desc", simpleJsonObject);
			String dateStr = ParseJsonUtil.extractString("date_str", simpleJsonObject);
			String bonusPointsMsg = ParseJsonUtil.extractString("bonus_msg", simpleJsonObject);
			String pointsStr = ParseJsonUtil.extractString("points_str", simpleJsonObject);
			String scratcherExpectedPointsStr = ParseJsonUtil.extractString("scratcher_expected_points_str", null, simpleJsonObject);   // may be absent, in which case return null
			String trackingLink = ParseJsonUtil.extractString("tracking_link_url", simpleJsonObject);
			String imageUrl = ParseJsonUtil.extractString("icon_url", simpleJsonObject);
			ArrayList<String> tagIdList = ParseJsonUtil.extractStringArray("tag_id_array", lootMsg);
			ArrayList<String> tagDispList = ParseJsonUtil.extractStringArray("tag_disp_array", simpleJsonObject);
			// Becomes packageName in the constructor call and decides whether the install check
			// below runs at all.
			String appStoreId = ParseJsonUtil.extractString("app_store_id", simpleJsonObject);
			String popupPointsStr = ParseJsonUtil.extractString("popup_points_str", null, simpleJsonObject);
			String popupDisclaimer = ParseJsonUtil.extractString("popup_disclaimer", null, simpleJsonObject);
			String pointTotalBreakdownStr = ParseJsonUtil.extractString("points_total_breakdown_str", null, simpleJsonObject);

			ArrayList<SingleGoalData> goalList = SingleGoalData.parseList("goal_info_array", simpleJsonObject);

			String ptsNumeratorStr = ParseJsonUtil.extractString("pts_numerator_str", null, simpleJsonObject);
			String ptsDenominatorStr = ParseJsonUtil.extractString("pts_denominator_str", null, simpleJsonObject);
			double progressBarScaleVal = ParseJsonUtil.extractDouble("progress_bar_scale_val", 0, simpleJsonObject);
			String goalProgressNumeratorStr = ParseJsonUtil.extractString("goals_completed_progress_numerator_str", null, simpleJsonObject);
			String goalProgressDenominatorStr = ParseJsonUtil.extractString("goals_completed_progress_denominator_str", null, simpleJsonObject);

			String clickMiscStr = ParseJsonUtil.extractString("click_misc_str", simpleJsonObject);

			// check if on device
			if (appStoreId != null) {
				// Unboxing a null server flag would throw and null out the whole entry, which is
				// why the null case is handled first. When the flag is present, the comparison
				// unboxes the Boolean and compares values. For example, a server value of true
				// with the package not installed queues the package, while true with it installed
				// does nothing.
				boolean isOnDevice = DeviceUtil.foundPackageExistsOnDevice(appStoreId, context);
				Boolean isOnDeviceFromServer = ParseJsonUtil.extractRawBoolean("is_on_device", lootMsg);
				if (isOnDeviceFromServer != null) {
					if (isOnDeviceFromServer != isOnDevice) {   // mismatch from last time checked, so flag for server sync
						GlobalVar.addPkgNameToCheck(appStoreId, clickMiscStr);
					}
				} else {   // DNE from server data, so flag for sync
					GlobalVar.addPkgNameToCheck(appStoreId, clickMiscStr);
				}
			}
			String clickJsonDataStr = ParseJsonUtil.extractString("click_json_data_str", simpleJsonObject);

			// see if it's a Karmatime loot, by parsing the necessary extra loot data fields
			String offerSource = ParseJsonUtil.extractString("offer_source", simpleJsonObject);


			// These defaults are what the constructor receives for every offer that is not
			// KARMA_TIME.
			ArrayList<Integer> karmatimePointsArray = null;
			ArrayList<Integer> karmatimeTimeRequiredArray = null;
			String karmatimeTotalPointsStr = null;
			Integer karmatimeTotalPointsEarned = null;
			Integer karmatimeCurrentLevel = null;
			double karmatimeCurrentLevelProgressFraction = 0;
			String karmatimeCurrentLevelRemainingMinutesStr = null;
			Boolean wasOnDevice = null;
			Boolean isOnDevice = null;
			String karmatimeDeviceId = null;
			String karmatimeExpirationStr = null;

			OfferModel.RewardType karmaTimeType = OfferModel.RewardType.KARMA_TIME;
			if (rewardTypeEnum == karmaTimeType) {
				// If either key holds something other than a JSONArray, the cast throws at once
				// and is caught here. All Karmatime fields then stay at their defaults, but the
				// entry is still built.
				try {
					// parse json arrays

					JSONArray pointsJsonArray = (JSONArray)simpleJsonObject.get("karmatime_points_array");
					JSONArray levelJsonArray = (JSONArray)simpleJsonObject.get("karmatime_time_required_array");

					// Non-numeric items are skipped and decimals are truncated by intValue. For
					// example, [10, "x", 2.7] becomes [10, 2].
					if (pointsJsonArray != null) {
						karmatimePointsArray = new ArrayList<Integer>();
						for (int i = 0; i < pointsJsonArray.size(); i++) {
							try {
								karmatimePointsArray.add(((Number) pointsJsonArray.get(i)).intValue());
							} catch (Exception e) {
								// skip non-numeric entries
							}
						}
					}

					if (levelJsonArray != null) {
						karmatimeTimeRequiredArray = new ArrayList<Integer>();
						for (int i = 0; i < levelJsonArray.size(); i++) {
							try {
								karmatimeTimeRequiredArray.add(((Number) levelJsonArray.get(i)).intValue());
							} catch (Exception e) {
								// skip non-numeric entries
							}
						}
					}


					// rest of parsing
					karmatimeTotalPointsStr = ParseJsonUtil.extractString("karmatime_total_points_str", null, simpleJsonObject);
					// Read raw so a missing key leaves the Integer null. A non-numeric value fails
					// the Number cast and also leaves it null.
					Object tempVal = simpleJsonObject.get("karmatime_current_level");
					if (tempVal != null) {
						try {
							karmatimeCurrentLevel = ((Number) tempVal).intValue();
						} catch (Exception e) {
							// non-numeric value, leave unset
						}
					}
					karmatimeCurrentLevelProgressFraction = ParseJsonUtil.extractDouble("karmatime_current_level_progress_fraction", 0, simpleJsonObject);
					karmatimeCurrentLevelRemainingMinutesStr = ParseJsonUtil.extractString("karmatime_current_level_remaining_minutes_str", null, simpleJsonObject);
					tempVal = simpleJsonObject.get("karmatime_total_points_earned");
					if (tempVal != null) {
						try {
							karmatimeTotalPointsEarned = ((Number) tempVal).intValue();
						} catch (Exception e) {
							// non-numeric value, leave unset
						}
					}
					// Read from the MyJson wrapper, like the install flag above, rather than from
					// the simple JSON object.
					wasOnDevice = ParseJsonUtil.extractRawBoolean("was_on_device", lootMsg);
					isOnDevice = ParseJsonUtil.extractRawBoolean("is_on_device", lootMsg);
					karmatimeDeviceId = ParseJsonUtil.extractString("karmatime_google_advertising_id", null, simpleJsonObject);
					karmatimeExpirationStr = ParseJsonUtil.extractString("karmatime_expiration_str", null, simpleJsonObject);
				} catch (Exception e) {
					// keep whatever Karmatime fields were parsed so far
				}
			}


			// appStoreId is passed in the packageName position.
			return new InProgressOfferData(rewardTypeEnum, title, desc, dateStr, bonusPointsMsg, pointsStr, scratcherExpectedPointsStr, trackingLink, imageUrl, tagIdList, tagDispList, appStoreId, popupPointsStr, popupDisclaimer, pointTotalBreakdownStr, goalList, ptsNumeratorStr, ptsDenominatorStr, progressBarScaleVal, goalProgressNumeratorStr, goalProgressDenominatorStr, clickMiscStr, clickJsonDataStr, offerSource,
					karmatimePointsArray, karmatimeTimeRequiredArray, karmatimeTotalPointsStr, karmatimeCurrentLevel, karmatimeCurrentLevelProgressFraction, karmatimeCurrentLevelRemainingMinutesStr, karmatimeTotalPointsEarned,
					wasOnDevice, isOnDevice, karmatimeDeviceId, karmatimeExpirationStr);
		}
		catch(Exception e){
			// Swallows every parse failure, so callers see only a missing entry, never the cause.
			return null;
		}

	}




	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// public utility functions
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////



	public String getTitle(PackageManager packageManager, PackageInfo packageInfo) {
		// A non-null packageInfo requires a non-null packageManager; it returns the installed
		// app's label instead of the server title.
		if (packageInfo != null)
			return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
		else
			return title;
	}


	/**
	 * Requires goalList to be non-empty whenever no id search happens (fewer than 2 goals),
	 * because index 0 is used directly.
	 */
	public void setGoalIsUnderReview(String goalId) {   // sets the under-review flag on the matching goal
		int indexToReplace = 0;
		if (goalList.size() >= 2) {    // with fewer goals, always assume it is the first goal
			// Stays -1 when no id matches, in which case nothing is replaced.
			indexToReplace = -1;
			for (int i = 0; i < goalList.size(); i++) {
				String currentGoalId = goalList.get(i).goalId;
				// Null-safe comparison, so a null goalId matches a goal whose id is also null.
				if (currentGoalId == null ? goalId == null : currentGoalId.equals(goalId)) {
					indexToReplace = i;
					break;
				}
			}
		}
		if (indexToReplace >= 0) {
			// create new entry basically identical to previous except with isUnderReview set to TRUE
			SingleGoalData existingEntry = goalList.get(indexToReplace);
			SingleGoalData newEntryWithReviewFlagSet = new SingleGoalData(existingEntry.isGoalAchieved, existingEntry.goalId, existingEntry.goalTitle, existingEntry.goalPointsStr, true, existingEntry.scratcherLevelTypeEnum, existingEntry.scratcherQtyStr, existingEntry.karmaplayQtyStr, existingEntry.scratcherExpectedPointsStr, existingEntry.goalDetailMsg, existingEntry.missingRewardsGoalSuffix);
			// Replaces the element in place in the list that was passed to the constructor, so
			// other holders of that list see the new entry.
			goalList.set(indexToReplace, newEntryWithReviewFlagSet);
		}
	}

}
