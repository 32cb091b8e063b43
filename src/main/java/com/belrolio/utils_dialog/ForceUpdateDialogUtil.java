package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LocStringUtil;

/**
 * The critical-update dialog. It cannot be cancelled, so the update button is the only way on;
 * the response handles it, including closing the dialog. Missing texts fall back to the built-in
 * update strings.
 */
public class ForceUpdateDialogUtil {

    public interface IDialogResponse {
        void onClickButton(AlertDialog alertDialog);
    }

    private ForceUpdateDialogUtil() {
    }

    public static void showCriticalUpdate(ErrorParseUtil.DialogData dialogData, Context context, final IDialogResponse response) {
        String title = dialogData.title != null ? dialogData.title : LocStringUtil.getLocString(R.string.alert_update_critical_title, context);
        String msg = dialogData.msg != null ? dialogData.msg : LocStringUtil.getLocString(R.string.alert_update_critical_msg, context);
        String btnStr = dialogData.btnStr != null ? dialogData.btnStr : LocStringUtil.getLocString(R.string.button_ok, context);

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(btnStr, null);
        final AlertDialog alertDialog = builder.create();
        AlertDialogUtil.showAlertDialog(alertDialog);
        // Set after show so a tap does not close the dialog by itself.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> response.onClickButton(alertDialog));
    }
}
