/*
 * Stores the consent answer under "string_ogury_consent" in the app's shared settings; nothing
 * here reads it back.
 */
package com.cynerix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.localcache.preference.SharedPrefUtil;

/**
 * Keeps the user's answer to the ad consent dialog.
 */
public class OguryConsentUtil {
    private OguryConsentUtil() {
    }

    public static void writeToSharedPref(Context context, String consentValue) {
        SharedPreferences.Editor editor = SharedPrefUtil.getSharedPrefSettings(context).edit();
        editor.putString("string_ogury_consent", consentValue);
        // commit writes synchronously, so the value is saved before this returns.
        editor.commit();
    }
}
