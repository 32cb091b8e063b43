// Stand-in for the in-store scan SDK's UI helpers. Its toasts are debug messages and go to the
// log; engagement notifications are not rebuilt and are only logged.
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;

public class UiUtil {
    public static final String TAG = "inmarket.UiUtil";

    public static void toast(Context context, String message) {
        Log.v(TAG, message);
    }

    /**
     * The first line of a push message; null when it has one line only.
     */
    public static String getTitle(String rawMessage) {
        int newline = rawMessage == null ? -1 : rawMessage.indexOf('\n');
        return newline < 0 ? null : rawMessage.substring(0, newline);
    }

    /**
     * The push message without its title line.
     */
    public static String getMessage(String rawMessage, String title) {
        return title == null || rawMessage == null ? rawMessage : rawMessage.substring(title.length() + 1);
    }

    public static void sendNotification(Context context, int id, String title, String message, boolean silent,
            String type) throws ClassNotFoundException {
        Log.PUB_INFO.i("inmarket.M2M", "Engagement notification not available: " + type + " " + title + ": " + message);
    }
}
