package com.belrolio.localcache;

import android.content.Context;

import java.util.EnumMap;

/**
 * Shared Preference for multiple Strings keys
 */
public class LibSharedPrefGroupStrings {
    /**
     * Maps each GroupStringKey to its persisted key string; this class has no read or write
     * methods of its own.
     */
    public static final EnumMap<GroupStringKey, String> keyNames = buildKeyMap();

    public static EnumMap buildKeyMap() {
        EnumMap<GroupStringKey, String> enumMap = new EnumMap<GroupStringKey, String>(GroupStringKey.class);
        enumMap.put(GroupStringKey.STRINGS_INFO, "group_strings_strings_info");
        return enumMap;
    }


    /**
     * Use this to delete deprecated entries in the shared pref.
     */
    public static void deleteUnused(Context context) {
    }

    public enum GroupStringKey {
        STRINGS_INFO;

        /**
         * New array on every call; add any new constant here too.
         */
        public static GroupStringKey[] getAll() {
            return new GroupStringKey[]{
                    STRINGS_INFO};
        }
    }
}
