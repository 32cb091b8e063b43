package com.cynerix.app.util;

import android.content.Context;

import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.User;

/**
 * The campaign (UTM) fields an install tracker delivered. They are kept in preferences until the
 * server has its own copy on the user (User.getUTMSource and the rest).
 */
public class UTMUtil {

    public enum TrackerType {
        BRANCH
    }

    public static class UTMInfo {
        public String utmSource;
        public String utmCampaign;
        public String utmMedium;
        public String utmPublisher;
    }

    private UTMUtil() {
    }

    /**
     * Stores the fields a tracker's install link carried (not from the store: "inorganic").
     */
    public static void recordUTM_Inorganic(TrackerType trackerType, String utmSource, String utmCampaign,
                                           String utmMedium, String utmPublisher, Context context) {
        SharedPrefString.setString(SharedPrefString.StringKey.RECEIVE_UTM_SOURCE, utmSource, context);
        SharedPrefString.setString(SharedPrefString.StringKey.RECEIVE_UTM_CAMPAIGN, utmCampaign, context);
        SharedPrefString.setString(SharedPrefString.StringKey.RECEIVE_UTM_MEDIUM, utmMedium, context);
        SharedPrefString.setString(SharedPrefString.StringKey.RECEIVE_UTM_PUBLISHER, utmPublisher, context);
    }

    /**
     * Never null; its fields are null when no tracker delivered any.
     */
    public static UTMInfo getUTMInfo(Context context) {
        UTMInfo info = new UTMInfo();
        info.utmSource = SharedPrefString.getString(SharedPrefString.StringKey.RECEIVE_UTM_SOURCE, context);
        info.utmCampaign = SharedPrefString.getString(SharedPrefString.StringKey.RECEIVE_UTM_CAMPAIGN, context);
        info.utmMedium = SharedPrefString.getString(SharedPrefString.StringKey.RECEIVE_UTM_MEDIUM, context);
        info.utmPublisher = SharedPrefString.getString(SharedPrefString.StringKey.RECEIVE_UTM_PUBLISHER, context);
        return info;
    }

    /**
     * True only when all four fields are there, so they are sent together.
     */
    public static boolean utmIsInitializedObject(UTMInfo info) {
        return info != null && info.utmSource != null && info.utmCampaign != null
                && info.utmMedium != null && info.utmPublisher != null;
    }

    public static boolean utmIsInitializedFromServer(User user) {
        return user != null && user.getUTMSource() != null;
    }
}
