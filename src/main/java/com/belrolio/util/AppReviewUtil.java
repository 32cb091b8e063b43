/*
 * Asks the Google Play in-app review API to show its review dialog and reports the outcome through
 * a boolean callback. promptReview first stores the time of the attempt and then requests review
 * info. When that request finishes, it logs an analytics event. On success it launches the review
 * flow and reports true once the flow completes; otherwise it reports false at once.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.sdk.MixpanelUtil;

public class AppReviewUtil {
    /**
     * Only static helpers; never instantiated.
     */
    private AppReviewUtil() {
    }

    public static ReviewManager createReviewManager(Context context) {
        return ReviewManagerFactory.create(context);
    }

    public interface IAppReviewResponse {
        void onResponse(boolean isSuccess);
    }

    /**
     * The attempt timestamp is written before the request starts, so it is stored even when the
     * request later fails. True means only that the launched flow completed, because the flow
     * task's own result is never inspected.
     */
    public static void promptReview(final IAppReviewResponse callback, final Activity activity) {
        LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.IN_APP_REVIEW_API_ATTEMPT_TIMESTAMP_MS, TimeUtil.getCurrentTimeMs(), activity);
        final ReviewManager reviewManager = createReviewManager(activity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // The analytics event fires for both a successful and a failed request.
                MixpanelUtil.trackInAppReviewApi(LibSharedPrefJson.getUserInfo(activity), activity);

                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            callback.onResponse(true);
                        }
                    });
                } else {
                    callback.onResponse(false);
                }
            }
        });
    }
}
