/*
 * Stores and checks millisecond timestamps in the app's shared preferences, one per TimeStampKey,
 * optionally split per item by appending a suffix to the key's base preference name. configMap
 * supplies each key's base name and default duration. getTimeStamp and setTimeStamp build the
 * final key the same way, so a value written with a given key and suffix is read back only with
 * that same pair. The isOutdated wrappers read the stored value and pass it, with a duration, to
 * TimeUtil.timeStampIsOutdated; they differ only in whether the suffix is null and whether the
 * duration comes from configMap or the caller.
 */
package com.belrolio.localcache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrolio.util.TimeUtil;

import java.util.EnumMap;

/**
 * Static helpers for persisted timestamps, each keyed by a TimeStampKey whose preference key and
 * default duration come from configMap.
 */
public class LibSharedPrefTimeStamp {
	
	
	/*===========================================================================================================================
	 * TimeStamp Configurations
	 */
	public static enum TimeStampKey {
		CLICKED_HOME_FAB_TS, 
		PREFIX_VIEWED_SCRATCHER_PAGE_TS, 
		TAPRESEARH_HOME_BANNER_TS;
		
		public static TimeStampKey[] allKeys() {
			return new TimeStampKey[] { CLICKED_HOME_FAB_TS, PREFIX_VIEWED_SCRATCHER_PAGE_TS, TAPRESEARH_HOME_BANNER_TS };
		}
	}
	
	public static class TimeStampConfig {
		public final String prefKey;
		public final long durationMs;
		public TimeStampConfig(String prefKey, long durationMs) {
			this.prefKey = prefKey;
			this.durationMs = durationMs;
		}
	}
	/**
	 * Built once during class initialization; getConfig rebuilds a fresh map only if it is called
	 * before this assignment has run, while the field is still null.
	 */
	public static final EnumMap<TimeStampKey, TimeStampConfig> configMap = buildConfigMap();
	
	public static TimeStampConfig getConfig(TimeStampKey key) {
		if (configMap != null) {
			return configMap.get(key);
		} else {
			return buildConfigMap().get(key);
		}
	}
	
	public static EnumMap<TimeStampKey, TimeStampConfig> buildConfigMap() {
		EnumMap<TimeStampKey, TimeStampConfig> map = new EnumMap<TimeStampKey, TimeStampConfig>(TimeStampKey.class);
		// 86400000 ms is 24 hours. The scratcher-page base name ends in an underscore because
		// callers append a suffix, e.g. suffix "42" gives
		// "timestamp1_prefix_viewed_scratcher_page_42".
		map.put(TimeStampKey.CLICKED_HOME_FAB_TS, new TimeStampConfig("timestamp1_clicked_home_fab_ts", 86400000L));
		map.put(TimeStampKey.PREFIX_VIEWED_SCRATCHER_PAGE_TS, new TimeStampConfig("timestamp1_prefix_viewed_scratcher_page_", 86400000L));
		map.put(TimeStampKey.TAPRESEARH_HOME_BANNER_TS, new TimeStampConfig("timestamp1_tapresearch_banner_ts", 0));
		return map;
	}
	
	/*===========================================================================================================================
	 * Generic getter/setter
	 */
	public static long getTimeStamp(TimeStampKey key, String suffix, long defVal, Context appContext) {
		SharedPreferences prefs = LibSharedPrefUtil.getSharedPrefSettings(appContext);
		// A null suffix uses the base name alone; any other suffix is concatenated directly with
		// no separator added.
		String finalPrefKey = suffix != null ? (getConfig(key).prefKey + suffix) : getConfig(key).prefKey;
		return prefs.getLong(finalPrefKey, defVal);
	}

	
	public static void setTimeStamp(TimeStampKey key, String suffix, long timeStamp, Context appContext) {
		SharedPreferences.Editor e = LibSharedPrefUtil.getSharedPrefSettings(appContext).edit();
		String finalPrefKey = suffix != null ? (getConfig(key).prefKey + suffix) : getConfig(key).prefKey;
		e.putLong(finalPrefKey, timeStamp);
		// commit() writes synchronously before returning; its boolean result is ignored here.
		e.commit();
	}
	
	
	/*===========================================================================================================================
	 * delete sharedPref for identifier2
	 */
	public static void deleteEntry2(TimeStampKey key, String identifier2, Context appContext) {
		// Builds the key as base name plus identifier2, the same form setTimeStamp uses for a
		// non-null suffix, so this removes the entry written with that suffix.
		LibSharedPrefUtil.deleteEntry(getConfig(key).prefKey + identifier2, appContext);
	}
	
	
	/*===========================================================================================================================
	 * check if timestamp is outdated
	 */
	public static boolean isOutdated(TimeStampKey key, String suffix, long durationMs, Context appContext) {
		// A missing entry reads as 0, so a key never written is passed to
		// TimeUtil.timeStampIsOutdated as timestamp 0.
		return TimeUtil.timeStampIsOutdated(durationMs, getTimeStamp(key, suffix, 0, appContext));
	}
	
	
	/*===========================================================================================================================
	 * public methods to wrap the above.
	 */
	public static void setLongTimeValue1(TimeStampKey key, long timeStamp, Context appContext) {
		setTimeStamp(key, null, timeStamp, appContext);
	}
	
	
	public static void setLongTimeValue2(TimeStampKey key, String suffix, long timeStamp, Activity context) {
		setTimeStamp(key, suffix, timeStamp, context);
	}
	
	public static boolean timeStampIsOutdated1(TimeStampKey key, Context appContext) {
		return isOutdated(key, null, getConfig(key).durationMs, appContext);
	}
	
	
	public static boolean timeStampIsOutdated1b(TimeStampKey key, long durationMs, Context appContext) {
		return isOutdated(key, null, durationMs, appContext);
	}
	
	
	public static boolean timeStampIsOutdated2(TimeStampKey key, String suffixVar, Context appContext) {
		return isOutdated(key, suffixVar, getConfig(key).durationMs, appContext);
	}
}
