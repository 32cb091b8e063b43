/*
 * Holds one survey from a native survey source, built from an id, a number for the description, a
 * points value and an extra string. setParams then fills title, description, tags, icon and the
 * click request from a template. Until it runs, those fields stay null.
 */
package com.belrolio.model;

import com.belrolio.util.MyMathUtil;

import java.util.ArrayList;

public class TapResearchNativeData {
    public String surveyId;
    public int descNumber;
    public float pointsValue;
    public String extraStr;

    public String title;
    public String desc;
    public String iconURL;

    public ArrayList tagIdList;
    public NativeClickReqData nativeReqData;


    public TapResearchNativeData(String surveyId, int descNumber, float pointsValue, String extraStr) {
        this.surveyId = surveyId;
        this.descNumber = descNumber;
        this.pointsValue = pointsValue;
        this.extraStr = extraStr;
    }

    public String getPointsStr() {
        // Math.round on a float rounds half up: 12.5 gives "13", 12.4 gives "12".
        long pointsLong = Math.round(pointsValue);
        return String.valueOf(pointsLong);
    }

    public String getSurveyId() {
        return surveyId;
    }


    public ArrayList<String> getTagIdList() {
        return tagIdList;
    }

    public void setParams(NativeTemplateUIData nativeTemplateUIData) {

        this.title = nativeTemplateUIData.title;
        // The template desc is a format string that receives descNumber, e.g. "%d questions" with
        // 5 gives "5 questions".
        this.desc = String.format(nativeTemplateUIData.desc, this.descNumber);

        this.tagIdList = new ArrayList<>();
        for (int i = 0; i < nativeTemplateUIData.tagDataList.size(); i++) {
            OfferTagData tagData = nativeTemplateUIData.tagDataList.get(i);
            this.tagIdList.add(tagData.tagId);
        }


        int randomIconIdx = MyMathUtil.getRanomInt(0, nativeTemplateUIData.iconUrlList.size() - 1);
        // An index not below the list size leaves iconURL null instead of reading past the end.
        if (randomIconIdx < nativeTemplateUIData.iconUrlList.size()) {
            this.iconURL = nativeTemplateUIData.iconUrlList.get(randomIconIdx);
        } else {
            this.iconURL = null;
        }

        // Built last, because it uses the title, desc and points string set above.
        nativeReqData = new NativeClickReqData(nativeTemplateUIData.nativeSdkId, this.title, this.desc, this.getPointsStr(), this.extraStr);
    }
}
