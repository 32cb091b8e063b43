/*
 * Holds display and config data for one survey SDK entry: ids, titles, points texts, a raw JSON
 * string, a profile-incomplete flag and dialog data for a screenout. parseJsonDataList reads an
 * array by key and keeps each non-null result of parseSingleData. parseSingleData reads every
 * field and returns null if anything throws. The two non-final fields are not filled by parsing,
 * so callers set them after the object is built.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class SurveySdkData {
    public final String generalId;
    public final String title;
    public final String desc1;
    public final String pointsContainerText1;
    public final String generalJsonDataStr;
    public final boolean isShowProfileIncomplete;
    public final String pointsContainerTextSales;
    public final DisregardDialogData screenoutDisregardDialogData;

    /**
     * Starts false; no parsing path here changes it.
     */
    public boolean isTapResearchCurrencySale = false;
    public String fennoRenSessionId;

    public SurveySdkData(String generalId, String title, String desc1, String pointsContainerText1, String generalJsonDataStr, boolean isShowProfileIncomplete, String pointsContainerTextSales, DisregardDialogData screenoutDisregardDialogData) {
        this.generalId = generalId;
        this.title = title;
        this.desc1 = desc1;
        this.pointsContainerText1 = pointsContainerText1;
        this.generalJsonDataStr = generalJsonDataStr;
        this.isShowProfileIncomplete = isShowProfileIncomplete;
        this.pointsContainerTextSales = pointsContainerTextSales;
        this.screenoutDisregardDialogData = screenoutDisregardDialogData;
    }

    public static ArrayList<SurveySdkData> parseJsonDataList(String key, MyJson.MyJsonObject rootJsonObject) {
        ArrayList<SurveySdkData> returnList = new ArrayList<>();
        try {
            // If the key is missing or not an array, the catch below returns an empty list; a
            // failing element fetch stops the loop with earlier entries kept.
            MyJson.MyJsonArray jsonArray = rootJsonObject.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {

                MyJson.MyJsonObject mMap = jsonArray.getByIndex(qIdx);

                SurveySdkData data = SurveySdkData.parseSingleData(mMap);

                if (data != null) {
                    returnList.add(data);
                }

            }
        } catch (Exception e) {
            //leave returnList as is, just return it
        }
        return returnList;
    }

    public static SurveySdkData parseSingleData(MyJson.MyJsonObject MyJsonObjectConfig) {
        try {

            String generalId = ParseJsonUtil.extractString("general_id", MyJsonObjectConfig);
            String title = ParseJsonUtil.extractString("title", MyJsonObjectConfig);
            String desc1 = ParseJsonUtil.extractString("desc_1", MyJsonObjectConfig);

            String pointsContainerText1 = ParseJsonUtil.extractString("points_container_text_1", MyJsonObjectConfig);


            String generalJsonDataStr = ParseJsonUtil.extractString("general_json_data_str", MyJsonObjectConfig);

            // false is the default handed to extractBoolean for this key.
            boolean isShowProfileIncomplete = ParseJsonUtil.extractBoolean("is_show_profile_incomplete", false, MyJsonObjectConfig);

            String pointsContainerTextSales = ParseJsonUtil.extractString("points_container_text_sales", MyJsonObjectConfig);

            // Given the key and this entry's own object, so the dialog data is looked up inside
            // the entry itself.
            DisregardDialogData disregardDialogData = DisregardDialogData.parseSingleData("screenout_disregard_dialog_data", MyJsonObjectConfig);

            return new SurveySdkData(generalId, title, desc1, pointsContainerText1, generalJsonDataStr, isShowProfileIncomplete, pointsContainerTextSales, disregardDialogData);
        } catch (Exception e) {
            // ROBUST EXCEPTION CATCH-ALL
            return null;
        }

    }
}
