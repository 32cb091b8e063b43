/*
 * Asks the user to rate the app. handleRateUs first calls AppReviewUtil.promptReview. Only when
 * that callback reports false does it fall back to a two-button alert. In the alert, OK dismisses
 * and starts rate handling through LibUtil, and Later only dismisses.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.AppReviewUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;

public class RateUsDialogUtil {
    /**
     * The positive button is labelled with the OK string and the other with the Later string.
     */
    public static void showGenericRateDialog(final String title, final String msg, final Context ctx){
        DialogUtil.showGenericAlertDialog2(title, msg, LocStringUtil.getLocString(R.string.button_ok, ctx), LocStringUtil.getLocString(R.string.button_later, ctx), ctx, new DialogUtil.IDialogResponse() {
            @Override
            public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType type) {
                // Any response type other than POSITIVE is treated as Later and only dismisses the
                // dialog.
                if (type == DialogUtil.ResponseType.POSITIVE) {
                    // ok
                    alertDialog.dismiss();
                    // The alert is dismissed before rate handling starts.
                    LibUtil.handleRateMyAppButtonClick(ctx);

                } else {
                    alertDialog.dismiss();
                    // later
                }
            }
        });
    }

    public static void showRateUsDialog(final String title, final String msg, Context ctx) {
        showGenericRateDialog(title, msg, ctx);
    }

    public static void handleRateUs(final String dialogTitle, final String dialogMsg, final Activity activity) {

        AppReviewUtil.promptReview(new AppReviewUtil.IAppReviewResponse() {
            @Override
            public void onResponse(boolean bHandle) {
                // True means the review flow handled the prompt, so no fallback dialog is shown.
                if(bHandle){
                    return;
                }

                // review not handled, fall back to the rate dialog
                showRateUsDialog(dialogTitle, dialogMsg, activity);
            }
        }, activity);
    }
}
