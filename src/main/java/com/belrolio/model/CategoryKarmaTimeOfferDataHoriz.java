/*
 * Parses a KarmaTime offer category from JSON only when "category_type" is "type_offer_karmatime",
 * returning null for any other type. Along the way it reads six tuning values, replaces each
 * out-of-range value with a default, and pushes them into KarmaTimeConfig through its update
 * methods with the given Context. Parsing a matching category therefore also changes that shared
 * configuration. The returned object carries the layout values and the permission dialog strings,
 * with built-in English fallbacks when the server omits them.
 */
package com.belrolio.model;

import com.belrolio.karmatime.models.KarmaTimeConfig;
import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Data model for KarmaTime category/slider
 * Parses a nested entry_array
 */
public class CategoryKarmaTimeOfferDataHoriz {
	public final String categoryTitle;
	public final String categorySubtitle;
	public final ArrayList<KarmaTimeData> karmatimeDataList;

	public final int maxRowCount;

	// KarmaTime preview config
	public final int karmatimeLevelPreviewCount;

	// Permission dialog config (KarmaTime requires usage access permission)
	public final String permissionTitle;
	public final String permissionExplanation;

	public CategoryKarmaTimeOfferDataHoriz(String categoryTitle, String categorySubtitle, ArrayList<KarmaTimeData> karmatimeDataList, int maxRowCount, int karmatimeLevelPreviewCount, String permissionTitle, String permissionExplanation) {
		this.categoryTitle = categoryTitle;
		this.categorySubtitle = categorySubtitle;
		this.karmatimeDataList = karmatimeDataList;
		this.maxRowCount = maxRowCount;
		this.karmatimeLevelPreviewCount = karmatimeLevelPreviewCount;
		this.permissionTitle = permissionTitle;
		this.permissionExplanation = permissionExplanation;
	}

