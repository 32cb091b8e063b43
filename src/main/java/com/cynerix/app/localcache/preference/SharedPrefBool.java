/*
 * Stores on/off flags in the app's single shared preferences file, with each flag named by a
 * BoolKey constant that keyNames maps to the string actually used as the preference key. Every
 * read and write first resolves the constant through getKeyName, may append a suffix so that one
 * constant can back several separate flags, and then goes through
 * SharedPrefUtil.getSharedPrefSettings. The getter shortcuts end in getBooleanFlagDefault2 and the
 * setter shortcuts end in setBooleanFlag2. Both of those log exceptions to CrashLogUtil instead of
 * throwing them.
 */
package com.cynerix.app.localcache.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrolio.util.CrashLogUtil;

import java.util.EnumMap;

/**
 * Boolean flags
 */
public class SharedPrefBool {

    public static void deleteUnused(Context context) {
        // Removes the stored "bool_ftue_adscend" entry. After this, a read of that key falls back
        // to the caller's default.
        deleteFlag(BoolKey.UNUSED_FTUE_ADSCEND, context);
    }

    /**
     * Built once, when the class is loaded. getKeyName looks each constant up here.
     */
    public static final EnumMap<BoolKey, String> keyNames = buildKeyNames();


    public static void deleteFlag(BoolKey boolKey, Context context) {
        SharedPrefUtil.deleteEntry(getKeyName(boolKey), context);
    }

    //must call EnumMap.put for every key enum value
    public enum BoolKey {
        FTUE_OFFERS_1,
        FTUE_PROFILE_1,
        FTUE_APP_UNINSTALLED,
        FTUE_PEANUT_LAB,
        FTUE_REDEEM_1,
        ISKARMA_UTM,
        UNUSED_FTUE_ADSCEND;

        public static BoolKey[] allKeys() {
            // Returns a new array on each call. A constant added to the enum must also be added
            // here and in buildKeyNames, or getKeyName returns null for it.
            BoolKey[] array = {
                    FTUE_OFFERS_1,
                    FTUE_PROFILE_1,
                    FTUE_APP_UNINSTALLED,
                    FTUE_PEANUT_LAB,
                    FTUE_REDEEM_1,
                    ISKARMA_UTM,
                    UNUSED_FTUE_ADSCEND,

            };
            return array;
        }
    }


    //----------- key name helpers ----------------
    public static String getKeyName(BoolKey boolKey) {
        // If the map is ever null, the crash is logged and a new map is built for each lookup.
        if (keyNames != null) {
            return keyNames.get(boolKey);
        } else {
            CrashLogUtil.log(new Exception("null kMapBool!"));
            //map missing: rebuild it as a safe default
            return buildKeyNames().get(boolKey);
        }
    }

    public static EnumMap<BoolKey, String> buildKeyNames() {
        // The strings are the keys saved on the device, so renaming one loses the values already
        // stored under the old name. Two constants that share a string would read and write the
        // same entry.
        EnumMap<BoolKey, String> tempMap = new EnumMap<>(BoolKey.class);
        //keys must be unique or there will be runtime errors
        tempMap.put(BoolKey.FTUE_OFFERS_1, "bool_ftue_offers_1");
        tempMap.put(BoolKey.FTUE_PROFILE_1, "bool_ftue_profile_1");
        tempMap.put(BoolKey.FTUE_APP_UNINSTALLED, "bool_ftue_app_uninstalled");
        tempMap.put(BoolKey.FTUE_PEANUT_LAB, "bool_ftue_peanut_lab");
        tempMap.put(BoolKey.FTUE_REDEEM_1, "bool_ftue_redeem_1");
        tempMap.put(BoolKey.ISKARMA_UTM, "bool_iskarma_utm");
        tempMap.put(BoolKey.UNUSED_FTUE_ADSCEND, "bool_ftue_adscend");


        return tempMap;
    }

//------------------- public static methods, short-cut sugar --------------------------------

    public static boolean getBooleanFlag(BoolKey boolKey, Context context) {
        return getBooleanFlag1(boolKey, context);
    }

    public static void enableBooleanFlag(BoolKey boolKey, Context context) {
        setBooleanFlag1(boolKey, true, context);
    }

    public static boolean getBooleanFlag1(BoolKey boolKey, Context context) {
        return getBooleanFlagDefault2(boolKey, null, false, context);
    }

    public static boolean getBooleanFlag2(BoolKey boolKey, String postFix, Context context) {
        return getBooleanFlagDefault2(boolKey, postFix, false, context);
    }


    public static boolean getBooleanFlagDefault1(BoolKey boolKey, boolean def, Context context) {
        return getBooleanFlagDefault2(boolKey, null, def, context);
    }

    /**
     * The suffix is appended to the mapped name, so FTUE_OFFERS_1 with the suffix "_42" reads
     * "bool_ftue_offers_1_42". With no suffix, the mapped name is used as it is.
     */
    public static boolean getBooleanFlagDefault2(BoolKey boolKey, String suffix, boolean def, Context context) {
        try {
            String keyName;
            if (suffix != null) {
                keyName = getKeyName(boolKey) + suffix;
            } else {
                keyName = getKeyName(boolKey);
            }

            SharedPreferences sharedPref = SharedPrefUtil.getSharedPrefSettings(context);
            return sharedPref.getBoolean(keyName, def);
        } catch (Exception e) {
            CrashLogUtil.log(e);
        }
        // Reached only after an exception, and it returns false even when def is true.
        return false;
    }


    public static void setBooleanFlag1(BoolKey boolKey, boolean flag, Context context) {
        setBooleanFlag2(boolKey, null, flag, context);
    }


    public static void setBooleanFlag2(BoolKey boolKey, String postFix, boolean flag, Context context) {
        try {
            String keyName;
            if (postFix != null) {
                keyName = getKeyName(boolKey) + postFix;
            } else {
                keyName = getKeyName(boolKey);
            }


            SharedPreferences prefs = SharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(keyName, flag);
            // commit writes synchronously, so a read made right after this sees the new value. Its
            // boolean result is ignored.
            editor.commit();
        } catch (Exception e) {
            CrashLogUtil.log(e);
        }
    }


}
