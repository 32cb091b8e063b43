package com.belrolio.localcache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives access to the single shared prefs file used by the library. The app keeps its own file
 * (com.cynerix.app.localcache.preference.SharedPrefUtil); the two never share keys.
 */
public class LibSharedPrefUtil {

    private LibSharedPrefUtil() {
        //private constructor to enforce static class
    }

    public static void deleteEntry(String key, Context context) {
        SharedPreferences prefs = LibSharedPrefUtil.getSharedPrefSettings(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    //HARDCODED shared prefs file name, the one ForegroundMonitorService also writes its heartbeat to
    public static SharedPreferences getSharedPrefSettings(Context context) {
        return context.getSharedPreferences("belrolio_shared_prefs", Context.MODE_PRIVATE);
    }
}
