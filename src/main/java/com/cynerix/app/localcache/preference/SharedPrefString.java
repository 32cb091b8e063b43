/*
 * Maps string preference keys to stored names and reads and writes them on the SharedPreferences
 * from SharedPrefUtil. Besides plain get and set, it keeps per-key calendar dates:
 * setCurrentCalendar stores today's date string from TimeUtil, and differentCalendarDate compares
 * the stored string with today's. A caller can therefore check and then record to act once per
 * date value. Keys prefixed UNUSED_ stay mapped only so deleteUnused can remove their old entries.
 * Unlike the int and long helpers, no method here catches exceptions, so failures reach the
 * caller.
 */
package com.cynerix.app.localcache.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.TimeUtil;

import java.util.Date;
import java.util.EnumMap;

@SuppressWarnings("unused")
public class SharedPrefString {

    /**
     * Each constant needs an entry in createKeyMap; a constant left out resolves to a null key
     * name.
     */
    public enum StringKey {
        SIGN_IN_FULLEMAIL,
        IP_ADDRESS,
        VIEW_DATE_GLOBAL,
        VIEW_DATE_OTHER_PROFILE,
        VIEW_DATE_MY_PROFILE,
        VIEW_DATE_FAQMAIN,
        VIEW_DATE_REWARDS,
        VIEW_DATE_REDEEMPOINTS,
        VIEW_DATE_TERMS,
        VIEW_DATE_PRIVACY,
        CLICK_DATE_GLOBAL_FEED,
        INSTALL_TYPE,
        RECEIVE_UTM_SOURCE,
        RECEIVE_UTM_CAMPAIGN,
        RECEIVE_UTM_MEDIUM,
        RECEIVE_UTM_PUBLISHER,
        BRANCH_REFERRER_NAME,
        TRACKER_REFERRER_NAME,
        CONVERSION_DEBUG_MSG,
        BRANCH_RAW_DATA,
        REWARDLEVEL_POPUPINFO_MSG,
        INMARKET_ALERT_TITLE_DISABLED,
        INMARKET_ALERT_SUBTITLE_DISABLED,
        INMARKET_ALERT_ICONURL,
        GDPR_ALERT_TITLE,
        GDPR_ALERT_MSG,
        GDPR_ALERT_LINK_MSG_PRIVACY,
        GDPR_ALERT_LINK_MSG_TERMS,
        GDPR_ALERT_LINK_URL_PRIVACY,
        GDPR_ALERT_LINK_URL_TERMS,
        INMARKET_ALERT_TITLE_ACTIVE,
        INMARKET_ALERT_SUBTITLE_ACTIVE,
        GIFCARD_COUNTRYSPINNER_VAL,
        GOOGLE_ADVID,
        UNUSED_VIEW_DATE_MY_NOTIF,
        UNUSED_BRANCH_TRANSACTION_ID,
        UNUSED_BRANCH_CONVERSION_TYPE,
        UNUSED_INMARKET_ALERT_TITLE_DISABLED_GLOBAL,
        UNUSED_INMARKET_ALERT_SUBTITLE_DISABLED_GLOBAL,
    }

    /**
     * Built once when the class initializes; getKeyName looks names up here.
     */
    private static final EnumMap<StringKey, String> keyMap = createKeyMap();

