/*
 * Fetches inBrain native surveys into InBrainNativeData items, hands them to a callback, and opens
 * a chosen survey. requestInBrainSurveys starts the SDK request, which fills a list and marks it
 * ready. Meanwhile a TimerLoop polls every 400 and delivers the shared list once it is ready or
 * the 4000 timeout has passed. When the native inBrain flag is off, an empty list is marked ready
 * at once. showSurvey opens a survey by its id and search id only when the same flag is on, and
 * shows a toast on failure.
 */
package com.belrolio.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.inbrain.sdk.InBrain;
import com.inbrain.sdk.callback.GetNativeSurveysCallback;
import com.inbrain.sdk.callback.StartSurveysCallback;
import com.inbrain.sdk.model.Survey;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.util.StringUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.widget.TimerLoop;

import java.util.ArrayList;
import java.util.List;

public class InBrainNativeUtil {

    private InBrainNativeUtil() {}

    public static final String TAG = InBrainNativeUtil.class.getSimpleName();

    /**
     * The list most recently started by requestInBrainSurveys. Each request replaces it, so a
     * callback receives whichever list is current when its timer fires.
     */
    public static ArrayList nativeSurveys;
    public static boolean surveysReady = false;

    public static ArrayList getNativeSurveys() {
        return nativeSurveys;
    }

    public static boolean isSurveysReady() {
        return surveysReady;
    }

    public static boolean setSurveysReady(boolean ready) {
        surveysReady = ready;
        return ready;
    }

    public static String getTag() {
        return TAG;
    }

    public interface IInBrainNativeResponse {
        void onResponse(ArrayList<InBrainNativeData> offers);
    }

    public static void requestInBrainSurveys(final IInBrainNativeResponse callback, Context activity) {

        if (LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_INBRAIN,
                activity)) {

            final ArrayList<InBrainNativeData> requestSurveys = new ArrayList<>();
            // The list is published before the SDK call, so a timeout delivers it as filled so
            // far, which may be empty or partial.
            nativeSurveys = requestSurveys;
            surveysReady = false;

            InBrain.getInstance().getNativeSurveys(new GetNativeSurveysCallback() {
                @Override
                public void nativeSurveysReceived(List surveys) {

                    // Each Survey is reduced to its id, search id, time, a payout rounded with
                    // Math.round (for example, 2.5 gives 3), and the whole survey serialized by
                    // Gson and passed through StringUtil.encodeString.
                    for (int i = 0; i < surveys.size(); i++) {

                        final Survey survey = (Survey) surveys.get(i);

                            final String id = survey.id;
                            final String searchId = survey.searchId;
                            final long timeSeconds = survey.time;
                            final int payoutValue = Math.round(survey.value);
                            final Gson gson = new Gson();
                            final String jsonString = gson.toJson(survey);
                            final String jsonEnc = StringUtil.encodeString(jsonString);

                            requestSurveys.add(new InBrainNativeData(id, searchId,
                                    timeSeconds, payoutValue, jsonEnc));

                    }
                    // Only the list this request created is marked ready. If a newer request has
                    // already replaced nativeSurveys, this late result does not flag the newer
                    // list as ready.
                    if (getNativeSurveys() == requestSurveys) {
                        setSurveysReady(true);
                    }
                }
            });

        } else {
            nativeSurveys = new ArrayList<>();
            surveysReady = true;
        }


        TimerLoop timerLoop;
        timerLoop = new TimerLoop();

        final int loopRate = 400;
        final int timeout = 4000;

        timerLoop.startTimerLoop(loopRate, new TimerLoop.IResponseTimer() {
            @Override
            public void onTimerResponse(int elapsedTime) {

                boolean timedOut = elapsedTime >= timeout;

                // The loop is disabled before delivery so that the callback is reached from a
                // single tick. After a timeout the callback receives the current nativeSurveys.
                if (isSurveysReady() || timedOut) {

                    timerLoop.disableTimerLoop();
                    callback.onResponse(getNativeSurveys());
                }
            }
        });

    }

    public static void showSurvey(InBrainNativeData offer, Context activity) {

        final String mSurveyId = offer.mSurveyId;
        final String mSearchId = offer.mSearchId;

        // With the flag off, no survey is opened and no toast appears.
        if (LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_INBRAIN,
                activity)) {

            InBrain.getInstance().showNativeSurveyWith(activity, mSurveyId, mSearchId,
                    false, new StartSurveysCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d(getTag(), "SUCCESS (native inbrain)");
                        }

                        @Override
                        public void onFail(String error) {
                            ToastUtil.showToast(error, activity);
                            Log.d(getTag(), error);
                        }
                    });
        }
    }
}
