/*
 * Shows a list of three sample notices, and choosing one opens the matching
 * ReceivedPointsDialogUtil notice with fixed sample values. Each notice gets a response that
 * ignores every dismissal. A list dialog built with setItems closes when an item is chosen, so
 * each test starts from a fresh open.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.model.ScratcherData;
import com.belrolio.util.RewardNoticesUtil;

/**
 * Debug settings entry: plays the reward-notice dialogs and their animations with sample values.
 */
public class AnimationTestDialogUtil {

    private AnimationTestDialogUtil() {
    }

    public static void showDialogAnimationTest(final Context context) {
        // Both callbacks are empty, so closing a test notice adds no follow-up step of its own.
        final RewardNoticesUtil.IResponseClick noResponse = new RewardNoticesUtil.IResponseClick() {
            @Override
            public void onDismissNotice() {
            }

            @Override
            public void onDismissNoticeReviewUs() {
            }
        };
        String[] items = {"Received points", "Daily quest reward", "Zero points (scratcher)"};
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context)
                .setTitle("Animation test")
                .setItems(items, (d, which) -> {
                    // which is the index into items: 0 and 1 show a 100-point notice, and any
                    // other index (only 2 here) shows the zero-points scratcher notice at LVL_1.
                    if (which == 0) {
                        ReceivedPointsDialogUtil.showNoticePoints("100", context, noResponse);
                    } else if (which == 1) {
                        ReceivedPointsDialogUtil.showNoticeDailyQuestPoints("100", context, noResponse);
                    } else {
                        ReceivedPointsDialogUtil.showNoticeZeroPts(ScratcherData.LavelTypeEnum.LVL_1, context, noResponse);
                    }
                });
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}
