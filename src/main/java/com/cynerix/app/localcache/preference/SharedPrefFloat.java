/*
 * Resolves float preference keys to their stored names and removes those entries. No reader or
 * writer is defined here, so the class serves only to delete the one mapped key through
 * SharedPrefUtil.
 */
package com.cynerix.app.localcache.preference;

import android.content.Context;

import com.cynerix.app.sdk.CrashUtil;

import java.util.EnumMap;

@SuppressWarnings("unused")
public class SharedPrefFloat {

    public enum FloatKey {
        UNUSED_REWARD_PERCENT,
    }

    private static final EnumMap<SharedPrefFloat.FloatKey, String> keyMap = createKeyMap();

    private static EnumMap<SharedPrefFloat.FloatKey, String> createKeyMap() {
        EnumMap<SharedPrefFloat.FloatKey, String> newKeyMap = new EnumMap<SharedPrefFloat.FloatKey, String>(SharedPrefFloat.FloatKey.class);
        newKeyMap.put(SharedPrefFloat.FloatKey.UNUSED_REWARD_PERCENT, "float_reward_percent");
        return newKeyMap;
    }

    /**
     * Takes the stored name from the static map, or from a freshly built map after logging when
     * the field is null. It then hands that name to SharedPrefUtil for removal.
     */
    public static void deleteEntry(SharedPrefFloat.FloatKey key, Context context) {
        String kName;
        if(keyMap != null) {
            kName = keyMap.get(key);
        } else {
            CrashUtil.log(new Exception("null kMapFloat!"));
            kName = createKeyMap().get(key);
        }
        SharedPrefUtil.deleteEntry(kName, context);
    }

    public static void deleteUnused(Context context) {
        deleteEntry(SharedPrefFloat.FloatKey.UNUSED_REWARD_PERCENT, context);
    }
    
}
