package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * One VIP reward the user can pick. entryId is sent back as vip_reward_id; PayPal choices also
 * need an email.
 */
public class VipRewardChoiceData {
    public final String entryId;
    public final String dispText;
    public final boolean isPayPal;

    public VipRewardChoiceData(String entryId, String dispText, boolean isPayPal) {
        this.entryId = entryId;
        this.dispText = dispText;
        this.isPayPal = isPayPal;
    }

    /**
     * Never returns null: a missing array gives an empty list. Entries that fail to parse are
     * skipped.
     */
    public static ArrayList<VipRewardChoiceData> parseArrayList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<VipRewardChoiceData> returnList = new ArrayList<VipRewardChoiceData>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int i = 0; i < jsonArray.getLength(); i++) {
                VipRewardChoiceData data = parseSingleData(jsonArray.getByIndex(i));
                if (data != null) {
                    returnList.add(data);
                }
            }
        } catch (Exception e) {
            // leave returnList as is
        }
        return returnList;
    }

    /**
     * Reads the choice nested under key. Returns null when it is absent or fails to parse.
     */
    public static VipRewardChoiceData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                return parseSingleData(jsonObj);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static VipRewardChoiceData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String entryId = ParseJsonUtil.extractString("entry_id", jsonObj);
            String dispText = ParseJsonUtil.extractString("disp_text", jsonObj);
            boolean isPayPal = ParseJsonUtil.extractBoolean("is_paypal", false, jsonObj);
            return new VipRewardChoiceData(entryId, dispText, isPayPal);
        } catch (Exception e) {
            return null;
        }
    }
}
