/*
 * Shows the data's title and message with an OK button that has no listener of its own, so OK only
 * closes the dialog. The dismiss listener is the one place where the response runs.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.belrolio.R;
import com.belrolio.model.DisregardDialogData;
import com.belrolio.util.LocStringUtil;

/**
 * Tells the user to disregard survey screen-outs. The response runs when the dialog goes away,
 * by OK or by Back.
 */
public class DisregardDialogUtil {

    public interface IResponse {
        void onDismiss(AlertDialog alertDialog);
    }

    private DisregardDialogUtil() {
    }

    public static void showDisregardDialog(DisregardDialogData dialogData, final IResponse response, Activity activity) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(dialogData.dialogTitle);
        builder.setMessage(dialogData.dialogMsg);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, activity), null);
        final AlertDialog alertDialog = builder.create();
        // The listener is set on the dialog rather than on the button, so closing by OK and
        // closing by Back both reach the response.
        alertDialog.setOnDismissListener(d -> response.onDismiss(alertDialog));
        AlertDialogUtil.showAlertDialog(alertDialog);
    }
}
