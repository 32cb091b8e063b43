/*
 * Both public entry points go through showErrorAlert, which builds a one-button dialog that cannot
 * be cancelled. The no-internet variant uses a localized title and message. The generic variant
 * shows only the parsed error message, with no title. OK dismisses the dialog before calling the
 * response, so the old dialog is already closing when the response runs.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LocStringUtil;

/**
 * Error dialogs of the boot flow. They cannot be cancelled, so the response always runs when the
 * user leaves them.
 */
public class BootUpDialogUtil {

    public interface IDialogResponseLite {
        void onClickRsponse();
    }

    private BootUpDialogUtil() {
    }

    public static void showGenericErrorNoInternet(Context context, IDialogResponseLite response) {
        showErrorAlert(LocStringUtil.getLocString(R.string.alert_no_internet_title, context),
                LocStringUtil.getLocString(R.string.alert_no_internet_msg, context), context, response);
    }

    public static void showGenericError(ErrorParseUtil.ErrorObject errorObject, Context context, IDialogResponseLite response) {
        // A null title makes the dialog show the message alone.
        showErrorAlert(null, errorObject.errorMsg, context, response);
    }

    private static void showErrorAlert(String title, String msg, Context context, final IDialogResponseLite response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Without this, Back could close the dialog without OK, and the response would never run.
        builder.setCancelable(false);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context), (dialog, which) -> {
            dialog.dismiss();
            response.onClickRsponse();
        });
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}
