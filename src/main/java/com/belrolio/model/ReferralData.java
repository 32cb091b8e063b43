/*
 * Turns a JSON array of referral records into a list of ReferralData, each holding a date string,
 * points string, photo URL and username. parseDataList pulls the array by key, hands each element
 * to parseSingleData, and drops entries for which it returns null. It works on org.json.simple
 * objects directly rather than the MyJson wrapper.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class ReferralData {
    public final String dateStr;
    public final String pointsStr;
    public final String photoUrl;
    public final String username;

    public ReferralData(String dateStr, String pointsStr, String photoUrl, String username) {
        this.dateStr = dateStr;
        this.pointsStr = pointsStr;
        this.photoUrl = photoUrl;
        this.username = username;
    }

    public static ReferralData parseSingleData(org.json.simple.JSONObject jsonObject) {
        try {

            String dateStr = ParseJsonUtil.extractString("date_str", jsonObject);
            String pointsStr = ParseJsonUtil.extractString("points_str", jsonObject);
            String photoUrl = ParseJsonUtil.extractString("photo_url", jsonObject);
            String username = ParseJsonUtil.extractString("username", jsonObject);

            return new ReferralData(dateStr, pointsStr, photoUrl, username);
        } catch (Exception e) {
            // Any exception while reading fields yields null, so parseDataList can skip the
            // record.
            return null;
        }

    }

    public static ArrayList<ReferralData> parseDataList(String key, org.json.simple.JSONObject jsonObject) {
        ArrayList<ReferralData> returnList = new ArrayList<>();


        // No catch here: the key must map to an array of JSON objects, or the exception reaches
        // the caller.
        org.json.simple.JSONArray jsonArray = (org.json.simple.JSONArray) jsonObject.get(key);

        for (int qIdx = 0; qIdx < jsonArray.size(); qIdx++) {

            org.json.simple.JSONObject mMap = (org.json.simple.JSONObject) jsonArray.get(qIdx);

            ReferralData referralData = ReferralData.parseSingleData(mMap);

            if (referralData != null) {
                returnList.add(referralData);
            }

        }

        return returnList;
    }


}