    private static EnumMap<StringKey, String> createKeyMap() {
        EnumMap<StringKey, String> newKeyMap = new EnumMap<StringKey, String>(StringKey.class);
        newKeyMap.put(StringKey.SIGN_IN_FULLEMAIL, "last_sign_in_email");
        newKeyMap.put(StringKey.IP_ADDRESS, "string_ip_address");
        newKeyMap.put(StringKey.VIEW_DATE_GLOBAL, "string_view_date_global");
        newKeyMap.put(StringKey.VIEW_DATE_OTHER_PROFILE, "string_view_date_other_profile");
        newKeyMap.put(StringKey.VIEW_DATE_MY_PROFILE, "string_view_date_my_profile");
        newKeyMap.put(StringKey.VIEW_DATE_FAQMAIN, "string_view_date_faqmain");
        newKeyMap.put(StringKey.VIEW_DATE_REWARDS, "string_view_date_rewards");
        newKeyMap.put(StringKey.VIEW_DATE_REDEEMPOINTS, "string_view_date_redeempoints");
        newKeyMap.put(StringKey.VIEW_DATE_TERMS, "string_view_date_terms");
        newKeyMap.put(StringKey.VIEW_DATE_PRIVACY, "string_view_date_privacy");
        newKeyMap.put(StringKey.CLICK_DATE_GLOBAL_FEED, "string_click_date_global_feed");
        newKeyMap.put(StringKey.INSTALL_TYPE, "string_install_type");
        newKeyMap.put(StringKey.RECEIVE_UTM_SOURCE, "string_receive_utm_source");
        newKeyMap.put(StringKey.RECEIVE_UTM_CAMPAIGN, "string_receive_utm_campaign");
        newKeyMap.put(StringKey.RECEIVE_UTM_MEDIUM, "string_receive_utm_medium");
        newKeyMap.put(StringKey.RECEIVE_UTM_PUBLISHER, "string_receive_utm_publisher");
        newKeyMap.put(StringKey.BRANCH_REFERRER_NAME, "string_branch_referrer_name");
        newKeyMap.put(StringKey.TRACKER_REFERRER_NAME, "string_tracker_referrer_name");
        newKeyMap.put(StringKey.CONVERSION_DEBUG_MSG, "string_conversion_debug_msg");
        newKeyMap.put(StringKey.BRANCH_RAW_DATA, "string_branch_raw_data");
        newKeyMap.put(StringKey.REWARDLEVEL_POPUPINFO_MSG, "string_rewardlevel_popupinfo_msg");
        newKeyMap.put(StringKey.GDPR_ALERT_TITLE, "string_gdpr_alert_title");
        newKeyMap.put(StringKey.GDPR_ALERT_MSG, "string_gdpr_alert_msg");
        newKeyMap.put(StringKey.GDPR_ALERT_LINK_MSG_PRIVACY, "string_gdpr_link_msg_privacy");
        newKeyMap.put(StringKey.GDPR_ALERT_LINK_URL_PRIVACY, "string_gdpr_link_url_privacy");
        newKeyMap.put(StringKey.GDPR_ALERT_LINK_MSG_TERMS, "string_gdpr_link_msg_terms");
        newKeyMap.put(StringKey.GDPR_ALERT_LINK_URL_TERMS, "string_gdpr_link_url_terms");
        // These stored names add a suffix that the enum names lack, so a stored key cannot be
        // derived from the enum name.
        newKeyMap.put(StringKey.INMARKET_ALERT_TITLE_DISABLED, "string_inmarket_alert_title_disabled_appspecific");
        newKeyMap.put(StringKey.INMARKET_ALERT_SUBTITLE_DISABLED, "string_inmarket_alert_subtitle_disabled_appspecific");
        newKeyMap.put(StringKey.INMARKET_ALERT_ICONURL, "string_inmarket_alert_iconurl");
        newKeyMap.put(StringKey.INMARKET_ALERT_TITLE_ACTIVE, "string_inmarket_alert_title_active");
        newKeyMap.put(StringKey.INMARKET_ALERT_SUBTITLE_ACTIVE, "string_inmarket_alert_subtitle_active");
        // The enum name spells GIFCARD but the stored name spells giftcard. Changing this string
        // would leave values already saved under the old name unread.
        newKeyMap.put(StringKey.GIFCARD_COUNTRYSPINNER_VAL, "string_giftcard_country_spinner_val");
        newKeyMap.put(StringKey.GOOGLE_ADVID, "string_google_advId");
        // The UNUSED_ entries keep their stored strings so deleteUnused can still find and remove
        // them.
        newKeyMap.put(StringKey.UNUSED_VIEW_DATE_MY_NOTIF, "string_view_date_my_notif");
        newKeyMap.put(StringKey.UNUSED_BRANCH_TRANSACTION_ID, "string_branch_transaction_id");
        newKeyMap.put(StringKey.UNUSED_BRANCH_CONVERSION_TYPE, "string_branch_conversion_type");
        newKeyMap.put(StringKey.UNUSED_INMARKET_ALERT_TITLE_DISABLED_GLOBAL, "string_inmarket_alert_title_disabled_global");
        newKeyMap.put(StringKey.UNUSED_INMARKET_ALERT_SUBTITLE_DISABLED_GLOBAL, "string_inmarket_alert_subtitle_disabled_global");
        return newKeyMap;
    }

