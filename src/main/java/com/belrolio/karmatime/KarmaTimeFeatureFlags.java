package com.belrolio.karmatime;

import android.content.Context;

import com.belrolio.localcache.LibSharedPrefBool;

/**
 * Switch for KarmaTime tracking, kept in the library prefs (bool_enable_karmatime).
 */
public class KarmaTimeFeatureFlags {

    private KarmaTimeFeatureFlags() {
    }

    /**
     * On unless the flag has been stored as false: the service only starts for offers the user
     * began, so no stored value means tracking runs.
     */
    public static boolean isEnabled(Context context) {
        return LibSharedPrefBool.getBooleanFlagDefault1(LibSharedPrefBool.BoolKey.ENABLE_KARMATIME, true, context);
    }
}
