package com.belrolio.utils_dialog;

import android.app.Activity;

import com.belrolio.model.ScreenoutDialogData;

/**
 * Explains survey screen-outs with the texts the survey category sent.
 */
public class ScreenoutInfoDialogUtil {

    private ScreenoutInfoDialogUtil() {
    }

    /**
     * response may be null; then OK only closes the dialog.
     */
    public static void showDialogScreenout(ScreenoutDialogData dialogData, DialogUtil.IDialogResponse response, Activity activity) {
        DialogUtil.showGenericAlertDialog1(dialogData.dialogTitle, dialogData.dialogMsg, activity, response);
    }
}
