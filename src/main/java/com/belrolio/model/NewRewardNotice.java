/*
 * Turns a server JSON array of reward notices into immutable NewRewardNotice objects. Either
 * extractNewRewardsList overload walks the array stored under the given key and passes each
 * element, as a MyJsonObject, to parseSingleData. That method reads one flat set of string fields,
 * resolves reward_type through findRewardType and resolves the scratcher level through
 * ScratcherData. Every notice has every field slot whatever its type, so a field that does not
 * apply holds whatever extraction returned for the absent key. Neither list method throws to its
 * caller: a failed element is dropped, and a failed walk returns what was collected up to that
 * point.
 */
package com.belrolio.model;

import com.belrolio.model.MyJson.MyJsonArray;
import com.belrolio.model.MyJson.MyJsonObject;
import com.belrolio.model.ScratcherData.LavelTypeEnum;
import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * New reward notices parsed from a server JSON list
 */
public class NewRewardNotice {
    /**
     * Resolved from reward_type; this is null when the string matches no RewardNoticeType
     * constant, and the notice is still built.
     */
    public final RewardNoticeType rewardTypeEnum;
    public final String pointsStr;
    public final LavelTypeEnum scratcherLevelTypeEnum;
    public final String scratcherQtyStr;
    public final String scratcherParam1;
    public final String scratcherParam2;
    public final String badgePtsStr;
    public final String badgeTitle;
    public final String badgeDesc;
    public final String badgeIconURL;
    public final String dailyQuestPtsStr;
    public final String invitePaymentDenomValStr;
    public final String invitePaymentPointsStr;
    public final String rewardLevelStr;
    public final String karmaPlayQtyStr;
    public final String karmaPlayParam1;

