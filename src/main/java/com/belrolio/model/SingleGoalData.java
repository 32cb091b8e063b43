package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One goal of an offer. A goal rewards points, or a scratcher (level + quantity) or karma plays.
 * isUnderReview is set once a missing-reward claim was sent for it. goalDetailMsg, when non-null,
 * is shown as a tooltip; missingRewardsGoalSuffix follows the title on the missing rewards form.
 */
public class SingleGoalData {
    public final boolean isGoalAchieved;
    public final String goalId;
    public final String goalTitle;
    public final String goalPointsStr;
    public final boolean isUnderReview;
    public final ScratcherData.LavelTypeEnum scratcherLevelTypeEnum;
    public final String scratcherQtyStr;
    public final String karmaplayQtyStr;
    public final String scratcherExpectedPointsStr;
    public final String goalDetailMsg;
    public final String missingRewardsGoalSuffix;

    public SingleGoalData(boolean isGoalAchieved, String goalId, String goalTitle, String goalPointsStr,
                          boolean isUnderReview, ScratcherData.LavelTypeEnum scratcherLevelTypeEnum,
                          String scratcherQtyStr, String karmaplayQtyStr, String scratcherExpectedPointsStr,
                          String goalDetailMsg, String missingRewardsGoalSuffix) {
        this.isGoalAchieved = isGoalAchieved;
        this.goalId = goalId;
        this.goalTitle = goalTitle;
        this.goalPointsStr = goalPointsStr;
        this.isUnderReview = isUnderReview;
        this.scratcherLevelTypeEnum = scratcherLevelTypeEnum;
        this.scratcherQtyStr = scratcherQtyStr;
        this.karmaplayQtyStr = karmaplayQtyStr;
        this.scratcherExpectedPointsStr = scratcherExpectedPointsStr;
        this.goalDetailMsg = goalDetailMsg;
        this.missingRewardsGoalSuffix = missingRewardsGoalSuffix;
    }

    /**
     * Never returns null: a missing array gives an empty list. A goal that fails to parse, such as
     * one with an unknown scratcher_level_str, is skipped.
     */
    public static ArrayList<SingleGoalData> parseList(String key, JSONObject parentJson) {
        ArrayList<SingleGoalData> returnList = new ArrayList<SingleGoalData>();
        try {
            JSONArray jsonArray = (JSONArray) parentJson.get(key);
            for (int i = 0; i < jsonArray.size(); i++) {
                SingleGoalData goalData = parseSingleData((JSONObject) jsonArray.get(i));
                if (goalData != null) {
                    returnList.add(goalData);
                }
            }
        } catch (Exception e) {
            // leave returnList as is
        }
        return returnList;
    }

    public static SingleGoalData parseSingleData(JSONObject jsonObj) {
        try {
            boolean isGoalAchieved = ParseJsonUtil.extractBoolean("is_goal_achieved", false, jsonObj);
            String goalId = ParseJsonUtil.extractString("goal_id", jsonObj);
            String goalTitle = ParseJsonUtil.extractString("goal_title", jsonObj);
            String goalPointsStr = ParseJsonUtil.extractString("goal_points_str", jsonObj);
            boolean isUnderReview = ParseJsonUtil.extractBoolean("is_under_review", false, jsonObj);
            // null when the goal gives no scratcher
            ScratcherData.LavelTypeEnum scratcherLevelTypeEnum = ScratcherData.findLevelTypeEnum(
                    ParseJsonUtil.extractString("scratcher_level_str", jsonObj));
            String scratcherQtyStr = ParseJsonUtil.extractString("scratcher_qty_str", jsonObj);
            String karmaplayQtyStr = ParseJsonUtil.extractString("karmaplay_qty_str", jsonObj);
            String scratcherExpectedPointsStr = ParseJsonUtil.extractString("scratcher_expected_points_str", jsonObj);
            String goalDetailMsg = ParseJsonUtil.extractString("goal_detail_msg", jsonObj);
            String missingRewardsGoalSuffix = ParseJsonUtil.extractString("missing_rewards_goal_suffix", jsonObj);
            return new SingleGoalData(isGoalAchieved, goalId, goalTitle, goalPointsStr, isUnderReview,
                    scratcherLevelTypeEnum, scratcherQtyStr, karmaplayQtyStr, scratcherExpectedPointsStr,
                    goalDetailMsg, missingRewardsGoalSuffix);
        } catch (Exception e) {
            return null;
        }
    }
}
