/*
 * Maps each IntKey to a shared-preference key name and reads, writes and deletes int values under
 * it through LibSharedPrefUtil's settings object. Reads fall back to a default chosen by the
 * caller, -1 for getInt, both for keys never written and for any exception.
 */
package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;

/**
 * Shared Preference Integer (single) keys
 */
public class LibSharedPrefInt {
    public static final EnumMap<IntKey, String> keyNames = buildKeyMap();

    /**
     * Must be a value existing in keyNames EnumMap.
     */
    public static String getPrefKey(IntKey inIntKey) {
        // The fallback applies only while the class is still initialising keyNames; it rebuilds an
        // identical map.
        if (keyNames != null) {
            return keyNames.get(inIntKey);
        } else {
            return (String) buildKeyMap().get(inIntKey);
        }
    }

    /**
     * Each IntKey constant needs an entry here and in getAll; getPrefKey returns null for a
     * constant without one.
     */
    public static EnumMap buildKeyMap() {
        EnumMap<IntKey, String> enumMap = new EnumMap<IntKey, String>(IntKey.class);
        enumMap.put(IntKey.OFFICIAL_PROMPT_COUNT_PUSH_NOTIF, "int_official_notif_permission_prompt_count");
        enumMap.put(IntKey.OFFICIAL_PROMPT_COUNT_LOCATION, "int_official_prompt_count_location");
        enumMap.put(IntKey.PRE_NOTIF_PROMPT, "int_pre_notif_prompt");
        enumMap.put(IntKey.INVITE_LINK_VAL, "int_invite_link_val");
        enumMap.put(IntKey.RATE_APP_CLICK_COUNT, "int_rate_app_click_count");
        return enumMap;
    }

    public static void deleteEntry(IntKey inIntKey, Context context) {
        LibSharedPrefUtil.deleteEntry(getPrefKey(inIntKey), context);
    }

    /**
     * Default value is -1.
     */
    public static int getInt(IntKey inIntKey, Context context) {
        return getIntWithDefault(inIntKey, -1, context);
    }

    /**
     * -1 is also the getInt default, so through getInt a stored -1 and a key never written read
     * the same. Pass another default to tell them apart.
     */
    public static int getIntWithDefault(IntKey inIntKey, int defaultVal, Context context) {
        try {
            String prefKey = getPrefKey(inIntKey);
            SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
            return sharedSettings.getInt(prefKey, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static void setInt(IntKey inIntKey, int setVal, Context context) {
        try {
            SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor sharedSettingsEditor = sharedSettings.edit();
            sharedSettingsEditor.putInt(getPrefKey(inIntKey), setVal);
            // commit writes synchronously and its result is ignored; any exception drops the write
            // silently.
            sharedSettingsEditor.commit();
        } catch (Exception e) {
        }
    }

    public enum IntKey {
        OFFICIAL_PROMPT_COUNT_PUSH_NOTIF,
        OFFICIAL_PROMPT_COUNT_LOCATION,
        PRE_NOTIF_PROMPT,
        INVITE_LINK_VAL,
        RATE_APP_CLICK_COUNT;

        public static IntKey[] getAll() {
            return new IntKey[]{
                    OFFICIAL_PROMPT_COUNT_PUSH_NOTIF,
                    OFFICIAL_PROMPT_COUNT_LOCATION,
                    PRE_NOTIF_PROMPT,
                    INVITE_LINK_VAL,
                    RATE_APP_CLICK_COUNT};
        }
    }

}
