/*
 * Keeps one long preference, a refresh wait duration, behind an enum key that a static EnumMap
 * maps to its stored name. Writes go only through setWaitDuration_Full, which caps the value
 * before the private setLong stores it. Reads and writes log and swallow exceptions, so a failed
 * read returns the caller's default.
 */
package com.cynerix.app.localcache.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.sdk.CrashUtil;

import java.util.EnumMap;

@SuppressWarnings("unused")
public class SharedPrefLong {

    public enum LongKey {
        REFRESH_WAIT_DURATION_FULL,
    }

    private static final EnumMap<LongKey, String> keyMap = createKeyMap();

    private static EnumMap<LongKey, String> createKeyMap() {
        EnumMap<LongKey, String> newKeyMap = new EnumMap<LongKey, String>(LongKey.class);
        newKeyMap.put(LongKey.REFRESH_WAIT_DURATION_FULL, "long_refresh_wait_duration_full");
        return newKeyMap;
    }

    /**
     * Returns the mapped name, rebuilding the map after logging if the field is null.
     */
    private static String getKeyName(LongKey key) {
        String kName;
        if(keyMap != null) {
            kName = keyMap.get(key);
        } else {
            CrashUtil.log(new Exception("null kMapInt!"));
            kName = createKeyMap().get(key);
        }
        return kName;
    }

    public static long getLongWithDefault(LongKey key, long defaultVal, Context context) {
        long value = defaultVal;
        try {
            value = SharedPrefUtil.getSharedPrefSettings(context).getLong(getKeyName(key), defaultVal);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
        return value;
    }

    public static void setWaitDuration_Full(long duration, Activity activity) {
        // Caps the value at 120000 ms (two minutes): 300000 is stored as 120000 and 5000 as 5000.
        // Values below the cap, negatives included, pass through unchanged.
        long max = 120000;
        long val;
        if(duration < max) {
            val = duration;
        } else {
            val = max;
        }
        setLong(LongKey.REFRESH_WAIT_DURATION_FULL, val, activity);
    }

    private static void setLong(LongKey key, long value, Context context) {
        try {
            SharedPreferences settings = SharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putLong(getKeyName(key), value);
            // commit writes before returning, and any exception from it or from the key lookup is
            // only logged.
            editor.commit();
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    public static void deleteEntry(LongKey key, Context context) {
        SharedPrefUtil.deleteEntry(getKeyName(key), context);
    }

    
}
