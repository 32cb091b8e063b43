package com.belrolio.sdk;

import android.app.Activity;
import android.util.Log;

import com.belrolio.R;
import com.belrolio.model.CPXNativeData;
import com.belrolio.model.NativeTemplateUIData;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.StringUtil;
import com.belrolio.util.ToastUtil;
import com.google.gson.Gson;
import com.makeopinion.cpxresearchlib.CPXResearch;
import com.makeopinion.cpxresearchlib.models.SurveyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the CPX surveys shown as native cards in the offer lists.
 */
public class CPXNativeUtil {
    private CPXNativeUtil() { }

    public static final String TAG = CPXNativeUtil.class.getSimpleName();

    /**
     * Turns the surveys the CPX SDK has for the user into native cards dressed with the server's
     * template. Empty when CPX was not started for this app, when there is no template or when
     * there are no surveys. Each card keeps the whole survey as encoded JSON for the click request.
     */
    public static ArrayList<CPXNativeData> getSurveyList(NativeTemplateUIData template) {
        ArrayList<CPXNativeData> dataList = new ArrayList<>();
        CPXResearch research = CPXUtil.getCpxResearch();
        if (research == null || template == null) {
            return dataList;
        }

        List<SurveyItem> surveys = research.getSurveys();
        if (surveys == null) {
            return dataList;
        }

        Gson gson = new Gson();
        for (int i = 0; i < surveys.size(); i++) {
            SurveyItem survey = surveys.get(i);
            String jsonEnc = StringUtil.encodeString(gson.toJson(survey));
            dataList.add(new CPXNativeData(i, survey.getId(), survey.getLoi(), survey.getPayout(), template, jsonEnc));
        }
        return dataList;
    }

    /**
     * When CPX was not started for this app there is no survey to open, and the "no surveys"
     * notice is shown instead.
     */
    public static void showSurvey(CPXNativeData data, Activity activity) {
        CPXResearch research = CPXUtil.getCpxResearch();
        if (research == null) {
            Log.d(TAG, "CPX not initialized");
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_surveys_msg, activity), activity);
            return;
        }
        research.openSurvey(activity, data.surveyId);
    }
}
