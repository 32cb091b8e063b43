/*
 * Maps each BoolKey to a fixed shared-preference key name and reads, writes and deletes boolean
 * flags under those names through the settings object from LibSharedPrefUtil. Prefix keys take a
 * second key part appended to the base name, so one constant covers a family of flags, one per id.
 * Reads and writes both catch every exception.
 */
package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;

/**
 * Shared Preference Boolean (single) keys
 */
public class LibSharedPrefBool {
    /**
     * Built once when the class loads. Every BoolKey constant has an entry, so getPrefKey returns
     * a name for each constant.
     */
    public static final EnumMap<BoolKey, String> keyNames = buildKeyMap();

    /**
     * Must be a value existing in keyNames EnumMap.
     */
    public static String getPrefKey(BoolKey inBoolKey) {
        // keyNames can be null only if this runs during the class's own static setup, before the
        // field is assigned; at that point the fallback rebuilds the same map.
        if (keyNames != null) {
            return keyNames.get(inBoolKey);
        } else {
            return (String) buildKeyMap().get(inBoolKey);
        }
    }

    /**
     * Adding a BoolKey constant needs a matching put here. Without one, getPrefKey returns null
     * for it, and a two-part key becomes the text "null" followed by the key part.
     */
    public static EnumMap buildKeyMap() {
        EnumMap<BoolKey, String> enumMap = new EnumMap<BoolKey, String>(BoolKey.class);
        //static keys start
        enumMap.put(BoolKey.SHOW_FYBER_DIALOG, "bool_show_fyber_dialog");
        enumMap.put(BoolKey.SWHO_VPN_WARNING_DIALOG, "bool_show_vpn_warning_dialog");
        enumMap.put(BoolKey.SHOW_BONUS_PAGE_BADGE_INDICATOR, "bool_show_bonus_page_badge_indicator");
        enumMap.put(BoolKey.SHOW_PLAYTIME_DIALOG_INTRO, "bool_show_playtime_dialog_intro");
        enumMap.put(BoolKey.ENABLE_ADDITIONAL_OFFERS, "bool_enable_additional_offers");
        enumMap.put(BoolKey.ENABLE_BITLABS, "bool_enable_bitlabs");
        enumMap.put(BoolKey.ENABLE_NATIVE_INBRAIN, "bool_enable_native_inbrain");
        enumMap.put(BoolKey.ENABLE_NATIVE_TAPRESEARCH, "bool_enable_native_tapresearch");
        enumMap.put(BoolKey.ENABLE_TAPRESEARCH_AUTO_PLACEMENT, "bool_enable_tapresearch_auto_placement");
        enumMap.put(BoolKey.ENABLE_KARMATIME, "bool_enable_karmatime");
        //prefix keys
        enumMap.put(BoolKey.PREFIX_QUIZ_STRID_VIEWED, "bool_prefix_quiz_strid_viewed_");
        enumMap.put(BoolKey.PREFIX_MESSAGE_ENABLED, "bool_prefix_message_id_enabled_");
        enumMap.put(BoolKey.PREFIX_SHOWED_SCREENOUT_DISREGARD, "bool_showed_screenout_disregard");
        return enumMap;
    }

    /**
     * Handles 2 key parts. Key part #2 will attach to the end of the key.
     */
    public static void deleteEntry2(BoolKey inBoolKey, String keyPart2, Context context) {
        String prefKey = getPrefKey(inBoolKey);
        // A null keyPart2 leaves the base name unchanged, e.g. PREFIX_MESSAGE_ENABLED with "7"
        // becomes "bool_prefix_message_id_enabled_7".
        prefKey = keyPart2 != null ? prefKey + keyPart2 : prefKey;
        LibSharedPrefUtil.deleteEntry(prefKey, context);
    }

    /**
     * Use this to delete deprecated entries in the shared pref.
     */
    public static void deleteUnused(Context context) {
    }

    public static boolean getBooleanFlag1(BoolKey inBoolKey, Context context) {
        return getBooleanFlagDefault2(inBoolKey, null, false, context);
    }

    public static boolean getBooleanFlag2(BoolKey inBoolKey, String keyPart2, Context context) {
        return getBooleanFlagDefault2(inBoolKey, keyPart2, false, context);
    }


    public static boolean getBooleanFlagDefault1(BoolKey inBoolKey, boolean defaultValue, Context context) {
        return getBooleanFlagDefault2(inBoolKey, null, defaultValue, context);
    }

    /**
     * The key is built the same way as in deleteEntry2, and a key that was never written yields
     * defaultValue.
     */
    public static boolean getBooleanFlagDefault2(BoolKey inBoolKey, String keyPart2, boolean defaultValue, Context context) {
        try {
            String prefKey = keyPart2 != null ? getPrefKey(inBoolKey) + keyPart2 : getPrefKey(inBoolKey);
            SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
            return sharedSettings.getBoolean(prefKey, defaultValue);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setBooleanFlag1(BoolKey inBoolKey, boolean setFlag, Context context) {
        setBooleanFlag2(inBoolKey, null, setFlag, context);

    }

    public static void setBooleanFlag2(BoolKey inBoolKey, String keyPart2, boolean setFlag, Context context) {
        try {
            String prefKey = keyPart2 != null ? getPrefKey(inBoolKey) + keyPart2 : getPrefKey(inBoolKey);
            SharedPreferences sharedSettings = LibSharedPrefUtil.getSharedPrefSettings(context);
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            SharedPreferences.Editor sharedSettingsEditor = sharedSettings.edit();
            sharedSettingsEditor.putBoolean(prefKey, setFlag);
            sharedSettingsEditor.commit();
        } catch (Exception e) {
        }
    }

    public enum BoolKey {
        SWHO_VPN_WARNING_DIALOG,
        SHOW_FYBER_DIALOG,
        SHOW_BONUS_PAGE_BADGE_INDICATOR,
        SHOW_PLAYTIME_DIALOG_INTRO,
        ENABLE_ADDITIONAL_OFFERS,
        ENABLE_BITLABS,
        ENABLE_NATIVE_INBRAIN,
        ENABLE_NATIVE_TAPRESEARCH,
        ENABLE_TAPRESEARCH_AUTO_PLACEMENT,
        ENABLE_KARMATIME,
        PREFIX_QUIZ_STRID_VIEWED,
        PREFIX_MESSAGE_ENABLED,
        PREFIX_SHOWED_SCREENOUT_DISREGARD;

        /**
         * Returns a new array in declaration order on each call. Keep it in step with the
         * constants and buildKeyMap when adding a key.
         */
        public static BoolKey[] getAll() {
            return new BoolKey[]{
                    SWHO_VPN_WARNING_DIALOG,
                    SHOW_FYBER_DIALOG,
                    SHOW_BONUS_PAGE_BADGE_INDICATOR,
                    SHOW_PLAYTIME_DIALOG_INTRO,
                    ENABLE_ADDITIONAL_OFFERS,
                    ENABLE_BITLABS,
                    ENABLE_NATIVE_INBRAIN,
                    ENABLE_NATIVE_TAPRESEARCH,
                    ENABLE_TAPRESEARCH_AUTO_PLACEMENT,
                    ENABLE_KARMATIME,
                    PREFIX_QUIZ_STRID_VIEWED,
                    PREFIX_MESSAGE_ENABLED,
                    PREFIX_SHOWED_SCREENOUT_DISREGARD};
        }

    }

}