    /**
     * When the field is null, logs and builds a fresh map just for this lookup, so the name still
     * resolves.
     */
    private static String getKeyName(StringKey key) {
        String kName;
        if(keyMap != null) {
            kName = keyMap.get(key);
        } else {
            CrashUtil.log(new Exception("null kMap!"));
            kName = createKeyMap().get(key);
        }
        return kName;
    }

    public static String getString(StringKey key, Context context) {
        // Returns null when no entry exists; differentCalendarDate relies on that null to treat a
        // never-set date as different.
        return SharedPrefUtil.getSharedPrefSettings(context).getString(getKeyName(key), null);
    }

    public static String getWithDefaultString(StringKey key, String defaultValue, Context context) {
        return SharedPrefUtil.getSharedPrefSettings(context).getString(getKeyName(key), defaultValue);
    }

    /**
     * Under Android's Editor rules, passing null as value removes the entry; commit writes before
     * returning.
     */
    public static void setString(StringKey key, String value, Context context) {
        SharedPreferences settings = SharedPrefUtil.getSharedPrefSettings(context);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putString(getKeyName(key), value);
        editor.commit();
    }

    /**
     * Returns true when no date is stored or the stored string differs from today's, and false
     * only on an exact string match. Example: if the stored value is yesterday's string, today's
     * differs and the result is true. After setCurrentCalendar runs today, the same call returns
     * false until the date string changes.
     */
    public static boolean differentCalendarDate(StringKey key, Activity activity) {
        String lastCalendarDate = getString(key, activity);
        // This method and setCurrentCalendar format the current time with the same TimeUtil call,
        // so the equality test compares like with like.
        String dateNow = TimeUtil.convertLongToCalendarShort(new Date().getTime());
        boolean different = true;
        if (lastCalendarDate != null) {
            if (lastCalendarDate.equals(dateNow)) {
                different = false;
            }
        }
        return different;
    }

    public static void setCurrentCalendar(StringKey key, Activity activity) {
        String dateNow = TimeUtil.convertLongToCalendarShort(new Date().getTime());
        setString(key, dateNow, activity);
    }

    /**
     * Removes the entry by its mapped stored name, not by the enum name.
     */
    public static void deleteEntry(StringKey key, Context context) {
        SharedPrefUtil.deleteEntry(getKeyName(key), context);
    }

    /**
     * Removes the stored entries of all five UNUSED_ keys; running it again when they are already
     * gone just issues the same deletes.
     */
    public static void deleteUnused(Context context) {
        deleteEntry(StringKey.UNUSED_VIEW_DATE_MY_NOTIF, context);
        deleteEntry(StringKey.UNUSED_BRANCH_TRANSACTION_ID, context);
        deleteEntry(StringKey.UNUSED_BRANCH_CONVERSION_TYPE, context);
        deleteEntry(StringKey.UNUSED_INMARKET_ALERT_TITLE_DISABLED_GLOBAL, context);
        deleteEntry(StringKey.UNUSED_INMARKET_ALERT_SUBTITLE_DISABLED_GLOBAL, context);
    }

}