	/*===========================================================================================================================
	 * parse JSON for Home, or Offer only
	 */
	public static CategoryKarmaTimeOfferDataHoriz parseSingleData(MyJson.MyJsonObject jsonCategoryKarmaTimeOfferObj, android.content.pm.PackageManager packageManager, android.content.Context context) {
		CategoryKarmaTimeOfferDataHoriz data = null;

		String categoryTypeStr = ParseJsonUtil.extractString("category_type", jsonCategoryKarmaTimeOfferObj);
		// A missing or different category type skips all parsing and every config update, leaving
		// KarmaTimeConfig untouched.
		if ("type_offer_karmatime".equals(categoryTypeStr)) {
			String categoryText1 = ParseJsonUtil.extractString("category_text_1", jsonCategoryKarmaTimeOfferObj);
			String categoryText2 = ParseJsonUtil.extractString("category_text_2", jsonCategoryKarmaTimeOfferObj);

			// Parse KarmaTime data with package manager
			ArrayList<KarmaTimeData> karmatimeDataList = KarmaTimeData.parseJsonDataList("entry_array", jsonCategoryKarmaTimeOfferObj, packageManager);

			// The layout values max_row_count and karmatime_level_preview_count use fallbacks 3
			// and 5 and, unlike the tuning values below, get no range check.
			int maxRowCount = ParseJsonUtil.extractInt("max_row_count", 3, jsonCategoryKarmaTimeOfferObj);

			// KarmaTime level preview configuration
			// If not present, will use default of 5 levels
			int karmatimeLevelPreviewCount = ParseJsonUtil.extractInt("karmatime_level_preview_count", 5, jsonCategoryKarmaTimeOfferObj);

			// Parse KarmaTime configuration from backend
			android.util.Log.d("KarmaTime", "[Config] ===== Parsing KarmaTime Config from Server =====");

			int maxSliceDurationSec = ParseJsonUtil.extractInt("karmatime_max_slice_duration_sec", KarmaTimeConfig.MAX_SLICE_DURATION_SEC_DEFAULT, jsonCategoryKarmaTimeOfferObj);
			android.util.Log.d("KarmaTime", "[Config] Server sent karmatime_max_slice_duration_sec: " + maxSliceDurationSec);
			// Validate range: 60 sec (1 min) to 3600 sec (1 hour)
			if (maxSliceDurationSec < 60 || maxSliceDurationSec > 3600) {
				// Reached when the value is outside the inclusive 60 to 3600 range, e.g. 30 or
				// 4000; 60 and 3600 themselves pass.
				android.util.Log.w("KarmaTime", "[Config] Invalid max_slice_duration from server (" +
					maxSliceDurationSec + "), using default: 360");
				maxSliceDurationSec = KarmaTimeConfig.MAX_SLICE_DURATION_SEC_DEFAULT;
			}

			int minSliceDurationSec = ParseJsonUtil.extractInt("karmatime_min_slice_duration_sec", KarmaTimeConfig.MIN_SLICE_DURATION_SEC, jsonCategoryKarmaTimeOfferObj);
			android.util.Log.d("KarmaTime", "[Config] Server sent karmatime_min_slice_duration_sec: " + minSliceDurationSec);
			// Validate range: 10 sec to 300 sec (5 min)
			if (minSliceDurationSec < 10 || minSliceDurationSec > 300) {
				android.util.Log.w("KarmaTime", "[Config] Invalid min_slice_duration from server (" +
					minSliceDurationSec + "), using default: 30");
				minSliceDurationSec = KarmaTimeConfig.MIN_SLICE_DURATION_SEC;
			}

			int periodicIntervalSec = ParseJsonUtil.extractInt("karmatime_periodic_interval_sec", 300, jsonCategoryKarmaTimeOfferObj);
			android.util.Log.d("KarmaTime", "[Config] Server sent karmatime_periodic_interval_sec: " + periodicIntervalSec);
			// Validate range: 30 sec to 1800 sec (30 min)
			if (periodicIntervalSec < 30 || periodicIntervalSec > 1800) {
				android.util.Log.w("KarmaTime", "[Config] Invalid periodic interval from server (" +
					periodicIntervalSec + "), using default: 300");
				// E.g. 2000 exceeds 1800 and is replaced by the literal 300, the same number used
				// as the extraction fallback.
				periodicIntervalSec = 300;
			}

			// Validated before queueWarningThreshold because the threshold's upper bound is this
			// final queue size.
			int maxQueueSize = ParseJsonUtil.extractInt("karmatime_max_queue_size", KarmaTimeConfig.MAX_QUEUE_SIZE, jsonCategoryKarmaTimeOfferObj);
			android.util.Log.d("KarmaTime", "[Config] Server sent karmatime_max_queue_size: " + maxQueueSize);
			// Validate range: 5 to 500 entries
			if (maxQueueSize < 5 || maxQueueSize > 500) {
				android.util.Log.w("KarmaTime", "[Config] Invalid max_queue_size from server (" +
					maxQueueSize + "), using default: 100");
				maxQueueSize = KarmaTimeConfig.MAX_QUEUE_SIZE;
			}

			int queueWarningThreshold = ParseJsonUtil.extractInt("karmatime_queue_warning_threshold", KarmaTimeConfig.QUEUE_WARNING_THRESHOLD, jsonCategoryKarmaTimeOfferObj);
			android.util.Log.d("KarmaTime", "[Config] Server sent karmatime_queue_warning_threshold: " + queueWarningThreshold);
			// Validate range: 3 to maxQueueSize
			if (queueWarningThreshold < 3 || queueWarningThreshold > maxQueueSize) {
				android.util.Log.w("KarmaTime", "[Config] Invalid queue_warning_threshold from server (" +
					queueWarningThreshold + "), using default: " + Math.min(KarmaTimeConfig.QUEUE_WARNING_THRESHOLD, maxQueueSize));
				// E.g. a queue size of 50 with a threshold of 80 fails the check, and the
				// threshold becomes the smaller of QUEUE_WARNING_THRESHOLD and 50, so the
				// replacement never exceeds the queue size.
				queueWarningThreshold = Math.min(KarmaTimeConfig.QUEUE_WARNING_THRESHOLD, maxQueueSize);
			}

			int pollingIntervalSec = ParseJsonUtil.extractInt("karmatime_polling_interval_sec", 10, jsonCategoryKarmaTimeOfferObj);
			android.util.Log.d("KarmaTime", "[Config] Server sent karmatime_polling_interval_sec: " + pollingIntervalSec);
			// Validate range: 5 sec to 60 sec
			if (pollingIntervalSec < 5 || pollingIntervalSec > 60) {
				// E.g. 3 or 90 seconds falls outside the inclusive 5 to 60 range and becomes 10.
				android.util.Log.w("KarmaTime", "[Config] Invalid polling_interval from server (" +
					pollingIntervalSec + "), using default: 10");
				pollingIntervalSec = 10;
			}

			// Setup config with parsed values
			com.belrolio.karmatime.models.KarmaTimeConfig.updateMaxSliceDuration(maxSliceDurationSec, context);
			// This and the surrounding update calls run on every parse of a matching category,
			// before the returned object exists, and receive only the validated values.
			com.belrolio.karmatime.models.KarmaTimeConfig.updateMinSliceDuration(minSliceDurationSec, context);
			com.belrolio.karmatime.models.KarmaTimeConfig.updatePeriodicInterval(periodicIntervalSec, context);
			com.belrolio.karmatime.models.KarmaTimeConfig.updateMaxQueueSize(maxQueueSize, context);
			com.belrolio.karmatime.models.KarmaTimeConfig.updateQueueWarningThreshold(queueWarningThreshold, context);
			com.belrolio.karmatime.models.KarmaTimeConfig.updatePollingInterval(pollingIntervalSec, context);

			// Parse permission dialog copy (server-driven strings)
			String permissionTitle = ParseJsonUtil.extractString("karmatime_permission_title", jsonCategoryKarmaTimeOfferObj);
			// Only a null result triggers the fallback, so any string the server sends, including
			// an empty one, is kept.
			if (permissionTitle == null) {
				// Fallback to default if not provided by server
				permissionTitle = "Enable App Tracking";
			}

			String permissionExplanation = ParseJsonUtil.extractString("karmatime_permission_explanation", jsonCategoryKarmaTimeOfferObj);
			if (permissionExplanation == null) {
				// Fallback to default if not provided by server
				permissionExplanation = "KarmaTime needs to track how long you play partner apps to reward you with points. " +
					"This requires Usage Access permission to detect when apps are in the foreground. " +
					"We only track apps you've chosen to earn rewards from.";
			}

			// karmatimeDataList is stored as returned by KarmaTimeData.parseJsonDataList, with no
			// filtering here.
			data = new CategoryKarmaTimeOfferDataHoriz(
				categoryText1,
				categoryText2,
				karmatimeDataList,
				maxRowCount,
				karmatimeLevelPreviewCount,
				permissionTitle,
				permissionExplanation
			);
		}

		return data;
	}

	public boolean checkIsKarmaTime() {
		return true;
	}
}
