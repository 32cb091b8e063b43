/*
 * Wraps the generic two-button alert, using no title, the given message and Submit/Cancel labels.
 * Its typed callback becomes a plain onClick.
 */
package com.belrolio.utils_dialog;

import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;

/**
 * Last confirmation before a missing-rewards claim is sent. Only Submit reaches the response.
 */
public class MissingRewardPrecheckDialogUtil {

    public interface IResponse {
        void onClick();
    }

    private MissingRewardPrecheckDialogUtil() {
    }

    public static void showPrecheckSubmit(String msg, Context context, final IResponse response) {
        DialogUtil.showGenericAlertDialog2(null, msg,
                LocStringUtil.getLocString(R.string.button_submit, context),
                LocStringUtil.getLocString(R.string.button_cancel, context), context,
                (alertDialog, responseType) -> {
                    // Any response type other than POSITIVE is ignored, so onClick runs only for
                    // Submit.
                    if (responseType == DialogUtil.ResponseType.POSITIVE) {
                        response.onClick();
                    }
                });
    }
}