    /**
     * Extract list of any new rewards that may exist -- Note that we convenience-wrap a generic Json input
     * into MyJsonObject and feed it to the single-item parser
     */
    public static ArrayList<NewRewardNotice> extractNewRewardsList(String topLevelField, JSONObject topJson) {
        ArrayList<NewRewardNotice> dataList = new ArrayList<NewRewardNotice>();
        try {
            // Any exception here or in the loop ends the walk, and the list keeps the notices
            // parsed before it, possibly none. A missing key makes get return null so that size()
            // throws, and an element that is not a JSONObject fails its cast.
            JSONArray dataJsonArray = (JSONArray) topJson.get(topLevelField);
            for (int j = 0; j < dataJsonArray.size(); j++) {
                JSONObject jsonObj = (JSONObject) dataJsonArray.get(j);

                // Wrapping lets both overloads share parseSingleData. A null result means the
                // element lacked reward_type or failed to parse, and it is skipped.
                NewRewardNotice singleData = parseSingleData(new MyJsonObject(jsonObj));
                if (singleData != null) {
                    dataList.add(singleData);
                }
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    /**
     * Extract list of any new rewards that may exist
     */
    public static ArrayList<NewRewardNotice> extractNewRewardsList(String topLevelField, MyJsonObject topMyJson) {
        ArrayList<NewRewardNotice> dataList = new ArrayList<NewRewardNotice>();
        try {
            // Same walk as the JSONObject overload: an exception from the key lookup or the loop
            // stops parsing and returns the notices gathered so far.
            MyJsonArray dataJsonArray = topMyJson.getJsonArrayByKey(topLevelField);
            for (int j = 0; j < dataJsonArray.getLength(); j++) {
                MyJsonObject jsonObj = dataJsonArray.getByIndex(j);

                NewRewardNotice singleData = parseSingleData(jsonObj);
                if (singleData != null) {
                    dataList.add(singleData);
                }
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    public NewRewardNotice(RewardNoticeType rewardTypeEnum, String pointsStr, LavelTypeEnum scratcherLevelTypeEnum,
                            String scratcherQtyStr, String scratcherParam1, String scratcherParam2,
                            String badgePtsStr, String badgeTitle, String badgeDesc, String badgeIconURL,
                            String dailyQuestPtsStr, String invitePaymentDenomValStr, String invitePaymentPointsStr, String rewardLevelStr,
                            String karmaPlayQtyStr, String karmaPlayParam1) {
        this.rewardTypeEnum = rewardTypeEnum;
        this.pointsStr = pointsStr;
        this.scratcherLevelTypeEnum = scratcherLevelTypeEnum;
        this.scratcherQtyStr = scratcherQtyStr;
        this.scratcherParam1 = scratcherParam1;
        this.scratcherParam2 = scratcherParam2;
        this.badgePtsStr = badgePtsStr;
        this.badgeTitle = badgeTitle;
        this.badgeDesc = badgeDesc;
        this.badgeIconURL = badgeIconURL;
        this.dailyQuestPtsStr = dailyQuestPtsStr;
        this.invitePaymentDenomValStr = invitePaymentDenomValStr;
        this.invitePaymentPointsStr = invitePaymentPointsStr;
        this.rewardLevelStr = rewardLevelStr;
        this.karmaPlayQtyStr = karmaPlayQtyStr;
        this.karmaPlayParam1 = karmaPlayParam1;
    }


    /**
     * Linear scan of the enum constants. Because the comparison calls equals on eT.typeStr, a null
     * argument simply finds no match. For example, "reward_vip" returns NOTICE_VIP, while an
     * unknown string returns null instead of throwing.
     */
    public static RewardNoticeType findRewardType(String rewardTypeStr) {
        for (RewardNoticeType eT : RewardNoticeType.values()) {
            if (eT.typeStr.equals(rewardTypeStr)) {
                return eT;
            }
        }
        return null;
    }

    public static NewRewardNotice parseSingleData(MyJsonObject jsonObj) {
        JSONObject simpleJsonObj = jsonObj.simpleJsonObject;
        try {
            String rewardTypeStr = ParseJsonUtil.extractString("reward_type", simpleJsonObj);
            // reward_type is the only field whose presence is checked. Every other field may come
            // back absent, and an unrecognised type still yields a notice with a null
            // rewardTypeEnum.
            if (rewardTypeStr != null) {
                RewardNoticeType rewardTypeEnum = findRewardType(rewardTypeStr);
                String pointsStr = ParseJsonUtil.extractString("points_str", simpleJsonObj);
                String scratcherLevelTypeStr = ParseJsonUtil.extractString("scratcher_level_str", simpleJsonObj);
                LavelTypeEnum scratcherLevelTypeEnum = ScratcherData.findLevelTypeEnum(scratcherLevelTypeStr);
                String scratcherQtyStr = ParseJsonUtil.extractString("scratcher_qty_str", simpleJsonObj);
                String scratcherParam1 = ParseJsonUtil.extractString("scratcher_param_1", simpleJsonObj);
                String scratcherParam2 = ParseJsonUtil.extractString("scratcher_param_2", simpleJsonObj);

                String badgePtsStr = ParseJsonUtil.extractString("badge_pts_str", simpleJsonObj);
                String badgeTitle = ParseJsonUtil.extractString("badge_title", simpleJsonObj);
                String badgeDesc = ParseJsonUtil.extractString("badge_desc", simpleJsonObj);
                String badgeIconURL = ParseJsonUtil.extractString("badge_icon_url", simpleJsonObj);

                String dailyQuestPtsStr = ParseJsonUtil.extractString("dailyquest_pts_str", simpleJsonObj);

                String invitePaymentDenomValStr = ParseJsonUtil.extractString("invite_payment_denom_str", simpleJsonObj);
                String invitePaymentPointsStr = ParseJsonUtil.extractString("invite_payment_points_str", simpleJsonObj);

                String rewardLevelStr = ParseJsonUtil.extractString("reward_level_str", simpleJsonObj);

                String karmaPlayQtyStr = ParseJsonUtil.extractString("karmaplay_qty_str", simpleJsonObj);
                String karmaPlayParam1 = ParseJsonUtil.extractString("karmaplay_param_1", simpleJsonObj);

                return new NewRewardNotice(rewardTypeEnum, pointsStr, scratcherLevelTypeEnum, scratcherQtyStr,
                        scratcherParam1, scratcherParam2,
                        badgePtsStr, badgeTitle, badgeDesc, badgeIconURL,
                        dailyQuestPtsStr,
                        invitePaymentDenomValStr, invitePaymentPointsStr, rewardLevelStr,
                        karmaPlayQtyStr, karmaPlayParam1);
            }
        } catch (Exception e) {
        }
        // Reached when reward_type is absent or when any extraction or lookup threw.
        return null;
    }


    /**
     * Each constant carries the exact reward_type string that findRewardType matches against.
     */
    public enum RewardNoticeType {
        NOTICE_POINTS("reward_points"),
        NOTICE_SCRATCHER("reward_scratcher"),
        NOTICE_KARMAPLAY("reward_karmaplay"),
        NOTICE_BADGE("reward_badge"),
        NOTICE_DAILYQUEST_COMPLETE("reward_dailyquest_completed"),
        NOTICE_PAYMENT_GIFTCARD("reward_invite_payment_giftcard"),
        NOTICE_PAYMENT_POINTS("reward_invite_payment_points"),
        NOTICE_REWARD_LEVEL("reward_level"),
        NOTICE_VIP("reward_vip");

        public final String typeStr;

        private RewardNoticeType(String typeStr) {
            this.typeStr = typeStr;
        }

        /**
         * Builds a fresh array on each call, in declaration order, so a caller can change it
         * without affecting other callers.
         */
        public static RewardNoticeType[] getAllTypes() {
            return new RewardNoticeType[]{NOTICE_POINTS, NOTICE_SCRATCHER,
                    NOTICE_KARMAPLAY, NOTICE_BADGE, NOTICE_DAILYQUEST_COMPLETE,
                    NOTICE_PAYMENT_GIFTCARD, NOTICE_PAYMENT_POINTS, NOTICE_REWARD_LEVEL, NOTICE_VIP};
        }

    }


}
