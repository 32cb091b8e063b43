/*
 * Resolves string resources in a language the user picked instead of the device locale. The choice
 * is saved under OVERRIDE_LANGUAGE and mirrored in two static fields: the language code or
 * "no_override", and the matching Locale. getLocalizedString loads the code from preferences on
 * first use. When an override is set, it builds Resources from a copy of the current configuration
 * with that locale. The setters update both fields and preferences together.
 */
package com.belrolio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belrolio.localcache.LibSharedPrefString;

import java.util.Locale;

public class LocStringUtil {


   private LocStringUtil(){
    }

    public static void setOverrideNone(Context context) {
        LocStringUtil.overrideLanguageCache = "no_override";
        // Clearing the locale keeps a previously chosen language from being used after the
        // override is removed.
        overrideLocale = null;
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.OVERRIDE_LANGUAGE, LocStringUtil.overrideLanguageCache, context);
    }

    public static void setOverrideEnglish(Context context) {

        LocStringUtil.overrideLanguageCache = "en";

        overrideLocale = new Locale("en");

        LibSharedPrefString.setString(LibSharedPrefString.StringKey.OVERRIDE_LANGUAGE, LocStringUtil.overrideLanguageCache, context);
    }

    /**
     * Null means not loaded yet, and getOverrideLanguage then reads preferences once. Otherwise it
     * holds "no_override" or a language code such as "en".
     */
    public static String overrideLanguageCache;

    /**
     * A null value is built lazily from the code in getLocalizedString, while the setters assign
     * it directly.
     */
    public static Locale overrideLocale;

    public static String getOverrideLanguage(Context context) {

        if (LocStringUtil.overrideLanguageCache != null) {
            return LocStringUtil.overrideLanguageCache;
        }

        String result = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.OVERRIDE_LANGUAGE, context);

        // A missing preference counts as no override and is cached, so preferences are not read
        // again.
        if (result == null) {
            result = "no_override";
        }

        LocStringUtil.overrideLanguageCache = result;

        return result;
    }

    public static String getLocalizedString(int id, Context sharedPrefContext, Object... formatArgs) {
        String override = getOverrideLanguage(sharedPrefContext);
        if ("no_override".equals(override)) {
            return sharedPrefContext.getString(id, formatArgs);
        }

        // Built once from the cached code, so "en" becomes new Locale("en"), and reused on later
        // calls.
        if (overrideLocale == null) {
            overrideLocale = new Locale(override);
        }

        // A new configuration context is created on every call rather than cached.
        Resources localizedRes = createLocalizedResources(overrideLocale, sharedPrefContext);
        return localizedRes.getString(id, formatArgs);
    }

    public static String getLocStringArgs(int id, Context sharedPrefContext, Object... formatArgs) {
        return getLocalizedString(id, sharedPrefContext, formatArgs);
    }

    public static String getLocString(int id, Context sharedPrefContext) {
        // The cast passes a null array rather than a one-element array that holds null.
        return getLocalizedString(id, sharedPrefContext, (Object[]) null);
    }

    /**
     * Copying the current configuration changes only the locale in the new context and leaves the
     * caller's Resources unchanged.
     */
    public static Resources createLocalizedResources(Locale targetLocale, Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Configuration overrideConfig = new Configuration(configuration);
        overrideConfig.setLocale(targetLocale);
        Context localizedContext = context.createConfigurationContext(overrideConfig);
        return localizedContext.getResources();
    }
}
