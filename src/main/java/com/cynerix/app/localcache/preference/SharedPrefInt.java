/*
 * Stores and reads integer preferences by enum key. Each IntKey is first turned into its stored
 * name through a static EnumMap, then read or written on the SharedPreferences that SharedPrefUtil
 * returns for the context. Reads and writes catch any exception, log it through CrashUtil and
 * carry on, so callers get the default on a failed read and no signal on a failed write. The
 * per-field helpers only fix which key is used.
 */
package com.cynerix.app.localcache.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.sdk.CrashUtil;

import java.util.EnumMap;

@SuppressWarnings("unused")
public class SharedPrefInt {

    public enum IntKey {
        OTHER_USERID,
        BRANCH_POINTS_NEEDED_FOR_CONVERSION,
        BRANCH_LINK_TYPE,
        BRANCH_REFERRER_POINTS,
        TRACKER_LINK_TYPE,
        TRACKER_REFERRER_POINTS,
        LAST_KNOWN_USERID,
    }

    private static final EnumMap<IntKey, String> keyMap = createKeyMap();

    private static EnumMap<IntKey, String> createKeyMap() {
        EnumMap<IntKey, String> newKeyMap = new EnumMap<IntKey, String>(IntKey.class);
        newKeyMap.put(IntKey.OTHER_USERID, "int_otheruser_id");
        newKeyMap.put(IntKey.BRANCH_POINTS_NEEDED_FOR_CONVERSION, "int_points_needed_for_conversion");
        newKeyMap.put(IntKey.BRANCH_LINK_TYPE, "int_branch_link_type");
        newKeyMap.put(IntKey.BRANCH_REFERRER_POINTS, "int_branch_referrer_points");
        newKeyMap.put(IntKey.TRACKER_LINK_TYPE, "int_tracker_link_type");
        newKeyMap.put(IntKey.TRACKER_REFERRER_POINTS, "int_tracker_referrer_points");
        newKeyMap.put(IntKey.LAST_KNOWN_USERID, "PREV_USER_ID");
        return newKeyMap;
    }

    /**
     * Falls back to a newly built map, after logging, if the static field is null, so a lookup
     * still yields a name. A key absent from the map yields null.
     */
    private static String getKeyName(IntKey key) {
        String kName;
        if(keyMap != null) {
            kName = keyMap.get(key);
        } else {
            CrashUtil.log(new Exception("null kMapInt!"));
            kName = createKeyMap().get(key);
        }
        return kName;
    }

    public static int getInt(IntKey key, Context context) {
        // -1 is the default, so a stored -1 and a missing entry look the same to callers.
        return getIntWithDefault(key, -1, context);
    }

    public static int getIntWithDefault(IntKey key, int defaultVal, Context context) {
        int value = defaultVal;
        try {
            // If getSharedPrefSettings or getInt throws, for instance when the stored value is not
            // an int, value keeps defaultVal.
            value = SharedPrefUtil.getSharedPrefSettings(context).getInt(getKeyName(key), defaultVal);
        } catch (Exception e) {
            CrashUtil.log(e);
        }
        return value;
    }

    public static void setInt(IntKey key, int value, Context context) {
        try {
            SharedPreferences settings = SharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putInt(getKeyName(key), value);
            // commit writes before returning, so a read made right after sees the new value; any
            // exception is only logged.
            editor.commit();
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    public static void setOtherUserId(int otherUserId, Activity activity) {
        setInt(IntKey.OTHER_USERID, otherUserId, activity);
    }

    public static int getOtherUserId(Activity activity) {
        return getInt(IntKey.OTHER_USERID, activity);
    }

    public static void setPointsNeededForConversion(int pointsNeeded, Activity activity) {
        setInt(IntKey.BRANCH_POINTS_NEEDED_FOR_CONVERSION, pointsNeeded, activity);
    }

    public static int getPointsNeededForConversion(Activity activity) {
        return getInt(IntKey.BRANCH_POINTS_NEEDED_FOR_CONVERSION, activity);
    }

    public static void deleteEntry(SharedPrefInt.IntKey key, Context context) {
        SharedPrefUtil.deleteEntry(getKeyName(key), context);
    }

}
