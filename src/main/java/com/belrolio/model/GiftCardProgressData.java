/*
 * Holds an immutable snapshot of the user's gift card progress, read from a JSON object nested
 * under a caller-chosen key. parseSingleData pulls every field with ParseJsonUtil and passes them
 * all to the constructor at once, so a caller gets either a complete object or null.
 * ProfileRewardLevelStatData relies on that null to drop its whole stat. Absent scalars fall back
 * to defaults: hasPreferredGiftCard false, progressBarScaleVal 0.0, gcDenomIndex 0 and
 * currentPoints -1.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Progress toward the user's preferred gift card. progressBarScaleVal is the filled fraction
 * (1.0 or more = target reached). intervalGiftCardDenomList holds one or two denomination labels.
 * pointsNeededStr is non-null only while the user lacks points. gcChoiceList and gcDenomIndex
 * open the redeem screen on the preferred card.
 */
public class GiftCardProgressData {
    public final boolean hasPreferredGiftCard;
    public final String giftcardName;
    public final String iconUrl;
    public final double progressBarScaleVal;
    public final String targetPointsStr;
    public final String pointsNeededStr;
    public final ArrayList<String> intervalGiftCardDenomList;
    public final int gcDenomIndex;
    public final ArrayList<GiftCardChoiceData> gcChoiceList;
    public final int currentPoints;

    /**
     * Takes the list arguments as passed and stores them in final fields, so any later change to
     * those lists shows through this object.
     */
    public GiftCardProgressData(boolean hasPreferredGiftCard, String giftcardName, String iconUrl,
                                double progressBarScaleVal, String targetPointsStr, String pointsNeededStr,
                                ArrayList<String> intervalGiftCardDenomList, int gcDenomIndex,
                                ArrayList<GiftCardChoiceData> gcChoiceList, int currentPoints) {
        this.hasPreferredGiftCard = hasPreferredGiftCard;
        this.giftcardName = giftcardName;
        this.iconUrl = iconUrl;
        this.progressBarScaleVal = progressBarScaleVal;
        this.targetPointsStr = targetPointsStr;
        this.pointsNeededStr = pointsNeededStr;
        this.intervalGiftCardDenomList = intervalGiftCardDenomList;
        this.gcDenomIndex = gcDenomIndex;
        this.gcChoiceList = gcChoiceList;
        this.currentPoints = currentPoints;
    }

    /**
     * Reads the object nested under key. Returns null when it is absent or fails to parse.
     */
    public static GiftCardProgressData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            // Only a missing nested object skips construction here. An exception from any
            // extractor lands in the empty catch below and also gives null.
            if (jsonObj != null) {
                boolean hasPreferredGiftCard = ParseJsonUtil.extractBoolean("has_preferred_gift_card", false, jsonObj);
                String giftcardName = ParseJsonUtil.extractString("giftcard_name", jsonObj);
                String iconUrl = ParseJsonUtil.extractString("icon_url", jsonObj);
                // Unlike the other extractors, extractDouble is given the wrapped simpleJsonObject
                // rather than the MyJsonObject. When the value is absent, 0.0 draws an empty bar.
                double progressBarScaleVal = ParseJsonUtil.extractDouble("progress_bar_scale_val", 0.0, jsonObj.simpleJsonObject);
                String targetPointsStr = ParseJsonUtil.extractString("target_points_str", jsonObj);
                String pointsNeededStr = ParseJsonUtil.extractString("points_needed_str", jsonObj);
                ArrayList<String> intervalGiftCardDenomList = ParseJsonUtil.extractStringArray(
                        "interval_gift_card_denom_list", jsonObj);
                int gcDenomIndex = ParseJsonUtil.extractInt("gc_denom_index", 0, jsonObj);
                // The choice list is parsed by GiftCardChoiceData under its own key, and its
                // failure rules apply to this field.
                ArrayList<GiftCardChoiceData> gcChoiceList = GiftCardChoiceData.parseDataList("gc_choice_list", jsonObj);
                // A default of -1 rather than 0 keeps a missing balance apart from a real balance
                // of zero.
                int currentPoints = ParseJsonUtil.extractInt("current_points", -1, jsonObj);
                return new GiftCardProgressData(hasPreferredGiftCard, giftcardName, iconUrl, progressBarScaleVal,
                        targetPointsStr, pointsNeededStr, intervalGiftCardDenomList, gcDenomIndex,
                        gcChoiceList, currentPoints);
            }
        } catch (Exception e) {
        }
        // Reached when the key is absent or parsing threw.
        return null;
    }
}
