/*
 * Maps each StringKey to a shared-preference key name and gets, sets and deletes string values
 * under it through the settings object from LibSharedPrefUtil. Unlike the other typed classes,
 * these methods catch nothing. Instead they check for a null settings object and then return null,
 * return the default or skip the write. LibSharedPrefJson.saveUserInfo writes CLIENT_USERID
 * through setString.
 */
package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;

/**
 * Shared Preference String (single) keys
 */
public class LibSharedPrefString {
    public static final EnumMap<StringKey, String> keyNames = buildKeyMap();

    /**
     * Must be a value existing in keyNames EnumMap.
     */
    public static String getPrefKey(StringKey inStringKey) {
        // keyNames is null only during the class's own static setup; the fallback builds an
        // equivalent map.
        if (keyNames != null) {
            return keyNames.get(inStringKey);
        } else {
            return (String) buildKeyMap().get(inStringKey);
        }
    }

    /**
     * Every StringKey constant has an entry. A new constant needs one here and in getAll, or
     * getPrefKey returns null for it.
     */
    public static EnumMap buildKeyMap() {
        EnumMap<StringKey, String> enumMap = new EnumMap<StringKey, String>(StringKey.class);
        enumMap.put(StringKey.CLIENT_USERID, "lib_string_client_user_id");
        enumMap.put(StringKey.CURRENT_GOOGLE_ADVID, "lib_string_google_advId");
        enumMap.put(StringKey.PREVIOUS_GOOGLE_ADVID, "lib_string_prev_google_advId");
        enumMap.put(StringKey.OVERRIDE_LANGUAGE, "lib_string_override_language");
        enumMap.put(StringKey.GENERAL_JSON_DATA_STR, "lib_string_general_json_data_str");
        enumMap.put(StringKey.SERVER_URL, "string_server_url");
        enumMap.put(StringKey.BRANCH_RAW_DATA, "string_branch_raw_data");
        enumMap.put(StringKey.ADJUST_RAW_DATA, "string_adjust_raw_data");
        enumMap.put(StringKey.GIFCARD_SELECTOR_ID, "string_giftcard_country_spinner_id");
        enumMap.put(StringKey.GIFCARD_SELECTOR_DISP, "string_giftcard_country_spinner_disp");
        enumMap.put(StringKey.ROUTE_ACTION_RAW_DATA, "string_route_action_raw_data");
        enumMap.put(StringKey.ROUTE_ACTION_ID, "string_route_action_id");
        enumMap.put(StringKey.ROUTE_OFFER_UNIQUE_ID, "string_route_offer_unique_id");
        enumMap.put(StringKey.PUSH_TOKEN, "string_push_token");
        enumMap.put(StringKey.FENNOREN_FUSION_LOCALE, "string_fennoren_fusion_locale");
        return enumMap;
    }

    public static void deleteEntry(StringKey inStringKey, Context context) {
        LibSharedPrefUtil.deleteEntry(getPrefKey(inStringKey), context);
    }

    /**
     * Returns null both when the settings object is unavailable and when the key was never
     * written, so callers cannot tell the two cases apart.
     */
    public static String getPrefString(StringKey inStringKey, Context context) {
        SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
        if (sharedSettings == null) {
            return null;
        }
        return sharedSettings.getString(getPrefKey(inStringKey), null);
    }

    /**
     * Works like getPrefString, but returns the caller's default both when settings are
     * unavailable and when the key is absent. A stored value, even an empty string, is returned as
     * is.
     */
    public static String getWithDefaultString(StringKey inStringKey, String defaultVal, Context context) {
        SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
        if (sharedSettings == null) {
            return defaultVal;
        }
        return sharedSettings.getString(getPrefKey(inStringKey), defaultVal);
    }

    /**
     * Putting a null value removes the key in SharedPreferences, so setString with null behaves
     * like deleteEntry.
     */
    public static void setString(StringKey inStringKey, String setVal, Context context) {
        SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
        if (sharedSettings == null) {
            return;
        }
        SharedPreferences.Editor sharedSettingsEditor = sharedSettings.edit();
        sharedSettingsEditor.putString(getPrefKey(inStringKey), setVal);
        // commit writes synchronously on the calling thread and its result is ignored. A null
        // settings object skips the write with no signal.
        sharedSettingsEditor.commit();
    }

    public enum StringKey {
        CLIENT_USERID,
        CURRENT_GOOGLE_ADVID,
        PREVIOUS_GOOGLE_ADVID,
        OVERRIDE_LANGUAGE,
        GENERAL_JSON_DATA_STR,
        SERVER_URL,
        BRANCH_RAW_DATA,
        ADJUST_RAW_DATA,
        GIFCARD_SELECTOR_ID,
        GIFCARD_SELECTOR_DISP,
        ROUTE_ACTION_RAW_DATA,
        ROUTE_ACTION_ID,
        ROUTE_OFFER_UNIQUE_ID,
        PUSH_TOKEN,
        FENNOREN_FUSION_LOCALE;

        /**
         * Returns a fresh array in declaration order on each call, so changing it leaves the
         * constants untouched.
         */
        public static StringKey[] getAll() {
            return new StringKey[]{
                    CLIENT_USERID,
                    CURRENT_GOOGLE_ADVID,
                    PREVIOUS_GOOGLE_ADVID,
                    OVERRIDE_LANGUAGE,
                    GENERAL_JSON_DATA_STR,
                    SERVER_URL,
                    BRANCH_RAW_DATA,
                    ADJUST_RAW_DATA,
                    GIFCARD_SELECTOR_ID,
                    GIFCARD_SELECTOR_DISP,
                    ROUTE_ACTION_RAW_DATA,
                    ROUTE_ACTION_ID,
                    ROUTE_OFFER_UNIQUE_ID,
                    PUSH_TOKEN,
                    FENNOREN_FUSION_LOCALE};
        }
    }
}
