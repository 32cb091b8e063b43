/*
 * Collects TapResearch surveys for one placement as TapResearchNativeData and later shows a chosen
 * survey in that placement, both gated by the ENABLE_NATIVE_TAPRESEARCH preference. A request
 * polls on a fresh TimerLoop with interval 500 until TapResearchUtil reports initialization. It
 * then converts each TRSurvey, hands the list to the callback and disables its own loop. The
 * static timerLoop field always points at the newest request's loop.
 */
package com.belrolio.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.TapResearchNativeData;
import com.belrolio.util.StringUtil;
import com.belrolio.widget.TimerLoop;
import com.tapresearch.tapsdk.TapResearch;
import com.tapresearch.tapsdk.callback.TRContentCallback;
import com.tapresearch.tapsdk.callback.TRErrorCallback;
import com.tapresearch.tapsdk.models.TRError;
import com.tapresearch.tapsdk.models.TRSurvey;

import java.util.ArrayList;
import java.util.List;

public class TapResearchNativeUtil {

    /**
     * Replaced by a new list on each request. Each timer callback fills and delivers the list
     * made for its own request.
     */
    public static ArrayList surveys;

    private TapResearchNativeUtil(){}


    public interface ITapResearchNativeResponse {
        void onResponse(ArrayList<TapResearchNativeData> dataList);

    }

    /**
     * Returns null before the first request, and may return a list that is still empty while that
     * request's loop waits for initialization.
     */
    public static ArrayList getSurveys() {
        return surveys;
    }

    public static TimerLoop getTimerLoop() {
        return timerLoop;
    }

    /**
     * Replaced by each enabled request, so only the newest loop is reachable here. Earlier loops
     * keep running until their own callbacks disable them.
     */
    public static TimerLoop timerLoop = new TimerLoop();


    public static void requestTapResearchSurveys(ITapResearchNativeResponse callback, Context context) {
        boolean enableNativeTapResearch = LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_TAPRESEARCH, context);

        // When the preference is off, the callback runs synchronously with an empty list and no
        // loop is started.
        if (!enableNativeTapResearch) {
            surveys = new ArrayList();
            callback.onResponse(surveys);
            return;
        }

        // Held in finals so each timer callback fills its own list and stops its own loop, even
        // after a later request has replaced the static fields.
        final ArrayList requestSurveys = new ArrayList();
        surveys = requestSurveys;
        final TimerLoop requestTimerLoop = new TimerLoop();
        timerLoop = requestTimerLoop;
        // Poll until the TapResearch SDK is initialized, then collect the surveys once
        requestTimerLoop.startTimerLoop(500, new TimerLoop.IResponseTimer() {
            @Override
            public void onTimerResponse(int tick) {
                // Ticks before initialization do nothing. TapResearchUtil sets this flag on an
                // initialization error as well, so the poll also ends in that case.
                boolean isInited = TapResearchUtil.getIsInited();

                if (isInited) {
                    String placementId = "plc-survey-preview-wall";

                    TapResearch tapResearch = TapResearch.INSTANCE;

                    // SDK errors are only logged here, and the code then relies on the returned
                    // list, which may be null.
                    List<TRSurvey> tapResearchSurveys = tapResearch.getSurveysForPlacement(placementId, new TRErrorCallback() {
                        @Override
                        public void onTapResearchDidError(TRError trError) {
                            Log.e("Error", "could not get surveys: " + trError.getDescription());
                        }
                    });

                    // A null result skips the loop, and the callback still runs, with an empty
                    // list.
                    if (tapResearchSurveys != null) {
                        for (int i = 0; i < tapResearchSurveys.size(); ++i) {
                            TRSurvey survey = tapResearchSurveys.get(i);


                            String identifier = survey.getSurveyId();
                            int lengthOfInterview = survey.getLengthInMinutes();
                            float payout = (float) survey.getRewardAmount();

                            // The whole TRSurvey is serialized with Gson and then passed through
                            // StringUtil.encodeString. This gives the metadata string stored next
                            // to the id, length and payout.
                            String jsonMetaData = new Gson().toJson(survey);

                            String encodedMetaData = StringUtil.encodeString(jsonMetaData);

                            requestSurveys.add(new TapResearchNativeData(identifier, lengthOfInterview, payout, encodedMetaData));


                        }
                    }

                    // The callback receives the list first, and only then is this request's loop
                    // disabled.
                    callback.onResponse(requestSurveys);

                    requestTimerLoop.disableTimerLoop();
                }
            }
        });
    }

    /**
     * Returns silently when the preference is off. Otherwise it shows the survey by id in the same
     * placement used for collection, and its content and error callbacks are empty, so no outcome
     * reaches the caller.
     */
    public static void showSurvey(TapResearchNativeData tapResearchNativeData, Context context) {
        boolean enableNativeTapResearch = LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_TAPRESEARCH, context);

        if (!enableNativeTapResearch) {
            return;
        }

        String placementId = "plc-survey-preview-wall";

        String surveyId = tapResearchNativeData.getSurveyId();

        TapResearch tapResearch = TapResearch.INSTANCE;

        tapResearch.showSurveyForPlacement(placementId, surveyId, null, new TRContentCallback() {
            @Override
            public void onTapResearchContentShown(String s) {
            }

            @Override
            public void onTapResearchContentDismissed(String s) {
            }
        }, new TRErrorCallback() {
            @Override
            public void onTapResearchDidError(TRError trError) {
            }
        });


    }


}
