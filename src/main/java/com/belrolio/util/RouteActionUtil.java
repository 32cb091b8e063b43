/*
 * Saves a routing action that arrives as JSON, either in a JSON object field or in push
 * notification intent extras, to shared preferences. Later calls use it to tell which action is
 * pending. An action is saved only if its action_id is one of three known ids. Saving also resets
 * two timestamps and, for offers, records an offer key. resetRouteAction removes every stored
 * entry.
 */
package com.belrolio.util;

import android.content.Context;
import android.content.Intent;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.localcache.TimeStampVar;

import java.util.ArrayList;

import org.json.JSONObject;

public class RouteActionUtil {
    private RouteActionUtil() { }

    /**
     * The match is exact and case-sensitive; a null id returns false because equals(null) is
     * false.
     */
    public static boolean isValidActionId(String actionId) {
        ArrayList<String> validActions = getValidActionIds();
        for (int s=0; s<validActions.size(); s++) {
            String actionIdIndiv = validActions.get(s);
            if (actionIdIndiv.equals(actionId) == true) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getValidActionIds() {
        ArrayList<String> actionIds = new ArrayList<>();
        actionIds.add("daily_quest_checkin");
        actionIds.add("offer");
        actionIds.add("bonus_page");
        return actionIds;
    }

    /**
     * Returns null for invalid JSON, and also for a null string, because the constructor then
     * throws and the exception is caught.
     */
    public static JSONObject parseJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) { }
        return null;
    }

    /**
     * Any stored id counts here, whether or not it is a valid one.
     */
    public static boolean checkHasRouteAction(Context context) {
        String actionId = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, context);
        return actionId != null;
    }

    public static boolean checkIsActionBonusPage(Context context) {
        // The empty default keeps equals from failing when nothing is stored; the other two check
        // methods use the same default.
        String actionId = LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, "", context);
        return actionId.equals("bonus_page");
    }

    public static boolean checkIsActionDailyQuestCheckin(Context context) {
        String actionId = LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, "", context);
        return actionId.equals("daily_quest_checkin");
    }

    public static boolean checkIsActionOffer(Context context) {
        String actionId = LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, "", context);
        return actionId.equals("offer");
    }

    public static void checkSaveBranchAction(JSONObject jsonObject, Context context) {
        // optString returns an empty string when the key is missing, that string fails to parse,
        // and so nothing is saved.
        String raw_action_data_str = jsonObject.optString("action_payload_data_str");
        JSONObject actionPayloadObj = parseJsonObject(raw_action_data_str);
        if (actionPayloadObj != null) {
            RouteActionUtil.saveRouteAction(actionPayloadObj, raw_action_data_str, context);
        }
    }

    public static void checkSavePushNotifAction(Intent intent, Context context) {
        if (intent != null && intent.getExtras() != null) {
            // getString returns null for a missing extra, which parseJsonObject turns into null.
            String raw_action_data_str = intent.getExtras().getString("action_payload_data_str");
            JSONObject actionPayloadObj = RouteActionUtil.parseJsonObject(raw_action_data_str);
            if (actionPayloadObj != null) {
                RouteActionUtil.saveRouteAction(actionPayloadObj, raw_action_data_str, context);
            }
        }
    }

    public static void saveRouteAction(JSONObject actionPayloadObj, String raw_action_data_str, Context context) {
        String actionId = actionPayloadObj.optString("action_id");
        // An unknown id leaves all stored route data unchanged.
        if (RouteActionUtil.isValidActionId(actionId)) {
            TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
            TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
            LibSharedPrefString.setString(LibSharedPrefString.StringKey.ROUTE_ACTION_RAW_DATA, raw_action_data_str, context);
            LibSharedPrefString.setString(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, actionId, context);

            // The id must be written first, because checkIsActionOffer reads it back from
            // preferences rather than from actionPayloadObj.
            if (checkIsActionOffer(context) == true) {
                // Unique id of the routed offer
                String offer_id = actionPayloadObj.optString("offer_id");
                String offer_source = actionPayloadObj.optString("offer_source");
                // For example, offer_id "123" with offer_source "AppX" gives "123_appx", and
                // missing fields give "_". For other actions, an offer key saved earlier is kept.
                String onrouteUniqueId = offer_id + "_" + offer_source.toLowerCase();
                LibSharedPrefString.setString(LibSharedPrefString.StringKey.ROUTE_OFFER_UNIQUE_ID, onrouteUniqueId, context);
            }
        }
    }

    public static String getActionRawDataStr(Context context) {
        return LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.ROUTE_ACTION_RAW_DATA, null, context);
    }

    /**
     * Removes all three keys that saveRouteAction writes.
     */
    public static void resetRouteAction(Context context) {
        LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.ROUTE_ACTION_RAW_DATA, context);
        LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.ROUTE_ACTION_ID, context);
        LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.ROUTE_OFFER_UNIQUE_ID, context);
    }
}
