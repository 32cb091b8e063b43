/*
 * Stores millisecond timestamps per TimeStampKey and tells whether one is stale. Each key maps
 * through a static EnumMap to a TimeStampEntry holding the stored preference name and a staleness
 * window. The init methods write a given value, the current time, or 0 under that name, and the
 * getters read it back. timeStampIsOutdated passes the entry's window and the stored time to
 * TimeUtil. A key that has never been written reads as 0, the same value initLongTimeReset stores.
 */
package com.cynerix.app.localcache.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.TimeUtil;

import java.util.Date;
import java.util.EnumMap;

@SuppressWarnings("unused")
public class SharedPrefTimeStamp {

    public enum TimeStampKey {
        ICON_URL_TS,
        CURRENT_TS,
        FEED_IMAGE_TS,
        GLOBAL_FEED_TS,
        PROFILE_OTHER_TS,
        REFRESH_INMARKET_TS,
        UNUSED_GOOGLE_CLOUD_MESSAGE_TS,
    }

    /**
     * Per-key settings: prefKey is the stored name, outdatedMillis is the window passed to
     * TimeUtil.timeStampIsOutdated, and initialMillis is a second millisecond value kept
     * alongside.
     */
    static final class TimeStampEntry {
        public final String prefKey;
        public final long outdatedMillis;
        public final long initialMillis;
        public TimeStampEntry(String key, long stale, long init) {
            this.prefKey = key;
            this.outdatedMillis = stale;
            this.initialMillis = init;
        }
    }

    private static final EnumMap<TimeStampKey, TimeStampEntry> entryMap = createEntryMap();

    /**
     * Rebuilds the map after logging if the field is null. A key with no entry yields null, and
     * callers then throw NullPointerException on entry.prefKey.
     */
    private static TimeStampEntry getEntry(TimeStampKey key) {
        if(entryMap != null) {
            return entryMap.get(key);
        } else {
            CrashUtil.log(new Exception("null kMapLong!"));
            return createEntryMap().get(key);
        }
    }

    private static EnumMap<TimeStampKey, TimeStampEntry> createEntryMap() {

        EnumMap<TimeStampKey, TimeStampEntry> newEntryMap = new EnumMap<>(TimeStampKey.class);

        newEntryMap.put(TimeStampKey.UNUSED_GOOGLE_CLOUD_MESSAGE_TS, new TimeStampEntry("last_cloud_msg_fetch_time", -1, -1));
        // Values are in milliseconds: 86400000 is 24 hours, 120000 two minutes, 60000 one minute
        // and 15000 fifteen seconds. CURRENT_TS and the unused key use -1 for both values.
        newEntryMap.put(TimeStampKey.ICON_URL_TS, new TimeStampEntry("long_icon_url_ts", 86400000L, 86400000L));
        newEntryMap.put(TimeStampKey.CURRENT_TS, new TimeStampEntry("long_current_play_ts", -1, -1));
        newEntryMap.put(TimeStampKey.FEED_IMAGE_TS, new TimeStampEntry("long_feed_image_ts", 86400000L, 120000L));
        newEntryMap.put(TimeStampKey.GLOBAL_FEED_TS, new TimeStampEntry("long_global_feed_ts", 60000L, 60000L));
        newEntryMap.put(TimeStampKey.PROFILE_OTHER_TS, new TimeStampEntry("long_profile_other_ts", 60000L, 60000L));
        newEntryMap.put(TimeStampKey.REFRESH_INMARKET_TS, new TimeStampEntry("timestamp1_inmarket_ts", 15000L, 15000L));

        return newEntryMap;
    }

    public static void initLongTimeValue(TimeStampKey key, long value, Activity activity) {
        putLongValue(key, value, activity);
    }

    public static void initLongTimeCurr(TimeStampKey key, Context context) {
        Date timeQueriedDate = new Date();
        long timeQueriedMS = timeQueriedDate.getTime();
        putLongValue(key, timeQueriedMS, context);
    }

    public static void initLongTimeReset(TimeStampKey key, Activity activity) {
        Date timeQueriedReset = new Date(0);
        // new Date(0).getTime() is 0, the epoch, which matches the default getLongTime returns for
        // a missing entry.
        long timeQueriedMS = timeQueriedReset.getTime();
        putLongValue(key, timeQueriedMS, activity);
    }

    public static long getLongTime(TimeStampKey key, Activity activity) {
        // Default 0 means a never-written key reads as the epoch.
        return getLongValue(key, 0, activity);
    }

    public static long getLongTimeWithDefault(TimeStampKey key, long defaultVal, Context context) {
        return getLongValue(key, defaultVal, context);
    }

    private static long getLongValue(TimeStampKey key, long defaultValue, Context context) {
        TimeStampEntry entry = getEntry(key);
        return SharedPrefUtil.getSharedPrefSettings(context).getLong(entry.prefKey, defaultValue);
    }

    private static void putLongValue(TimeStampKey key, long value, Context context) {
        TimeStampEntry entry = getEntry(key);
        SharedPreferences settings = SharedPrefUtil.getSharedPrefSettings(context);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putLong(entry.prefKey, value);
        // commit writes before returning; unlike the int helpers, nothing here catches exceptions.
        editor.commit();
    }

    public static boolean timeStampIsOutdated(TimeStampKey key, Activity activity) {
        TimeStampEntry entry = getEntry(key);
        // With nothing stored, the stored time read here is 0, so the comparison is made against
        // the epoch.
        return TimeUtil.timeStampIsOutdated(entry.outdatedMillis, getLongTime(key, activity));
    }

    // removes the obsolete timestamp pref
    public static void deleteUnused(Context context) {
        SharedPrefUtil.deleteEntry(getEntry(TimeStampKey.UNUSED_GOOGLE_CLOUD_MESSAGE_TS).prefKey, context);
    }

}
