/*
 * Parses a JSON array of offers into immutable OfferData records, one per element.
 * parseJsonDataList walks the array and calls parseSingleData for each entry. parseSingleData
 * reads the offer's strings and its nested goal and tag lists, and asks the PackageManager,
 * through DeviceUtil, whether the appstore_id package is installed. The constructor stores every
 * value and derives tagIdList from the tag records. An element whose parse throws, including one
 * whose offer_reward_type_str OfferModel cannot resolve, becomes null and is left out without
 * stopping the rest.
 */
package com.belrolio.model;

import android.content.pm.PackageManager;
import android.util.Log;

import com.belrolio.model.MyJson.MyJsonArray;
import com.belrolio.model.MyJson.MyJsonObject;
import com.belrolio.model.OfferModel.RewardType;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class OfferData {
    public static final String LOG_TAG = "OfferData";

    /**
     * In instances built by parseSingleData this is never null. OfferModel.findEnumType throws on
     * an unknown string, and that makes parseSingleData return null instead.
     */
    public final RewardType rewardTypeEnum;
    public final String uniqueId;
    public final String title;
    public final String desc;
    public final String pointsStr;
    public final String strikeThroughPointsStr;
    public final String pointTotalBreakdownStr;
    public final String trackingLink;
    public final String iconUrl;
    public final String cornerText;
    public final String totalRewardedStr;
    public final String userCountStr;
    public final ArrayList<SingleGoalData> goalList;
    public final String tagOfferPointsBoostPercentStr;
    public final ArrayList<OfferTagData> tagDataList;
    /**
     * Derived in the constructor rather than passed in: one id per tag record, in the same order.
     */
    public final ArrayList<String> tagIdList;
    public final String scratcherExpectedPointsStr;
    public final String scratcherExpectedValueStr;
    public final String popupPointsStr;
    public final String popupDisclaimer;
    public final String offerGoalCount;

    /**
     * True only when appstore_id was present and DeviceUtil reported that package on the device.
     */
    public final boolean bIsOnDevice;
    public final String onDeviceStr;
    public final String offerJsonDataStr;
    public final boolean bDebugIsDuplicate;
    public final String debugStr;

    public static ArrayList<OfferData> parseJsonDataList(String topLevelField,
                                                         MyJsonObject topMyJson,
                                                         PackageManager packageManager) {
        ArrayList<OfferData> dataList = new ArrayList<OfferData>();
        try {
            // A missing key or a failing array access throws and returns the offers parsed so far.
            // Failures inside a single element are already absorbed, because parseSingleData
            // returns null for them.
            MyJsonArray dataJsonArray = topMyJson.getJsonArrayByKey(topLevelField);
            for (int j = 0; j < dataJsonArray.getLength(); j++) {
                MyJsonObject jsonObj = dataJsonArray.getByIndex(j);

                OfferData singleData = parseSingleData(jsonObj, packageManager);
                if (singleData != null) {
                    dataList.add(singleData);
                }
            }
        } catch (Exception e) {
        }
        return dataList;
    }


    public OfferData(RewardType rewardTypeEnum, String uniqueId, String title,
                      String desc, String pointsStr, String strikeThroughPointsStr, String pointTotalBreakdownStr,
                      String trackingLink, String iconUrl,
                      String cornerText, String totalRewardedStr, String userCountStr,
                      ArrayList<SingleGoalData> goalList,
                      String tagOfferPointsBoostPercentStr,

                      ArrayList<OfferTagData> tagDataList,

                      String scratcherExpectedPointsStr,
                      String scratcherExpectedValueStr,
                      String popupPointsStr, String popupDisclaimer,
                      String offerGoalCount,

                      boolean bIsOnDevice, String onDeviceStr, String offerJsonDataStr,
                      boolean bDebugIsDuplicate, String debugStr) {
        this.rewardTypeEnum = rewardTypeEnum;
        this.uniqueId = uniqueId;
        this.title = title;
        this.desc = desc;
        this.pointsStr = pointsStr;
        this.strikeThroughPointsStr = strikeThroughPointsStr;
        this.pointTotalBreakdownStr = pointTotalBreakdownStr;
        this.trackingLink = trackingLink;
        this.iconUrl = iconUrl;
        this.cornerText = cornerText;
        this.totalRewardedStr = totalRewardedStr;
        this.userCountStr = userCountStr;
        this.goalList = goalList;
        this.tagOfferPointsBoostPercentStr = tagOfferPointsBoostPercentStr;

        this.tagDataList = tagDataList;
        // Plain list of the tag ids
        tagIdList = new ArrayList<String>();
        // A null tagDataList would throw here. parseSingleData always passes the result of
        // OfferTagData.parseDataList, which is never null.
        for (int i = 0; i < tagDataList.size(); i++) {
            tagIdList.add(tagDataList.get(i).tagId);
        }

        this.scratcherExpectedPointsStr = scratcherExpectedPointsStr;
        this.scratcherExpectedValueStr = scratcherExpectedValueStr;
        this.popupPointsStr = popupPointsStr;
        this.popupDisclaimer = popupDisclaimer;
        this.offerGoalCount = offerGoalCount;

        this.bIsOnDevice = bIsOnDevice;
        this.onDeviceStr = onDeviceStr;
        this.offerJsonDataStr = offerJsonDataStr;
        this.bDebugIsDuplicate = bDebugIsDuplicate;
        this.debugStr = debugStr;
    }


    public static OfferData parseSingleData(MyJsonObject jsonObj, PackageManager packageManager) {
        JSONObject simpleJsonObj = jsonObj.simpleJsonObject;
        try {
            // Some fields are read through this wrapper and others through the raw JSONObject,
            // using the matching extractString overloads.
            MyJsonObject wrappedJson = new MyJsonObject(simpleJsonObj);
            String rewardTypeStr = ParseJsonUtil.extractString("offer_reward_type_str", wrappedJson);
            // Throws for a missing or unknown type. The catch below turns that into a null result,
            // so such an offer never reaches the list.
            RewardType rewardTypeEnum = OfferModel.findEnumType(rewardTypeStr);

            String uniqueId = ParseJsonUtil.extractString("unique_id", wrappedJson);
            String title = ParseJsonUtil.extractString("title", wrappedJson);
            String desc = ParseJsonUtil.extractString("desc", wrappedJson);
            String pointsStr = ParseJsonUtil.extractString("points_str", simpleJsonObj);
            String strikeThroughPointsStr = ParseJsonUtil.extractString("strike_through_pts_str", simpleJsonObj);
            String pointTotalBreakdownStr = ParseJsonUtil.extractString("points_total_breakdown_str", simpleJsonObj);
            String trackingLink = ParseJsonUtil.extractString("tracking_link_url", simpleJsonObj);
            String iconUrl = ParseJsonUtil.extractString("icon_url", simpleJsonObj);
            String cornerText = ParseJsonUtil.extractString("corner_text_str", simpleJsonObj);
            String totalRewardedStr = ParseJsonUtil.extractString("total_rewarded_str", simpleJsonObj);
            String userCountStr = ParseJsonUtil.extractString("user_count_str", simpleJsonObj);
            ArrayList<SingleGoalData> goalList = SingleGoalData.parseList("goal_info_array", simpleJsonObj);
            String scratcherTagPtsPercentStr = ParseJsonUtil.extractString("offer_points_boost_percent_str", simpleJsonObj);
            // Comes back as an empty list rather than null when tag_data_array is missing or
            // malformed, which the constructor's tagIdList loop depends on.
            ArrayList<OfferTagData> tagDataList = OfferTagData.parseDataList("tag_data_array", wrappedJson);
            String scratcherExpectedPointsStr = ParseJsonUtil.extractString("scratcher_expected_points_str", null, simpleJsonObj);
            String scratcherExpectedValueStr = ParseJsonUtil.extractString("scratcher_expected_value_str", null, simpleJsonObj);

            String popupPointsStr = ParseJsonUtil.extractString("popup_points_str", null, simpleJsonObj);
            String popupDisclaimer = ParseJsonUtil.extractString("popup_disclaimer", null, simpleJsonObj);

            String offerGoalCount = ParseJsonUtil.extractString("offer_goal_count_str", null, simpleJsonObj);

            // Log when the offer's package is this particular app
            String appstoreId = ParseJsonUtil.extractString("appstore_id", simpleJsonObj);
            if ("com.gosub60.sol5".equals(appstoreId)) {
                Log.d(LOG_TAG, "Matched appstore_id: com.gosub60.sol5 in OfferData.parseSingleData");
            }

            // The package lookup runs only when appstore_id is present; otherwise bIsOnDevice
            // stays false.
            boolean bIsOnDevice = (appstoreId != null) ?
                    DeviceUtil.foundPackageExistsOnDevice2(appstoreId, packageManager) : false;

            String onDeviceStr = ParseJsonUtil.extractString("on_device_str", simpleJsonObj);
            String offerJsonDataStr = ParseJsonUtil.extractString("offer_json_data_str", wrappedJson);
            boolean bDebugIsDuplicate = ParseJsonUtil.extractBoolean("debug_is_duplicate", false, simpleJsonObj);
            String debugStr = ParseJsonUtil.extractString("debug_str", null, simpleJsonObj);

            return new OfferData(rewardTypeEnum, uniqueId, title, desc, pointsStr, strikeThroughPointsStr, pointTotalBreakdownStr,
                    trackingLink,
                    iconUrl,
                    cornerText, totalRewardedStr, userCountStr, goalList,
                    scratcherTagPtsPercentStr,
                    tagDataList,
                    scratcherExpectedPointsStr, scratcherExpectedValueStr,
                    popupPointsStr, popupDisclaimer,
                    offerGoalCount,
                    bIsOnDevice, onDeviceStr, offerJsonDataStr, bDebugIsDuplicate, debugStr);
        } catch (Exception e) {
            // Any failure drops the whole offer, and parseJsonDataList skips the null.
            return null;
        }
    }


}
