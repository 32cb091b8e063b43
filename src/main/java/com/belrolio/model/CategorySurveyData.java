/*
 * Parses a survey category JSON object into its title, a list of SurveySdkData from entry_array
 * and the screenout dialog data under screenout_dialog_data, delegating each part to that type's
 * own parser. No validation happens here, so whatever those parsers return for missing keys is
 * stored as is.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategorySurveyData {
    public final String categoryTitle;
    public final ArrayList<SurveySdkData> surveySdkDataList;
    public final ScreenoutDialogData screenoutDialogData;

    public CategorySurveyData(String categoryTitle_, ArrayList<SurveySdkData> surveySdkDataList_,
                              ScreenoutDialogData screenoutDialogData_) {
        categoryTitle = categoryTitle_;
        surveySdkDataList = surveySdkDataList_;
        screenoutDialogData = screenoutDialogData_;
    }

    public static CategorySurveyData parseSingleData(MyJson.MyJsonObject jsonObj, Context ctx_) {
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        ArrayList<SurveySdkData> surveySdkDataList_ = SurveySdkData.parseJsonDataList("entry_array", jsonObj);
        ScreenoutDialogData screenoutDialogData_ = ScreenoutDialogData.parseSingleData("screenout_dialog_data", jsonObj);

        return new CategorySurveyData(
                categoryTitle_, surveySdkDataList_, screenoutDialogData_);
    }
}
