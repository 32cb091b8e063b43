/*
 * Maps each LongKey to a shared-preference key name and reads, writes and deletes long values
 * under it through the settings object from LibSharedPrefUtil. The keys hold durations and
 * millisecond timestamps. There is no getter without a default, so each caller picks the value
 * that stands for a key never written.
 */
package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;

/**
 * Shared Preference Long (single) keys
 */

public class LibSharedPrefLong {
    public static final EnumMap<LongKey, String> keyNames = buildKeyMap();

    /**
     * Must be a value existing in keyNames EnumMap.
     */
    public static String getPrefKey(LongKey inLongKey) {
        // keyNames is null only while the class is still being initialised; the fallback builds an
        // equivalent map.
        if (keyNames != null) {
            return keyNames.get(inLongKey);
        } else {
            return (String) buildKeyMap().get(inLongKey);
        }
    }

    /**
     * Every LongKey constant has a name here. A constant added without one would make getPrefKey
     * return null.
     */
    public static EnumMap buildKeyMap() {
        EnumMap<LongKey, String> enumMap = new EnumMap<LongKey, String>(LongKey.class);
        enumMap.put(LongKey.REFRESH_WAIT_DURATION_HOME, "long_refresh_wait_duration_home");
        enumMap.put(LongKey.SHOW_BANNER_WAIT_DURATION, "long_show_banner_wait_duration");
        enumMap.put(LongKey.IMAGE_CACHE_TIMESTAMP_MS, "long_image_cache_timestamp_ms");
        enumMap.put(LongKey.RATE_APP_LAST_CLICKED_TIMESTAMP_MS, "long_rate_app_last_clicked_timestamp_ms");
        enumMap.put(LongKey.RATE_APP_LAST_SHOWN_TIMESTAMP_MS, "long_rate_app_last_shown_timestamp_ms");
        enumMap.put(LongKey.IN_APP_REVIEW_API_ATTEMPT_TIMESTAMP_MS, "long_in_app_review_api_attempt_timestamp_ms");
        return enumMap;
    }

    public static void deleteEntry(LongKey inLongKey, Context context) {
        LibSharedPrefUtil.deleteEntry(getPrefKey(inLongKey), context);
    }

    /**
     * Returns defaultVal both when the key was never written and when reading throws. For example,
     * a value of another type stored under the same name makes getLong throw ClassCastException,
     * which yields defaultVal.
     */
    public static long getLongWithDefault(LongKey inLongKey, long defaultVal, Context context) {
        try {
            String prefKey = getPrefKey(inLongKey);
            SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
            return sharedSettings.getLong(prefKey, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static void setLong(LongKey inLongKey, long setVal, Context context) {
        try {
            SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor sharedSettingsEditor = sharedSettings.edit();
            // commit writes synchronously, and its boolean result is ignored; any exception drops
            // the write without notice.
            sharedSettingsEditor.putLong(getPrefKey(inLongKey), setVal);
            sharedSettingsEditor.commit();
        } catch (Exception e) {
        }
    }

    public enum LongKey {
        REFRESH_WAIT_DURATION_HOME,
        SHOW_BANNER_WAIT_DURATION,
        IMAGE_CACHE_TIMESTAMP_MS,
        RATE_APP_LAST_CLICKED_TIMESTAMP_MS,
        RATE_APP_LAST_SHOWN_TIMESTAMP_MS,
        IN_APP_REVIEW_API_ATTEMPT_TIMESTAMP_MS;

        public static LongKey[] getAll() {
            return new LongKey[]{
                    REFRESH_WAIT_DURATION_HOME,
                    SHOW_BANNER_WAIT_DURATION,
                    IMAGE_CACHE_TIMESTAMP_MS,
                    RATE_APP_LAST_CLICKED_TIMESTAMP_MS,
                    RATE_APP_LAST_SHOWN_TIMESTAMP_MS,
                    IN_APP_REVIEW_API_ATTEMPT_TIMESTAMP_MS};
        }
    }

}
