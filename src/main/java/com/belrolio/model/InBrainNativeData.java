/*
 * Holds one survey-style native offer. The ids, time, points and click URL are fixed at
 * construction, and the display fields are filled later by setParams from a NativeTemplateUIData.
 * mTitle, mDesc, mIconURL, tagIdList and nativeReqData stay null until setParams runs, so it must
 * be called before those fields are read or getTagIdList is called.
 */
package com.belrolio.model;

import com.belrolio.util.MyMathUtil;

import java.util.ArrayList;

public class InBrainNativeData {
    public final String mSurveyId;
    public final String mSearchId;
    public final long mTime;
    public final int points;
    public final String clickUrl;

    public String mTitle;
    public String mDesc;

    public String mIconURL;

    public NativeClickReqData nativeReqData;

    public String getPointsStr() {
        return String.valueOf(points);
    }
    /**
     * Declared as a raw list, but setParams fills it only with tagId strings. getTagIdList returns
     * null before setParams.
     */
    public ArrayList tagIdList;
    public ArrayList<String> getTagIdList() { return tagIdList; }

    public InBrainNativeData(
            String surveyId,
            String searchId,
            long time,
            int points,
            String clickUrl
    ) {
        this.mSurveyId = surveyId;
        this.mSearchId = searchId;
        this.mTime = time;
        this.points = points;
        this.clickUrl = clickUrl;
    }

    public void setParams(NativeTemplateUIData ntud) {
        mTitle = ntud.title;
        // desc is used as a format pattern with mTime as its only argument. For example, "%d min"
        // with mTime 5 gives "5 min".
        mDesc = String.format(ntud.desc, mTime);   // need mTime param
        tagIdList = new ArrayList<String>();
        for (int i = 0; i < ntud.tagDataList.size(); i++) {
            OfferTagData tagData = ntud.tagDataList.get(i);
            tagIdList.add(tagData.tagId);
        }
        int randomInt = MyMathUtil.getRanomInt(0, ntud.iconUrlList.size() - 1);
        // mIconURL is set only when the returned index is below the list size; otherwise it stays
        // null.
        mIconURL = (randomInt < ntud.iconUrlList.size()) ? ntud.iconUrlList.get(randomInt) : null;

        // Built last, so it captures the title, the already formatted description and the points
        // string.
        nativeReqData = new NativeClickReqData(ntud.nativeSdkId, mTitle, mDesc, getPointsStr(), clickUrl);
    }

}
