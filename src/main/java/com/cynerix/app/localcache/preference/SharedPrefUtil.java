package com.cynerix.app.localcache.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.model.UserBadge;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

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

    /**
     * The user's badges as the last legacy response listed them; an empty list before any.
     */
    public static ArrayList<UserBadge> getBadgeList(Context context) {
        String listStr = getSharedPrefSettings(context).getString("json_user_badges", null);
        if (listStr == null) {
            return new ArrayList<UserBadge>();
        }
        return new Gson().fromJson(listStr, new TypeToken<ArrayList<UserBadge>>() {
        }.getType());
    }

    public static void saveBadgeList(Context context, ArrayList<UserBadge> badges) {
        SharedPreferences.Editor editor = getSharedPrefSettings(context).edit();
        editor.putString("json_user_badges", new Gson().toJson(badges));
        editor.commit();
    }

    // the counters ServiceUtil.parseAndRecordObjectCounts stores from each response
    public static int getNewQuizCount(Context context) {
        return getSharedPrefSettings(context).getInt("new_quiz_count", 0);
    }

    public static int getNewMessageCount(Context context) {
        return getSharedPrefSettings(context).getInt("new_message_count", 0);
    }

    public static int getNewPlayCount(Context context) {
        return getSharedPrefSettings(context).getInt("new_play_count", 0);
    }

    public static int getNewPlayPoints(Context context) {
        return getSharedPrefSettings(context).getInt("new_play_points", 0);
    }

    /**
     * The local file of the user's own photo, or null when there is none (the server photo is
     * shown then).
     */
    public static String getUserPhotoFile(Context context) {
        return getSharedPrefSettings(context).getString("string_user_photo_file", null);
    }
}
