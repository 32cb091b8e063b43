package com.cynerix.app.localcache.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives access to the single shared prefs file used by the app.
 */

public class SharedPrefUtil {

    private SharedPrefUtil() {
        //private constructor to enforce static class
    }

    public static void deleteEntry(String key, Context context) {
        SharedPreferences prefs = SharedPrefUtil.getSharedPrefSettings(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    //HARDCODED shared prefs file name
    public static SharedPreferences getSharedPrefSettings(Context context) {
        // Every helper reads and writes this one private file. Changing the name leaves all saved
        // values behind in the old file.
        return context.getSharedPreferences("appkarma_shared_prefs", Context.MODE_PRIVATE);
    }
}
